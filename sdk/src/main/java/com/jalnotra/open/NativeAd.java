package com.jalnotra.open;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotra.open.interfaces.AdNativeInteractionListener;

import java.util.List;

/**
 * One native ad from the list passed to AdViewNativeListener.onNativeAdReceived. reportVideoStatus
 * takes AdManager's VIDEO_STATUS_* codes, not AdViewNativeType values.
 */
public interface NativeAd {

    /**
     * 视频类型开发者通知播放生命周期接口
     */

    /* 如果广告位是视频类型，上报生命周期状态
     *
     * 此方法接status值：
     * AdManager.VIDEO_STATUS_START : 视频开始事件
     * AdManager.VIDEO_STATUS_MEDIUM: 视频播放中途事件
     * AdManager.VIDEO_STATUS_END : 视频完全播放完成事件
     * AdManager.VIDEO_STATUS_STOP : 视频暂停事件
     * AdManager.VIDEO_STATUS_RESUME : 视频继续播放事件
     * AdManager.VIDEO_STATUS_ERROR : 视频播放失败事件
     */
    void reportVideoStatus(Context context, int status);

    void videoStop();

    void videoResume();


    /**
     * 渲染视频广告
     *
     * @param layout 承载视频的布局
     */
    void renderVideoAd( ViewGroup layout);

    /**
     *  渲染开发者自行布局的原生广告
     *
     * @param renderParent 广告父布局
     * @param containers 广告视图
     */
	void renderNativeAd(ViewGroup renderParent, List<View> containers);

    /**
     * 用户响应事件动作监听
     *
     * @param listener 监听器
     */
    void setInteractionListener(AdNativeInteractionListener listener);

    /**
     * 上报点击
     *
     * @param reportDownX 点击位置X坐标
     * @param reportDownY 点击位置Y坐标
     */
    void reportClick(View container, int reportDownX, int reportDownY);

    /**
     * 上报展示
     */
    void reportImpression(View container);

    View getNativeView();

	int getAdType();

	String getTitle();

	String getAdImage();

	String getAdIcon();

	String getdAppName();

	String getEngHtmlUrl();

	String getSec_description();

	String getEndHtml();

	String getVideoUrl();

	String getIconUrl();

	String getPreImgUrl();

	List<String> getImageList();

	String getAdFlagIcon();

	String getAdFlagLogo();

	int getImageWidth();

	int getImageHeight();

	int getIconWidth();

	int getIconHieght();

	int getDuration();
}
