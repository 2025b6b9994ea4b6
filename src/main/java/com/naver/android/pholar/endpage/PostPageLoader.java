/*
 * Pages through one user's posts for the end pager by page number, turning each post into an End
 * appended to the shared ends list. pageNumber moves forward when a request starts and back when
 * it fails, and postRequest marks a request in flight. shouldLoadMore combines hasNext, that
 * marker and a position near the end to gate the next page.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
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

public class PostPageLoader extends EndPagerAdapter {

    private int pageNumber;
    private int pageSize;
    private long userNo;
    private boolean hasNext;
    private JsonRequest<JSONObject> postRequest;

    public PostPageLoader(BaseActivity activity, FragmentManager fm, ArrayList<End> ends, int pageNumber, int pageSize, boolean hasNext, long userNo) {
        super(activity, fm, ends);
        this.activity = activity;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.hasNext = hasNext;
        this.userNo = userNo;
    }

    @Override
    protected void loadMore() {
        // Post-increment: this request uses the current pageNumber, and the next call asks for one
        // more unless this request fails.
        String url = PholarApiUrls.myPostsUrl(userNo, pageNumber++, pageSize);
        postRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                postRequest = null;
                handleResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Example: a failed request for page 3 leaves pageNumber at 3 again, so page 3 is
                // requested next.
                pageNumber--;
                postRequest = null;
            }
        });
        postRequest.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(postRequest);
    }

    @Override
    protected boolean shouldLoadMore(int position) {
        // Example: with 30 items loaded, positions 26 to 29 qualify.
        return hasNext && postRequest == null && position > ends.size() - 5;
    }

    private void handleResponse(JSONObject jsonObject) {
        try {
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray postsArray = result.getJSONArray("posts");
            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postObject = (JSONObject) postsArray.get(i);
                Post post = activity.getObjectMapper().readValue(postObject.toString(), Post.class);
                End end = new End();
                // The result of makeEnd is not checked here, so every post adds an End.
                EndModelAdapter.makeEnd(end, post);
                ends.add(end);
            }
            // A parse error skips this line, so hasNext keeps its old value while the items
            // already added stay.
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
