/*
 * Fetches the privacy agreement status and stores it in PreferenceStore under
 * privacy_policy_agree; a network error stores false. It is static and keeps no state, so any
 * caller can run it.
 */
package com.naver.android.pholar.api;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyRequester {

  public static void loadPrivacyPolicy() {
    String url = PholarApiUrls.agreementStatusUrl();

    AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            if (response == null) {
              return;
            }

            try {
              // A non-success status or a JSON error leaves the stored value as it was, because
              // the empty catch writes nothing.
              if ("success".equals(response.getString("resultStatus"))) {
                JSONObject objResult = response.getJSONObject("result");
                // Boolean.valueOf is true only for "true" in any letter case. So "TRUE" stores
                // true, while "yes", "1" or an empty string store false; both branches write the
                // parsed value.
                boolean isAgree = Boolean.valueOf(objResult.getString("privacy"));
                if (isAgree) {
                  PreferenceStore.putBoolean("privacy_policy_agree", isAgree);
                } else {
                  PreferenceStore.putBoolean("privacy_policy_agree", false);
                }
              }
            } catch (JSONException e) {
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        PreferenceStore.putBoolean("privacy_policy_agree", false);
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }
}
