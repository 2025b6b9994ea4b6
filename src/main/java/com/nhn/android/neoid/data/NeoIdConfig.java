package com.nhn.android.neoid.data;

/**
 * SDK settings. NeoIdSdkManager.initialize fills them from the application's manifest meta-data.
 */
public class NeoIdConfig {

	public static String clientId = null;

	// API endpoints (NeoIdApiType.getUrl)
	public static String tokenLoginUrl = null;
	public static String getProfileUrl = null;
	public static String checkTokenUrl = null;
	public static String revokeTokenUrl = null;
	public static String idLoginUrl = null;
	public static String guestLoginUrl = null;
	public static String mapTokenToGuestUrl = null;
	public static String joinUrl = null;

	/** A page starting with this URL ends the in-app browser and goes to requestFinishUrl. */
	public static String finishUrl = null;

	/** The in-app browser keeps this page (and its sub paths) inside; other links open outside. */
	public static String webviewPermittedUrl = null;

	/** Sends stored cookies (or the NEO_SES session cookie) with requests and saves received ones. */
	public static boolean useCookieAuth = false;

	/** Debug logging, turned on by the manifest value "print". */
	public static boolean debug = false;

	/** Connect, read and connection-pool timeout of API requests, in milliseconds. */
	public static final int TIMEOUT = 10000;

	/** Optional app-supplied codes and texts for NeoIdErrorCode. */
	public static NeoIdErrorLookup errorLookup = null;
}
