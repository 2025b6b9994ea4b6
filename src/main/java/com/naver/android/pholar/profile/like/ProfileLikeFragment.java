/*
 * Shows the user's liked posts in a scrolling grid with a footer spinner and loads them page by
 * page through ProfileLikeLoader. The first page is requested when onAnimationEnd2 fires. Further
 * pages are requested when the last row scrolls into view, but only while loading8 is false. The
 * loader reports back through setLoadingMore and showNoData, and event-bus messages about a post's
 * like state, deletion or change drop the post or reload the list. The fragment registers on the
 * bus in onCreate and unregisters in onDestroy.
 */
package com.naver.android.pholar.profile.like;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

public class ProfileLikeFragment extends BaseFragment {

    private LinearLayout progressView;
    private ImageView symbolView;
    private ProfileLikeLoader loader;
    private ArrayList<Post> posts;
    private GridViewWithHeaderAndFooter gridView;
    private PostGridAdapter adapter;
    /**
     * Starts true so scrolling cannot request a page before the first load answers. It also stays
     * true once the loader reports no further pages.
     */
    private boolean loading8 = true;
    private RelativeLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    private final String tag = "ProfileLikeFragment";

    public ProfileLikeFragment() {
        super();
        enabled = false;
        screenName = "ProfileLikeFragment";
    }

    private void showProgress() {
        progressView.setVisibility( View.VISIBLE );
        // The footer's background must be an AnimationDrawable, or this cast fails.
        AnimationDrawable frameAnimation = ( AnimationDrawable )progressView.getBackground();
        frameAnimation.start();
    }

    private void hideProgress() {
        AnimationDrawable frameAnimation = ( AnimationDrawable )progressView.getBackground();
        frameAnimation.stop();
        progressView.setVisibility( View.GONE );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        posts = new ArrayList<>();
        // The adapter and the fragment share the posts list.
        adapter = new PostGridAdapter( activity , posts );
        // The loader keeps this fragment as its callback target.
        loader = new ProfileLikeLoader( activity , adapter , this );
        app.getEventBus().register( this );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        rootLayout = ( RelativeLayout )inflater.inflate( R.layout.fragment_profile_like , container , false );
        rootLayout.findViewById( R.id.fpl_header ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Tapping the header jumps the grid back to its first item.
                gridView.setSelection( 0 );
            }
        });
        refreshLayout = ( SwipeRefreshLayout )rootLayout.findViewById( R.id.fpl_swiperefreshlayout );
        refreshLayout.setColorSchemeColors( LayoutConstants.GRADIENT_COLORS );
        refreshLayout.setRefreshing( false );
        // Swipe refresh stays off until onVisibilityChanged reports the fragment as visible. The
        // refresh listener does nothing.
        refreshLayout.setEnabled( false );
        refreshLayout.setProgressViewOffset( false , LayoutConstants.PADDING_MEDIUM , LayoutConstants.SPACING_MEDIUM );
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        rootLayout.findViewById( R.id.fpl_prev_button ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        gridView = ( GridViewWithHeaderAndFooter )rootLayout.findViewById( R.id.fpl_multilistview );
        View footer = inflater.inflate( R.layout.fragment_common_footer , container , false );
        footer.setLayoutParams(
                new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT , AbsListView.LayoutParams.WRAP_CONTENT ) );
        // The footer is not selectable and holds both the loading spinner and the end-of-list
        // symbol.
        gridView.addFooterView( footer , null, false );
        progressView = ( LinearLayout )footer.findViewById( R.id.fcf_progressbar );
        symbolView = ( ImageView )footer.findViewById( R.id.fcf_symbol );

        gridView.setAdapter( adapter );
        gridView.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView view , int scrollState ) {
            }

            @Override
            public void onScroll( AbsListView view , int firstVisibleItem , int visibleItemCount , int totalItemCount ) {
                if( loading8 ) {
                    return;
                }
                // load the next page once the last row becomes visible
                if( firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0 ) {
                    // Set before the request so further scroll events cannot start a second load
                    // while this one runs.
                    loading8 = true;
                    showProgress();
                    loader.loadPosts( false );
                }
            }
        });
        // The spinner runs from view creation until the first page answers.
        showProgress();
        return rootLayout;
    }

    @Override
    public void onAnimationEnd2( boolean isResume ){
        // Always asks for the first page again, discarding the loaded pages when the answer
        // arrives.
        loader.loadPosts( true );
    }

    @Override public void onVisibilityChanged( boolean visible ) {
        if( !visible ){
            hideProgress();
            refreshLayout.setEnabled( false );
        } else {
            refreshLayout.setEnabled( true );
        }
    }

    /**
     * true means no further pages: paging stays blocked and the end symbol is shown. false
     * re-enables scroll loading. Either way the spinner stops.
     */
    public void setLoadingMore( boolean b ) {
        if( b ) {
            loading8 = true;
            hideProgress();
            symbolView.setVisibility( View.VISIBLE );
        } else {
            loading8 = false;
            hideProgress();
        }
    }

    @Override
    public void onRefresh2() {
        // Paging is blocked until the reload answers, then cleared through setLoadingMore.
        loading8 = true;
        posts.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showProgress();
        loader.loadPosts( true );
    }

    public void showNoData(){
        RelativeLayout laytNodata = ( RelativeLayout )rootLayout.findViewById( R.id.fpl_nodata );
        laytNodata.startAnimation( AnimationUtils.loadAnimation( activity , R.anim.bitmap_fade_in_200 ));
        laytNodata.setVisibility( View.VISIBLE );
        // The whole refresh layout is hidden, so the grid disappears with it.
        refreshLayout.setVisibility( View.GONE );
    }

    @Override
    public void onEvent( Map<String, Object> map ) {
        if( "ecl".equals( map.get( "event" ))) {
            // Each branch casts the map's values directly, so an event of one of these names must
            // carry a Long "postNo" and, for "ecl", a Boolean "isLike".
            updateLikeState( ((Long) map.get("postNo")).longValue(), ((Boolean) map.get("isLike")).booleanValue());
        } else if( "edp".equals( map.get( "event" ))) {
            removePost((( Long )map.get( "postNo" )).longValue());
        } else if( "emp".equals( map.get( "event" ))) {
            reloadIfPresent(((Long) map.get("postNo")).longValue());
        }
    }

    /**
     * A listed post that changed triggers a full reload from the first page; an unlisted one is
     * ignored.
     */
    private void reloadIfPresent( long postNo ){
        int index = indexOfPost( postNo );
        if( index > -1 ) {
            onRefresh2();
        }
    }

    /**
     * Removing the last post swaps the grid for the no-data layout.
     */
    private void removePost( long postNo ){
        int index = indexOfPost( postNo );
        if( index > -1 ) {
            posts.remove( index );
            adapter.notifyDataSetChanged();
            if( posts.size() == 0 ){
                showNoData();
            }
        }
    }

    /**
     * Removes a listed post whenever its like state differs from newValue, and tells the grid,
     * wherever the post stood.
     */
    public void updateLikeState( long postNo, boolean newValue ) {
        // A post the grid does not list is ignored.
        int index = indexOfPost( postNo );
        if( index > -1 ) {
            Post p = posts.get( index );
            if( newValue == p.isLike ) {
                return;
            }
            posts.remove( index );
            adapter.notifyDataSetChanged();
            if( posts.size() == 0 ){
                showNoData();
            }

        }
    }

    /**
     * Scans the list in order and returns the first matching index, or -1 when none matches, so a
     * duplicate postNo only affects its first copy.
     */
    private int indexOfPost( long postNo ){
        for( int i = 0; i < posts.size(); i++ ){
            Post p = posts.get( i );
            if( p.postNo == postNo ){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the registration in onCreate.
        app.getEventBus().unregister( this );
        super.onDestroy();
    }
}
