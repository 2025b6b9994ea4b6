/*
 * Hosts the profile's album list: a ListView with a spacer header and a progress footer, fed by an
 * adapter and a page loader created in onCreate. Loading starts in onCreateView only if
 * setShouldLoad was set. Scrolling to the end asks the loader for the next page, and the loader
 * reports back through onLoadResult, showEmptyView and updateAlbumCount. Pull-to-refresh,
 * onRefresh2 and most event-bus messages clear the list and reload from page one. Some events only
 * patch single albums in place. Scrolling also drives the activity's bottom bar and the profile
 * header through the ProfileFragment callback.
 */
package com.naver.android.pholar.profile.album;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.profile.ProfileFragment;
import com.nhn.android.navernotice.NoticeHelper;

import java.util.ArrayList;
import java.util.Map;

public class AlbumFragment extends BaseFragment {
    private final String logTag = "ProfileAlbumFragment";
    private RelativeLayout rootView;
    private ListView listView;
    private LinearLayout footerProgress;

    private SwipeRefreshLayout refreshLayout;

    private AlbumAdapter adapter;
    private ArrayList<Album> albums;

    private AlbumLoader loader;
    /**
     * Paging gate: true blocks scroll-triggered page requests. It starts true, so nothing pages
     * until the loader reports that more pages exist.
     */
    private boolean loadFinished = true;
    /**
     * The last row total the ListView reported, counting the header and progress footer.
     * onLoadResult uses it to work out maxItemCount when the final page arrives.
     */
    private int totalItemCount = 0;
    /**
     * The row count once the last page is known. The large starting value means the end of the
     * list is not known yet.
     */
    private int maxItemCount = 999999;
    /**
     * onCreateView starts the first load only if this was set before the view is created.
     */
    private boolean shouldLoad;
    private long memberNo = 0;
    private ProfileFragment callback;

    private boolean isOwnProfile;
    /**
     * A local album total, kept so a single deletion can lower the count without a reload.
     */
    private int albumTotal;

    /**
     * Used only by the empty view, to open the guide page.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profile_album_desc:
                    // 가이드 페이지 오픈
                    NoticeHelper.openUrl(activity, PholarApiUrls.albumGuideUrl());
                    break;
            }
        }
    };

    public AlbumFragment() {
        super();
        screenName = "ProfileAlbumFragment";
    }

    /**
     * The progress footer's background must be an AnimationDrawable. Its animation is started and
     * stopped together with its visibility.
     */
    private void showFooterProgress() {
        footerProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) footerProgress.getBackground()).start();
    }

    private void hideFooterProgress() {
        ((AnimationDrawable) footerProgress.getBackground()).stop();
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // setMemberNo must run before this, because the adapter and the loader copy the member
        // number when built. The adapter is given this same list, so the loader's additions land
        // in albums.
        albums = new ArrayList<Album>();
        adapter = new AlbumAdapter(activity, albums, memberNo);
        loader = new AlbumLoader(activity, adapter, this, memberNo);
        // Paired with the unregister in onDestroy, so onEvent receives events from creation to
        // destruction.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_profile_album, container, false
        );

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(
                R.id.profile_album_swiperefreshlayout
        );

        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.SPACING_LARGE, LayoutConstants.SPACING_XLARGE);

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each swipe starts a new task, which waits briefly before resetting and
                        // reloading.
                        AlbumFragment.RefreshTask refreshTask = new AlbumFragment.RefreshTask();
                        refreshTask.execute();
                    }
                }
        );

        listView = (ListView) rootView.findViewById(R.id.profile_album_listview);

        // 디바이더 높이 0으로 설정
        listView.setDividerHeight(0);

        // 목록 최상단 헤더 공간
        View header_view = new View(activity);
        // This blank row counts as row 0 in scroll callbacks. Its top position drives the profile
        // header height below.
        header_view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LayoutConstants.LIST_HEIGHT
                )
        );
        listView.addHeaderView(header_view);

        // Footer
        View footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added as not selectable. Together with the header it makes an empty list report two
        // rows.
        listView.addFooterView(footerView, null, false);
        footerProgress = (LinearLayout) footerView.findViewById(R.id.fcf_progressbar);

        listView.setAdapter(adapter);

        // firstVisibleIndex keeps the previous first visible position, so the scroll direction can
        // be told.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisibleIndex = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is done unless the callback's current page is 0.
                if (callback.getCurrentPage() != 0) {
                    return;
                }

                if (view.getId() == listView.getId()) {
                    final int currentFirstVisibleIndex = listView.getFirstVisiblePosition();

                    // 스크롤 내리는 방향 & 로딩된 마지막 아이템까지 도달하지 못한 경우
                    if (currentFirstVisibleIndex > firstVisibleIndex && firstVisibleItem + visibleItemCount < maxItemCount) {
                        // TabBar & Actionbar 숨기기
                        activity.setBottomBarVisible(false);
                    }
                    // 스크롤 올리는 방향일 때는 항상 보이게.
                    else if (currentFirstVisibleIndex < firstVisibleIndex) {
                        activity.setBottomBarVisible(true);
                    }

                    firstVisibleIndex = currentFirstVisibleIndex;
                }

                // While the spacer header is the first visible row, its top offset sets the
                // profile header height. That offset turns negative as the list scrolls up.
                if (listView.getChildAt(0) != null && firstVisibleItem == 0) {
                    // 헤더 스크롤 처리
                    callback.getHeader().setHeight(listView.getChildAt(0).getTop());
                }

                // Once the list has moved past the spacer but is still within the first rows, the
                // header is collapsed. From row 10 onward it is left as it is.
                if (firstVisibleItem > 0 && firstVisibleItem < 10) {
                    callback.getHeader().collapse();
                }

                // Requests the next page when the last loaded row comes into view. Setting
                // loadFinished first stops repeated scroll callbacks from sending the same request
                // again before onLoadResult reopens paging.
                if (!loadFinished && firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount > 0) {
                    loadFinished = true;
                    showFooterProgress();
                    loader.loadAlbums(false);
                }

                // Saved after the paging check, so onLoadResult can add the newly loaded rows to
                // it.
                AlbumFragment.this.totalItemCount = totalItemCount;

                // This only takes effect once the last page has replaced the large starting
                // maxItemCount.
                if (firstVisibleItem + visibleItemCount >= maxItemCount) {
                    // TabBar & Actionbar 보여주기
                    activity.setBottomBarVisible(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // The progress footer is shown even when no load starts below.
        showFooterProgress();

        if (shouldLoad) {
            // When the activity is not active, no request is sent and pull-to-refresh is disabled
            // instead.
            if (ActivityPauser.isActive()) {
                loader.loadAlbums(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }

        return rootView;
    }

    public void setShouldLoad(boolean load) {
        this.shouldLoad = load;
    }

    /**
     * Restarts from page one without clearing the list first. The loader clears the adapter only
     * when the response succeeds.
     */
    public void reloadAlbums() {
        loader.loadAlbums(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When hidden, the progress animation stops and swiping cannot start a refresh.
        if (!visible) {
            hideFooterProgress();
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * True means no more pages or a failed load: paging stays closed and the end row is fixed at
     * the saved total plus the added rows. For example, after a reset totalItemCount is 2, so a
     * final page of 5 albums plus the footer entry gives 2 + 6 = 8. False reopens paging for the
     * next page.
     */
    public void onLoadResult(boolean updateMaxItemCount, int addedCount) {
        if (updateMaxItemCount) {
            loadFinished = true;
            maxItemCount = totalItemCount + addedCount;
        } else {
            loadFinished = false;
        }
        hideFooterProgress();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onRefresh2() {
        // 전역 변수 초기화
        loadFinished = true;
        // 2 counts the spacer header and the progress footer, the only rows of an empty list.
        totalItemCount = 2;
        maxItemCount = 999999;

        // Empties the shared list and tells the ListView its data is gone, before the loader
        // refills it from page one.
        albums.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();

        showFooterProgress();
        loader.loadAlbums(true);
        // Posted to the list's queue, so the bar is shown after the current UI-thread work
        // finishes.
        listView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    /**
     * The loader calls this when another member's profile returns an empty first page and has no
     * posts outside albums.
     */
    public void showEmptyView() {
        rootView.findViewById(R.id.profile_album_desc).setOnClickListener(footerClickListener);
        rootView.findViewById(R.id.profile_album_empty).setVisibility(View.VISIBLE);
    }

    public void setCallback(ProfileFragment callback) {
        this.callback = callback;
    }

    public void setMemberNo(long memberNo) {
        this.memberNo = memberNo;
        // Decides own-profile status the same way the adapter and loader do. onEvent uses it to
        // ignore most events on other profiles.
        isOwnProfile = memberNo == LoginSession.getInstance().getMemberNo();
    }

    @Override
    public void onResumeHook() {
        // 컨텐츠 스크롤을 최상단으로
        listView.setSelection(0);
        listView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    public void updateAlbumCount(int count) {
        // The local total is kept at zero or above, while the callback receives the count as
        // given.
        albumTotal = count >= 0 ? count : 0;
        if (callback != null) {
            callback.updateAlbumCount(count);
        }
    }

    @Override
    public void onEvent(final Map<String, Object> data) {
        // Follow changes are applied on any profile. Every other event is handled only on the
        // viewer's own profile.
        if ("ecfa".equals(data.get("event"))) {
            updateFollowState((Long) data.get("albumNo"), (Boolean) data.get("isFollow"));
            return;
        }

        if (!isOwnProfile) {
            return;
        }

        // For this key, a reload happens only when the event is not flagged as coming from the
        // album dialog.
        if ("eac".equals(data.get("event")) && !(Boolean) data.get("fromAlbumDialog")) {
            onRefresh2();
        } else if ("enp".equals(data.get("event"))
                || "eau".equals(data.get("event"))
                || "eao".equals(data.get("event"))
                || "eam".equals(data.get("event"))
                || "edp".equals(data.get("event"))
                || "emp".equals(data.get("event"))
                || "ecs".equals(data.get("event"))
                || "eci".equals(data.get("event"))) {
            onRefresh2();
        } else if ("ead".equals(data.get("event"))) {
            // When the flag is set, the album is dropped locally and the count lowered by one,
            // with no request sent. Otherwise the whole list reloads.
            if ((Boolean) data.get("deletePost")) {
                // 앨범이 삭제된 경우
                removeAlbum((Long) data.get("albumNo"));
                updateAlbumCount(--albumTotal);
            } else {
                onRefresh2();
            }
        }
    }

    /**
     * Lowers totalItemCount and maxItemCount by one, so the end-of-list checks match the shorter
     * list. Unknown album numbers are ignored.
     */
    private void removeAlbum(long albumNo) {
        int idx = indexOfAlbum(albumNo);
        if (idx > -1) {
            albums.remove(idx);
            totalItemCount--;
            maxItemCount--;
            adapter.notifyDataSetChanged();
        }
    }

    private void updateFollowState(long albumNo, boolean isFollow) {
        int idx = indexOfAlbum(albumNo);
        // State changes only when it differs, so a repeated event does not count a follower twice.
        // For example, with 10 followers and not following, a follow event gives 11, and the same
        // event again leaves 11.
        if (idx > -1 && albums.get(idx).isFollowing != isFollow) {
            albums.get(idx).isFollowing = isFollow;
            albums.get(idx).followerCount += isFollow ? 1 : -1;
            adapter.notifyDataSetChanged();
        }
    }

    public void setAllFollowState(boolean follow) {
        // Does nothing before onCreate has created the list and the adapter. Otherwise it applies
        // the same only-if-different rule to every album and redraws once.
        if (albums != null && adapter != null) {
            for (Album album : albums) {
                if (album.isFollowing != follow) {
                    album.isFollowing = follow;
                    album.followerCount += follow ? 1 : -1;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A linear scan that returns the first matching position in the shared list, or -1 if none
     * matches.
     */
    private int indexOfAlbum(long albumNo) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).albumNo == albumNo) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Pull-to-refresh path. It does the same reset as onRefresh2, but after a delay, and it also
     * clears the swipe indicator.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The 700 ms wait runs off the UI thread, and onPostExecute runs back on it.
                Thread.sleep(700L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // 전역 변수 초기화
            loadFinished = true;
            totalItemCount = 2;
            maxItemCount = 999999;

            albums.clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();

            loader.loadAlbums(true);
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // The swipe indicator is cleared only after the reload request has been sent.
                    refreshLayout.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });

            callback.reloadIfNotLoaded();
        }
    }
}
