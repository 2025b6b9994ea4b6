/*
 * Builds a user agent token from the app description, the fixed number 410 and the installed
 * version name; the higgs form also appends navigatorUserAgent, empty when null. If the package
 * lookup fails, the trace is printed and an empty string is returned.
 */
package com.nhn.webkit;

import android.content.Context;
import android.content.pm.PackageManager;

public class UserAgentBuilder {

	public static String serviceName = "search";

	public static String buildUserAgent(Context context, String appDescription, boolean isHiggs, String navigatorUserAgent) {
		String userAgent = "";
		try {
			userAgent = isHiggs 
				? String.format("PORTAL(higgs; %s; %d; %s; %s)",
							appDescription,
							410,
							context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
							navigatorUserAgent != null ? navigatorUserAgent : "")
				: String.format("PORTAL(inapp; %s; %d; %s)",
							appDescription,
							410,
							context
							.getPackageManager()
							.getPackageInfo(
							    context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return userAgent;
	}

}
