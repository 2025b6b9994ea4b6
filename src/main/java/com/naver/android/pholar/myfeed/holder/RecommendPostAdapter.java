/*
 * Feeds a list of PostFeed items into a RecyclerView. Each row is inflated from the post list item
 * layout and handed to a holder that also gets the Context. Rows are filled through bindData, and
 * recycle is called when the RecyclerView reuses a row. Binding and recycling write verbose log
 * entries. The list is kept by reference, not copied.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.common.Logger;

import java.util.List;

class RecommendPostAdapter extends RecyclerView.Adapter<RecommendPostItemViewHolder> {
    private static final String TAG = "f";

    private Context context;

    private List<PostFeed> posts;

    RecommendPostAdapter(Context context, List<PostFeed> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public RecommendPostItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_feed_recommend_post_list_item, parent, false);

        // The holder receives the Context as well as the inflated row.
        return new RecommendPostItemViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecommendPostItemViewHolder holder, int position) {
        Logger.logVerbose(TAG, "onBindViewHolder()");

        PostFeed postFeed = posts.get(position);
        holder.bindData(postFeed);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onViewRecycled(RecommendPostItemViewHolder holder) {
        Logger.logVerbose(TAG, "onViewRecycled()");
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Swaps only the list reference; no change is notified here, so new posts appear only after a
     * notify call on this adapter.
     */
    void setPosts(List<PostFeed> posts) {
        this.posts = posts;
    }
}
