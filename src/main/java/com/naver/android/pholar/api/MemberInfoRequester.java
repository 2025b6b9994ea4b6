/*
 * Sends the request built by PholarApiUrls.removePostUrl for the given post number through the
 * activity's requestJson helper. It shows the server's errorMessage as a toast when the result
 * status is "error".
 */
package com.naver.android.pholar.api;

import android.widget.Toast;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoRequester {

  private BaseActivity activity;

  public MemberInfoRequester(BaseActivity activity) {
    this.activity = activity;
  }

  public void loadMemberInfo(long postNo) {
    String url = PholarApiUrls.removePostUrl(postNo);
    Logger.logVerbose("##", "url = " + url);

    // A success posts nothing and other statuses are ignored; only "error" produces feedback.
    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }

        Logger.logVerbose("##", "response = " + response.toString());
        try {
          if ("error".equals(response.getString("resultStatus"))) {
            JSONObject resultJson = response.getJSONObject("result");
            activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

}
