/*
 * Wraps four member actions and a help-page opener around the activity's requestJson helper, each
 * building its URL with PholarApiUrls. unfollowMember, followMemberByEvent and readPenalty post
 * event maps when resultStatus is "success", and on any other status they show the server's
 * errorMessage. After that message, unfollowMember and followMemberByEvent also post an event of
 * the opposite kind. checkAlbumAccess only reports errors. Null responses end silently and JSON
 * errors are only printed.
 */
package com.naver.android.pholar.api;

import android.widget.Toast;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends member-related requests through activity.requestJson and posts results on
 * activity.getApp().getEventBus().
 */
public class MemberRequester {

  private BaseActivity activity;

  public MemberRequester(BaseActivity activity) {
    this.activity = activity;
  }

  /**
   * Requests the blockPicUrl for the album and member. Success produces nothing, and only an
   * "error" status shows a message.
   */
  public void checkAlbumAccess(long albumNo, long memberNo) {
    String url = PholarApiUrls.blockPicUrl(albumNo, memberNo);

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }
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

  /**
   * Calls the blockMemberUrl endpoint. On success it posts ebm and then an ecfu event with
   * isFollow false for the same member, so follow-state subscribers see the member as unfollowed
   * too.
   */
  public void unfollowMember(final long memberNo) {
    String url = PholarApiUrls.blockMemberUrl(memberNo);

    Logger.logVerbose("##", "url a = " + url);
    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }
        Logger.logVerbose("##", "response a = " + response.toString());
        try {
          if ("success".equals(response.getString("resultStatus"))) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("event", "ebm");
            data.put("memberNo", memberNo);
            activity.getApp().getEventBus().post(data);

            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("event", "ecfu");
            data2.put("isFollow", false);
            data2.put("memberNo", memberNo);
            activity.getApp().getEventBus().post(data2);
          } else {
            JSONObject resultJson = response.getJSONObject("result");
            activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);

            // On failure it posts eum instead of ebm, after the toast.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("event", "eum");
            data.put("memberNo", memberNo);
            activity.getApp().getEventBus().post(data);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Mirrors unfollowMember using unblockMemberUrl: success posts eum, and failure shows the
   * message and posts ebm. mno only copies the parameter so the callback can capture it.
   */
  public void followMemberByEvent(long memberNo) {
    String url = PholarApiUrls.unblockMemberUrl(memberNo);

    final long mno = memberNo;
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
            data.put("event", "eum");
            data.put("memberNo", mno);
            activity.getApp().getEventBus().post(data);
          } else {
            JSONObject resultJson = response.getJSONObject("result");
            activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("event", "ebm");
            data.put("memberNo", mno);
            activity.getApp().getEventBus().post(data);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The from value passes unchanged into the erp event, so subscribers can tell which caller
   * asked. Failure shows the message and posts no event.
   */
  public void readPenalty(final long penaltyNo, final String from) {
    String url = PholarApiUrls.removePenaltyUrl(penaltyNo);

    activity.requestJson(url, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response == null) {
          return;
        }
        try {
          if ("success".equals(response.getString("resultStatus"))) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("event", "erp");
            data.put("penaltyNo", penaltyNo);
            data.put("from", from);
            activity.getApp().getEventBus().post(data);
          } else {
            JSONObject resultJson = response.getJSONObject("result");
            activity.showToast(resultJson.getString("errorMessage"), Toast.LENGTH_SHORT);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void showNotice() {
    // Opens the help URL through NoticeHelper directly, with no request and no event.
    com.nhn.android.navernotice.NoticeHelper.openUrl(activity, PholarApiUrls.helpUrl());
  }

}
