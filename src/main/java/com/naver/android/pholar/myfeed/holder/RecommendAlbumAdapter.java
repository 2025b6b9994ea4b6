/*
 * Feeds a list of AlbumSummary items into a RecyclerView. Each row is inflated from the album list
 * item layout, filled through the holder's bindData, and released through its recycle when the
 * RecyclerView reuses it. The list is kept by reference, not copied, so changes the caller makes
 * to it show up on the next bind.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.common.Logger;

import java.util.List;

class RecommendAlbumAdapter extends RecyclerView.Adapter<RecommendAlbumItemViewHolder> {
    private static final String TAG = "e";

    private Context context;

    private List<AlbumSummary> albums;

    RecommendAlbumAdapter(Context context, List<AlbumSummary> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public RecommendAlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.logVerbose(TAG, "onCreateViewHolder");
        // Passing false for attachToRoot applies the parent's layout params but leaves attaching
        // the row to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_feed_recommend_album_list_item, parent, false);

        return new RecommendAlbumItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendAlbumItemViewHolder holder, int position) {
        AlbumSummary albumSummary = albums.get(position);
        holder.bindData(albumSummary);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onViewRecycled(RecommendAlbumItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * Only the list reference is swapped and nothing is notified here, so the RecyclerView shows
     * the new albums only after a notify call on this adapter.
     */
    void setAlbums(List<AlbumSummary> albums) {
        this.albums = albums;
    }
}
