/*
 * Classifies URL strings with whole-string regular expressions and fixed lists, and extracts
 * decoded query parameters. isInAppServiceUrl first requires a portal.example subdomain, then
 * accepts logintype=applogin via getQueryParameter, else compares host plus path with
 * MOBILE_SERVICE_HOSTS, falling back to exact full-URL matches in MOBILE_SERVICE_URLS only when
 * the URL cannot be parsed.
 */
package com.nhn.webkit;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UrlUtils {
	
	public static final String[] MOBILE_SERVICE_URLS = new String[] {
			"http://m.mail.portal.example/",
			"http://m.calendar.portal.example/main.do",
			"http://m.commcast.portal.example/", "http://m.commcast.portal.example/",
			"http://m.kin.portal.example/mobile/mykin/messageList.do",
			"http://m.ndrive.portal.example/", "http://m.nphoto.portal.example/",
			"http://m.contact.portal.example/", "http://m.note.portal.example/" };
	
	public static final String[] MOBILE_SERVICE_HOSTS = new String[] {
		"m.mail.portal.example",
		"m.mail.portal.example/write/index.do",
		"m.calendar.portal.example/main.do",
		"m.calendar.portal.example",
		"m.kin.portal.example/mobile/mykin/messageList.do",
		"m.kin.portal.example/mobile/qna/question.do",
		"m.ndrive.portal.example",
		"m.nphoto.portal.example",
		"m.contact.portal.example",
		"moneybook.portal.example/m",
		"m.myshelf.portal.example",
		"m.memo.portal.example",
		"m.memo.portal.example/plugin/view.do",
		"m.memo.portal.example/mobile/memo.do",
		"m.note.portal.example",
		"m.me.portal.example/mobile/main.do",
		"nid.portal.example/mobile/user/help/myInfo.do",
		"m.bookmark.portal.example/mobile/index.do",
		"m.me.portal.example/mobile/main.do?vTabCode=V0001"	
	};

	public static boolean isTelephonyUrl(String url) {
		// Pattern.matches must cover the whole input and is case-sensitive, so "sms:123" and
		// "tel:+100" pass but "SMS:123" does not.
		boolean isSMS = Pattern.matches("(sms|mms):.*", url);
		boolean isTEL = Pattern.matches("tel:.*", url);
		return isSMS || isTEL;
	}

	public static boolean isNidLoginUrl(String urlStr) {
		String regex = "https?://([^/?#]*\\.)?nid.portal.example/nidlogin.login(\\?.*)?";
		return Pattern.matches(regex, urlStr);
	}
	
	public static String getUrlParam(String url) {
		return getQueryParameter(url, "url");
	}
	
	public static String getReturnUrlParam(String url) {
		return getQueryParameter(url, "returl");
	}
	
	public static boolean isNidLogoutUrl(String urlStr) {
		String regex = "https?://([^/?#]*\\.)?nid.portal.example/nidlogin.logout(\\?.*)?";
		return Pattern.matches(regex, urlStr);
	}

	public static boolean isInAppServiceUrl(String urlStr) {
	    boolean isNaver = Pattern.matches("https?://[^/?#]*\\.portal.example(/.*)?", urlStr);

	    boolean appLogin = false;
	    
	    if (isNaver) {
	        String logintype = getQueryParameter(urlStr, "logintype");
	        appLogin = (logintype != null) && logintype.equals("applogin");

	        if (!appLogin) {
	            try {
	                URL url = new URL(urlStr);
	                String urlHost = url.getHost();
	                String urlPath = url.getPath();
	                if (!TextUtils.isEmpty(urlPath) && urlPath.length() > 1) {
	                	urlHost = urlHost + urlPath;
	                }
	                
	                // check host
	                for (String mobileHost : MOBILE_SERVICE_HOSTS) {
	                	if (mobileHost.equals(urlHost)) {
	                		return true ;
	                	}
	                }
	            } catch (MalformedURLException e)  {
	                // Reached only when the URL constructor rejects the string; the comparison is
	                // then against whole URL strings.
	                for (String inAppUrl : MOBILE_SERVICE_URLS) {
	                    if (inAppUrl.equals(urlStr)) {
	                        return true;
	                    }
	                }
	            }
	        }
	    }
	    return appLogin;
	}

	/**
	 * Returns the decoded value of the first "param=" that starts a parameter after '?', or null
	 * when there is no '?' or no match.
	 */
	public static String getQueryParameter(String urlStr, String param) {
		String result = null;
		int queyPos = urlStr.indexOf('?');
		if ( queyPos >= 0 ) {
			String paramEq = param + "=";
			queyPos += 1;
			int startPos = urlStr.indexOf(paramEq, queyPos);
			// A hit counts only right after '?' or '&': in "a?myurl=1&url=2" the "url=" at index 4
			// follows 'y' and is skipped, and the one at 10 is taken, giving "2".
			while (startPos > queyPos && urlStr.charAt(startPos - 1) != '&') {
				startPos = urlStr.indexOf(paramEq, startPos + 1);
			}
			int endPos = urlStr.indexOf('&', startPos);
			if (startPos >=0 ) {
				if (endPos >= 0) {
					result = urlStr.substring(startPos + param.length() + 1, endPos);
				} else {
					result = urlStr.substring(startPos + param.length() + 1);
				}
			}
		}
		
		if (result != null) {
			// Decodes %XX escapes and turns '+' into a space; a malformed escape throws
			// IllegalArgumentException, which is not caught here.
			result = URLDecoder.decode(result);
		}

		return result;
	}

}
