/*
 * Fetches the fade-out notice settings from the server and keeps them in the private
 * "fadeout_preferences" file, which every other method here reads. requestFadeOutInfo writes the
 * page URL, a popup flag and a date. The flag splits two modes: when true, shouldShowPopup gates
 * the dialog; when false, hasFadeOutPage and showFadeOutActivity gate the full page.
 * recordDismissedToday writes the only other key, a dismissal time that suppresses the popup for
 * the rest of that day. Before any response is stored, every reader falls back to null, false or
 * 0.
 */
package com.naver.android.pholar.fadeout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 페이드아웃 페이지를 관리하는 매니저 클래스
 */
public class FadeOutManager {

    /**
     * 서버로부터 페이드아웃페이지 정보를 받는다.
     *
     * @param fadeOutCallback 응답 callback
     */
    public static void requestFadeOutInfo(@NonNull final FadeOutCallback fadeOutCallback) {

        String url = PholarApiUrls.fadeoutUrl();

        AuthJsonRequest fadeOutRequest = new AuthJsonRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback gets rc 2 for a null body or a network error, rc 1 for a
                        // malformed body, and true with rc 0 once the values are saved.
                        if(response == null) {
                            fadeOutCallback.onResult(false, 2);
                            return;
                        }

                        try {
                            // getJSONObject and the typed getters below throw JSONException when a
                            // key is missing or has the wrong type. That lands in the catch with
                            // rc 1, and since all three are read before any put, nothing from a
                            // partial result is saved.
                            JSONObject jsonResult = response.getJSONObject("result");

                            if(jsonResult != null) {
                                boolean isPopup = jsonResult.getBoolean("isPopup");
                                long date = jsonResult.getLong("date");
                                String url = jsonResult.getString("url");

                                Context context = MainApplication.getAppContext();
                                SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editPrefs = prefs.edit();
                                editPrefs.putString("FadeOutUrl", url);
                                editPrefs.putBoolean("FadeOutIsPopup", isPopup);
                                editPrefs.putLong("FadeOutDate", date);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the readers below see the new values
                                // as soon as the callback runs.
                                editPrefs.apply();

                                fadeOutCallback.onResult(true, 0);
                            }
                        } catch (JSONException e) {
                            Log.e("##", "fadeout response JSONException : "+e.toString());
                            fadeOutCallback.onResult(false, 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("##", "fadeout response VolleyError : "+error.toString());
                fadeOutCallback.onResult(false, 2);
            }
        });

        // A 20 s timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so the
        // retry waits up to 40 s.
        fadeOutRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // 20 seconds
                1,
                1.0f));

        VolleyManager.getRequestQueue().add(fadeOutRequest);
    }

    /**
     * 페이드아웃페이지가 열람 가능한가?
     * @return 유효한 페이지이면 true, 그렇지 않으면 false
     */
    public static boolean hasFadeOutPage() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);
        boolean isPopup = prefs.getBoolean("FadeOutIsPopup", false);
        String url = prefs.getString("FadeOutUrl", null);
        long date = prefs.getLong("FadeOutDate", 0);

        // A page counts as available only in non-popup mode, with a non-empty URL and a positive
        // date. For example, isPopup false with a URL but date 0 gives false.
        if(isPopup)
            return false;
        else if(url == null || url.isEmpty())
            return false;
        else if(date <= 0)
            return false;
        else
            return true;
    }

    /**
     * 페이드아웃 날자를 얻는다.
     * @return 날자 값
     */
    public static long getFadeOutDate() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been fetched.
        return prefs.getLong("FadeOutDate", 0);
    }

    /**
     * 팝업을 보여주어야 하나? 오늘 보지 않기로 한 날에는 보여주지 않는다.
     * @return 팝업을 보여줄때 true, 그렇지 않으면 false
     */
    public static boolean shouldShowPopup() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);

        boolean isPopup = prefs.getBoolean("FadeOutIsPopup", false);
        String url = prefs.getString("FadeOutUrl", null);
        // Holds the epoch milliseconds written by recordDismissedToday, or 0 if that never ran.
        long hours = prefs.getLong("FadeOutHours", 0);

        if(isPopup && url != null && !url.isEmpty()) {
            // 0 means the popup was never dismissed, so it shows.
            if(hours != 0) {
                Date pre = new Date(hours);
                String preDay = (String)DateFormat.format("dd", pre);
                String preMonth = (String)DateFormat.format("MM", pre);
                String preYear = (String)DateFormat.format("yyyy", pre);

                Date cur = new Date(System.currentTimeMillis());
                String curDay = (String)DateFormat.format("dd", cur);
                String curMonth = (String)DateFormat.format("MM", cur);
                String curYear = (String)DateFormat.format("yyyy", cur);

                // Day, month and year are formatted in the device's default time zone. A dismissal
                // at 23:50 therefore stops matching after midnight, and the popup returns that
                // next day.
                if(preDay.equals(curDay) && preMonth.equals(curMonth) && preYear.equals(curYear))
                    return false;
                else
                    return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 저장된 페이드아웃페이지 URL을 얻는다.
     * @return 저장된 URL, 없으면 null
     */
    public static String getFadeOutUrl() {

        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);

        String url = prefs.getString("FadeOutUrl", null);

        return url;
    }

    /**
     * 오늘 더이상 페이드아웃 팝업이 보이지 않게 설정한다.
     */
    public static void recordDismissedToday() {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();

        // The full timestamp is kept; shouldShowPopup only looks at its calendar day.
        long current = System.currentTimeMillis();
        editPrefs.putLong("FadeOutHours", current);
        editPrefs.apply();
    }

    /**
     * 페이드아웃 페이지 액티비티 열기
     * @param parentContext 부모 컨텍스트
     */
    public static void showFadeOutActivity(@NonNull final Context parentContext) {
        Context context = MainApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("fadeout_preferences", Context.MODE_PRIVATE);

        String url = prefs.getString("FadeOutUrl", null);
        boolean isPopup = prefs.getBoolean("FadeOutIsPopup", false);

        // Like hasFadeOutPage, this needs a URL and non-popup mode, but it doesn't check the
        // stored date.
        if(url == null || url.isEmpty())
            return;

        if(isPopup)
            return;

        Intent intent = new Intent(parentContext, FadeOutActivity.class);
        intent.putExtra("url", url);
        parentContext.startActivity(intent);
    }

    /**
     * 페이드아웃 다이얼로그 보여주기.
     * @param context 현시할 컨텍스트
     */
    public static void showDialog(@NonNull Context context) {
        // This shows the dialog whatever is stored; shouldShowPopup is the separate check for
        // whether it should appear.
        FadeOutDialog dlg = new FadeOutDialog(context);
        dlg.show();
    }

    /**
     * 페이드아웃 다이얼로그 보여주기(종료 listener 포함).
     * @param context 현시할 컨텍스트
     * @param listener 다이얼로그 종료 listener
     */
    public static void showDialogWithListener(@NonNull Context context, DialogInterface.OnDismissListener listener) {
        FadeOutDialog dlg = new FadeOutDialog(context);
        // The listener fires whichever way the dialog closes: any of its three buttons or the back
        // key.
        dlg.setOnDismissListener(listener);
        dlg.show();
    }
}
