/*
 * Shows the recommended-post section: a title built from the logged-in user's nickname above a
 * horizontal list of posts. The constructor creates one RecommendPostAdapter with an empty list
 * and attaches it to the list once. bindData then swaps in the posts from feed.recommendPost and
 * refreshes the whole list, while onItemChanged refreshes a single position.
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

public class RecommendPostViewHolder extends FeedViewHolder {

    private static final String TAG = "RecommendPostViewHolder";
    private Context context;
    @BindView(R.id.item_feed_recommend_post_tv_recommend)
    TextView tvPost;
    @BindView(R.id.item_feed_recommend_post_list)
    AnchorableRecyclerView rvPost;

    /**
     * Created once per holder and reused across binds; only its post list changes.
     */
    private RecommendPostAdapter postAdapter;

    public RecommendPostViewHolder(Context context, View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = context;
        postAdapter = new RecommendPostAdapter(context, new ArrayList<>());
        // Horizontal and not reversed, so the first post sits at the left edge.
        rvPost.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvPost.setAdapter(postAdapter);
        rvPost.setNClicks(NClicks.MYFEED_SUGGEST_POST_FLIKING);
    }

    @Override
    public void bindData(Feed feed) {
        Logger.logVerbose(TAG, "onBindView()");

        // Inserts the current login nickname into the myfeed_recommend_post_title format.
        tvPost.setText(String.format(context.getString(R.string.myfeed_recommend_post_title), LoginSession.getInstance().getNickname()));
        // Resets the scroll so a reused holder does not keep the previous feed's scroll offset.
        rvPost.scrollToPosition(0);
        postAdapter.setPosts(feed.recommendPost.postList);
        // Redraws every item after setPosts replaces the list.
        postAdapter.notifyDataSetChanged();
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }


    /**
     * Redraws only the post at this adapter position.
     */
    public void onItemChanged(int position) {
        postAdapter.notifyItemChanged(position);
    }
}
