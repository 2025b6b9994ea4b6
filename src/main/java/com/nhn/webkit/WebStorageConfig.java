/*
 * Static web storage settings: an enabled flag, off by default, and local storage paths.
 */
package com.nhn.webkit;

public class WebStorageConfig {
	
	public static boolean enabled = false;
	public static String searchAppDataDir = "/data/data/com.nhn.android.search";
	/**
	 * Built once at class initialization, so reassigning searchAppDataDir later leaves these paths
	 * unchanged.
	 */
	public static String[] localStoragePaths = { 
		searchAppDataDir + "/app_webview/Local Storage",
		searchAppDataDir + "/app_content_shell/content_shell/Local Storage" 
		};
	
	public static String noneLabel = " none";
	
	public static boolean isEnabled() {
		return enabled;
	}
	
}
