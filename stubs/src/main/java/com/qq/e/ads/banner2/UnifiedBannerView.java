// Stand-in for the GDT SDK's UnifiedBannerView, not the real SDK: a plain coloured View. loadAD
// answers on the main looper (onNoAD for an empty position id, else onADReceive and onADExposure),
// a click on the view fires onADClicked, and a refresh time above 0 loads again after that many
// seconds.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        this(activity, posId, listener);
    }

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setBackgroundColor(Color.rgb(0x20, 0x60, 0xc0));
        setContentDescription("GDT banner " + posId);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedBannerView.this.listener.onADClicked();
            }
        });
    }

    /**
     * Any value above 0 is taken as it is. The GDT SDK accepts only 30 to 120 seconds, or 0 for no
     * refresh.
     */
    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(100, "no ad: empty position id"));
                    return;
                }
                listener.onADReceive();
                listener.onADExposure();
                if (refreshSeconds > 0) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAD();
                        }
                    }, refreshSeconds * 1000L);
                }
            }
        });
    }
}
