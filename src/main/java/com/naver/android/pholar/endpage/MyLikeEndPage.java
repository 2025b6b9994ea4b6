/*
 * Pages through the posts the current user has liked, using only a page number, and asks for the
 * next page when the viewed position nears the end of the End list. pendingRequest allows one
 * request at a time. A response appends converted posts to ends, takes hasNextPage from the server
 * and redraws.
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

public class MyLikeEndPage extends EndPagerAdapter {
	private int page;
	private int pageSize;
	private boolean hasNextPage;

	private com.android.volley.toolbox.JsonRequest<JSONObject> pendingRequest;

	public MyLikeEndPage(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, int page,
		int pageSize, boolean hasNextPage)
	{
		super(activity, fm, ends);
		this.activity = activity;
		this.page = page;
		this.pageSize = pageSize;
		this.hasNextPage = hasNextPage;
	}

	@Override
	protected boolean shouldLoadMore(int position) {
		// True only within the last four positions, e.g. 16 to 19 of 20 ends, while more pages
		// remain and nothing is in flight.
		return hasNextPage && pendingRequest == null && position > ends.size() - 5;
	}

	@Override
	protected void loadMore() {
		// page advances when the response arrives, so a failed page is asked for again.
		String url = PholarApiUrls.myLikePostsUrl(page, pageSize);

		pendingRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pendingRequest = null;
				page++;
				parseResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the request lets the next position near the end try again.
				pendingRequest = null;
			}
		});
		pendingRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(pendingRequest);
	}

	private void parseResponse(JSONObject response) {
		try {
			JSONObject result = response.getJSONObject("result");
			JSONArray posts = result.getJSONArray("myLikePosts");

			for (int i = 0; i < posts.length(); i++) {
				JSONObject object = (JSONObject) posts.get(i);

				Post post = readPost(object);
				// Unreadable posts are dropped without stopping the rest of the page.
				if (post == null) {
					continue;
				}

				End end = new End();
				EndModelAdapter.makeEnd(end, post);
				ends.add(end);
			}
			hasNextPage = result.getBoolean("hasNextPage");

			notifyDataSetChanged();

		} catch (JSONException e) {
			// hasNextPage keeps its old value here, so a malformed page does not end paging, and
			// any ends added before the failure are shown.
			e.printStackTrace();
			notifyDataSetChanged();
		}
	}
}
