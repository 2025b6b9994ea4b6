/*
 * Turns push-notification settings on the server on or off, one method per alarm kind plus a
 * master switch. Each method builds a URL that carries the new value, wraps it in an authenticated
 * Volley JSON GET request, attaches the default retry policy and adds it to the shared request
 * queue. The calls are fire-and-forget: nothing is returned to the caller, a successful reply is
 * read only for a null check (and logged in one method), and a failure just prints its stack
 * trace. The class keeps no state, so instances are interchangeable and calls may come in any
 * order.
 */
package com.naver.android.pholar.setting.disturb;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.npush.NpushAlarmType;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

public class AlarmSettingRequester {

	/**
	 * Master switch: instead of a per-type setting, it activates or deactivates the device token,
	 * e.g. checked=false requests the inactivate URL.
	 */
	public void setAllAlarms(boolean checked) {
		String requestUrl = checked ? PholarApiUrls.activateDeviceTokenUrl() : PholarApiUrls.inactivateDeviceTokenUrl();
		// The change is described entirely by requestUrl; the third constructor argument is passed
		// as null.
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The reply content is not used; a null reply just returns early, and the toggle's
				// outcome is never reported back.
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only printed, so a rejected or timed-out change leaves no trace
				// beyond the log and the caller is not told.
				error.printStackTrace();
			}
		});
		// Set before the request is queued so the dispatcher uses this policy from the first
		// attempt.
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		// Enqueuing is asynchronous: the method returns at once and the listeners above run later.
		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Sends the new-follower toggle to the per-user push-setting URL builder together with its
	 * alarm type.
	 */
	public void setFollowerAlarm(boolean checked) {
		// BooleanUtils.toString maps checked to the text "true" or "false", e.g. an unticked box
		// sends "false".
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.newFollowerAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow as setFollowerAlarm, for the comment alarm type.
	 */
	public void setCommentAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.commentAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the like alarm type.
	 */
	public void setLikeAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.likeAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the scrap alarm type.
	 */
	public void setScrapAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.scrapAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the mention alarm type.
	 */
	public void setMentionAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.mentionAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the following alarm type, with the only verbose logging in this class.
	 */
	public void setFollowingAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.followingAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		// Logs the full request URL under the "##" tag before the request is built.
		Logger.logVerbose("##", "url = " + requestUrl);
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
				// Reached only for a non-null reply; logs the raw JSON so the server's answer can
				// be checked.
				Logger.logVerbose("##", "response = " + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the new-posting alarm type.
	 */
	public void setNewPostingAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.newPostingAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

	/**
	 * Same flow, for the notice alarm type.
	 */
	public void setNoticeAlarm(boolean checked) {
		String requestUrl = PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.noticeAlarm,
				BooleanUtils.toString(checked, "true", "false"));
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.GET, requestUrl, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

}
