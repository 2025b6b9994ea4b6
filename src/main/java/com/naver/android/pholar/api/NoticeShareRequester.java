/*
 * Fetches a post's detail and reads the author profile with the activity's object mapper. When the
 * profile has a non-blank neoIdNo, it builds a report URL and opens it after injecting a session
 * cookie. Both methods share this flow and differ only in where the post number, member number and
 * modification time come from. A non-success status or a blank neoIdNo ends silently. A JSON or
 * parse failure only prints a stack trace.
 */
package com.naver.android.pholar.api;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.PostProfile;
import com.naver.android.pholar.common.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeShareRequester {

  private BaseActivity activity;

  public NoticeShareRequester(BaseActivity activity) {
    this.activity = activity;
  }

  /**
   * memberNo is used only to build the detail URL; the report uses profile.memberNo from the
   * response. modifyDate is epoch milliseconds and is passed straight to Date.
   */
  public void shareAlbumToNotice(final long postNo, long memberNo, final long modifyDate) {
    String url = PholarApiUrls.postDetailUrl(postNo, memberNo, activity);

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }
        try {
          if ("success".equals(response.getString("resultStatus"))) {
            JSONObject resultJson = response.getJSONObject("result");

            JSONObject profileJson = resultJson.getJSONObject("profile");
            PostProfile profile = activity.getObjectMapper().readValue(profileJson.toString(), PostProfile.class);
            // Without a neoIdNo no report page opens, and the user is told nothing.
            if (StringUtils.isNotBlank(profile.neoIdNo)) {

              // Formats in the device's default time zone as a 14-digit yyyyMMddHHmmss string.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
              String writedAt = sdf.format(new Date(modifyDate));

              // The item id joins the post and author numbers, so post 42 by member 7 gives
              // "42_7". A blank body becomes a single space, neoIdNo fills two arguments, and a
              // null nickname becomes the text "null" through string concatenation.
              String reportUrl =
                  PholarApiUrls.reportItemUrl("PHL_CONT", postNo + "_" + profile.memberNo, //
                      StringUtils.defaultIfBlank(resultJson.getString("body"), " "), //
                      "" + profile.memberNo,//
                      profile.neoIdNo,//
                      profile.neoIdNo,//
                      "" + profile.nickname,//
                      writedAt);

              // The cookie is injected before openUrl so that the opened page carries the session.
              com.nhn.android.neoid.NeoIdSdkManager.injectSessionCookie(activity, ".photoshare.example");
              com.nhn.android.navernotice.NoticeHelper.openUrl(activity, reportUrl);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Needs a non-null post and post.profile, both read before any request is sent. Otherwise it
   * matches shareAlbumToNotice, with every value taken from the post.
   */
  public void sharePostToNotice(final Post post) {
    String url = PholarApiUrls.postDetailUrl(post.postNo, post.profile.memberNo, activity);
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
            JSONObject profileJson = resultJson.getJSONObject("profile");
            PostProfile profile = activity.getObjectMapper().readValue(profileJson.toString(), PostProfile.class);

            if (StringUtils.isNotBlank(profile.neoIdNo)) {
              SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
              String writedAt = sdf.format(new Date(post.modifyDate));

              String reportUrl =
                  PholarApiUrls.reportItemUrl("PHL_CONT", post.postNo + "_" + profile.memberNo, //
                      StringUtils.defaultIfBlank(resultJson.getString("body"), " "), //
                      "" + profile.memberNo,//
                      profile.neoIdNo,//
                      profile.neoIdNo,//
                      "" + profile.nickname,//
                      writedAt);

              com.nhn.android.neoid.NeoIdSdkManager.injectSessionCookie(activity, ".photoshare.example");
              com.nhn.android.navernotice.NoticeHelper.openUrl(activity, reportUrl);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
