/*
 * Pages through recommended posts for one owner by offset, appending one End per returned post to
 * the shared ends list. Each request is built by the activity's createJsonRequest, and
 * recommendRequest marks one in flight. offset grows by the number of posts in each reply, so the
 * next request starts right after them.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPageLoader extends EndPagerAdapter {

    private int offset = 0;
    private int pageSize;
    private int ownerNo;
    private boolean hasNext;
    private JsonRequest<JSONObject> recommendRequest;

    public RecommendPageLoader(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, int ownerNo, int offset, int pageSize, boolean hasNext) {
        super(activity, fm, ends);
        this.activity = activity;
        this.ownerNo = ownerNo;
        this.pageSize = pageSize;
        this.offset = offset;
        this.hasNext = hasNext;
    }

    @Override
    protected void loadMore() {
        String url = PholarApiUrls.recommendPostUrl(ownerNo, offset, pageSize);
        recommendRequest = activity.createJsonRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                recommendRequest = null;
                handleResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recommendRequest = null;
            }
        });
        recommendRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(recommendRequest);

    }

    private void handleResponse(JSONObject jsonObject) {
        try {
            String resultStatus = jsonObject.getString("resultStatus");
            boolean success = "success".equals(resultStatus);
            // A non-success status returns without touching offset, hasNext or the adapter; the
            // in-flight marker is already cleared, so the same offset can be requested again.
            if (!success) {
                return;
            }

            JSONObject resultObject = jsonObject.getJSONObject("result");
            JSONObject recommendPostObject = resultObject.getJSONObject("recommendPost");

            JSONArray postsArray = recommendPostObject.getJSONArray("simplePostList");
            // Example: offset 20 and a reply with 10 posts make the next request start at 30.
            offset += postsArray.length();

            hasNext = recommendPostObject.getBoolean("hasNextPage");
            // An empty page that still reports more pages fetches the next one right away instead
            // of notifying the adapter.
            if ( postsArray.length() == 0 ) {
                if(hasNext) {
                    loadMore();
                }
                return;
            }

            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject simplePostObject = (JSONObject) postsArray.get(i);
                SimplePost simplePost = activity.getObjectMapper().readValue(simplePostObject.toString(), SimplePost.class);
                End end = new End();
                EndModelAdapter.makeEnd(end, simplePost);
                ends.add(end);
            }

            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean shouldLoadMore(int position) {
        // Example: with 10 items, positions 6 to 9 qualify.
        return hasNext && recommendRequest == null && position > ends.size() - 5;
    }
}
