/*
 * Adds and removes posts in scrap albums and reports the outcome to a ScrapListener and on the
 * event bus. checkScrapFeed and checkScrapPost first read the user's album counts and then take
 * one of three paths. They call updateScrap with album 0 when no scrap album exists, report the
 * album limit, or call onPostScrapped when scrap albums exist. updateScrap performs the scrap and
 * posts an ecs event with isScrap true. cancelScrap removes a post, posts isScrap false and shows
 * a toast.
 */
package com.naver.android.pholar.api;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrapRequester {

  /**
   * Issues the list and cancel requests through requestJson and supplies the context for the
   * toasts and error handling.
   */
  private BaseActivity activity;
  /**
   * Receives the outcome of the count checks and of a successful updateScrap; it is never told
   * about cancelScrap or about failures.
   */
  private ScrapListener listener;
  private MainApplication app;

  public ScrapRequester(BaseActivity activity, ScrapListener listener) {
    this.activity = activity;
    this.listener = listener;
    app = MainApplication.getInstance();
  }

  /**
   * Removes postNo from albumNo, sending the post number as a string. Only success is acted on, by
   * posting an ecs event with isScrap false and then showing a toast; other statuses do nothing
   * visible.
   */
  public void cancelScrap(final long albumNo, final long postNo) {
    String url = PholarApiUrls.managePostInAlbumUrl(albumNo, 0, "" + postNo);
    Logger.logVerbose("##", "url = " + url);

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }

        Logger.logVerbose("##", "response = " + response.toString());
        try {
          if ("success".equals(response.getString("resultStatus"))) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("event", "ecs");
            data.put("isScrap", false);
            data.put("albumNo", albumNo);
            data.put("postNo", postNo);
            app.getEventBus().post(data);

            Toast.makeText(activity, activity.getString(R.string.scrap_cancel_complete_toast),
                Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * albumNo only feeds the list URL. The scrap itself uses album 0 or goes to the listener, with
   * the feed's author and post numbers.
   */
  public void checkScrapFeed(long albumNo, final PostFeed feed) {
    String url = PholarApiUrls.simpleAlbumListUrl(albumNo, "SCRAP");
    Logger.logVerbose("##", "url = " + url);

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }
        Logger.logVerbose("##", "response = " + response.toString());
        try {
          if ("success".equals(response.getString("resultStatus"))) {
            JSONObject resultJson = response.getJSONObject("result");
            JSONObject albumCountJson = resultJson.getJSONObject("albumCount");
            // The three counts decide the path. With SCRAP 0, NORMAL 3 and max 5, it creates a
            // scrap album through updateScrap(0, ...). With SCRAP 0, NORMAL 5 and max 5, it
            // reports the limit of 5. With SCRAP 2, it calls onPostScrapped whatever the other
            // counts are.
            int scrapCount = albumCountJson.getInt("SCRAP");
            int normalCount = albumCountJson.getInt("NORMAL");
            int albumMax = albumCountJson.getInt("max");

            if (scrapCount == 0 && normalCount != albumMax) { // 스크랩 폴더도 없고, 앨범도 최대치가 아닐
                                                              // 때
              updateScrap(0, feed.profile.memberNo, feed.postNo);
            } else if (scrapCount == 0 && normalCount == albumMax) { // 스크랩 폴더도 없고, 최대치인
                                                                     // 경우
              listener.onScrapLimitReached(albumMax);
            } else if (scrapCount != 0) { // 한 개 이상의 스크랩 폴더가 있는 경우
              listener.onPostScrapped(feed.profile.memberNo, feed.postNo);
            }
          }
        } catch (Exception e) {
          // Catches every exception, so a missing count key or a null feed.profile only prints a
          // stack trace and no listener method runs.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Makes the same three-way decision as checkScrapFeed for a Post, taking the numbers from
   * post.profile and post.postNo.
   */
  public void checkScrapPost(long albumNo, final Post post) {
    String url = PholarApiUrls.simpleAlbumListUrl(albumNo, "SCRAP");

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }

        try {
          if ("success".equals(response.getString("resultStatus"))) {
            JSONObject resultJson = response.getJSONObject("result");
            JSONObject albumCountJson = resultJson.getJSONObject("albumCount");
            int scrapCount = albumCountJson.getInt("SCRAP");
            int normalCount = albumCountJson.getInt("NORMAL");
            int albumMax = albumCountJson.getInt("max");

            if (scrapCount == 0 && normalCount != albumMax) { // 스크랩 폴더도 없고, 앨범도 최대치가 아닐
                                                              // 때
              updateScrap(0, post.profile.memberNo, post.postNo);
            } else if (scrapCount == 0 && normalCount == albumMax) { // 스크랩 폴더도 없고, 최대치인
                                                                     // 경우
              listener.onScrapLimitReached(albumMax);
            } else if (scrapCount != 0) { // 한 개 이상의 스크랩 폴더가 있는 경우
              listener.onPostScrapped(post.profile.memberNo, post.postNo);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The count checks call this with 0 when no scrap album exists; other callers name an existing
   * album. memberNo only builds the URL, and the listener gets the memberNo returned by the
   * server.
   */
  public void updateScrap(final long albumNo, long memberNo, final long postNo) {
    String url = PholarApiUrls.scrapPostToAlbumUrl(albumNo, memberNo, postNo);
    Logger.logVerbose("##", "url = " + url);

    final AuthJsonRequest request = new AuthJsonRequest(0, url, null, //
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            if (response == null) {
              return;
            }

            Logger.logVerbose("##", "response = " + response.toString());
            try {
              if ("success".equals(response.getString("resultStatus"))) {
                JSONObject resultJson = response.getJSONObject("result");
                // The listener and the event below receive the albumNo from the response, the
                // album the server made when albumNo was 0.
                if (albumNo == 0) {
                  listener.onScrapAdded(resultJson.getLong("memberNo"), resultJson.getLong("albumNo"));
                } else {
                  listener.onScrapRemoved(resultJson.getLong("memberNo"), resultJson.getLong("albumNo"));
                }

                // The ecs event is posted after the listener call, with isScrap true and postNo
                // taken from the argument, not from the response.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("event", "ecs");
                data.put("isScrap", true);
                data.put("albumNo", resultJson.getLong("albumNo"));
                data.put("postNo", postNo);
                app.getEventBus().post(data);
              } else {
                // A failed status shows the server message only; the listener hears nothing and no
                // event is posted.
                Toast.makeText(activity, response.getJSONObject("result").getString("errorMessage"),
                    Toast.LENGTH_SHORT).show();
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Transport errors go to the activity alone, with no listener call and no event.
        activity.handleVolleyError(error);
      }
    });
    request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

    VolleyManager.getRequestQueue().add(request);
  }

}
