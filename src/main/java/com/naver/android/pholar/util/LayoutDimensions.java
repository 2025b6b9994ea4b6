/*
 * Returns margin values that shrink when AppSettings.getDataSaveYn() is "Y". For example,
 * getMarginSmall gives 15 instead of 24.
 */
package com.naver.android.pholar.util;

public class LayoutDimensions {
	
	// margin이 자주 쓰이는 디멘젼 값은 여기에 정리한다
	
	public static int getMarginSmall() {
		if ("Y".equals(AppSettings.getDataSaveYn())) {
			return  15;
		} else {
			return 24;
		}
	}
	
	public static int getMarginMedium() {
		if ("Y".equals(AppSettings.getDataSaveYn())) {
			return 20;
		} else {
			return 30;
		}
	}
	
	public static int getMarginLarge() {
		// In data-save mode the large margin equals the medium one: both are 20.
		if ("Y".equals(AppSettings.getDataSaveYn())) {
			return 20;
		} else {
			return 50;
		}
	}
}
