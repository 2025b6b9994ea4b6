/*
 * Handles taps on push notifications, after NpushNotifier's PendingIntent starts this service with
 * the model and the notification id. If the app is in the background, it launches
 * LauncherActivity. If a library or post screen is current, it does nothing with the model.
 * Otherwise it hands the model to one of the activities held by MainApplication. In each of these
 * three cases it then cancels the notification, reports the message as read to the server and logs
 * a click statistic. Binding is not supported, since onBind returns null.
 */
package com.naver.android.pholar.npush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.noti.LauncherActivity;
import com.naver.android.pholar.util.AppVisibility;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PholarPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            // A null intent arrives when the system restarts this sticky service, and then there
            // is no message to handle.
            return Service.START_STICKY;
        }

        final MainApplication app = (MainApplication) getApplication();

        String extraKey = intent.getStringExtra("key");
        // Only intents tagged "messageFromNotibar" by NpushNotifier are processed; any other
        // intent is ignored.
        if (StringUtils.isNotBlank(extraKey) && "messageFromNotibar".equals(extraKey)) {
            NpushModel npushModel = (NpushModel) intent.getSerializableExtra("value");

            if (AppVisibility.isAppInBackground(app)) {
                Intent launcherIntent = new Intent(app, LauncherActivity.class);
                // NEW_TASK is needed to start an activity from a service, and NO_HISTORY keeps the
                // launcher out of the back stack.
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                launcherIntent.putExtra("key", "messageFromNotiService");
                launcherIntent.putExtra("value", npushModel);
                // notiId travels as a string. Parsing and joining it again forwards the same
                // number, and throws NumberFormatException if it is not an integer.
                launcherIntent.putExtra("notiId", "" + Integer.parseInt(intent.getStringExtra("notiId")));
                startActivity(launcherIntent);
            } else if (app.currentActivityName.contains("LibraryActivity") ||
                    app.currentActivityName.contains("PostActivity")) {
                // 패스
            } else {
                // The stored index picks the target: 0 is myfeed, 1 recommend, 2 noti, 3 profile
                // and 4 search. If that activity is null, or the index is anything else, the model
                // is dropped.
                switch (NpushPrefs.getIconSizeIndex()) {
                    case 0:
                        if (app.myfeedActivity != null) {
                            app.myfeedActivity.handlePushModel(npushModel);
                        }
                        break;
                    case 1:
                        if (app.recommendActivity != null) {
                            app.recommendActivity.handlePushModel(npushModel);
                        }
                        break;
                    case 2:
                        if (app.notiActivity != null) {
                            app.notiActivity.handlePushModel(npushModel);
                        }
                        break;
                    case 3:
                        if (app.profileActivity != null) {
                            app.profileActivity.handlePushModel(npushModel);
                        }
                        break;
                    case 4:
                        if (app.searchActivity != null) {
                            app.searchActivity.handlePushModel(npushModel);
                        }
                        break;
                    default:
                        break;
                }
            }

            // 노티 해제
            NpushNotifier.cancelNotification(Integer.parseInt(intent.getStringExtra("notiId")));

            // Cancelling the notification above and marking it read here happen in all three
            // branches, even when no activity received the model.
            markMessageRead(npushModel.messageKey);

            StatLogger.logClick(NClicks.PUSH_EXE);
        }

        return Service.START_STICKY;
    }

    /**
     * Sends a GET to the read URL for this key and ignores the response. Errors are only logged,
     * and the no-retry policy sends the request just once.
     */
    public void markMessageRead(String messageKey) {
        AuthJsonRequest ajr = new AuthJsonRequest(0, PholarApiUrls.readPushUrl(messageKey), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // dummy
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        ajr.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue().add(ajr);
    }
}
