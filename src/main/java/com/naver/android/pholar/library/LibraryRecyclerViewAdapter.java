/*
 * Turns a list of LocalMediaItem into grid cells. Each bind first resets the cell, then sets the
 * video and GIF badges from the item's runtime type, starts an asynchronous Glide load of a square
 * thumbnail, and finally shows or hides the selection overlay. Clicks travel from ItemViewHolder
 * to ItemClickListener. The adapter keeps the list it was given, not a copy, so whoever changes
 * that list must notify the adapter so that RecyclerView rebinds.
 */
package com.naver.android.pholar.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;

import java.util.List;

/**
 * Timeline grid of local media, one library_grid_item cell per item with its video/GIF badge and
 * selection order. Clicks report the RecyclerView adapter position, which is the position in the
 * wrapping SectionAdapter.
 */
public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewAdapter.ItemViewHolder> {

    /**
     * Both callbacks receive the holder's adapter position as it is when the touch lands, not the
     * position it was bound at.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context context;
    /**
     * This is the same list object that getItems returns, so changes made through either reference
     * are seen by both.
     */
    private final List<LocalMediaItem> items;
    private final ItemClickListener listener;

    public LibraryRecyclerViewAdapter(Context context, List<LocalMediaItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy; a change made through it affects what the next
     * bind shows.
     */
    public List<LocalMediaItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.library_grid_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LocalMediaItem item = items.get(position);

        // Holders are recycled, so the placeholder goes in first; otherwise the previous item's
        // picture would stay visible until the new load finishes.
        holder.imageView.setImageResource(R.drawable.no_image);
        boolean isVideo = item instanceof LocalVideo;
        holder.playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Only a LocalImage can get the GIF badge, so a video shows the play badge alone.
        holder.gifView.setVisibility(item instanceof LocalImage && ((LocalImage) item).isGif() ? View.VISIBLE : View.GONE);

        // asBitmap decodes a single still frame, so GIFs stay static in the grid; centerCrop and
        // the equal override make every cell a thumbnailSize square.
        Glide.with(context)
                .load(item.getUri())
                .asBitmap()
                .centerCrop()
                .override(ThumbnailSize.thumbnailSize, ThumbnailSize.thumbnailSize)
                .into(holder.imageView);

        // Any order other than -1 counts as selected, and the number is shown as stored: an item
        // with order 2 shows "2".
        if (item.isSelected()) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(String.valueOf(item.getSelectionOrder()));
        } else {
            // Both views are hidden explicitly, because a recycled holder may still show them from
            // a selected item.
            holder.selectedView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds its child views once per inflated cell and listens to its own clicks, so binding never
     * looks views up again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView imageView;
        final View playView;
        final View gifView;
        final View selectedView;
        final TextView textView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.library_grid_item_image_view);
            playView = itemView.findViewById(R.id.library_grid_item_play_image_view);
            gifView = itemView.findViewById(R.id.library_grid_item_gif_image_view);
            selectedView = itemView.findViewById(R.id.library_grid_item_selected_view);
            textView = (TextView) itemView.findViewById(R.id.library_grid_item_text_view);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Between an item's removal and the next layout, the position is NO_POSITION; such
            // clicks are dropped instead of being reported with -1.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so the same touch is not also delivered as a
            // normal click.
            return true;
        }
    }
}
