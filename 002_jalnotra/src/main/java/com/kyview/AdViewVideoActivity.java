package com.kyview;

import android.app.Activity;

/**
 * The full-screen player of own video ads.
 */
public class AdViewVideoActivity extends Activity {
}
