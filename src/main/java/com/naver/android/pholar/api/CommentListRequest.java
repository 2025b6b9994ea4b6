/*
 * Loads comments for one target a page at a time, turning the JSON reply into a CommentList with
 * the given Jackson mapper and reporting it through CommentListCallback. The page counter lives in
 * this object, so repeated loadComments(false, ...) calls walk forward through pages and
 * loadComments(true, ...) starts again from page 1. Every kind of failure is reported with the
 * same localized load-failure message.
 */
package com.naver.android.pholar.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.CommentList;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CommentListRequest {

	public interface CommentListCallback {
		void onLoaded(CommentList comments);

		void onError(String message);
	}

	public interface CommentResultCallback {
		void onResult(boolean statsuc, JSONObject response);
	}

	private Context context;
	private ObjectMapper mapper;
	/**
	 * Next page to request; starts at 1 and changes only inside the success listener.
	 */
	private int page;
	private final long targetNo;
	private final long ownerNo;

	public CommentListRequest(Context context, long targetNo, long ownerNo, ObjectMapper mapper) {
		this.targetNo = targetNo;
		this.ownerNo = ownerNo;
		this.page = 1;
		this.mapper = mapper;
		this.context = context;
	}

	public void loadComments(boolean init, final CommentListCallback callback) {
		// Two calls made before the first reply both request the same page, because page only
		// advances in the listener.
		page = init ? 1 : page;

		String url = PholarApiUrls.commentListUrl(targetNo, ownerNo, page);

		AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CommentList list = mapper.readValue(response.toString(), CommentList.class);
					// Advanced as soon as the reply parses, even when list.success is false; a
					// parse exception or network error leaves page unchanged so the next call
					// repeats it. Example: init true asks page 1, a parsed reply sets page to 2,
					// and the next call with init false asks page 2.
					page++;
					if (list.success) {
						// callback may be null, in which case the result is dropped.
						if (null != callback) {
							callback.onLoaded(list);
						}
					} else {
						if (null != callback) {
							callback.onError(context.getString(R.string.comment_alert_load));
						}
					}
				} catch (Exception e) {
					if (null != callback) {
						callback.onError(context.getString(R.string.comment_alert_load));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				if (null != callback) {
					callback.onError(context.getString(R.string.comment_alert_load));
				}
			}
		});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

		VolleyManager.getRequestQueue().add(request);
	}
}
