/*
 * Pages through the user's feed for the end pager, appending one End for each usable feed to the
 * shared ends list. Paging uses a cursor: each request asks for pageSize feeds after lastFeedId,
 * and every parsed feed moves that cursor forward. feedRequest is non-null only while a request is
 * in flight, and together with hasNext it gates shouldLoadMore.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedPageLoader extends EndPagerAdapter {

    private int pageSize;
    private long lastFeedId;
    private boolean hasNext;
    private JsonRequest<JSONObject> feedRequest;

    public FeedPageLoader(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, long lastFeedId, int pageSize, boolean hasNext) {
        super(activity, fm, ends);
        this.activity = activity;
        this.lastFeedId = lastFeedId;
        this.pageSize = pageSize;
        this.hasNext = hasNext;
    }

    @Override
    protected void loadMore() {
        String url = PholarApiUrls.myFeedsUrl(lastFeedId, pageSize);
        feedRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared before parsing so that a later shouldLoadMore can allow the next page.
                feedRequest = null;
                handleResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the in-flight marker is cleared; lastFeedId and hasNext stay as
                // they were, so shouldLoadMore can allow the same page again.
                feedRequest = null;
            }
        });
        feedRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(feedRequest);
    }

    @Override
    protected boolean shouldLoadMore(int position) {
        // True when more pages exist, none is loading and the position is among the last four
        // items. Example: with 20 items, positions 16 to 19 qualify.
        return hasNext && feedRequest == null && position > ends.size() - 5;
    }

    private void handleResponse(JSONObject jsonObject) {
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray feedsArray = result.getJSONArray("feeds");
            for (int i = 0; i < feedsArray.length(); i++) {
                JSONObject feedObject = (JSONObject) feedsArray.get(i);
                Feed feed = activity.getObjectMapper().readValue(feedObject.toString(), Feed.class);
                // The cursor advances even for feeds that makeEnd rejects, so they are not fetched
                // again.
                lastFeedId = feed.feedId;
                End end = new End();
                if (EndModelAdapter.makeEnd(end, feed)) {
                    ends.add(end);
                }
            }
            // A parse error skips this line. Items added before the error stay in ends and are
            // notified, and hasNext keeps its old value.
            hasNext = result.getBoolean("hasNextPage");
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }

    }
}
