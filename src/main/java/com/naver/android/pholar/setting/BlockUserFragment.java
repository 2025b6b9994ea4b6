/*
 * Shows the paged list of blocked users. onCreate builds the shared list, the adapter and a
 * BlockListLoader, then registers on the event bus. The first page is requested when the enter
 * animation ends; later pages are requested when scrolling reaches the end. The loader reports
 * back through onPageLoaded and the empty-view methods. Bus events flip the blocked flag of
 * matching rows, and a toggle in the adapter sets shouldRefresh so that onRetry refreshes the
 * activity state.
 */
package com.naver.android.pholar.setting;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.setting.disturb.BlockListLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BlockUserFragment extends BaseFragment {
    @SuppressWarnings("unused")
    private final String tag = "BlockUserFragment";
    
    private RelativeLayout emptyView;
    private LinearLayout descView;
    private ListView listView;
    private View rootView;
    private BlockUserAdapter adapter;
    private List<BlockInfo> blocks;
    /**
     * Fills the adapter page by page and calls back into this fragment.
     */
    private BlockListLoader presenter;
    private LinearLayout footerProgress;
    private ImageView footerSymbol;
    
    /**
     * Set by the adapter after any block toggle and read in onRetry.
     */
    private boolean shouldRefresh;
    /**
     * Starts true so that scrolling cannot request a page before the first load reports back.
     * onPageLoaded(true) leaves it true, which is how loading stops at the end of the list.
     */
    private boolean isLoading = true;
    
    public BlockUserFragment() {
        enabled = false;
        screenName = "BlockUserFragment";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blocks = new ArrayList<BlockInfo>();
        adapter = new BlockUserAdapter(activity, blocks, this);
        // The loader is handed both the adapter and this fragment, so the adapter must exist
        // first.
        presenter = new BlockListLoader(activity, adapter, this);
        // Registration is what routes bus events to onEvent below.
        app.getEventBus().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_block_user, container, false);
        setupClickListeners();
        
        emptyView = (RelativeLayout)rootView.findViewById(R.id.bu_empty);
        descView = (LinearLayout)rootView.findViewById(R.id.bu_desc);
        listView = (ListView)rootView.findViewById(R.id.bu_list);
        
        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer is not selectable; it holds the progress spinner and the end-of-list symbol.
        listView.addFooterView(footer, null, false);
        
        footerProgress = (LinearLayout)footer.findViewById(R.id.fcf_progressbar);
        footerSymbol = (ImageView)footer.findViewById(R.id.fcf_symbol);
        
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is on screen. For example, with 21 items and 8 visible,
                // it fires once the first visible position reaches 13. totalItemCount > 0 skips an
                // empty list. Setting isLoading before calling load stops the scroll callbacks
                // that follow from requesting the same page again.
                if (!isLoading && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    isLoading = true;
                    showFooterProgress();
                    presenter.load(false);
                }
            }
        });
        // The spinner stays on until the first page reports back.
        showFooterProgress();
        return rootView;
    }
    
    /***********************
     * life cycle
     **********************/
    @Override
    public void onAnimationEnd2(boolean newFragment) {
        // The first page is requested only after the enter animation finishes; true is passed, as
        // onRefresh2 does for a reload.
        presenter.load(true);
    }
    
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Stops the spinner animation while the screen is hidden.
        if (!visible)
            hideFooterProgress();
    }
    
    private void setupClickListeners() {
        rootView.findViewById(R.id.bu_header).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        
        rootView.findViewById(R.id.prev_block_user).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.closeFragment(true);
            }
        });
    }
    
    public void setRefreshOnResume(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }
    
    @Override
    public void onRetry() {
        // The activity state is refreshed only if a block toggle happened on this screen.
        if(shouldRefresh){
            activity.refreshState();
        }
    }

    public void showEmptyView() {
        emptyView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
        emptyView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.GONE);
        hideFooterProgress();
    }
    
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        descView.setVisibility(View.VISIBLE);
    }
    
    /**
     * A true argument marks the end: paging stays blocked, the spinner stops and the end symbol
     * shows. A false argument reopens paging for the next scroll to the bottom.
     */
    public void onPageLoaded(boolean isLoading) {
        if (isLoading) {
            this.isLoading = true;
            hideFooterProgress();
            footerSymbol.setVisibility(View.VISIBLE);
        }
        else {
            this.isLoading = false;
            hideFooterProgress();
        }
    }

    /**
     * Precondition: the footer progress background must be an AnimationDrawable, or this cast
     * throws ClassCastException.
     */
    private void showFooterProgress() {
        footerProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable)footerProgress.getBackground()).start();
    }
    
    private void hideFooterProgress() {
        ((AnimationDrawable)footerProgress.getBackground()).stop();
        footerProgress.setVisibility(View.GONE);
    }
    
    
    
    /***********************
     * event bus
     **********************/
    @Override
    public void onEvent(Map<String, Object> params) {
        // Events are keyed by "event", and memberNo must be stored as a Long for these casts.
        if("ebm".equals(params.get("event"))) {
            updateBlockedState((Long)params.get("memberNo"));
        }
        if("eum".equals(params.get("event"))) {
            updateUnblockedState((Long)params.get("memberNo"));
        }
    }
    
    /**
     * Marks every row for memberNo as blocked and skips rows that already are. The list is redrawn
     * at most once, and only when a changed row lies in the visible range. Rows off screen pick up
     * the flag when next bound. For example, with positions 3 to 9 visible, a change at 12 causes
     * no redraw.
     */
    private void updateBlockedState(long memberNo) {
        boolean needNotify = false;
        
        ArrayList<Integer> indices = findPositionsByMemberNo(memberNo);
        for (Iterator<Integer> it = indices.iterator(); it.hasNext();) {
            int index = it.next();

            if(blocks.get(index).getIsBlocked()) {
                continue;
            }
            
            blocks.get(index).setIsBlocked(true);
            
            // Once a redraw is due, the visibility check is skipped, but the loop continues so
            // that every duplicate row is still updated.
            if(needNotify) {
                continue;
            }
            
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();
            if(index >= firstIndex && index <= lastIndex) {
                needNotify = true;
            }
        }
        
        if(needNotify) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Works like updateBlockedState with the flag reversed, plus a toast.
     */
    private void updateUnblockedState(long memberNo) {
        // The toast appears only when this fragment is the one currently shown.
        if(activity != null && activity.getCurrentFragment() != null && activity.getCurrentFragment() instanceof BlockUserFragment) {
            Toast.makeText(activity, activity.getString(R.string.profile_unblock_message), Toast.LENGTH_SHORT).show();
        }
        
        boolean needNotify = false;
        
        ArrayList<Integer> indices = findPositionsByMemberNo(memberNo);
        for (Iterator<Integer> it = indices.iterator(); it.hasNext();) {
            int index = it.next();

            if(!blocks.get(index).getIsBlocked()) {
                continue;
            }
            
            blocks.get(index).setIsBlocked(false);
            
            if(needNotify) {
                continue;
            }
            
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();
            if(index >= firstIndex && index <= lastIndex) {
                needNotify = true;
            }
        }
        
        if(needNotify) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * A linear scan that returns every matching position, or an empty list when none match.
     */
    private ArrayList<Integer> findPositionsByMemberNo(long memberNo) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getMemberNo() == memberNo) {
                positions.add(i);
            }
        }
        return positions;
    }



    @Override
    public void onRefresh2() {
        // isLoading is set before clearing so that scroll callbacks during the reload cannot start
        // a second request.
        isLoading = true;
        blocks.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showFooterProgress();
        presenter.load(true);
        
    }
}
