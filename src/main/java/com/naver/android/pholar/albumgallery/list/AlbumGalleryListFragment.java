/*
 * Shows an album's posts in a paged ListView with a header, a footer spinner and swipe-to-refresh.
 * AlbumPostFetcher fills the adapter and reports back through setTotalCount, showNoData,
 * hideNoData, onPostsLoaded and updateBody. Scrolling near the end requests the next page, shows
 * or hides the activity's bottom bar, and resizes or collapses the gallery header. Event-bus
 * payloads either patch single posts in place (likes, replies, scraps, follows, body edits) or
 * trigger a full reload. setCallback, setMemberNo, setAlbumNo and setRestorePosition must run
 * before onCreate and onCreateView, which read those fields.
 */
package com.naver.android.pholar.albumgallery.list;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.login.LoginSession;

import java.util.ArrayList;
import java.util.Map;

public class AlbumGalleryListFragment extends BaseFragment {
    private com.naver.android.pholar.albumgallery.AlbumGalleryFragment galleryCallback;
    /**
     * Post list handed to the adapter at construction. The event handlers search and edit it by
     * index, then notify the adapter.
     */
    private ArrayList<Post> posts;
    private AlbumGalleryListAdapter adapter;
    private AlbumPostFetcher postLoader;
    private ListView listView;
    private long memberNo, albumNo;
    private boolean isMyAlbum = false;
    /**
     * Total row count from the last onScroll call, header and footer included. onPostsLoaded adds
     * the last page's size to it to form loadThreshold.
     */
    private int lastItemCount = 0;
    /**
     * Row count from which the bottom bar is kept visible. It stays at 999999 until the last page
     * arrives. For example, lastItemCount 42 plus a final page of 8 posts gives 50.
     */
    private int loadThreshold = 999999;
    /**
     * False means another page may be requested. True means loading is blocked, either because a
     * request is in flight or because the last page was seen.
     */
    private boolean hasNextPage = true;

    private View footerProgress = null;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rootLayout;

    /**
     * With a nonzero restore position, the header is kept out of the list and onScroll skips
     * header resizing. The first finished load then adds the header and jumps to this position.
     */
    private int restorePosition;
    private boolean restoringScroll;
    private View headerView;
    private long myMemberNo;

    public AlbumGalleryListFragment() {
        // Read once so setMemberNo can tell whether the album belongs to the logged-in member.
        myMemberNo = LoginSession.getInstance().getMemberNo();
    }

    @Override
    public void onResumeHook() {
        // Scrolls back to row 0, which is the header once it has been added.
        this.listView.setSelection(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so onEvent receives bus payloads between the two calls.
        this.app.getEventBus().register(this);

        posts = new ArrayList<>();
        // The adapter and fetcher receive galleryCallback, albumNo and memberNo now. Later setter
        // calls do not reach them, so the setters must run before onCreate.
        adapter = new AlbumGalleryListAdapter(this.activity, posts, this.galleryCallback, this.albumNo);
        postLoader = new AlbumPostFetcher(this.activity, this, adapter, this.memberNo, this.albumNo);
    }

    public void setTotalCount(int totalCount) {
        this.galleryCallback.setPostScrapCount(totalCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_album_gallery_list, container, false);
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.fagl_swiperefreshlayout);
        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.PAGE_WIDTH, LayoutConstants.PAGE_HEIGHT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // RefreshTask waits about 700 ms off the UI thread before clearing and reloading.
                new RefreshTask().execute();
            }
        });

        listView = (ListView) rootLayout.findViewById(R.id.fagl_listview);
        listView.setDividerHeight(0);

        headerView = inflater.inflate(R.layout.fragment_album_gallery_header, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // During a scroll restore, onPostsLoaded adds the header after the first page arrives.
        if (!restoringScroll) {
            listView.addHeaderView(headerView);
        }

        View footerView = inflater.inflate(R.layout.fragment_album_gallery_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable. Its spinner is hidden whenever a load finishes or the
        // empty state appears.
        listView.addFooterView(footerView, null, false);
        footerProgress = footerView.findViewById(R.id.fcf_progressbar);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position from the previous callback, used to tell scroll direction.
            int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // All scroll handling is skipped unless the gallery is on page index 0.
                if (AlbumGalleryListFragment.this.galleryCallback.getCurrentPageIndex() != 0) {
                    return;
                }
                if (view.getId() == listView.getId()) {
                    // hide or show title bar
                    int firstVisible2 = listView.getFirstVisiblePosition();

                    // Scrolling down hides the bottom bar only while the visible range is below
                    // loadThreshold. Scrolling up always shows it.
                    if (firstVisible2 > lastFirstVisible) { // scrolling down
                        if (firstVisible + visibleCount < loadThreshold) {
                            AlbumGalleryListFragment.this.activity.setBottomBarVisible(false);
                        }
                    } else if (firstVisible2 < lastFirstVisible) { // scrolling up
                        AlbumGalleryListFragment.this.activity.setBottomBarVisible(true);
                    }
                    lastFirstVisible = firstVisible2;
                }

                // While the header row is at the top, the gallery header's height follows that
                // row's top edge. This is skipped during a restore, because the header row is not
                // in the list yet.
                if (listView.getChildAt(0) != null) {
                    if (firstVisible == 0 && !restoringScroll) {
                        galleryCallback.getHeader().setHeight(listView.getChildAt(0).getTop());
                    }
                }

                // Once the first visible row is past the header but before row 10, the gallery
                // header collapses.
                if (firstVisible > 0 && firstVisible < 10) {
                    galleryCallback.getHeader().collapse();
                }

                // A next page is requested when one is available, the list is non-empty, and the
                // first visible row reaches totalCount - visibleCount. For example, with
                // totalCount 25 and visibleCount 5, the request fires at firstVisible 20. The flag
                // is set first, so the callbacks that follow do not request the same page again.
                if (!hasNextPage && firstVisible >= totalCount - visibleCount && totalCount > 0) {
                    hasNextPage = true;
                    showFooterProgress();
                    postLoader.loadAlbumPosts(false);
                }

                // Recorded on every callback so onPostsLoaded can compute loadThreshold.
                lastItemCount = totalCount;
                if (firstVisible + visibleCount >= loadThreshold) {
                    AlbumGalleryListFragment.this.activity.setBottomBarVisible(true);
                }
            }
        });

        return rootLayout;
    }

    public void reload() {
        // Requests page 1 without clearing anything here. The fetcher clears the adapter when the
        // response arrives.
        postLoader.loadAlbumPosts(true);
    }

    private void showFooterProgress() {
        // The progress view's background must be an AnimationDrawable. Its animation starts and
        // stops together with the view's visibility.
        footerProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) footerProgress.getBackground()).start();
    }

    private void hideFooterProgress() {
        ((AnimationDrawable) footerProgress.getBackground()).stop();
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Called by the fetcher after each page. end is true for the last page, a non-success status
     * or a parse error: paging is blocked and loadThreshold becomes lastItemCount plus the new
     * posts. end false unblocks scroll paging. A pending restore is completed here once: the
     * header is added and the list jumps to restorePosition.
     */
    public void onPostsLoaded(boolean end, int numNewPosts) {
        if (end) {
            hasNextPage = true;
            loadThreshold = lastItemCount + numNewPosts;
        } else {
            hasNextPage = false;
        }

        hideFooterProgress();

        if (restoringScroll) {
            listView.addHeaderView(headerView);
            listView.setSelection(restorePosition);
            restoringScroll = false;
        }
    }

    public void setCallback(com.naver.android.pholar.albumgallery.AlbumGalleryFragment listener) {
        // Must be set before onCreate. Scrolling, the total count and the scrap-album check all
        // call through it.
        this.galleryCallback = listener;
    }

    public void setMemberNo(long memberNo) {
        this.memberNo = memberNo;
        // isMyAlbum is only ever set to true, never back to false. It selects which empty-state
        // view is used.
        if (memberNo == myMemberNo) {
            isMyAlbum = true;
        }
    }

    public void setAlbumNo(long albumNo) {
        this.albumNo = albumNo;
    }

    public void setRestorePosition(int restorePosition) {
        this.restorePosition = restorePosition;
        // Must be called before onCreateView. A position of zero means no restore.
        restoringScroll = restorePosition != 0;
    }

    /**
     * Fades in the own-album or other-member empty view. It also hides the footer spinner, because
     * on an empty first page the fetcher returns without calling onPostsLoaded.
     */
    public void showNoData() {
        View emptyView;
        if (this.isMyAlbum) {
            emptyView = rootLayout.findViewById(R.id.fagl_nodata_my);
        } else {
            emptyView = rootLayout.findViewById(R.id.fagl_nodata_others);
        }
        emptyView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.bitmap_fade_in_200));
        emptyView.setVisibility(View.VISIBLE);
        hideFooterProgress();
    }

    public void hideNoData() {
        View emptyView;
        if (this.isMyAlbum) {
            emptyView = rootLayout.findViewById(R.id.fagl_nodata_my);
        } else {
            emptyView = rootLayout.findViewById(R.id.fagl_nodata_others);
        }
        emptyView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.bitmap_fade_out_200));
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the payload's event key. Each handler's arguments are unboxed from the
     * payload, so the keys an event uses must be present or unboxing throws. The "ehp" and "eac"
     * branches do not return; they fall through to the follow check, which handles only "ecfu"
     * events and only when the gallery is a scrap album.
     */
    @Override
    public void onEvent(Map<String, Object> payload) {
        if ("ecl".equals(payload.get("event"))) {
            updateLike((Long) payload.get("postNo"), (Boolean) payload.get("isLike"), (Integer) payload.get("likeCount"));
            return;
        } else if ("eccy".equals(payload.get("event"))) {
            updateReplyCount((Long) payload.get("postNo"), (Integer) payload.get("replyCount"));
            return;
        } else if ("ecs".equals(payload.get("event"))) {
            updateScrap((Long) payload.get("postNo"), (Boolean) payload.get("isScrap"));
            return;
        } else if ("enp".equals(payload.get("event"))) {
            onAlbumRemoved((Long) payload.get("albumNo"));
            return;
        } else if ("edp".equals(payload.get("event"))) {
            onPostDeleted((Long) payload.get("postNo"), (Long) payload.get("albumNo"));
            return;
        } else if ("emp".equals(payload.get("event"))) {
            onPostUpdated((Long) payload.get("postNo"), (Long) payload.get("albumNo"), (Long) payload.get("memberNo"));
            return;
        } else if ("ehp".equals(payload.get("event")) && "end".equals(payload.get("from"))) {
            removePost((Long) payload.get("postNo"), (Long) payload.get("albumNo"));
        } else if ("ead".equals(payload.get("event"))) {
            onScrapAlbumRemoved((Long) payload.get("albumNo"));
            return;
        } else if ("eac".equals(payload.get("event"))) {
            // Only a scrap-after-creation event with memberNo and postNo both -1 commits the
            // adapter's pending scrap into the new album.
            if ((boolean) payload.get("scrapAfterAlbumCreation") && (long) payload.get("memberNo") == -1 && (long) payload.get("postNo") == -1) {
                onAlbumCreated((long) payload.get("albumNo"));
            }
        }

        if (this.galleryCallback.isScrapAlbum && "ecfu".equals(payload.get("event"))) {
             updateFollow((long) payload.get("memberNo"), (boolean) payload.get("isFollow"));
        }
    }

    /**
     * Sets the follow flag on each post by that member whose flag differs. The list redraws only
     * if one changed post is on screen. Positions are compared as index + 1 because list row 0 is
     * the header.
     */
    private void updateFollow(long memberNo, boolean isFollow) {
        ArrayList<Integer> indexes = findIndexesByMember(memberNo);

        boolean viewUpdated = false;
        for (int index : indexes) {
            if (isFollow == posts.get(index).profile.isFollowing) {
                continue;
            }

            posts.get(index).profile.isFollowing = isFollow;

            if (!viewUpdated) {
                int firstVisible = listView.getFirstVisiblePosition();
                int lastVisible = listView.getLastVisiblePosition();
                if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
                    viewUpdated = true;
                }
            }
        }

        if (viewUpdated) {
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<Integer> findIndexesByMember(long memberNo) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            if (memberNo == posts.get(i).profile.memberNo) {
                indexes.add(i);
            }
        }

        return indexes;
    }

    private void onAlbumCreated(long albumNo) {
        adapter.commitPendingScrap(albumNo);
    }

    /**
     * Clears the scrap flag and album of every post scrapped into that album and lowers each scrap
     * count by one. The list redraws only if one of them is visible.
     */
    private void onScrapAlbumRemoved(long albumNo) {
        ArrayList<Integer> indexes = findIndexesByScrapAlbum(albumNo);

        boolean viewUpdated = false;
        for (int index : indexes) {
            posts.get(index).isScrap = false;
            posts.get(index).isScrap = false;
            posts.get(index).scrapCount--;
            posts.get(index).scrapAlbumNo = 0;

            if (!viewUpdated) {
                int firstVisible = listView.getFirstVisiblePosition();
                int lastVisible = listView.getLastVisiblePosition();
                if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
                    viewUpdated = true;
                }
            }
        }

        if (viewUpdated) {
            adapter.notifyDataSetChanged();
        }
    }

    private ArrayList<Integer> findIndexesByScrapAlbum(long albumNo) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).scrapAlbumNo == albumNo) {
                indexes.add(i);
            }
        }

        return indexes;
    }

    private void onAlbumRemoved(long albumNo) {
        // An albumNo of zero or less applies to any album. A positive one must match this
        // fragment's album. removePost, onPostUpdated and onPostDeleted use the same filter.
        if (albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        onRefresh2();
    }

    @Override
    public void onRefresh2() {
        hasNextPage = true;
        loadThreshold = 999999;

        posts.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showFooterProgress();
        postLoader.loadAlbumPosts(true);
        listView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    public void removePost(long postNo, long albumNo) {
        if (albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        int index = indexOfPost(postNo);
        // indexOfPost returns -1 when the post is absent, so index + 1 > 0 tests for a found post.
        // Removing the last post shows the empty state.
        if (index + 1 > 0) {
            posts.remove(index);

            adapter.notifyDataSetChanged();

            if (posts.size() == 0) {
                showNoData();
            }
        }
    }

    private void onPostUpdated(long postNo, long albumNo, long memberNo) {
        if (albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        int index = indexOfPost(postNo);
        if (index + 1 > 0) {
            // Refetches the body and mentions. updateBody applies them to this post when the
            // response arrives.
            postLoader.loadMentionedUsers(memberNo, postNo);
        }
    }

    public void updateBody(long postNo, String body, ArrayList<MentionedUser> mentionedUsers) {
        // This is the response path of onPostUpdated. The post is looked up again because it may
        // have been removed while the request was pending.
        if (posts == null || posts.isEmpty()) {
            return;
        }

        int index = indexOfPost(postNo);
        if (index < 0) {
            return;
        }

        posts.get(index).body = body;
        posts.get(index).mentionedUsers = mentionedUsers;

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();

        if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPostDeleted(long postNo, long albumNo) {
        if (albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        int index = indexOfPost(postNo);
        if (index + 1 > 0) {
            posts.remove(index);

            adapter.notifyDataSetChanged();

            if (posts.size() == 0) {
                showNoData();
            }
        }
    }

    /**
     * An event matching the current state is ignored, so a repeated event is not counted twice.
     * The count moves by one and never goes below zero: unscrapping a post with count 0 leaves 0.
     */
    public void updateScrap(long postNo, boolean isScrap) {
        int index = indexOfPost(postNo);
        if (index + 1 > 0) {
            if (posts.get(index).isScrap == isScrap) {
                return;
            }

            int numScraps = posts.get(index).scrapCount;
            if (isScrap) {
                numScraps += 1;
            } else {
                if (--numScraps < 0) {
                    numScraps = 0;
                }
            }
            posts.get(index).scrapCount = numScraps;
            posts.get(index).isScrap = isScrap;

            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();

            if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The like count is taken from the event rather than adjusted locally. An event whose like
     * state matches is ignored, count included.
     */
    public void updateLike(long postNo, boolean isLike, int likeCount) {
        int index = indexOfPost(postNo);
        if (index + 1 > 0) {
            if (isLike == posts.get(index).isLike) {
                return;
            }

            posts.get(index).isLike = isLike;
            posts.get(index).likeCount = likeCount;

            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();

            if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateReplyCount(long postNo, int replyCount) {
        int index = indexOfPost(postNo);
        if (index + 1 > 0) {
            // The count is always written, even when unchanged. The list redraws only when the
            // post's row is visible.
            posts.get(index).replyCount = replyCount;

            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();

            if (index + 1 >= firstVisible && index + 1 <= lastVisible) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search that returns the first match, or -1.
     */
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
        this.app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Swipe-refresh path whose background step only sleeps 700 ms. onPostExecute then runs on the
     * UI thread and repeats onRefresh2's reset and reload, except that it does not show the footer
     * spinner. It also stops the refresh indicator and clears the adapter's shown keys.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                Thread.sleep(700);
            } catch (Exception e) {
                // An interrupted sleep is only logged; the reload still happens.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused2) {
            super.onPostExecute(unused2);
            hasNextPage = true;
            loadThreshold = 999999;
            posts.clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            postLoader.loadAlbumPosts(true);
            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });
            adapter.clearShownKeys();
        }
    }
}
