/*
 * Maps URL schemes to static methods that launch an Android intent, and offers VIEW and then SEND
 * fallbacks for other URLs. handleScheme takes the text before the first ':', looks it up in
 * schemeHandlers and calls the named method by reflection; any failure comes back as false.
 * openView and openSend share the static scheme field, which decides whether their intent gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.nhn.android.inappwebview.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.URLUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 외부 앱 연동에 대해 scheme을 처리.
 */
public class UrlSchemes {
    /**
     * openView and openSend add FLAG_ACTIVITY_NEW_TASK when this is null or differs, ignoring
     * case, from the URL's scheme. Only a matching scheme leaves the flag off.
     */
    public static String scheme;
    /**
     * scheme별 처리 메서드 이름.
     */
    public static Map<String, String> schemeHandlers = new HashMap<String, String>(8);
    static {
        // Values must name public static methods of this class that take (Context, String) and
        // return boolean. Keys match case-sensitively, so "TEL:" finds no handler.
        schemeHandlers.put("tel", "doActionView");
        schemeHandlers.put("mailto", "doActionView");
        schemeHandlers.put("sms", "doOpenSMS");
        schemeHandlers.put("mms", "doOpenSMS");
        schemeHandlers.put("geo", "doActionView");
        schemeHandlers.put("market", "doActionView");
        schemeHandlers.put("intent", "doOpenNewIntent");
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    /**
     * 전화 기능이 있는 단말인지 확인.
     */
    public static boolean hasTelephony(Context context) {
        PackageManager manager = context.getPackageManager();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A device counts as having telephony if the package feature is present or the phone type
        // is not NONE.
        boolean hasTelephony = manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        int phoneType = telephonyManager.getPhoneType();
        return (hasTelephony || (phoneType != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * scheme에 등록된 처리 메서드를 호출한다.
     *
     * @return success to scheme.
     */
    public static boolean handleScheme(Context context, String parse) {
        int p = parse.indexOf(':');
        if (p > 0) {
            String scheme = parse.substring(0, p);
            String handler = schemeHandlers.get(scheme);
            if (handler != null) {
                try {
                    Method m = UrlSchemes.class.getMethod(handler, Context.class, String.class);
                    return (Boolean) m.invoke(UrlSchemes.class, context, parse);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /** tel, mailto, geo, market: the app that views it. */
    public static boolean doActionView(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** sms, mms: the messaging app, to that number. */
    public static boolean doOpenSMS(Context context, String url) {
        return start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /** intent: the intent the link describes. */
    public static boolean doOpenNewIntent(Context context, String url) throws java.net.URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // Adding BROWSABLE and clearing the component and selector leave only the action, data and
        // categories to pick the target activity.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        // Only ActivityNotFoundException becomes false. Other exceptions reach the caller, and
        // handleScheme catches them.
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * VIEW로 열고, 실패하면 SEND로 연다.
     */
    public static boolean openUrl(Context context, String url) {
        if (!openView(context, url)) {
            return openSend(context, url);
        }
        return true;
    }

    public static boolean openView(Context context, String url) {
        boolean handled = false;
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // When scheme is set, a URL without a scheme throws here. The catch turns that, like a
            // missing activity, into false.
            if (scheme == null || !uri.getScheme().equalsIgnoreCase(scheme)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
            handled = true;
        } catch (Exception e) {
        }
        return handled;
    }

    public static boolean openSend(Context context, String url) {
        boolean handled = false;
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND, uri);
            // Follows the same flag rule as openView. Any failure, including no activity to
            // receive the intent, returns false.
            if (scheme == null || !uri.getScheme().equalsIgnoreCase(scheme)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
            handled = true;
        } catch (Exception e) {
        }
        return handled;
    }
}
