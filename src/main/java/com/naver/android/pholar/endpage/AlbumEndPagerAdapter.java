/*
 * Pages further posts of one album into the end-page pager. loadMore sends an authenticated
 * request for the next page, and its response callback parses the posts into End entries appended
 * to the shared ends list. The request field doubles as an in-flight flag: it is set when a
 * request is queued and cleared in both the success and error callbacks, and shouldLoadMore
 * refuses to start another while it is non-null. pageIndex advances only on success, so a failed
 * request leaves the same page to be asked for again.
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

public class AlbumEndPagerAdapter extends EndPagerAdapter {

    /**
     * Non-null only while a page request is pending; shouldLoadMore reads it to keep to one
     * request at a time.
     */
    private com.android.volley.toolbox.JsonRequest<JSONObject> request;
    private long albumNo;
    private long postNo;
    /**
     * Page index sent with the next request; it starts at the constructor's value and each
     * successful response increments it.
     */
    private int pageIndex;
    private int pageSize;
    private boolean hasNextPage;

    public AlbumEndPagerAdapter(BaseActivity activity, FragmentManager fragmentManager, ArrayList<End> ends,
            long albumNo, long postNo, int pageIndex, int pageSize, boolean hasNextPage)
    {
        super(activity, fragmentManager, ends);

        this.activity = activity;
        this.albumNo = albumNo;
        this.postNo = postNo;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.hasNextPage = hasNextPage;
    }

    @Override
    protected void loadMore() {
        // load more data
        String apiUrl = PholarApiUrls.postListInAlbumUrl(albumNo, postNo, pageIndex, pageSize);

        request = new AuthJsonRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                request = null;
                // Incremented before parsing, so the page counts as consumed even if parsing then
                // fails.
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

    /**
     * Appends each post as an End. A JSON or mapping error stops the loop: posts already added
     * stay and are shown, and hasNextPage is skipped.
     */
    private void parseResponse(JSONObject response) {
        JSONObject result;
        try {
            result = response.getJSONObject("result");

            JSONArray postList = result.getJSONArray("albumPostList");

            for (int i = 0 ; i < postList.length() ; i++) {
                JSONObject jsonObject = (JSONObject)postList.get(i);

                Post post = activity.getObjectMapper().readValue(jsonObject.toString(), Post.class);
                End end = new End();
                EndModelAdapter.makeEnd(end, post);
                ends.add(end);
            }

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

    /**
     * True only near the end of what is loaded: with 20 ends, positions 16 to 19 qualify because
     * each is greater than 20 - 5 = 15.
     */
    @Override
    protected boolean shouldLoadMore(int position) {
        return hasNextPage && request == null && position > ends.size() - 5;
    }
}
