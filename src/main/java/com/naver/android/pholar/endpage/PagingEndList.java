/*
 * Pager adapter that grows its End list page by page from a post search for one target id.
 * shouldLoadMore gates loading near the end of the list, and loadMore then sends one authenticated
 * Volley request whose response is turned from Post into End objects and appended. pageRequest
 * doubles as an in-flight flag, so a new page is not requested while one is pending.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagingEndList extends EndPagerAdapter {
    private String targetId;
    /**
     * Next page to request; post-incremented when the url is built and stepped back on error so
     * the same page is asked for again.
     */
    private int pageIndex;
    private int pageSize;
    private boolean hasNextPage;

    private com.android.volley.toolbox.JsonRequest<JSONObject> pageRequest;

    public PagingEndList(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, String targetId,
            int pageIndex, int pageSize, boolean hasNextPage) {
        super(activity, fm, ends);
        this.activity = activity;
        this.targetId = targetId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.hasNextPage = hasNextPage;
    }

    @Override
    protected void loadMore() {
        String url = PholarApiUrls.searchPostsUrl(targetId, pageIndex++, pageSize);
        pageRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clearing the request before appending lets shouldLoadMore allow the next page.
                pageRequest = null;
                onPageLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pageRequest = null;
                // Undoes the increment made when the url was built; hasNextPage keeps its old
                // value.
                pageIndex--;
            }
        });
        pageRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(pageRequest);
    }

    private void onPageLoaded(JSONObject json) {
        try {
            JSONObject result = json.getJSONObject("result");
            JSONArray array = result.getJSONArray("postList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = (JSONObject) array.get(i);
                Post post = activity.getObjectMapper().readValue(entry.toString(), Post.class);
                End end = new End();
                EndModelAdapter.makeEnd(end, post);
                ends.add(end);
            }
            // hasNextPage is only updated once every entry has parsed; on a parse failure it keeps
            // its old value, and entries added before the failure stay in the list.
            hasNextPage = result.getBoolean("hasNextPage");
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
        // Loads only when more pages exist, no request is pending, and the position is within the
        // last four items: with 20 ends, positions 16 to 19 qualify.
        return hasNextPage && pageRequest == null && position > ends.size() - 5;
    }
}
