/*
 * Shared mutable flags; the start time is read when the class first loads.
 */
package com.naver.android.pholar.util;

public class AppFlags {
  public static long appStartTime = System.currentTimeMillis();
  public static boolean launchHandled = false;
  public static boolean defaultOnFlag = true;
  public static boolean loggedOut = false;
}
