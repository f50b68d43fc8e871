/*
 * Static factory for the SDK's ad managers: each create call returns a new implementation for
 * banner, interstitial, spread, video or native ads. The constants are the int codes that callers
 * pass into those managers: video status reports, notify styles and interstitial display modes.
 */
package com.jalnotra.open;

public class AdManager {

    public static final int VIDEO_STATUS_START = 1;// 视频开始事件
    public static final int VIDEO_STATUS_MEDIUM = 2;// 视频播放中途事件
    public static final int VIDEO_STATUS_END = 3;// 完全播放完成事件对应方法
    public static final int VIDEO_STATUS_STOP = 4;// 视频暂停事件对应方法
    public static final int VIDEO_STATUS_RESUME = 5;// 视频继续播放事件对应方法
    public static final int VIDEO_STATUS_ERROR = 6;// 视频播放失败
    /**
     * This has the same value as VIDEO_STATUS_RESUME, so the meaning of 5 depends on which method
     * receives it.
     */
    public static final int BANNER_SMART = 5; // banner 模式下横幅
    public static final int NOTIFY_COUNTER_NUM = 1; // 通知以数字样式展示
    public static final int NOTIFY_COUNTER_TEXT = 2; // 通知以文字样式展示
    public static final int DISPLAYMODE_DEFAULT = 0x000; // 弹窗默认样式
    public static final int DISPLAYMODE_POPUPWINDOWS = 0x001; // PopupWindow样式
    public static final int DISPLAYMODE_DIALOG = 0x002; // Dialog样式

    public static BannerManager createBannerAd() {
        return new BannerManagerImpl();
    }

    public static InstlManager createInstlAd() {
        return new InstlManagerImpl();
    }

    public static SpreadManager createSpreadAd() {
        return new SpreadManagerImpl();
    }

    public static VideoManager createVideoAd() {
        return new VideoManagerImpl();
    }

    public static NativeManager createNativeAd() {
        return new NativeManagerImpl();
    }

}
