/*
 * Sends an edited nickname and introduction to the server as an authenticated POST and reports the
 * outcome to the settings fragment. On success the fragment receives the profile text the server
 * saved; otherwise it receives the list of server error codes, which is empty when the reply could
 * not be parsed or the request failed.
 */
package com.naver.android.pholar.setting.disturb;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.setting.SettingProfileFragment;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUpdater {

	private SettingProfileFragment callback;

	public ProfileUpdater(SettingProfileFragment callback) {
		this.callback = callback;
	}

	public void updateProfile(String newNickname, String newIntro) {
		// The nickname loses its line breaks entirely while the intro turns them into spaces, e.g.
		// " a\nb " becomes "ab" and "a b"; blank or null values pass through untouched.
		newNickname = StringUtils.isNotBlank(newNickname) ? newNickname.trim().replace("\n", "") : newNickname;
		newIntro = StringUtils.isNotBlank(newIntro) ? newIntro.trim().replace("\n", " ") : newIntro;

		String requestUrl = PholarApiUrls.modifyProfileUrl(newNickname, newIntro);
		AuthJsonRequest jsonRequest = new AuthJsonRequest(Request.Method.POST, requestUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The result is read before the status check, so a reply without it
							// falls to the catch and yields an empty list.
							JSONObject result = response.getJSONObject("result");
							if ("success".equals(response.getString("resultStatus"))) {
								JSONObject profile = result.getJSONObject("profile");
								// The fragment gets the server's stored values, which can differ
								// from what was typed.
								callback.onTextPairResult(profile.getString("nickname"),
										profile.getString("introduceDesc"));
							} else {
								ArrayList<Integer> errorCodeList = new ArrayList<Integer>();
								JSONArray errorDetail = result.getJSONArray("errorDetail");
								for (int i = 0; i < errorDetail.length(); i++) {
									JSONObject item = (JSONObject) errorDetail.get(i);
									errorCodeList.add(item.getInt("errorCode"));
								}
								callback.onIntegerListResult(errorCodeList);
							}
						} catch (Exception e) {
							callback.onIntegerListResult(new ArrayList<Integer>());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport errors are printed, and the fragment gets an empty error list.
						error.printStackTrace();
						callback.onIntegerListResult(new ArrayList<Integer>());
					}
				});
		jsonRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(jsonRequest);
	}

}
