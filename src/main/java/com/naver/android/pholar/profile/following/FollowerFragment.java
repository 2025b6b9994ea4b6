/*
 * Shows the paged list of followers of a member's profile, or of one album when followerType is 1,
 * with a footer spinner and the total count in the title. FollowerLoader fetches pages into the
 * list shared with FollowerAdapter and reports back through onPageLoaded or showNoData. The
 * loading7 flag gates the scroll listener, so only one further page is requested at a time and
 * none after the last. The first page is requested in onAnimationEnd2. Event-bus messages keyed
 * "ecfu" either patch one row's follow state or reload the whole list.
 */
package com.naver.android.pholar.profile.following;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowerFragment extends BaseFragment {
    private RelativeLayout rootView;
    private ArrayList<Follower> followers;
    private FollowerLoader loader;
    private FollowerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerLayout;
    private LinearLayout footerProgress;
    private final String logTag = "FollowerFragment";
    /**
     * Starts true so scrolling cannot request a page before the first one has arrived.
     * onPageLoaded sets it false only when the server reports more pages.
     */
    private boolean loading7 = true;
    /**
     * Zero means no argument was given. memberNo then falls back to the logged-in member in
     * onCreate, and albumNo stays 0 for profile followers.
     */
    private long memberNo = 0;
    private long albumNo = 0;
    private int baseCount = 0;
    private int limitCount = 999999;
    private RelativeLayout noDataView;
    private FontSettableTextView titleCount;
    private int followerType;


    /**
     * The footer progress view's background must be an AnimationDrawable. It is started when the
     * footer is shown and stopped before the footer is hidden.
     */
    private void showProgress() {
        footerLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable) footerProgress.getBackground()).start();
    }

    private void hideProgress() {
        ((AnimationDrawable) footerProgress.getBackground()).stop();
        footerLayout.setVisibility(View.GONE);
    }

    public FollowerFragment() {
        screenName = "FollowerFragment";
        enabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            memberNo = args.getLong("memberNo");
            followerType = args.getInt("followerType");
            if (followerType == 1) {    //followerType : 0->profile , 1->album
                albumNo = args.getLong("albumNo");
            }
        }

        // A missing or zero memberNo lists the logged-in member's own followers.
        if (memberNo == 0)
            memberNo = LoginSession.getInstance().getMemberNo();

        // The same list instance goes to the adapter, and the adapter goes to the loader, so all
        // three work on one set of rows.
        followers = new ArrayList<Follower>();
        adapter = new FollowerAdapter(activity, followers, this);
        loader = new FollowerLoader(activity, adapter, this, memberNo, albumNo,followerType);
        // This registration is matched by the unregister in onDestroy. While registered, onEvent
        // receives bus posts.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_follower, container, false);
        if(followerType == 1){
            TextView title = (TextView)rootView.findViewById(R.id.ff_title);
            title.setText(activity.getString(R.string.follower_album_title));
        }
        rootView.findViewById(R.id.ff_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        titleCount = (FontSettableTextView) rootView.findViewById(R.id.ff_title_count);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ff_swiperefreshlayout);
        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        // Swipe refresh stays disabled until onVisibilityChanged(true) enables it.
        refreshLayout.setEnabled(false);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.PADDING_TINY, LayoutConstants.PADDING_SMALL);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        rootView.findViewById(R.id.ff_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.FOLLOWER_PRE);
                activity.onBackPressed();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.ff_listview);
        listView.setDividerHeight(0);


        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is added before setAdapter and is not selectable. It holds the spinner used
        // by showProgress and hideProgress, and it counts in totalItemCount in the scroll
        // listener.
        listView.addFooterView(footer, null, false);
        footerProgress = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);
        footerLayout = footer.findViewById(R.id.fcf_layout);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loading7)
                    return;

                // Fires once the last item, footer included, is on screen. With 20 rows plus the
                // footer (totalItemCount 21) and 8 visible, a page is requested when
                // firstVisibleItem reaches 13. Setting loading7 first stops later scroll callbacks
                // from sending the same request until onPageLoaded answers.
                if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    loading7 = true;
                    showProgress();
                    loader.loadFollowers(false);
                }
            }
        });



        return rootView;
    }

    @Override
    public void onAnimationEnd2(boolean isForward) {
        // The first page loads after the entry animation ends, with renew true so the loader's
        // cursor restarts at 0.
        showProgress();
        loader.loadFollowers(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When hidden, the spinner is stopped and swipe refresh is disabled. Becoming visible
        // enables swipe refresh again.
        if (!visible) {
            hideProgress();
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Called by the loader when the first page reports zero followers. The list area is hidden and
     * the empty-state view fades in.
     */
    public void showNoData() {
        refreshLayout.setVisibility(View.GONE);
        noDataView = (RelativeLayout) rootView.findViewById(R.id.ff_nodata);
        noDataView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * next is true when no more pages remain or the request failed. That leaves loading7 true, so
     * scrolling requests nothing further; false reopens scroll loading. The title shows totalCount
     * as reported, which is 0 after a failure.
     */
    public void onPageLoaded(boolean next, int count, int totalCount) {

        if (next) {
            loading7 = true;
            limitCount = baseCount + count;
        } else {
            loading7 = false;
        }

        if (titleCount != null) {
            titleCount.setText(String.valueOf(totalCount));
        }

        hideProgress();
    }


    @Override
    public void onEvent(Map<String, Object> data) {
        // Only "ecfu" events are handled. They must carry a Long memberNo and a Boolean isFollow,
        // since both are cast and unboxed directly.
        Object event = data.get("event");
        if ("ecfu".equals(event)) {
            long targetMemberNo = (Long) data.get("memberNo");
            boolean isFollow = (Boolean) data.get("isFollow");
            updateFollowState(targetMemberNo, isFollow);
        }

    }

    /**
     * A member found in the list gets its flag set in place, and an unchanged flag returns at
     * once. The adapter is redrawn only if that row is on screen, because off-screen rows read the
     * flag when getView next builds them. A member not in the list triggers a full reload through
     * onRefresh2.
     */
    public void updateFollowState(long targetMemberNo, boolean isFollow) {
        int index = indexOfMember(targetMemberNo);
        if (index > -1) {
            if (isFollow == followers.get(index).isFollowing) {
                return;
            }
            followers.get(index).isFollowing = isFollow;

            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            if (index >= first && index <= last) {
                adapter.notifyDataSetChanged();
            }
        } else {
            onRefresh2();
        }


    }

    @Override
    public void onResumeHook() {
        listView.setSelection(0);
    }

    @Override
    public void onRefresh2() {
        loading7 = true;
        followers.clear();
        // followers and the adapter share one list, so both clears act on the same rows. loading7
        // is set first so the scroll listener requests nothing while the first page reloads.
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showProgress();
        loader.loadFollowers(true);
    }

    /**
     * Linear scan that returns the position of the first follower with that member number, or -1
     * when there is none.
     */
    private int indexOfMember(long targetMemberNo) {
        for (int i = 0; i < followers.size(); i++) {
            if (followers.get(i).memberNo == targetMemberNo)
                return i;
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Before unregistering, a map with event "ecfm" is posted on the app event bus, so other
        // subscribers receive it as this fragment is destroyed.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", "ecfm");
        app.getEventBus().post(data);
        app.getEventBus().unregister(this);
        super.onDestroy();
    }


}
