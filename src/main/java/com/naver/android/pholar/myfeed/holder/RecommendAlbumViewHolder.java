/*
 * A feed row that shows a title line and a horizontally scrolling list of recommended albums. One
 * RecommendAlbumAdapter is created with an empty list in the constructor and reused. Each bindData
 * replaces its albums from the Feed and refreshes the whole list.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.AnchorableRecyclerView;
import com.naver.android.pholar.login.LoginSession;

import java.util.ArrayList;

public class RecommendAlbumViewHolder extends FeedViewHolder {

    private static final String TAG = RecommendAlbumViewHolder.class.getSimpleName();

    @BindView(R.id.item_feed_recommend_album_tv_recommend)
    TextView tvRecommend;

    @BindView(R.id.item_feed_recommend_album_list)
    AnchorableRecyclerView rvAlbum;

    private Context context;
    private RecommendAlbumAdapter adapter;

    public RecommendAlbumViewHolder(Context context, View view) {
        super(view);
        ButterKnife.bind(this, view);

        this.context = context;
        // The adapter starts empty and is filled on each bind, so the holder can be constructed
        // without any album data.
        adapter = new RecommendAlbumAdapter(context, new ArrayList<>());
        rvAlbum.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvAlbum.setAdapter(adapter);
        rvAlbum.setNClicks(NClicks.MYFEED_SUGGESTED_ALBUM_FLIKING);
    }

    @Override
    public void bindData(Feed feed) {
        Logger.logVerbose(TAG, "onBindView()");
        // The title is formatted with the logged-in member's nickname, not with anything from the
        // feed.
        tvRecommend.setText(String.format(context.getString(R.string.myfeed_recommend_album_title), LoginSession.getInstance().getNickname()));
        // Scrolls back to the start, because a reused row would otherwise keep the horizontal
        // offset of the previous feed.
        rvAlbum.scrollToPosition(0);
        adapter.setAlbums(feed.recommendAlbum.albumSummaryList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }

    /**
     * Redraws a single album in the inner list, for example after its follow state changed,
     * without rebinding the whole row.
     */
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }
}
