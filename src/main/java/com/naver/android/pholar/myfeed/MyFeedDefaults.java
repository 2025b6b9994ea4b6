/*
 * Holds two mutable static int values shared across the process.
 */
package com.naver.android.pholar.myfeed;

public class MyFeedDefaults {
	public static int firstValue;
	public static int secondValue;
}
