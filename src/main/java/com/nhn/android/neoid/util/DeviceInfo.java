/*
 * Singleton that builds strings describing the device and the calling app for requests.
 * getUserAgent joins the OS release, device model, package details and SDK version, removing
 * whitespace inside each part so single spaces separate the parts. getLocale returns the
 * configuration locale with a "ko_KR" fallback, and getMcc takes the country code from the network
 * operator.
 */
package com.nhn.android.neoid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.neoid.NeoIdSdkManager;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    private DeviceInfo() {
    }

    /**
     * Whitespace is removed after joining, so a release of "4.4 W" gives "Android4.4W".
     */
    public String getOsVersion(final Context context) {
        return new StringBuilder()
                .append("Android")
                .append(Build.VERSION.RELEASE)
                .toString()
                .replaceAll("\\s", "");
    }

    public String getUserAgent(final Context context) {
        final String osVersion = new StringBuilder()
                .append("Android")
                .append("/")
                .append(Build.VERSION.RELEASE)
                .toString();
        final String model = new StringBuilder()
                .append("Model")
                .append("/")
                .append(Build.MODEL)
                .toString();

        // Without package details this is the result, e.g. "Android/13 Model/Pixel7" for model
        // "Pixel 7".
        String userAgent = new StringBuilder()
                .append(osVersion.replaceAll("\\s", ""))
                .append(" ")
                .append(model.replaceAll("\\s", ""))
                .toString();

        String pkgName = "";
        try {
            PackageManager pkgManager = context.getPackageManager();

            pkgName = context.getPackageName();

            PackageInfo packageInfo = pkgManager.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_GIDS);
            // The description is added only when the package has one, as ",appId:<description>"
            // inside the parentheses.
            String description = packageInfo.applicationInfo.loadDescription(pkgManager) != null ? (",appId:" + packageInfo.applicationInfo.loadDescription(pkgManager)) : "";
            // For example "com.sample/1.2(12,uid:10123)"; the whitespace in it is removed before
            // it is appended.
            String appId = String.format("%s/%s(%d,uid:%d%s)", pkgName, packageInfo.versionName, packageInfo.versionCode, packageInfo.applicationInfo.uid, description);

            String neoSignUA = new StringBuilder()
                    .append("NeoIdSignInMod")
                    .append("/")
                    .append(NeoIdSdkManager.getVersion())
                    .toString();

            userAgent = new StringBuilder()
                    .append(userAgent)
                    .append(" ")
                    .append(appId.replaceAll("\\s", ""))
                    .append(" ")
                    .append(neoSignUA.replaceAll("\\s", ""))
                    .toString();

        } catch (PackageManager.NameNotFoundException e) {
            // On either failure the method still returns the OS and model part built above,
            // without app or SDK details.
            Log.e("NeoIdSDK|DeviceAppInfo", "not installed app : " + pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userAgent;
    }

    public String getLocale(final Context context) {
        // Locale.toString gives e.g. "ko_KR" or "en_US"; it is empty only when the language and
        // country are both empty.
        String locale = context.getResources().getConfiguration().locale.toString();

        if (TextUtils.isEmpty(locale)) {
            locale = "ko_KR";
        }

        return locale;
    }

    public String getMcc(final Context context) {
        String mcc = "";

        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getNetworkOperator();

        if (operator != null) {
            try {
                // The first three digits of the operator code are the country code; parsing drops
                // leading zeros, and an operator shorter than three characters or not numeric
                // throws and leaves mcc empty.
                mcc = String.valueOf(Integer.parseInt(operator.substring(0, 3)));
            } catch (Exception e) {
                mcc = "";
            }
        }

        return mcc;
    }

}
