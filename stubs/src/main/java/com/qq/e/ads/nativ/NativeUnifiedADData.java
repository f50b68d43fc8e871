// Stand-in for the GDT SDK's NativeUnifiedADData, not the real SDK: one loaded native ad. The
// stand-in's own ads come from NativeUnifiedAD; tests may implement this interface themselves.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    void resume();

    void stopVideo();

    /** The layout params are for an ad mark the stand-in does not draw; callers pass null. */
    void bindAdToView(Context context, NativeAdContainer container, ViewGroup.LayoutParams params, List<View> clickViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    String getTitle();

    String getIconUrl();

    String getDesc();

    String getImgUrl();

    int getAdPatternType();

    List<String> getImgList();
}
