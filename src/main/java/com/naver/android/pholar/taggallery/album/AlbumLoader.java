/*
 * Requests tag albums one page at a time from the fragment's url and feeds the results into the
 * shared adapter. The page counter advances each time a request is built; reset restarts it at 1.
 * On a successful answer, each albumList entry is mapped into an Album and added to the adapter,
 * and the fragment is told through onPageLoaded whether more pages remain. A first page clears the
 * previous rows and shows the no-data view when empty. A non-success status or any exception
 * reports the end of paging with no rows added.
 */
package com.naver.android.pholar.taggallery.album;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumLoader{
    private BaseActivity activity;
    private AlbumFragment fragment;
    private AlbumAdapter adapter;
    private String url;
    /**
     * Number of the next page to request. It advances when a request is built, not when it is
     * answered, so two calls before the first answer ask for consecutive pages.
     */
    private int page = 1;
    private int pageSize = 20;

	public AlbumLoader(BaseActivity activity, AlbumAdapter adapter, AlbumFragment fragment, String url) {
        this.activity = activity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.url = url;
	}

	public void loadAlbums(boolean reset) {
        if (reset) {
            page = 1;
        }

        // Post-increment: after a reset, this request asks for page 1 and leaves page at 2.
        String url = PholarApiUrls.tagAlbumsUrl(this.url, page++, this.pageSize);
        Logger.logVerbose("##", "url = " + url);
        activity.requestJson(
                url,
 
                new Response.Listener<JSONObject>() {
                	@Override
                	public void onResponse(JSONObject response) {
                		 // A null response returns without calling onPageLoaded, which leaves the
                		 // fragment's paging state and progress footer as they were.
                		 if(response == null) return;
                		Logger.logVerbose("##", "response = " + response.toString());
                         try {
                             if("success".equals(response.getString("resultStatus"))){

                                 JSONObject result = response.getJSONObject("result");
                                 JSONArray albumList = result.getJSONArray("albumList");
                                 boolean hasNextPage = result.getBoolean("hasNextPage");

                                 // page has already been advanced, so 2 means the first page,
                                 // whose answer replaces the rows of the last load
                                 if (page == 2) {
                                     adapter.clear();
                                 }
                                 // The no-data view appears only when the first page comes back
                                 // empty.
                                 if (page == 2 && albumList.length() == 0) {
                                     fragment.showNoData();
                                 }
                                 for (int i=0; i<albumList.length(); i++) {
                                     JSONObject albumObject = (JSONObject)albumList.get(i);
                                     // Each entry is turned back into a string and mapped by the
                                     // activity's object mapper. A bad entry throws into the catch
                                     // below, which keeps the albums already added from this page.
                                     Album album = activity.getObjectMapper().readValue(albumObject.toString(), Album.class);
                                     adapter.add(album);
                                 }

                                 // On the last page, its size is passed on so that the fragment
                                 // can compute loadLimit.
                                 if (hasNextPage) {
                                     fragment.onPageLoaded(false, 0);
                                 }
                                 else {
                                     fragment.onPageLoaded(true, albumList.length());
                                 }

                             } else {
                                 fragment.onPageLoaded(true, 0);
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                             fragment.onPageLoaded(true, 0);
                         }
                	}
            	}
        );
    }
}
