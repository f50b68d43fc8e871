package com.jalnotra.open;

import android.content.Context;

import com.jalnotra.open.interfaces.AdViewNativeListener;

/**
 * loadNativeAd only builds the loader. Nothing is fetched until requestAd, and the shown
 * implementation ignores every other call until a load with non-empty ids.
 */
public interface NativeManager {

	/**
	 * 加载原生广告,支持的广告类型参考:AdViewNativeType
	 *
	 * @param context 上下文
	 * @param appId 应用Id
	 * @param posId 广告位Id
	 */
	void loadNativeAd(Context context, String appId, String posId);

	/**
	 * 加载回调监听
	 *
	 * @param nativeListener 监听器
	 */
    void setNativeListener(AdViewNativeListener nativeListener);

	/**
	 * 设置浏览器打开模式
	 *
	 * @param browserType 打开模式
	 */
    void setBrowserType(int browserType);

	/**
	 * 设置广告尺寸
	 * @param width 宽
	 * @param height 高
	 */
    void setAdSize(int width, int height);

	/**
	 * 设置广告行为模式
	 * @param adAct 行为模式
	 */
	void setAdAct(int adAct);

	/**
	 * 广告请求
	 *
	 * @param adNumber 请求广告数量
	 */
    void requestAd(int adNumber);

    void destroy();

}
