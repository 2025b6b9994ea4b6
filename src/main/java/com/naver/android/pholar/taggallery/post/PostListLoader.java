/*
 * Fetches a tag's posts page by page from the server, appends them to the grid adapter, then tells
 * the fragment whether more pages remain. Paging uses both a page counter kept here and a cursor
 * of the last post's member and post numbers kept on the fragment; a forced load resets both. The
 * counter advances when a request is sent, and the adapter is told the new value so a tapped cell
 * can pass it on.
 */
package com.naver.android.pholar.taggallery.post;

import com.android.volley.Response;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListLoader {

    private BaseActivity      activity;
    private PostGridAdapter   adapter;
    private TagGalleryPostFragment fragment;
    private int pageSize = LayoutDimensions.getMarginSmall();
    private int page     = 1;

    public PostListLoader(
            BaseActivity activity, 
            PostGridAdapter adapter,
            TagGalleryPostFragment fragment) {

        this.activity = activity;
        this.fragment = fragment;
        this.adapter  = adapter;
        // The adapter starts at page 1 and assumes a next page exists until a response says
        // otherwise.
        this.adapter.setPageInfo(page, pageSize);
        this.adapter.setHasNextPage(true);
    }


    /**
     * isForced starts over from the first page with a zero cursor; otherwise the page after the
     * stored cursor is fetched. Callers clear the list themselves before a forced load.
     */
    public void loadPosts(String tag, boolean isForced) {
        if ( isForced ) {
            page = 1;
            
            // cursor for pagination
            fragment.lastPostMemberNo = 0;
            fragment.lastPostNo = 0;
        }
        
        requestPage(tag);
    }


    

    private void requestPage(String tag) {

        // page is used, then incremented, so right after the first request page is 2; the response
        // handler relies on this.
        final String url = PholarApiUrls.tagPostsUrl(tag, page++, pageSize, 
                fragment.lastPostMemberNo, fragment.lastPostNo);
        adapter.setPageInfo(page, pageSize);
        
        activity.requestJson(
            url,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if(response == null)
                        return;

                    try {
                        if ("success".equals(response.getString("resultStatus"))) {
                            JSONObject result       = response.getJSONObject("result");
                            JSONArray postList      = result.getJSONArray("postList");
                            
                            // page 2 here means the first page was just fetched, so an empty first
                            // page shows the empty view. The code after this still runs, so
                            // onLoadFinished is called again below.
                            if (page == 2 && postList.length() == 0) {
                                fragment.onLoadFinished(true, 0); //stop loading view
                                fragment.showEmptyView();
                                fragment.setRefreshing(false);
                            }else {
                                fragment.hideEmptyView();
                            }
                            
                            
                            boolean hasNextPage       = result.getBoolean("hasNextPage");
                            Post post = null;
                            for (int i=0; i<postList.length(); i++) {
                                JSONObject postObj = (JSONObject) (postList.get(i));
                                post = activity.getObjectMapper().readValue(postObj.toString(), Post.class);
                                // add appends to the list the adapter was built on, which is the
                                // fragment's posts list.
                                adapter.add(post);
                                
                                // The last post of the page becomes the cursor for the next
                                // request.
                                if ( i == postList.length()-1 ){
                                    fragment.lastPostMemberNo = post.profile.memberNo;
                                    fragment.lastPostNo = post.postNo;
                                }
                            }
                            
                            adapter.setHasNextPage(hasNextPage);
                            // onLoadFinished(false, 0) lets the fragment fetch another page on
                            // scroll; true with the item count ends paging and lets it set the
                            // bottom-bar threshold.
                            if(hasNextPage==true)
                                fragment.onLoadFinished(false, 0);
                            else
                                fragment.onLoadFinished(true, postList.length());
                        }else {
                            // Any status other than success ends paging for this list.
                            fragment.onLoadFinished(true, 0);
                        }
                        fragment.setRefreshing(false);
                    }catch (Exception e) {
			// JSON or mapping failures end paging and stop the refresh state, as a non-success
			// status does.
			e.printStackTrace();
			fragment.onLoadFinished(true, 0);
			fragment.setRefreshing(false);
                    }
                    
                }
            }
            );
    }

}
