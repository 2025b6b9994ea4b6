// Stand-in for the NPUSH push SDK's FcmMessaging (not served by any registry).
package com.navercorp.npush;

import android.content.Context;

import com.navercorp.npush.fcm.FcmInstanceHelper;

public final class FcmMessaging {
    private FcmMessaging() {
    }

    /** Drops this device's FCM token; the result reaches the app's FcmBaseIntentService. */
    public static void unregister(Context context) {
        FcmInstanceHelper.deleteFcmTokeInBackground(context);
    }
}
