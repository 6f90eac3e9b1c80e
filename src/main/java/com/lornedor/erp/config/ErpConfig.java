/*
 * Shared constants: directory paths for crash logs and caches, plus the name ErpProcessor uses
 * both as the preference key and as the auth header for the stored ticket.
 */
package com.lornedor.erp.config;

public class ErpConfig {

	public static final String DIR_CRASH = "/StarZhan/crash/";// 异常保存

	public static final String DIR_CACHE_IMAGE = "/StarZhan/cache/image/";// 图片缓存
	public static final String DIR_CACHE_HTTP = "/StarZhan/cache/http/";// HTTP缓存
	public static final String DIR_CACHE_APK = "/StarZhan/cache/apk/";// APK下载
	
	public static final String AUTHORIZE_WDCLI = "WDCLI";// ERP认证

}
