/*
 * Wraps the alarm-setting endpoints: each method builds a URL from PholarApiUrls, sends an
 * authenticated request with the default retry policy on the shared Volley queue, and handles the
 * reply in callbacks. The fetch methods push the resulting on/off state into the dialog passed in,
 * falling back to off on a non-success status, a JSON error or a network error. The report methods
 * change a setting and, only on success, post a Map event on the application event bus; their
 * failures are ignored. A null response leaves everything unchanged.
 */
package com.naver.android.pholar.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.albumgallery.OtherAlbumDialog;
import com.naver.android.pholar.albumgallery.list.OtherAlbumOptionsDialog;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.myfeed.OthersPostDialog;
import com.naver.android.pholar.profile.BlockUserDialog;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmStatusApi {
	/**
	 * fetch activity alarm's status.
	 * @param authorNo
	 * @param postNo
	 */
	public void fetchActivityAlarm(final OthersPostDialog dialog, long authorNo, long postNo) {
		// This URL builder takes the post number before the author number.
		final String url = PholarApiUrls.picAlarmConfigUrl(postNo, authorNo);

		// The first argument 0 matches Volley's GET method code; no body is sent.
		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							// Only the exact string success counts; a missing resultStatus or
							// result key throws JSONException and the catch also turns the alarm
							// off.
							if ("success".equals(response.getString("resultStatus"))) {
								final JSONObject resultObject = response.getJSONObject("result");
								dialog.setAlarmOn(resultObject.getBoolean("activityAlarm"));
							} else {
								dialog.setAlarmOn(false);
							}
						} catch (JSONException e) {
							dialog.setAlarmOn(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.setAlarmOn(false);
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * fetch activity alarm's status.
	 * @param authorNo
	 * @param albumNo
	 */
	public void fetchAlbumActivityAlarm(final OtherAlbumOptionsDialog dialog, long authorNo, long albumNo) {
		// The album number goes into the post-number slot of the same builder that
		// fetchActivityAlarm uses.
		final String url = PholarApiUrls.picAlarmConfigUrl(albumNo, authorNo);

		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								final JSONObject resultObject = response.getJSONObject("result");
								// Reads the same activityAlarm key as the post version, but this
								// dialog takes the value through setAlarmState.
								dialog.setAlarmState(resultObject.getBoolean("activityAlarm"));
							} else {
								dialog.setAlarmState(false);
							}
						} catch (JSONException e) {
							dialog.setAlarmState(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.setAlarmState(false);
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * report activity event.
	 * @param authorNo
	 * @param postNo
	 * @param statChange
	 */
	public void reportEcapEvent(final long authorNo, final long postNo, final boolean statChange) {
		// statChange is the new state sent to the server and is echoed unchanged in the event.
		final String url = PholarApiUrls.modifyPicAlarmConfigUrl(postNo, authorNo, statChange);

		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								Map<String, Object> event = new HashMap<String, Object>();
								// Event keys: event tag ecap, status, memberNo holding the author
								// number, and postNo.
								event.put("event", "ecap");
								event.put("status", statChange);
								event.put("memberNo", authorNo);
								event.put("postNo", postNo);
								MainApplication.getInstance().getEventBus().post(event);
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; no event is posted.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * report album event.
	 * @param authorNo
	 * @param albumNo
	 * @param statChange
	 */
	public void reportEcaaEvent(final long authorNo, final long albumNo, final boolean statChange) {
		// Unlike the post variant, this builder takes the author number first.
		final String url = PholarApiUrls.modifyFollowingAlbumConfigUrl(authorNo, albumNo, statChange);

		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								Map<String, Object> event = new HashMap<String, Object>();
								// Same event shape as ecap, with albumNo in place of postNo.
								event.put("event", "ecaa");
								event.put("status", statChange);
								event.put("memberNo", authorNo);
								event.put("albumNo", albumNo);
								MainApplication.getInstance().getEventBus().post(event);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * fetch album alarm's status.
	 * @param authorNo
	 * @param albumNo
	 */
	public void fetchAlbumAlarm(final OtherAlbumDialog dialog, long authorNo, long albumNo) {
		// Author number first, then album number.
		final String url = PholarApiUrls.followingAlbumConfigUrl(authorNo, albumNo);
		Logger.logVerbose("##", "url = " + url);
		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						Logger.logVerbose("##", "response = " + response);
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								final JSONObject resultObject = response.getJSONObject("result");
								// This endpoint reports the state under isAlarm, not
								// activityAlarm.
								dialog.setAlarmOn(resultObject.getBoolean("isAlarm"));
							} else {
								dialog.setAlarmOn(false);
							}
						} catch (JSONException e) {
							dialog.setAlarmOn(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.setAlarmOn(false);
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * report user event.
	 * @param authorNo
	 * @param statChange
	 */
	public void reportEcauEvent(final long authorNo, final boolean statChange) {
		// User-level setting, so the URL carries only the author number.
		final String url = PholarApiUrls.modifyFollowingUserConfigUrl(authorNo, statChange);

		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								Map<String, Object> event = new HashMap<String, Object>();
								// ecau events carry no post or album key.
								event.put("event", "ecau");
								event.put("status", statChange);
								event.put("memberNo", authorNo);
								MainApplication.getInstance().getEventBus().post(event);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * fetch user activity alarm's status.
	 * @param authorNo
	 */
	public void fetchAlarmStatus(final BlockUserDialog dialog, long authorNo) {
		final String url = PholarApiUrls.followingUserConfigUrl(authorNo);
		AuthJsonRequest request = new AuthJsonRequest(0, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {

						if (response == null) {
							return;
						}
						try {
							if ("success".equals(response.getString("resultStatus"))) {
								final JSONObject resultObject = response.getJSONObject("result");
								// Reads isAlarm as fetchAlbumAlarm does, with the same off
								// fallback.
								dialog.setAlarmOn(resultObject.getBoolean("isAlarm"));
							} else {
								dialog.setAlarmOn(false);
							}
						} catch (JSONException e) {
							dialog.setAlarmOn(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.setAlarmOn(false);
					}
				});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

}
