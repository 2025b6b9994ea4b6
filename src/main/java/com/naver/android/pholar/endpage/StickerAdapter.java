/*
 * RecyclerView adapter that shows one tile per entry in StickerMap.stickers, loads each drawable
 * with Glide and reports taps to an optional listener. Each position is turned into a sticker name
 * that is looked up in the same map that supplies the item count.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.StickerMap;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Prefix for sticker names; the position is appended as a 1-based, zero-padded three-digit
     * number.
     */
    private final String stickerPrefix = "stk_001_";

    public interface OnStickerClickListener {
        void onStickerClick(View view, int position, String resName, int resId);
    }

    private Context context;

    private OnStickerClickListener listener;

    public StickerAdapter(Context context, OnStickerClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStickerView((StickerViewHolder) holder, position);
    }

    public StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    public void bindStickerView(StickerViewHolder holder, final int position) {
        // Position 0 gives stk_001_001 and position 11 gives stk_001_012, so the map keys are
        // expected to run consecutively from 001 up to its size.
        final String stickerName = String.format("%s%03d", stickerPrefix, position + 1);
        final int res = StickerMap.stickers.get(stickerName);
        Glide.with(context).load(res).into(holder.stickerImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps do nothing.
                if (listener != null) {
                    listener.onStickerClick(v, position, stickerName, res);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return StickerMap.stickers.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;
        private View stickerBackground;


        public StickerViewHolder(final View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.sticker);
            stickerBackground = itemView.findViewById(R.id.stickerBG);
        }
    }
}
