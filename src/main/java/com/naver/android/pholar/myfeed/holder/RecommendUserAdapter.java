/*
 * Feeds a list of RecommendProfile items into a RecyclerView. Each row is inflated from the user
 * list item layout, filled through the holder's bindData, and released through its recycle when
 * the RecyclerView reuses it. The list is kept by reference, not copied, so edits the caller makes
 * to it appear on the next bind.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.common.Logger;

import java.util.List;

class RecommendUserAdapter extends RecyclerView.Adapter<RecommendUserItemViewHolder> {
    private static final String TAG = "g";

    private Context context;

    private List<RecommendProfile> profiles;

    RecommendUserAdapter(Context context, List<RecommendProfile> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    @Override
    public RecommendUserItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.logVerbose(TAG, "onCreateViewHolder()");

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_feed_recommend_user_list_item, parent, false);

        return new RecommendUserItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendUserItemViewHolder holder, int position) {
        RecommendProfile profile = profiles.get(position);
        holder.bindData(profile);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onViewRecycled(RecommendUserItemViewHolder holder) {
        // The adapter's own recycled handling runs first, then the holder releases what it bound.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Only the list reference changes and no notify call is made here, so the RecyclerView shows
     * new profiles only after one is issued on this adapter.
     */
    void setProfiles(List<RecommendProfile> profiles) {
        this.profiles = profiles;
    }
}
