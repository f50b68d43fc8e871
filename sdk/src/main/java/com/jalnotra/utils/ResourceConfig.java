package com.jalnotra.utils;

/**
 * 静态资源配置：缓存存储路径及底色
 * */
public final class ResourceConfig {
	//basePath为存储缓存的根目录
	public static String basePath = "";
	//appPath为apk的存储缓存目录
	public static String appsPath = basePath + "apps" + "/";
	//adPath为广告的存储缓存目录
	public static String adPath   = basePath + "ad/";
	//videoPath  为视频存储缓存路径
	public static String videoPath= basePath + "video/";
	
	//圆形进度条内部填充底色
	public static String overlayColor= "#5FA0A0A0";

}
