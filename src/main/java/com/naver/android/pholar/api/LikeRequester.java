/*
 * Likes or unlikes a post through the shared Volley queue. When the server confirms, it posts an
 * ecl event on the application event bus carrying the caller's like count.
 */
package com.naver.android.pholar.api;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequester {

  private MainApplication app;

  public LikeRequester() {
    app = MainApplication.getInstance();
  }

  /**
   * Chooses the like or unlike URL from isLike. likeCount is not computed here; it is passed
   * unchanged to the event, so the caller supplies the count to show.
   */
  public void likePost(final long albumNo, final long postNo, final boolean isLike,
      final int likeCount) {
    String url = null;
    if (isLike) {
      url = PholarApiUrls.likeUrl(albumNo, postNo);
    } else {
      url = PholarApiUrls.unlikeUrl(albumNo, postNo);
    }

    // Skips the request entirely if the URL builder returned null.
    if (url == null) {
      return;
    }

    Logger.logVerbose("##", "url = " + url);

    AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            if (response == null) {
              return;
            }

            Logger.logVerbose("##", "response = " + response.toString());
            try {
              // Success is judged by the message field against a fixed literal, not by
              // resultStatus as in the other requesters. Any other message posts nothing.
              if ("성공".equals(response.getString("message"))) {
                sendLikeEvent(postNo, isLike, likeCount);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Errors are only printed; no event is posted, so subscribers see no change.
        error.printStackTrace();
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }

  private void sendLikeEvent(long postNo, boolean isLike, int likeCount) {
    Map<String, Object> likeData = new HashMap<String, Object>();
    likeData.put("event", "ecl");
    likeData.put("postNo", postNo);
    likeData.put("isLike", isLike);
    likeData.put("likeCount", likeCount);
    app.getEventBus().post(likeData);
  }

}
