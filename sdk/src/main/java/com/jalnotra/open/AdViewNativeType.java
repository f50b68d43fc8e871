/*
 * Int codes for native ad kinds: image, developer- or SDK-rendered video, and template feed.
 */
package com.jalnotra.open;

public class AdViewNativeType {

    public static final int NATIVE_TYPE_IMAGE = 1; // 纯图片类型
    public static final int NATIVE_VIDEO_DEV_RENDER = 2; // 开发者自行渲染播放器模式
    public static final int NATIVE_VIDEO_SDK_RENDER = 3; // sdk接管渲染播放器模式
    public static final int NATIVE_TEMPLATE = 4; // 模板信息流模式

}
