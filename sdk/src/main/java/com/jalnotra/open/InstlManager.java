package com.jalnotra.open;

import android.app.Activity;
import android.content.Context;

import com.jalnotra.open.interfaces.AdViewInstlListener;

/**
 * The shown implementation ignores every other call until loadInstlAd has succeeded. AdManager's
 * DISPLAYMODE_* constants are the popup styles for setDisplayMode.
 */
public interface InstlManager {

    /**
     * 加载插屏广告
     *
     * @param context  上下文
     * @param appId    应用Id
     * @param posId    广告位Id
     * @param canClose 是否可关闭
     */
    void loadInstlAd(Context context, String appId, String posId, boolean canClose);

    /**
     * 广告回调监听
     *
     * @param listener 监听器
     */
    void setInstlListener(AdViewInstlListener listener);

    /**
     * 设置显示模式
     * @param mode 显示模式
     */
    void setDisplayMode(int mode);

    /**
     * 广告展示
     *
     * @param context 展示所在的Activity
     */
    void showInstl(Activity context);

    void destroy();

}
