/*
 * Pages through the posts of one location, fetching more when the viewed position nears the end of
 * the End list. Paging sends both a page number and a cursor made of the last loaded post's member
 * and post numbers. Each response appends converted posts, moves the cursor and updates
 * hasNextPage, and pendingRequest keeps at most one request in flight.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationEndPage extends EndPagerAdapter {
	private int page;
	private int pageSize;
	private boolean hasNextPage;
	private String locationCode;
	private long lastMemberNo = 0;
	private long lastPostNo = 0;

	private final String logTag = "locationgalleryviewpageradapter";

	private com.android.volley.toolbox.JsonRequest<JSONObject> pendingRequest;

	public LocationEndPage(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, int page,
		String locationCode, int pageSize, boolean hasNextPage, long lastMemberNo, long lastPostNo)
	{
		super(activity, fm, ends);
		this.activity = activity;
		this.locationCode = locationCode;
		this.page = page;
		this.pageSize = pageSize;
		this.hasNextPage = hasNextPage;
		this.lastMemberNo = lastMemberNo;
		this.lastPostNo = lastPostNo;
	}

	@Override
	protected boolean shouldLoadMore(int position) {
		// Loads when the position is among the last four: with 20 ends, positions 16 to 19
		// qualify. A pending request or a false hasNextPage blocks it.
		return hasNextPage && pendingRequest == null && position > ends.size() - 5;
	}

	@Override
	protected void loadMore() {
		String url = PholarApiUrls.locationPostsUrl(locationCode, page, pageSize, lastMemberNo,
			lastPostNo);

		pendingRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pendingRequest = null;
				// page advances only on a response; on error only pendingRequest is cleared, so
				// the next trigger repeats the same page and cursor.
				page++;
				parseResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pendingRequest = null;
			}
		});
		pendingRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(pendingRequest);
	}

	private void parseResponse(JSONObject response) {
		try {
			JSONObject result = response.getJSONObject("result");
			JSONArray posts = result.getJSONArray("postList");

			for (int i = 0; i < posts.length(); i++) {
				JSONObject object = (JSONObject) posts.get(i);

				Post post = readPost(object);
				// Posts that readPost cannot read are skipped and do not move the cursor.
				if (post == null) {
					continue;
				}

				lastMemberNo = post.profile.memberNo;
				lastPostNo = post.postNo;

				End end = new End();
				EndModelAdapter.makeEnd(end, post);
				ends.add(end);

				if (i == posts.length() - 1) {
					lastMemberNo = post.profile.memberNo;
					lastPostNo = post.postNo;
				}
			}
			hasNextPage = result.getBoolean("hasNextPage");

			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			// Ends appended before the failing item are still shown, and hasNextPage keeps its old
			// value.
			notifyDataSetChanged();
		}
	}
}
