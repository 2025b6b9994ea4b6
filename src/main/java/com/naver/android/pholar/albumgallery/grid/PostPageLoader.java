/*
 * Fetches one page of an album's posts as JSON through the host activity, turns each entry into a
 * Post and appends it to PostGridAdapter, then reports the outcome to AlbumGalleryGridFragment.
 * The page counter lives here and advances on every request. loadPage(true) restarts at page 1 and
 * clears the adapter once the response succeeds.
 */
package com.naver.android.pholar.albumgallery.grid;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.LayoutDimensions;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostPageLoader {

    private BaseActivity host;
    private AlbumGalleryGridFragment fragment;
    private PostGridAdapter adapter;
    private long memberNo;
    private long albumNo;
    private int page = 1;
    private int pageSize = LayoutDimensions.getMarginMedium();

    public PostPageLoader(BaseActivity host, AlbumGalleryGridFragment fragment, PostGridAdapter adapter, long memberNo, long albumNo) {
        this.host = host;
        this.fragment = fragment;
        this.adapter = adapter;
        this.memberNo = memberNo;
        this.albumNo = albumNo;
    }

    public void loadPage(final boolean isTopInit) {
        if(isTopInit) {
            page = 1;
        }

        // page++ puts the current number in the URL and leaves the field at the next one, which is
        // the value the adapter receives.
        final String url = PholarApiUrls.postListInAlbumUrl(memberNo, albumNo, page++, pageSize);
        adapter.setPage(page);
        adapter.setSize(pageSize);

        host.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response returns without calling the fragment, so its loading flag and
                // footer spinner stay as they were.
                if(response == null){
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        if (isTopInit) {
                            adapter.clear();
                        }

                        JSONObject result = response.getJSONObject("result");
                        JSONArray albumPostList = result.getJSONArray("albumPostList");
                        // page has already advanced, so 2 means page 1 was requested, as long as
                        // no other loadPage ran in between. An empty first page shows the no-data
                        // view and returns without calling onPageLoaded.
                        if(page == 2){
                            if(albumPostList.length() == 0) {
                                fragment.showNoData();
                                return ;
                            }else{
                                fragment.hideNoData();
                            }
                        }

                        for (int i = 0; i < albumPostList.length(); i++) {
                            final JSONObject postJson = (JSONObject)albumPostList.get(i);
                            final Post post = host.getObjectMapper().readValue(postJson.toString(), Post.class);
                            adapter.add(post);
                        }

                        // When the server's hasNextPage is true, this reports onPageLoaded(false,
                        // 0), which lets the fragment ask for the next page at the bottom. When it
                        // is false, the number of posts added is passed so the fragment can set
                        // its end threshold.
                        final boolean allPageLoaded = result.getBoolean("hasNextPage");
                        adapter.setHasNextPage(allPageLoaded);

                        if(allPageLoaded) {
                            fragment.onPageLoaded(false, 0);
                        } else {
                            fragment.onPageLoaded(true, albumPostList.length());
                        }
                    } else {
                        // Any other resultStatus is reported the same way as a last page with
                        // nothing added.
                        fragment.onPageLoaded(true, 0);
                    }
                } catch (Exception e) {
                    // A parse failure keeps any posts already added and reports the load as final,
                    // which stops scroll loading.
                    e.printStackTrace();
                    fragment.onPageLoaded(true, 0);
                }
            }
        });
    }
}
