/*
 * Requests liked posts one page at a time, adds the parsed posts to the grid adapter and tells the
 * fragment whether more pages remain. page holds the number of the next page to request: it starts
 * at 1, is reset to 1 for a refresh and is advanced each time a request is built. The adapter is
 * always told the advanced page number and the page size so its click handler can pass them on.
 */
package com.naver.android.pholar.profile.like;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileLikeLoader {

    private BaseActivity activity;
    private PostGridAdapter adapter;
    private ProfileLikeFragment listener;
    private int page = 1;
    private int pageSize = LayoutDimensions.getMarginSmall();

    public ProfileLikeLoader( BaseActivity a , PostGridAdapter adapter , ProfileLikeFragment l ) {
        activity = a;
        listener = l;
        this.adapter = adapter;
        // Before any load, the adapter sees page 1 and a next page as available.
        this.adapter.setPageInfo( page , pageSize );
        this.adapter.setHasNextPage( true );
    }

    public void loadPosts( final boolean pullTorefresh ) {
        if( pullTorefresh ) {
            page = 1;
        }
        // The URL uses the current page, then page advances. Example: a refresh requests page 1,
        // and both page and the adapter's page become 2.
        String url = PholarApiUrls.myLikePostsUrl( page++ , pageSize );
        adapter.setPageInfo( page , pageSize );
        activity.requestJson( url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse( JSONObject jsonObject ) {
                if( jsonObject == null ) {
                    return;
                }
                try {
                    String resultStatus = jsonObject.getString( "resultStatus" );
                    if( "success".equals( resultStatus )) {
                        JSONObject myLikeObj = jsonObject.getJSONObject( "result" );
                        JSONArray myLikePosts = myLikeObj.getJSONArray( "myLikePosts" );
                        // The first page's answer replaces the cells of the last load
                        if( pullTorefresh ) {
                            // Clearing on the answer, rather than on the request, keeps the old
                            // cells on screen until the first page arrives.
                            adapter.clear();
                        }
                        // page has already been advanced, so 2 means the first page came back empty
                        if( page == 2 && myLikePosts.length() == 0 ){
                            // This branch leaves loading8 set, so no scroll load follows.
                            listener.showNoData();
                        } else {
                            for( int i = 0; i < myLikePosts.length(); i++ ) {
                                JSONObject apimodel = ( JSONObject )myLikePosts.get( i );
                                // Each entry is re-serialised to a string and mapped onto Post by
                                // the activity's object mapper.
                                final Post p = activity.getObjectMapper().readValue( apimodel.toString() , Post.class );
                                adapter.add( p );
                            }
                            boolean hasNextPage = myLikeObj.getBoolean( "hasNextPage" );
                            adapter.setHasNextPage( hasNextPage );
                            // Stopping the spinner and unblocking paging only when the server
                            // reports a next page ends scroll loading after the last page.
                            if( hasNextPage ) {
                                listener.setLoadingMore( false );
                            } else {
                                listener.setLoadingMore( true );
                            }
                        }
                    } else {
                        // A non-success status stops paging until the next refresh.
                        listener.setLoadingMore( true );
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                    // Any parse or mapping failure stops paging as well, and posts already added
                    // from this page stay in the grid.
                    listener.setLoadingMore( true );
                }
            }
        });
    }
}
