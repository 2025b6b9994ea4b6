/*
 * Sends follow and unfollow requests for a member or for one of the member's albums through the
 * shared Volley queue. Results go out on the application event bus as maps whose "event" key names
 * the kind. Each method builds its URL with PholarApiUrls, sets the default retry policy and
 * enqueues the request, and the callbacks use the captured arguments. On success the method posts
 * the requested follow state. A server-reported failure or a network error shows feedback through
 * the activity and posts the opposite state. A null or malformed response posts nothing.
 */
package com.naver.android.pholar.api;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.igaworks.adbrix.IgawAdbrix;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowRequester {

  /**
   * Receives the server's error text as a toast, and network errors through handleVolleyError, for
   * both methods.
   */
  private BaseActivity activity;
  /**
   * Taken from MainApplication.getInstance() at construction; its event bus carries every result
   * event posted here.
   */
  private MainApplication app;

  public FollowRequester(BaseActivity activity) {
    this.activity = activity;
    app = MainApplication.getInstance();
  }

  /**
   * Follows the member when isFollow is true and unfollows otherwise. It returns at once, and the
   * outcome arrives later on the event bus.
   */
  public void followMember(final long memberNo, final boolean isFollow) {
    String url = PholarApiUrls.followUserUrl(memberNo, isFollow);

    final AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // A null body ends the callback with no event and no message, unlike the failure paths
            // below.
            if (response == null) {
              return;
            }

            try {
              // Only the exact resultStatus "success" counts, and any other value takes the
              // failure branch. A missing key throws JSONException, which is only printed, so no
              // event is posted.
              if ("success".equals(response.getString("resultStatus"))) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("event", "ecfu");
                data.put("isFollow", isFollow);
                data.put("memberNo", memberNo);
                app.getEventBus().post(data);

                // A second event, eum with from set to "follow", is posted after the ecfu event
                // for the same member.
                Map<String, Object> eumData = new HashMap<String, Object>();
                eumData.put("event", "eum");
                eumData.put("memberNo", memberNo);
                eumData.put("from", "follow");
                app.getEventBus().post(eumData);

                // Retention is recorded only for follows, never for unfollows.
                if (isFollow) {
                  IgawAdbrix.retention("user_follow");
                }
              } else {
                JSONObject resultJson = response.getJSONObject("result");
                activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("event", "ecfu");
                // Posts the value opposite to the one requested, so a failed follow request
                // (isFollow true) produces an ecfu event with isFollow false.
                data.put("isFollow", !isFollow);
                data.put("memberNo", memberNo);
                app.getEventBus().post(data);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Network and HTTP errors get the same reversed ecfu event as a server-side failure,
        // posted after the activity has handled the error.
        activity.handleVolleyError(error);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", "ecfu");
        data.put("isFollow", !isFollow);
        data.put("memberNo", memberNo);
        app.getEventBus().post(data);
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }

  /**
   * Same flow as followMember, but for one album of the member. The events are ecfa and also carry
   * albumNo, and no eum event follows.
   */
  public void followAlbum(final long memberNo, final long albumNo, final boolean isFollow) {
    String url = PholarApiUrls.followAlbumUrl(memberNo, albumNo, isFollow);

    final AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            if (response == null) {
              return;
            }

            try {
              if ("success".equals(response.getString("resultStatus"))) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("event", "ecfa");
                data.put("memberNo", memberNo);
                data.put("albumNo", albumNo);
                data.put("isFollow", isFollow);
                app.getEventBus().post(data);

                if (isFollow) {
                  // Recorded only when following, under its own retention name, separate from
                  // member follows.
                  IgawAdbrix.retention("album_follow");
                }
              } else {
                JSONObject resultJson = response.getJSONObject("result");
                activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("event", "ecfa");
                data.put("memberNo", memberNo);
                data.put("albumNo", albumNo);
                // Reversed value, as in the member case: a failed album follow posts isFollow
                // false.
                data.put("isFollow", !isFollow);
                app.getEventBus().post(data);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        activity.handleVolleyError(error);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", "ecfa");
        data.put("memberNo", memberNo);
        data.put("albumNo", albumNo);
        // A transport error posts the same reversed ecfa event after the activity handles the
        // error.
        data.put("isFollow", !isFollow);
        app.getEventBus().post(data);
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }

}
