/*
 * Shows the recommended-user section: a horizontal list of profiles and a "more" link. The
 * constructor creates one RecommendUserAdapter with an empty list and attaches it once. bindData
 * swaps in feed.recommendUser's profiles and refreshes the list, and onItemChanged refreshes one
 * position. A tap on the link logs a stat and posts a FIND_FRIENDS event on the shared bus.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.AnchorableRecyclerView;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.StatLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendUserViewHolder extends FeedViewHolder {

    private static final String TAG = "RecommendUserViewHolder";
    @BindView(R.id.item_feed_recommend_user_list)
    AnchorableRecyclerView rvUser;

    private EventBus eventBus;
    /**
     * Built once per holder; each bind replaces only its profile list.
     */
    private RecommendUserAdapter userAdapter;

    public RecommendUserViewHolder(Context context, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        eventBus = EventBusHolder.getInstance().getBus();
        userAdapter = new RecommendUserAdapter(context, new ArrayList<>());
        // Horizontal and not reversed, so the first profile sits at the left edge.
        rvUser.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvUser.setAdapter(userAdapter);
        rvUser.setNClicks(NClicks.MYFEED_SUGGESTED_USER_FLIKING);
    }

    @Override
    public void bindData(Feed feed) {
        Logger.logVerbose(TAG, "onBindView()");
        // Resets the scroll so a reused holder starts at the first profile again.
        rvUser.scrollToPosition(0);
        userAdapter.setProfiles(feed.recommendUser.recommendProfileList);
        // Full redraw after setProfiles replaces the list.
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }

    @OnClick(R.id.item_feed_recommend_user_tv_more)
    public void onClickMore() {
        StatLogger.logClick(NClicks.RECOMMEND_MID_RECUSER);
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.FIND_FRIENDS).build();
        eventBus.post(event);
    }

    /**
     * Redraws just the profile at this adapter position, without resetting scroll or data.
     */
    public void onItemChanged(int position) {
        userAdapter.notifyItemChanged(position);
    }

}
