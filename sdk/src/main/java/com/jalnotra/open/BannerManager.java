package com.jalnotra.open;

import android.content.Context;
import android.view.View;

import com.jalnotra.open.interfaces.AdViewBannerListener;

/**
 * Call loadBannerAd first. The shown implementation creates the view there, and until a load with
 * non-empty ids every other call is ignored and getBannerLayout returns null.
 */
public interface BannerManager {

	/**
	 * 加载(横幅)广告
	 *
	 * @param context    上下文Context
	 * @param appId      应用Id
	 * @param posId      广告位Id
	 * @param bannerSize 广告尺寸
	 */
	void loadBannerAd(Context context, String appId, String posId, int bannerSize);

	/**
	 * 广告状态回调监听
	 *
	 * @param listener 监听器
	 */
	void setBannerListener(AdViewBannerListener listener);

	/**
	 * 设置横幅刷新时间
	 * @param period 刷新周期
	 */
	void setRefreshTime(int period);

	/**
	 * 获取广告视图
	 * @return 广告View
	 */
	View getBannerLayout();

    void setShowCloseBtn(boolean showCloseBtn);

    /**
     * Stops the banner view's further requests. It does nothing before a load.
     */
    void setBannerStopRequest();

}
