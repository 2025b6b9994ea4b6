/*
 * A draggable row for one album in the reorder list. It inflates a layout holding a drag handle, a
 * title and a scrap marker, and exposes the handle and inner views to DragRelativeLayout. It dims
 * itself when disabled.
 */
package com.naver.android.pholar.album.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.dragdrop.DragRelativeLayout;
import com.naver.android.pholar.util.ColorResolver;

public class AlbumOrderItemView extends DragRelativeLayout {

    /**
     * Set directly by AlbumOrderFragment when the row is built and read back when the order is
     * saved, so it is the only link from a row to its album.
     */
    long albumNo;
    View handleView = null;
    View innerView = null;
    TextView titleView = null;
    View scrapView = null;

    public AlbumOrderItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        View rootView = inflate(getContext(), R.layout.albumgallery_order_item, null);
        handleView = rootView.findViewById(R.id.dragHandler);
        innerView = rootView.findViewById(R.id.innerLayout);
        titleView = (TextView) rootView.findViewById(R.id.album_order_item_title);
        scrapView = rootView.findViewById(R.id.album_order_item_scrap);
        addView(rootView);
    }

    public void setScrapVisibility(int visibility) {
        scrapView.setVisibility(visibility);
    }

    public void setItemTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public View getHandleView() {
        return handleView;
    }

    @Override
    public View getInnerView() {
        return innerView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int textColor;
        if(enabled) {
            textColor = ColorResolver.getColor(getContext(), R.color.album_gallery_order_item_text_color_enabled);
        }
        else {
            textColor = ColorResolver.getColor(getContext(), R.color.album_gallery_order_item_text_color_disabled);
        }
        titleView.setTextColor(textColor);
        handleView.setAlpha(enabled?1:0.5f);
    }
}
