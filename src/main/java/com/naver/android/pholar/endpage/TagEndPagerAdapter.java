/*
 * Pages further posts for one tag into the end-page pager. loadMore requests a page from the tag
 * API, and the response is parsed into End entries appended to the shared ends list. Each request
 * carries the page index and the member and post number of the last post received, which
 * parseResponse updates from each batch. The request field is non-null only while a request is
 * pending, and shouldLoadMore starts a new one only when it is null and more pages exist.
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

public class TagEndPagerAdapter extends EndPagerAdapter {

    private final String tag = "taggalleryviewpageradapter";
    private int pageSize;
    private int pageIndex;
    private String tagName;
    private com.android.volley.toolbox.JsonRequest<JSONObject> request;
    private boolean hasNextPage;
    /**
     * Member and post number of the last post in the latest batch, sent with the next request;
     * they start from the constructor's values.
     */
    private long lastMemberNo = 0;
    private long lastPostNo = 0;

    public TagEndPagerAdapter(BaseActivity activity, FragmentManager fragmentManager, ArrayList<End> ends,
            int startIndex, String tagName, int pageSize, boolean hasNextPage, long lastMemberNo, long lastPostNo) {

        super(activity, fragmentManager, ends);

        this.activity = activity;
        this.tagName = tagName;
        this.pageIndex = startIndex;
        this.pageSize = pageSize;
        this.hasNextPage = hasNextPage;
        this.lastMemberNo = lastMemberNo;
        this.lastPostNo = lastPostNo;
    }

    @Override
    protected void loadMore() {
        // load more data
        String apiUrl = PholarApiUrls.tagPostsUrl(tagName, pageIndex, pageSize, lastMemberNo, lastPostNo);
        request = new AuthJsonRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                request = null;
                // Counted before parsing, so the index advances even when the body then fails to
                // parse.
                pageIndex++;
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request = null;
            }
        });
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    private void parseResponse(JSONObject response) {
        JSONObject result;
        try {
            result = response.getJSONObject("result");

            JSONArray postList = result.getJSONArray("postList");

            for (int i = 0 ; i < postList.length() ; i++) {
                JSONObject jsonObject = (JSONObject)postList.get(i);

                Post post = activity.getObjectMapper().readValue(jsonObject.toString(), Post.class);

                // Only the final entry updates the cursor; an empty list leaves it unchanged.
                if (i == postList.length()-1) {
                    lastMemberNo = post.profile.memberNo;
                    lastPostNo = post.postNo;
                }

                End end = new End();
                EndModelAdapter.makeEnd(end, post);
                ends.add(end);
            }
            hasNextPage = response.getJSONObject("result").getBoolean("hasNextPage");

            notifyDataSetChanged();
        } catch (JSONException e) {
            // Unlike a successful parse, a JSON or mapping error ends paging: hasNextPage becomes
            // false, while posts added before the error stay and are shown.
            e.printStackTrace();
            hasNextPage = false;
            notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            hasNextPage = false;
            notifyDataSetChanged();
        }
    }

    /**
     * With 20 ends loaded, positions 16 to 19 start a request, as each exceeds 20 - 5 = 15.
     */
    @Override
    protected boolean shouldLoadMore(int position) {
        return hasNextPage && request == null && position > ends.size() - 5;
    }
}
