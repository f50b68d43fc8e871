// Stand-in for the GDT SDK's NativeUnifiedAD, not the real SDK. loadData(count) answers on the main
// looper: an empty position id gives onNoAD, otherwise onADLoaded with count ads (at least one)
// named after the position id. The ads cycle through pattern types 1 to 4; binding one fires its
// exposure and makes the click views fire onADClicked; binding a MediaView draws a video frame in
// it and fires the video init, loaded and start callbacks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeUnifiedAD {
    private static final int VIDEO_SECONDS = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;
    private int videoPlayPolicy;
    private int videoContainerRender;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("NativeUnifiedAD", "load " + count + " ads for " + posId + ", video play policy "
                        + videoPlayPolicy + ", container render " + videoContainerRender);
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(100, "no ad: empty position id"));
                    return;
                }
                List<NativeUnifiedADData> ads = new ArrayList<NativeUnifiedADData>();
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new AdData(posId, i));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    /**
     * Only the log line in loadData reads this value; it changes no callback. In the GDT SDK, the
     * policy decides when a bound video starts playing.
     */
    public void setVideoPlayPolicy(int policy) {
        this.videoPlayPolicy = policy;
    }

    public void setVideoADContainerRender(int render) {
        this.videoContainerRender = render;
    }

    private static class AdData implements NativeUnifiedADData {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final String posId;
        private final int index;
        private NativeADEventListener eventListener;
        private NativeADMediaListener mediaListener;
        private boolean playing;

        AdData(String posId, int index) {
            this.posId = posId;
            this.index = index;
        }

        @Override
        public void resume() {
            if (mediaListener != null && !playing) {
                playing = true;
                mediaListener.onVideoResume();
            }
        }

        @Override
        public void stopVideo() {
            if (mediaListener != null && playing) {
                playing = false;
                mediaListener.onVideoStop();
            }
        }

        /**
         * The context and the container are not used, so the exposure fires on the next
         * main-looper turn whether or not anything is on screen. The GDT SDK waits until the
         * container is visible before it reports an exposure.
         */
        @Override
        public void bindAdToView(Context context, NativeAdContainer container, ViewGroup.LayoutParams params, List<View> clickViews) {
            if (clickViews != null) {
                for (View view : clickViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eventListener != null) {
                                eventListener.onADClicked();
                            }
                        }
                    });
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onADExposed();
                    }
                }
            });
        }

        @Override
        public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
            Log.i("NativeUnifiedAD", "bindMediaView " + posId + " #" + index + " with " + option);
            View frame = new View(mediaView.getContext());
            frame.setBackgroundColor(Color.DKGRAY);
            mediaView.removeAllViews();
            mediaView.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mediaListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaListener == null) {
                        return;
                    }
                    playing = true;
                    mediaListener.onVideoInit();
                    mediaListener.onVideoLoaded(VIDEO_SECONDS);
                    mediaListener.onVideoStart();
                }
            });
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            this.eventListener = listener;
        }

        @Override
        public String getTitle() {
            return "GDT ad " + (index + 1) + " for " + posId;
        }

        @Override
        public String getIconUrl() {
            return "gdt/" + posId + "/" + index + "/icon.png";
        }

        @Override
        public String getDesc() {
            return "Native ad " + (index + 1) + " of position " + posId;
        }

        @Override
        public String getImgUrl() {
            return "gdt/" + posId + "/" + index + "/image.png";
        }

        @Override
        public int getAdPatternType() {
            return index % 4 + 1;
        }

        @Override
        public List<String> getImgList() {
            // Pattern 3 carries three images; the others only the one of getImgUrl.
            if (getAdPatternType() != 3) {
                return null;
            }
            String base = "gdt/" + posId + "/" + index + "/image";
            return Arrays.asList(base + "1.png", base + "2.png", base + "3.png");
        }
    }
}
