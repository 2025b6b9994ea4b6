/*
 * Shows a member's posts in a paged grid. Tapping a post opens its end page, and when the list
 * belongs to the signed-in member a button opens album settings. The post list is shared with
 * AlbumPostAdapter, which AlbumPostPager fills page by page; scrolling near the end asks the pager
 * for the next page, and the pager calls back setLoading, showEmpty and hideEmpty. The loading2
 * flag gates those requests, and progress shows in a footer. Bus events refresh the list or drop a
 * deleted post; the fragment registers in onCreate and unregisters in onDestroy.
 */
package com.naver.android.pholar.album.list;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.StatLogger;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 모아보기 리스트성. 앨범 프래그먼트
 */
public class AlbumPostListFragment extends BaseFragment {
    protected final String fragmentTag = "NotInAlbumFragment";

    protected View rootView;
    protected GridViewWithHeaderAndFooter gridView;
    protected LinearLayout progressBar;
    protected View emptyView;

    protected List<Post> posts;
    protected AlbumPostAdapter adapter;
    protected AlbumPostPager pager;

    // 각종 정보
    protected long albumNo;
    protected long memberNo;
    /**
     * True while a page request is outstanding or when no further page exists; the scroll listener
     * asks for more only while it is false.
     */
    protected boolean loading2;

    public AlbumPostListFragment() {
        screenName = "NotInAlbumFragment";
        enabled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ArrayAdapter keeps this list as its backing list, so adapter.add in the pager appends to
        // posts and removePost can edit posts directly.
        posts = new ArrayList<Post>();
        adapter = new AlbumPostAdapter(activity, posts);
        // The pager copies memberNo and albumNo at this point, so setMemberNo and setAlbumNo must
        // be called before onCreate.
        pager = new AlbumPostPager(activity, adapter, this, memberNo, albumNo);

        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_noalbum, container, false);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.profile_noalbum_multilistview);
        emptyView = rootView.findViewById(R.id.profile_noalbum_empty);

        View prev = rootView.findViewById(R.id.profile_noalbum_prev);
        prev.setOnClickListener(clickListener);

        // The move button appears only when this list belongs to the signed-in member.
        if (memberNo == LoginSession.getInstance().getMemberNo()) {
            View move = rootView.findViewById(R.id.profile_noalbum_move);
            move.setVisibility(View.VISIBLE);
            move.setOnClickListener(clickListener);
        }

        // 푸터 추가 Footer
        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // progressBar lives in this footer, so showProgress, hideProgress and setLoading work only
        // after onCreateView.
        gridView.addFooterView(footer, null, false);
        progressBar = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tag is the post number set in AlbumPostAdapter.getView; views without it,
                // such as the footer, are ignored.
                if (v != null && v.getTag() != null) {
                    Bundle b = new Bundle();
                    b.putLong("albumNo", 0);
                    b.putLong("memberNo", memberNo);
                    // Passes the pager's state so the end page can keep paging where the grid
                    // stopped; page is the next page to request, not the last one loaded.
                    b.putInt("size", pager.getPageSize());
                    b.putInt("page", pager.getPage());
                    b.putInt("position", position);
                    b.putInt("from", 26);
                    b.putBoolean("hasNextPage", pager.hasNextPage());
                    // A copy of the current posts, so later changes to the grid list do not reach
                    // the end page's arguments.
                    b.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(new ArrayList<Post>(posts)));

                    EndViewPagerFragment fragment = new EndViewPagerFragment();
                    fragment.setArguments(b);

                    activity.setEndPageMode(true);
                    activity.showFragment(fragment);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible row reaches the end: with 20 items and 8 visible,
                // firstVisibleItem must reach 12. The initial load does not set loading2, so the
                // posts check is what keeps this quiet before the first page arrives.
                if (!loading2 && firstVisibleItem >= totalItemCount - visibleItemCount && posts.size() > 0) {
                    loading2 = true;
                    showProgress();
                    pager.loadPage(false);
                }
            }
        });

        // The first page is requested only while ActivityPauser reports active; otherwise the grid
        // stays empty until a refresh event.
        if (ActivityPauser.isActive()) {
            pager.loadPage(true);
            showProgress();
        }

        return rootView;
    }

    protected void showEmpty() {
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmpty() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    protected void showProgress() {
        // The footer progress bar's background must be an AnimationDrawable, or the cast below
        // fails.
        progressBar.setVisibility(View.VISIBLE);
        ((AnimationDrawable)progressBar.getBackground()).start();
    }

    protected void hideProgress() {
        ((AnimationDrawable)progressBar.getBackground()).stop();
        progressBar.setVisibility(View.GONE);
    }

    public void setMemberNo(long memberNo) {
        this.memberNo = memberNo;
    }

    public void setAlbumNo(long albumNo) {
        this.albumNo = albumNo;
    }

    /**
     * AlbumPostPager calls this after each response. It passes false when another page exists, so
     * scrolling can load it, and true to block further scroll loads after the last page or a
     * failure.
     */
    public void setLoading(boolean loading) {
        this.loading2 = loading;
        hideProgress();
    }

    @Override
    public void onRefresh2() {
        // Set first so the scroll listener cannot start a second request while the list is emptied
        // and reloaded from page 1.
        loading2 = true;
        posts.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showProgress();
        pager.loadPage(true);

        // Posted so the bottom bar is shown after the grid has handled the data change.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    @Override
    public void onEvent(Map<String, Object> e) {
        // AlbumMoveFragment posts "eam" after moving posts, so a move reloads this list from page
        // 1.
        if ("eam".equals(e.get("event"))) { // 앨범 이동
            onRefresh2();
        }
        else if ("enp".equals(e.get("event")) && (Long)e.get("albumNo") == 0) {
            onRefresh2();
        }
        else if ("emp".equals(e.get("event"))) {
            onRefresh2();
        }
        else if ("edp".equals(e.get("event"))) {
            long postNo = (Long) e.get("postNo");
            removePost(postNo);
        }
        else if ("ead".equals(e.get("event"))) {
            // The deletePost value must be a Boolean; the list reloads only when it is false.
            boolean deletePost = (Boolean) e.get("deletePost");
            if (!deletePost) {
                onRefresh2();
            }
        }
    }
    private ClickListener clickListener = new ClickListener();

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_noalbum_prev:
                    activity.closeFragment(true);
                    StatLogger.logClick(NClicks.MYACCOUNT_NOALBUM_PRE);
                    break;
                case R.id.profile_noalbum_move:
                    ScreenNavigator.openAlbumSettings(activity, memberNo);
                    StatLogger.logClick(NClicks.MYACCOUNT_NOALBUM_MOVE);
                    break;
                default:
            }
        }
    }

    private void removePost(long postNo) {
        int index = indexOfPost(postNo);
        // An index of -1 means the post is not in the list, and the list is left untouched.
        if (index > -1) {
            posts.remove(index);
            adapter.notifyDataSetChanged();

            // Removing the last post shows the empty view without asking the server.
            if (posts.size() == 0) {
                showEmpty();
            }
        }
    }

    private int indexOfPost(long postNo) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).postNo == postNo) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }
}
