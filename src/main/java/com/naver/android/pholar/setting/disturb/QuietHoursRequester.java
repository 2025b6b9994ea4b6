/*
 * Saves a time window of the given etiquette type on the server as a fire-and-forget authenticated
 * GET, with start and end sent as milliseconds from midnight; failures are only printed.
 */
package com.naver.android.pholar.setting.disturb;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.json.JSONObject;

public class QuietHoursRequester {

	public void updateQuietHours(String etiquetteType, int startHour, int startMin, int endHour, int endMin) {
		String requestUrl = PholarApiUrls.saveEtiquetteTimeConfigUrl(etiquetteType, toMillis(startHour, startMin),
				toMillis(endHour, endMin));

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
	 * Converts a clock time to milliseconds since midnight, e.g. 22:30 gives 81,000 seconds and
	 * 81,000,000 ms; 23:59 gives 86,340,000, well within int range.
	 */
	public static int toMillis(int hour, int min) {
		int secs = 60 * 60 * hour + 60 * min;
		return secs * 1000;
	}

}
