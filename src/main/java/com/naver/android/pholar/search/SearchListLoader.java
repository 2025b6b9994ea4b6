/*
 * Fills the search list's shared AlbumItem rows and appends recommended albums from the network.
 * refreshItems empties the list and adds the history title and strip only when the cache has
 * entries. It always adds the editor's pick title, then starts loadPopularAlbums. The response
 * either becomes position-3 album rows, or, when it has no albums or fails to parse, leads to
 * removeEditorsPickItems on the fragment.
 */
package com.naver.android.pholar.search;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumItem;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListLoader {
    private SearchFragment fragment;
    private SearchListAdapter listAdapter;
    private BaseActivity activity;
    private SearchHistoryCacheWrapper historyCache;

    public SearchListLoader(BaseActivity activity, SearchFragment fragment, SearchListAdapter listAdapter, SearchHistoryCacheWrapper historyCache) {
        this.listAdapter = listAdapter;
        this.fragment = fragment;
        this.activity = activity;
        this.historyCache = historyCache;
    }

    public void refreshItems() {
        // The list is cleared through the adapter's reference, so the fragment's historyItems,
        // which is the same list, is emptied too.
        listAdapter.getItems().clear();

        if(historyCache.selectSearchHistoryCount() > 0) {
            AlbumItem historyTitleItem = new AlbumItem();
            historyTitleItem.position = 0;
            listAdapter.getItems().add(historyTitleItem);

            AlbumItem historyItem = new AlbumItem();
            historyItem.position = 1;
            listAdapter.getItems().add(historyItem);
        }

        AlbumItem pickTitleItem = new AlbumItem();
        pickTitleItem.position = 2;
        listAdapter.getItems().add(pickTitleItem);

        // The top rows are shown at once, before the album request answers.
        listAdapter.notifyDataSetChanged();

        loadPopularAlbums();
    }

    public void loadPopularAlbums() {
        String url = PholarApiUrls.recommendSearchAlbumUrl(20);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response returns without touching the list or the progress views.
                if(response == null) {
                    return;
                }
                try {
                    if("success".equals(response.getString("resultStatus"))) {
                        JSONArray albumArr = response.getJSONObject("result").getJSONArray("albumList");
                        // With no albums, the pick title is dropped so the title does not stand
                        // over an empty section.
                        if (albumArr.length() == 0) {
                            fragment.removeEditorsPickItems();
                            return;
                        }
                        fragment.albumCount = albumArr.length();
                        for(int i = 0; i < albumArr.length(); i++) {
                            AlbumItem pickItem = new AlbumItem();
                            pickItem.position = 3;
                            // Each album is read by the activity's ObjectMapper into an
                            // AlbumSummary. A parse failure jumps to the catch, keeping any rows
                            // already added.
                            pickItem.albumSummary = activity.getObjectMapper().readValue(albumArr.get(i).toString(), AlbumSummary.class);
                            listAdapter.getItems().add(pickItem);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                    // Reached for both success and non-success statuses; only a non-success status
                    // skips adding rows.
                    fragment.hideProgress();
                } catch(JSONException | IOException e) {
                    fragment.hideProgress();
                    fragment.removeEditorsPickItems();
                }
            }
        });
    }
}
