/*
 * Keeps the first-open date both in a static field and in preferences under a fixed key.
 */
package com.naver.android.pholar.splash;

import com.naver.android.pholar.util.PreferenceStore;

public class SplashStore {
	private static String firstOpenDate = "";

	// 첫오픈일자설정
	public static void setFirstOpenDate(String yymmdd) {
		firstOpenDate = yymmdd;
		PreferenceStore.putString("splashFirstOpenYymmdd", firstOpenDate);
	}
}
