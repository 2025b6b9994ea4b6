/*
 * Calls the activity endpoints through the owning BaseActivity and turns their JSON replies into
 * app state. Each handler acts only when "resultStatus" is "success". A JSONException from a
 * missing key is caught and only printed. fetchNotiStatus writes the shared NotiUtils flags,
 * toggles the activity badge and posts an "enn" map for NotiFragment, while sendEarEvent posts an
 * "ear" map. showNoticeAgreementDialog and setPushSetting work as a pair through the
 * "notiFirstLaunch" preference: the first clears it and asks the user, and the second sends the
 * answer and sets the flag again if the request fails.
 */
package com.naver.android.pholar.noti;

import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiController {

    private final static String logTag = "b";
    /**
     * Used both to send requests and as the context for dialogs and string lookups.
     */
    private BaseActivity activity;

    public NotiController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The event is posted only after the server confirms the read. It carries the activity id and
     * the caller's from value unchanged.
     */
    public void sendEarEvent(final long activityId, final String from) {
        final String url = PholarApiUrls.readActivityUrl(activityId);
        Log.d("##", "url ra = " + url);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                Log.d("##", "response ra = " + response.toString());

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        Map<String, Object> event = new HashMap<String, Object>();
                        event.put("event", "ear");
                        event.put("activityId", activityId);
                        event.put("from", from);

                        // Subscribers receive a plain Map and tell events apart by its "event"
                        // key.
                        activity.getApp().getEventBus().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchNotiStatus() {
        final String url = PholarApiUrls.hasNewActivityUrl();

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject resultObj = response.getJSONObject("result");
                        // If isNewForMy is present but isNewForFollow is missing, hasNewMy and the
                        // badge are already updated when the JSONException skips the rest,
                        // including the event post.
                        if (resultObj.getBoolean("isNewForMy")) {
                            activity.showNotiNewBadge(false);
                            NotiUtils.hasNewMy = true;
                        } else {
                            activity.hideNotiNewBadge(false);
                            NotiUtils.hasNewMy = false;
                        }

                        if (resultObj.getBoolean("isNewForFollow")) {
                            NotiUtils.hasNewFollow = true;
                        } else {
                            NotiUtils.hasNewFollow = false;
                        }

                        // UI 최신화
                        Map<String, Object> event = new HashMap<String, Object>();
                        // NotiFragment.onEvent reads both booleans from this map. It only ever
                        // shows badges, so a false value here never hides one.
                        event.put("event", "enn");
                        event.put("isNewForMy", resultObj.getBoolean("isNewForMy"));
                        event.put("isNewForFollow", resultObj.getBoolean("isNewForFollow"));
                        MainApplication.getInstance().getEventBus().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Package-private: NotiFragment.onCreate calls it when "notiFirstLaunch" is true. It reuses
     * the hasNewActivity URL, whose result also carries the notice-alarm fields read below.
     */
    void showNoticeAgreementDialog() {
        final String url = PholarApiUrls.hasNewActivityUrl();

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Log.e(logTag, "response is null, url = " + url);
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        // Cleared on any success reply, before the fields are checked. The dialog
                        // therefore comes back only if setPushSetting later fails and sets the
                        // flag again.
                        PreferenceStore.putBoolean("notiFirstLaunch", false);
                        JSONObject result = response.getJSONObject("result");
                        // Example: isAgreeNoticeAlarm false with isAllowedNoticeAlarm true shows
                        // the "yes" message. With isAllowedNoticeAlarm false or absent, the "no"
                        // message stays. If isAgreeNoticeAlarm is true or absent, no dialog
                        // appears.
                        if (result.has("isAgreeNoticeAlarm") && !result.getBoolean("isAgreeNoticeAlarm")) {
                            String messageFormat = activity.getString(R.string.event_push_agreement_no_message) ;
                            String message = messageFormat;

                            if (result.has("isAllowedNoticeAlarm") && result.getBoolean("isAllowedNoticeAlarm")) {
                                message = activity.getString(R.string.event_push_agreement_yes_message);
                            }

                            // Back presses and outside touches cannot dismiss this dialog. It
                            // closes only through one of its two buttons, and each button sends
                            // the choice to the server.
                            new MaterialDialog.Builder(activity)
                                    .content(message)
                                    .positiveText(R.string.event_push_agreement_yes)
                                    .negativeText(R.string.event_push_agreement_no)
                                    .cancelable(false)
                                    .canceledOnTouchOutside(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            setPushSetting(true);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            setPushSetting(false);
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from NotiFragment.onResume when the MY page has nothing new; the reply body is not
     * read here.
     */
    public void preloadMyTab() {
        final String url = PholarApiUrls.activitiesUrl("MY", 0L, 1);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
            }
        });
    }

    /**
     * Sends the choice as the form field "isPush" with the value "true" or "false".
     */
    private void setPushSetting(final boolean enabled) {
        final String setPushNotiUrl = PholarApiUrls.noticeAlarmPushUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("isPush", String.valueOf(enabled));

        JsonFormRequest request = new JsonFormRequest(setPushNotiUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Here the status is compared case-insensitively, unlike in the other
                    // handlers.
                    if (response.has("resultStatus") && response.getString("resultStatus").equalsIgnoreCase("success")) {
                        String title = "";
                        String message = "";

                        if (enabled) {
                            title = activity.getString(R.string.setting_pholar_notice_on_popup_title);
                            message = activity.getString(R.string.setting_pholar_notice_on_popup_message);
                        } else {
                            title = activity.getString(R.string.setting_pholar_notice_off_popup_title);
                            message = activity.getString(R.string.setting_pholar_notice_off_popup_message);
                        }

                        // Confirmation dialog whose text is the on or off message followed by a
                        // space and the current time formatted by DateUtils2.
                        new MaterialDialog.Builder(activity)
                                .title(title)
                                .content(message + " " + DateUtils2.formatDate(System.currentTimeMillis()))
                                .positiveText(R.string.confirm)
                                .show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "push setting request failed, url = " + setPushNotiUrl, error);
                // Restores the flag that showNoticeAgreementDialog cleared, so the next
                // NotiFragment.onCreate asks the user again.
                PreferenceStore.putBoolean("notiFirstLaunch", true);
            }
        });

        // Only one attempt is made, and a failure goes straight to the error listener above.
        request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }
}
