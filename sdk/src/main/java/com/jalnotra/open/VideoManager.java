package com.jalnotra.open;

import android.content.Context;

import com.jalnotra.open.interfaces.AdViewVideoListener;

/**
 * Obtained from AdManager.createVideoAd. Each call returns a separate manager with its own load
 * and listener.
 */
public interface VideoManager {

	/**
	 * 加载视频广告
	 *
	 * @param appId 应用Id
	 * @param posId 广告位Id
	 */
    void loadVideoAd(Context context, String appId, String posId);

	/**
	 * 设置视频播放监听事件
	 *
	 * @param listener 监听器
	 */
    void setVideoListener(AdViewVideoListener listener);

	/**
	 * 视频背景颜色
	 *
	 * @param backgroundColor 色值
	 */
    void setVideoBackgroungColor(String backgroundColor);

	/**
	 * 播放完之后是否自动关闭
	 *
	 * @param autoClose 是否自动关闭
	 */
    void autoCloseEnable(boolean autoClose);

	/**
	 * 设置视频方向
	 *
	 * @param videoOrientation 视频方向
	 */
    void setVideoOrientation(int videoOrientation);

    /**
     * 播放视频
     *
     * @param context 上下文
	 */
    void playVideo(Context context);

	/**
	 * 当前播放器准备状态
	 *
	 * @return 是否已准备好
	 */
    boolean isReady();

}
