// Stand-in for the NPUSH push SDK's FcmSettings (not served by any registry).
package com.navercorp.npush;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public final class FcmSettings {
    private static String intentServiceClassName;

    private FcmSettings() {
    }

    /**
     * The app's service that receives push results: the first service declared in the app's
     * manifest that extends FcmBaseIntentService. Null when there is none.
     */
    public static synchronized String getIntentServiceClassName(Context context) {
        if (intentServiceClassName != null) {
            return intentServiceClassName;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    try {
                        Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
                        if (FcmBaseIntentService.class.isAssignableFrom(cls)) {
                            intentServiceClassName = service.name;
                            break;
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            FcmLogger.e("package not found: " + e.getMessage());
        }
        return intentServiceClassName;
    }
}
