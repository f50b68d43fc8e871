package com.jalnotra.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotra.open.InitSDKManager;

/**
 * The demo app's screen: it starts the SDK as an app would and shows what it hears.
 */
public class DemoActivity extends Activity {

    static final String TAG = "Demo";

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);

        InitSDKManager.getInstance().init(this);
        InitSDKManager.setOaid("demo-oaid-0001");
        InitSDKManager.setDownloadNotificationEnable(true);
        show("SDK initialised");
    }

    void show(String line) {
        Log.i(TAG, line);
        TextView text = new TextView(this);
        text.setText(line);
        text.setTextColor(Color.BLACK);
        content.addView(text);
    }
}
