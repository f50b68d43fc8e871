// Stand-in for the GDT SDK's MediaView, not the real SDK: an empty FrameLayout that a bound native
// ad fills with its (silent, drawn) video frame.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
