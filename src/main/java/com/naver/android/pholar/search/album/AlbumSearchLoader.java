/*
 * Fetches album search results one page at a time and feeds them into the adapter and the result
 * fragment. requestAlbums builds the page URL and has the activity run the JSON request. The
 * response callback parses the result, updates the count header and appends rows. It then tells
 * the fragment whether more pages exist, which turns scroll loading back on or stops it.
 */
package com.naver.android.pholar.search.album;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.SearchAlbum;
import com.naver.android.pholar.util.LayoutDimensions;

import com.android.volley.Response;

import org.json.JSONObject;

public class AlbumSearchLoader {
    private BaseActivity activity;
    private AlbumSearchAdapter adapter;
    private SearchAlbumResultFragment fragment;

    private int pageSize = 0;
    /**
     * Holds the 1-based number of the next page to request, advanced each time a request is built.
     */
    private int page = 1;

    public AlbumSearchLoader(BaseActivity activity, AlbumSearchAdapter adapter, SearchAlbumResultFragment fragment) {
        this.activity = activity;
        this.adapter = adapter;
        this.fragment = fragment;
        this.pageSize = LayoutDimensions.getMarginMedium();
    }

    public void requestAlbums(boolean init, String query) {
        if (init)
            page = 1;

        // page++ sends the current number and then advances the counter. After a fresh request for
        // page 1, the counter reads 2 when the response arrives.
        String url = PholarApiUrls.searchAlbumsUrl(query, page++, pageSize);
        activity.requestJson(url, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                if(response == null)
                    return;
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");
                        SearchAlbum searchAlbum = activity.getObjectMapper().readValue(result.toString(), SearchAlbum.class);
                        fragment.setResultCount(searchAlbum.totalCount);

                        // page == 2 is how the callback recognizes the first page's answer, since
                        // the counter moved from 1 to 2 when that request was built. This holds
                        // only while no later request has advanced it further.
                        if (page == 2) {
                            adapter.clear();   // the first page's answer replaces the rows of the last load
                        }
                        // An empty first page shows the no-data view instead of rows. endReached
                        // is not changed here, so scroll loading stays off.
                        if (page == 2 && searchAlbum.searchAlbums.size() == 0) {
                            fragment.showNoData();
                        } else {
                            for (int i = 0; i < searchAlbum.searchAlbums.size(); i++) {
                                adapter.add(searchAlbum.searchAlbums.get(i));
                            }

                            if (searchAlbum.hasNextPage)  {
                                fragment.setEndReached(false);
                            } else {
                                fragment.setEndReached(true);
                            }
                        }
                    } else {
                        // A non-success status, or any exception while reading the response, stops
                        // further page loads and hides the footer progress.
                        fragment.setEndReached(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.setEndReached(true);
                }
            }
        }) ;
    }

}
