package com.naver.android.pholar.api;

import com.android.volley.VolleyError;
import com.android.volley.i;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyRequester {

  /**
   * Stores the server's privacy agreement flag under "privacy_policy_agree". A network error
   * stores false. A non-success status or a JSON error leaves the stored value unchanged.
   */
  public static void loadPrivacyPolicy() {
    String url = PholarApiUrls.agreementStatusUrl();

    AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new i.b<JSONObject>() {
          @Override
          public void a(JSONObject response) {
            if (response == null) {
              return;
            }

            try {
              if ("success".equals(response.getString("resultStatus"))) {
                JSONObject objResult = response.getJSONObject("result");
                // Boolean.valueOf yields true only for "true", in any letter case. Any other text
                // stores false.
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
        }, new i.a() {
      @Override
      public void a(VolleyError error) {
        PreferenceStore.putBoolean("privacy_policy_agree", false);
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }
}
