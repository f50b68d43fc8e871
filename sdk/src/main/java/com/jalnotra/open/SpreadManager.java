package com.jalnotra.open;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.jalnotra.open.interfaces.AdViewSpreadListener;

/**
 * The ad is shown in the ViewGroup given to loadSpreadAd. Calls made before a load with non-empty
 * ids are ignored by the shown implementation.
 */
public interface SpreadManager {

    /**
     * 开屏加载
     *
     * @param context 上下文
     * @param appId 应用Id
     * @param posId 广告位Id
     * @param viewGroup 开屏容器
     */
    void loadSpreadAd(Context context, String appId, String posId, ViewGroup viewGroup);

    /**
     * 监听回调
     *
     * @param listener 监听器
     */
    void setSpreadListener(AdViewSpreadListener listener);

    /**
     * 开屏背景颜色
     *
     * @param backgroundColor 颜色值
     */
    void setBackgroundColor(int backgroundColor);

    /**
     * 背景图
     *
     * @param backgroundDrawable 背景图
     */
    void setBackgroundDrawable(Drawable backgroundDrawable);

    /**
     * 开屏消息通知类型，可以按照数字或者文字进行展示
     *
     * @param msgType 通知类型
     */
    void setSpreadNotifyType(int msgType);

    /**
     * Host lifecycle calls are forwarded to the splash view. Both are ignored before a load.
     */
    void onResume();

    void onPause();

    void destroy();
}
