/*
 * Forwards cookie sync calls by reflection to a cookie manager class picked from the active web
 * view type; when implInstance is null, nothing is invoked and null comes back.
 */
package com.nhn.webkit;

import java.lang.reflect.Method;

public class CookieSyncBridge {
	static String[] classNames = { "android.webkit.CookieSyncManager",
			"labs.naver.higgs.CookieSyncManager" };

	/**
	 * Evaluated once at class load: type code 0 picks the platform manager and 1 the other, so
	 * later changes to webViewType are not seen.
	 */
	static String implClassName = classNames[WebEngine.webViewType
			.getTypeCode()];

	static Object implInstance = null;

	static CookieSyncBridge sharedInstance = null;

	public static synchronized CookieSyncBridge getInstance() {
		return sharedInstance;
	}

	public void syncCookies() {
		invokeReflective("sync");
	}

	static Object invokeReflective(String methodName, Object... args) {
		if (implInstance == null)
			return null;

		Object result = null;

		try {
			Class<?>[] paramTypes = null;

			if (args != null) {
				paramTypes = new Class<?>[args.length];
				for (int i = 0; i < args.length; i++)
					paramTypes[i] = Class.forName(args[i].getClass().getName());
			}

			Class<?> clazz = Class.forName(implClassName);
			Method method = clazz.getDeclaredMethod(methodName, paramTypes);

			result = method.invoke(implInstance, args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

}
