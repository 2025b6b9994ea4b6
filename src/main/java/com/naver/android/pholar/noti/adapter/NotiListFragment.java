/*
 * Shows one tab's notification list and manages its paging, refresh and live updates. onCreate
 * builds the adapter over the notis list and a NotiFetcher that calls back into this fragment.
 * setTab and setListener therefore have to run before onCreate, because the adapter and fetcher
 * keep the values they were given. The first page loads in onCreateView when ActivityPauser
 * reports active. Later pages load when the list is scrolled to its end while loading6 is false.
 * Pull-to-refresh and onRefresh2 clear everything and fetch again from the start. Event-bus
 * messages, registered in onCreate and unregistered in onDestroy, change follow, block, read and
 * penalty state in place, and redraw only when an affected row is on screen.
 */
package com.naver.android.pholar.noti.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Noti;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.noti.NotiFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 알림 리스트 프래그먼트
 * - 알림 리스트 리스트뷰 포함
 * - 리스트 리스트뷰의 스크롤 방향과 위치에 따라 액티비티의 액션바를 제어
 * - 리스트 하단 스크롤 시 데이터미너에서 알림 패치
 * - 알림 리스트, 알림어댑터, 알림 데이터미너 등 생성 및 관리
 *
 * 웹서비스 API 사용 기능
 */
public class NotiListFragment extends BaseFragment {

    private final String TAG = "NotiListFragment";

    private RelativeLayout root;     // 본 화면 상위 루트 레이아웃
    private ListView listView;       // 본 화면 기본 알림 리스트 리스트뷰
    private LinearLayout loadingView;// 로딩 프로그레스바가 포함된 리스트 푸터
    private NotiFetcher fetcher;     // 알림 데이터를 가져오는 데이터미너
    private NotiAdapter adapter;     // 리스트뷰에 뿌려질 알림 리스트 어댑터
    private ArrayList<Noti> notis;   // 알림 데이터 배열
    private NotiFragment listener;   // 본 화면의 이벤트 리스너
    /**
     * Starts true so that scroll callbacks fired before the first page arrives cannot start a
     * second fetch. Only onLoadComplete(false) sets it back to false.
     */
    private boolean loading6 = true; // 알림 데이터 요청중인지 여부
    private String tab = "MY";       // 현재 탭값 (예: MY)
    private SwipeRefreshLayout swipeRefresh; // 화면 pull 최상단 pull refresh용 layout
    /**
     * Saved on every scroll so that onLoadComplete(true) can freeze paging at this count.
     */
    private int lastTotalCount = 0;  // 리스트뷰의 마지막 전체 아이템 수
    /**
     * 999999 stands for no limit. Once the end is reached, it holds the item count at that moment,
     * until a refresh resets it.
     */
    private int loadThreshold= 999999; // 더 이상 데이터가 없을 때의 전체 아이템 수
    private LinearLayout noDataView; // 데이터가 없는 경우 화면

    public NotiListFragment() {
        screenName = "NotiListFragment";
    }

    /**
     * The footer progress view's background has to be an AnimationDrawable, or this cast and the
     * one in hideLoading throw.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable)loadingView.getBackground()).start();
    }
    private void hideLoading() {
        ((AnimationDrawable)loadingView.getBackground()).stop();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResumeHook() {
        // Each resume scrolls back to the top of the list.
        listView.setSelection(0);
    }

    public void setTab(String t) {
        tab = t;
    }

    /**
     * 데이터미너, 알림 리스트 어댑터 등 생성처리
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notis = new ArrayList<>();
        adapter = new NotiAdapter(activity, notis, this, tab);
        // The fetcher keeps this listener reference, so a listener set after onCreate never
        // reaches it.
        fetcher = new NotiFetcher(activity, adapter, listener, this, tab);
        app.getEventBus().register(this);
    }

    /**
     * 알림 리스트 화면 뷰
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_noti_list,
                container, false);

        // refresh layout 생성
        swipeRefresh = (SwipeRefreshLayout) root
                .findViewById(R.id.fnl_swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setProgressViewOffset(false, LayoutConstants.INSET_NEG, LayoutConstants.INSET);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 new RefreshTask().execute();
            }
        });

        listView = (ListView) root.findViewById(R.id.fnl_listview);
        listView.setDividerHeight(0);
        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable but still counts in totalItemCount, so a list holding only
        // the footer reports 1.
        listView.addFooterView(footer, null, false);

        noDataView = (LinearLayout)root.findViewById(R.id.fnl_nodata);

        loadingView= (LinearLayout) footer.findViewById(R.id.fcf_progressbar);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // This branch compares the first visible position with the previous callback's to
                // find the scroll direction.
                if (view.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView
                            .getFirstVisiblePosition();

                    // Scrolling down hides the bottom bar, except when the bottom of the list has
                    // reached the frozen threshold.
                    if (currentFirstVisibleItem > lastFirstVisible) {
                        // 스크롤 하향
                        if(firstVisibleItem + visibleItemCount < loadThreshold) {
                            activity.setBottomBarVisible(false);
                        }
                    } else if (currentFirstVisibleItem < lastFirstVisible) {
                        // 스크롤 상향
                        activity.setBottomBarVisible(true);
                    }

                    lastFirstVisible = currentFirstVisibleItem;
                }

                // This triggers at the end of the list. For example, with 21 items (20 rows plus
                // the footer) and 8 visible, it fires once firstVisibleItem reaches 13. Setting
                // loading6 first keeps repeated scroll callbacks from fetching the same page
                // again.
                if(!loading6 &&
                        firstVisibleItem >= (totalItemCount - visibleItemCount) &&
                        totalItemCount>0){

                    loading6 = true;
                    showLoading();
                    fetcher.fetchPage(false);
                }
                lastTotalCount = totalItemCount;
                // At the end of the list the bottom bar stays shown.
                if(firstVisibleItem + visibleItemCount >= loadThreshold) {
                    activity.setBottomBarVisible(true);
                }
            }
        });


        // When ActivityPauser is not active, nothing loads and pull-to-refresh is turned off.
        if (ActivityPauser.isActive()) {
            fetcher.fetchPage(true);
            showLoading();
        } else {
            swipeRefresh.setEnabled(false);
        }
        return root;
    }


    @Override
    public void onRefresh2() {
        // This does the same reset as RefreshTask, but shows the footer loading animation instead
        // of the swipe spinner. Clearing notis as well as the adapter empties the list that the
        // event handlers index into.
        loading6 = true;
        loadThreshold = 999999;
        notis.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showLoading();
        fetcher.fetchPage(true);

        // Posted so the bottom bar is shown after the list has processed the cleared data.
        listView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // 화면 가시성이 없는 시기에는 프로그레스 바는 사라져야함
        if (!isVisible) {
            // The loading animation is stopped and pull-to-refresh turned off while the screen is
            // not visible.
            hideLoading();
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    /**
     * For example, with 41 items on screen and an empty page returned, loadThreshold becomes 41
     * and loading6 stays true. No more pages are requested until a refresh sets loadThreshold back
     * to 999999.
     */
    public void onLoadComplete(boolean threshold) {
        if(threshold) {
            loading6 = true;
            loadThreshold = lastTotalCount;
        } else {
            loading6 = false;
        }
        hideLoading();
    }

    /**
     * Waits 700 ms on a background thread. On the UI thread it then clears and refetches the list,
     * stops the swipe spinner, and hides the new-item badge for the current tab.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(700);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            loading6 = true;
            loadThreshold = 999999;
            notis.clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            fetcher.fetchPage(true);
            listView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });

            // Any tab other than "MY" clears the follow badge.
            if ("MY".equals(tab)) {
                listener.hideMyNewBadge();
            } else {
                listener.hideFollowNewBadge();
            }
        }

    }

    public void showNoData() {
        ImageView imageView = (ImageView)noDataView.findViewById(R.id.fnl_nodata_image);

        int[] images = listener.getSymbolImages();
        // Picks index 0 to 4 from the listener's symbol images, so the array needs at least five
        // entries.
        int index = (int)(Math.random() * 5);
        imageView.setImageResource(images[index]);

        noDataView.setVisibility(View.VISIBLE);

        // The loading footer is stopped as well, because the fetcher does not call onLoadComplete
        // on the no-data path.
        hideLoading();
    }

    public void hideNoData() {
        if (noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void setListener(NotiFragment listener) {
        this.listener = listener;
    }


    /**
     * Each branch compares the "event" value with a fixed code and casts the other map values. A
     * missing Long or Boolean there throws when it is unboxed to a primitive.
     */
    @Override
    public void onEvent(Map<String, Object> obj) {
        if ("ecfu".equals(obj.get("event"))) {
            onFollowChanged((Long)obj.get("memberNo"), (Boolean)obj.get("isFollow"));
        }

        if ("erp".equals(obj.get("event"))) {
            onPenaltyRemoved((Long)obj.get("penaltyNo"), (String)obj.get("from"));
        }

        if ("ebm".equals(obj.get("event"))) {
            onUserBlocked((Long)obj.get("memberNo"));
        }

        if ("eum".equals(obj.get("event"))) {
            onUserUnblocked((Long)obj.get("memberNo"));
        }

        if ("ear".equals(obj.get("event"))) {
            onNotiRead((Long)obj.get("activityId"), (String)obj.get("from"));
        }
    }

    // 사용자 차단
    private void onUserBlocked(long memberNo) {
        boolean visible = false;
        ArrayList<Integer> l = indexesOfMember(memberNo);
        for (Integer i : l) {
            if ("Y".equals(notis.get(i).activityFormat.activityUser.blockYn)) {
                continue;
            }
            notis.get(i).activityFormat.activityUser.blockYn = "Y";
            if (!visible) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                    visible = true;
                }
            }
        }
        if (visible) {
            adapter.notifyDataSetChanged();
        }
    }

    // 사용자 차단해제
    private void onUserUnblocked(long memberNo) {
        boolean visible = false;
        ArrayList<Integer> l = indexesOfMember(memberNo);
        for (Integer i : l) {
            if ("N".equals(notis.get(i).activityFormat.activityUser.blockYn)) {
                continue;
            }
            notis.get(i).activityFormat.activityUser.blockYn = "N";
            if (!visible) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                    visible = true;
                }
            }
        }
        if (visible) {
            adapter.notifyDataSetChanged();
        }
    }

    // 팔로우 상태가 변경됨 (그냥 값변경, 화면갱신용)
    private void onFollowChanged(long memberNo, boolean isFollow) {
        // Any change to a row off screen leaves the list unredrawn; that row picks up the new
        // value the next time it is drawn.
        String followStatus = isFollow ? "Y" : "N";
        ArrayList<Integer> l = indexesOfMember(memberNo);

        // 변경된 아이템이 화면에 보이는 경우에만 화면갱신
        boolean visible = false;
        for (Integer i : l) {
            if (notis.get(i).activityFormat.activityUser.followingYn.equals(followStatus)) {
                continue;
            }
            notis.get(i).activityFormat.activityUser.followingYn = followStatus;
            if (!visible) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                    visible = true;
                }
            }
        }

        if (visible) {
            adapter.notifyDataSetChanged();
        }
    }

    // 알림 읽음처리
    private void onNotiRead(long activityId, String from) {
        // An event sent from this same tab is ignored; only the copies shown in the other tab are
        // marked read.
        if (tab.equals(from)) return;
        int index = indexOfActivity(activityId);

        if (index > -1) {
            notis.get(index).isRead = true;

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();

            if (index >= firstVisiblePosition && index <= lastVisiblePosition){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 알림 아이템 index를 구한다. (없으면 -1)
     */
    private int indexOfActivity(long activityId) {
        // A linear scan that returns the first match. Penalty-only rows are compared by their
        // activityId field like any other row.
        for(int i = 0; i < notis.size() ; i++) {
            if(notis.get(i).activityId == activityId) {
                return i;
            }
        }
        return -1;
    }


    // 위약
    private void onPenaltyRemoved(long penaltyNo, String from) {
        // As with read events, a removal sent from this tab is ignored here.
        if (tab.equals(from)) return;
        int index = indexOfPenalty(penaltyNo);

        if (index > -1) {
            // An emptied list switches to the no-data view instead of redrawing rows; otherwise
            // the list is told of the removal wherever the row stood.
            notis.remove(index);

            if (notis.size() == 0) {
                adapter.notifyDataSetInvalidated();
                showNoData();
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 해당 사용자의 알림 아이템 index 목록을 반환한다
     */
    private ArrayList<Integer> indexesOfMember(long memberNo) {
        ArrayList<Integer> l = new ArrayList<>();
        for(int i = 0; i < notis.size(); i++) {
            Noti p = notis.get(i);

            // Rows with no activityUser are skipped, so the block and follow handlers never touch
            // them.
            if (p.activityFormat.activityUser != null) {
                if(p.activityFormat.activityUser.memberNo == memberNo) {
                    l.add(i);
                }
            }
        }

        return l;
    }

    /**
     * 위약 index를 구한다. (없으면 -1)
     */
    private int indexOfPenalty(long penaltyNo) {
        for(int i = 0; i < notis.size() ; i++) {
            Noti p = notis.get(i);
            // Only penalty rows have a non-null penalty, so activity rows never match.
            if(p.penalty != null && p.penalty.penaltyNo == penaltyNo) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // The fragment leaves the event bus before super.onDestroy, so no events reach a destroyed
        // fragment.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }
}
