/*
 * Shows a sticker picker: a four-column grid of stickers with a preview image placed over the
 * tapped cell. A tap in the grid moves and shows the preview and records the sticker id. Starting
 * to drag the grid hides the preview and clears the id. init must run after construction and
 * before hideSticker or any tap, since it looks up the views these methods use.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.DisplayUtil;

public class StickerView extends RelativeLayout {

    private RelativeLayout rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StickerAdapter stickerAdapter;
    private ImageView stickerImage;
    private View stickerLayout;
    private View wrapperView;
    /**
     * Half of 28 dp and half of 27.5 dp in pixels, subtracted from the cell's position to place
     * the preview.
     */
    private final int offsetX = DisplayUtil.dpToPx(28.0f) / 2;
    private final int offsetY = DisplayUtil.dpToPx(27.5f) / 2;
    /**
     * Id of the sticker last tapped, or null when none is chosen or after hideSticker.
     */
    private String selectedStickerId;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // when it is added here.
        rootView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_sticker, null);
        addView(rootView);
    }

    public void init(Context context, OnClickListener clickListener) {
        stickerLayout = rootView.findViewById(R.id.stickerLayout);
        stickerImage = (ImageView)stickerLayout.findViewById(R.id.imgSticker);
        wrapperView = rootView.findViewById(R.id.recyclerViewWrapper);
        // With a null listener the preview image gets no click handler.
        if (clickListener != null)
            stickerImage.setOnClickListener(clickListener);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.stickerRecyclerView);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter(context, new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View v, int position, String stickerId, int resourceId) {
                positionSticker(v, position, resourceId);

                selectedStickerId = stickerId;
            }
        });
        recyclerView.setAdapter(stickerAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    hideSticker();
            }
        });
    }

    private void positionSticker(View v, int position, int resourceId) {
        int layoutX = (int)v.getX() - offsetX;
        // Cells in the first and last columns shift the preview 4 dp inward. For example, if
        // dpToPx(28) is 56 and 4 dp is 8 px, a cell at x 300 in the last column (position 3, 7,
        // ...) gives 300 - 28 - 8 = 264 px.
        int padding = position % 4 == 0 ? DisplayUtil.dpToPx(4.0f) : 0;
        int padding2 = position % 4 == 3 ? DisplayUtil.dpToPx(4.0f) : 0;
        layoutX = layoutX + padding - padding2;
        int layoutY = (int)v.getY() - offsetY;
        stickerLayout.setX(layoutX);
        stickerLayout.setY(layoutY);

        wrapperView.setVisibility(VISIBLE);
        stickerLayout.setVisibility(VISIBLE);
        Glide.with(getContext()).load(resourceId).into(stickerImage);
    }

    public void hideSticker() {
        wrapperView.setVisibility(GONE);
        stickerLayout.setVisibility(GONE);
        selectedStickerId = null;
    }

    public String getSelectedStickerId() {
        return selectedStickerId;
    }
}
