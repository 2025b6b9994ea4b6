/*
 * Keeps the FCM sender id and registration token in private SharedPreferences. Token fetch and
 * deletion run on AsyncTask background threads. Each result, success or failure, becomes an intent
 * with the REGISTRATION action that is handed to FcmBaseIntentService.runIntentInService, together
 * with the service class name from FcmSettings. Registration saves the sender id before asking for
 * a token. Deletion reads that saved id back, so it relies on an earlier registration having
 * stored it.
 */
package com.navercorp.npush.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmLogger;
import com.navercorp.npush.FcmSettings;

import java.util.concurrent.atomic.AtomicInteger;

public class FcmInstanceHelper {

    protected static final String PREF_NAME_FCM = "com.nhn.android.fcm";
    protected static final String PREF_SENDERID_FCM = "senderId";
    protected static final String PREF_TOKEN_FCM = "fcmRegId";

    protected static AtomicInteger msgId = new AtomicInteger();

    protected static String getFcmData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME_FCM, Context.MODE_PRIVATE);
        // Returns null when the key has never been stored or has been removed.
        return prefs.getString(key,null);
    }

    protected static boolean setFcmData(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME_FCM, Context.MODE_PRIVATE);

        // A null value deletes the key instead of storing it. commit writes synchronously and
        // returns whether the write succeeded, but the callers here ignore that result.
        if (value == null) {
            return prefs.edit().remove(key).commit();
        }

        return prefs.edit().putString(key, value).commit();
    }

    public static String getFcmSenderId(Context context) {
        return getFcmData(context, PREF_SENDERID_FCM);
    }

    public static String getFcmRegistrationId(Context context) {
        return getFcmData(context, PREF_TOKEN_FCM);
    }

    protected static void runIntentService(Context context, Intent intent) {
        FcmBaseIntentService.runIntentInService(context, intent, FcmSettings.getIntentServiceClassName(context));
    }

    public static void getFcmTokenInBackground(final Context context, final String senderId) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // save senderid
                    setFcmData(context, PREF_SENDERID_FCM, senderId);

                    // get token
                    String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

                    // Reached only when getToken returned without throwing. The token is stored
                    // after the log, so a failed fetch leaves the earlier stored token in place.
                    FcmLogger.i("registration succeeded.\nsenderId: " + senderId);

                    setFcmData(context, PREF_TOKEN_FCM, token);

                    // On success the receiving service gets the token under registration_id, with
                    // unregistered set to false.
                    Intent intent = new Intent("com.navercorp.npush.fcm.intent.REGISTRATION");
                    intent.putExtra("registration_id", token);
                    intent.putExtra("unregistered", false);
                    runIntentService(context, intent);
                } catch (Exception e) {
                    // The catch covers any exception in the block, including ones from saving the
                    // sender id. The failure intent carries the message and the REGISTER fail type
                    // instead of a token.
                    FcmLogger.e("registration failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage() + "\ncause: " + e.getCause());
                    Intent intent = new Intent("com.navercorp.npush.fcm.intent.REGISTRATION");
                    intent.putExtra("fail", true);
                    intent.putExtra("exception", e.getMessage());
                    intent.putExtra("type", FcmConstants.FailType.REGISTER.getValue());
                    runIntentService(context, intent);
                }
                return null;
            }
        };
        task.execute();
    }

    public static void deleteFcmTokeInBackground(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Read outside the try so the id is still available for the error log. It is null
                // if no sender id was ever saved.
                String senderId = getFcmData(context, PREF_SENDERID_FCM);
                try {
                    String token = getFcmData(context, PREF_TOKEN_FCM);
                    // The stored token is set to an empty string, not removed, before the remote
                    // delete. If deleteToken then fails, the local token stays empty, and
                    // getFcmRegistrationId returns "" rather than null.
                    setFcmData(context, PREF_TOKEN_FCM, "");

                    // delete token
                    FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");

                    FcmLogger.i("delete token succeeded.\nsenderId: " + senderId);
                    Intent intent = new Intent("com.navercorp.npush.fcm.intent.REGISTRATION");
                    // The token read before clearing is sent along, so the receiver knows which
                    // token was dropped.
                    intent.putExtra("registration_id", token);
                    intent.putExtra("unregistered", true);
                    runIntentService(context, intent);
                } catch (Exception e) {
                    FcmLogger.e("remove token failed.\nsenderId: " + senderId + "\nerror: " + e.getMessage());
                    Intent intent = new Intent("com.navercorp.npush.fcm.intent.REGISTRATION");
                    intent.putExtra("fail", true);
                    intent.putExtra("exception", e.getMessage());
                    intent.putExtra("type", FcmConstants.FailType.UNREGISTER.getValue());
                    runIntentService(context, intent);
                }
                return null;
            }
        };
        task.execute();
    }
}
