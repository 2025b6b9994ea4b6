// Stand-in for the NPUSH push SDK's FcmBaseIntentService (not served by any registry).
// The app's subclass is declared in its manifest; FcmService and FcmInstanceHelper start it with
// runIntentInService, and onHandleIntent hands each intent to the matching callback.
package com.navercorp.npush;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class FcmBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.navercorp.npush.fcm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.navercorp.npush.fcm.intent.REGISTRATION";

    protected FcmBaseIntentService() {
        super("FcmBaseIntentService");
    }

    /** Starts the named service with the intent; logs and drops it when no service is named. */
    public static void runIntentInService(Context context, Intent intent, String className) {
        if (className == null) {
            FcmLogger.e("no FcmBaseIntentService declared; dropped " + intent.getAction());
            return;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), className));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getBundleExtra("fcm_bundle");
            onMessage(context, data != null ? data : new Bundle());
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getBooleanExtra("fail", false)) {
                onError(context, intent.getStringExtra("type"), intent.getStringExtra("exception"));
            } else if (intent.getBooleanExtra("unregistered", false)) {
                onUnregistered(context, intent.getStringExtra("registration_id"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }

    /** A push message: its data payload, one string per key. */
    protected abstract void onMessage(Context context, Bundle data);

    /** A new FCM token for this device. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The token that was removed. */
    protected void onUnregistered(Context context, String registrationId) {
    }

    /** type is a FcmConstants.FailType value. */
    protected void onError(Context context, String type, String message) {
        FcmLogger.e("push " + type + " failed: " + message);
    }
}
