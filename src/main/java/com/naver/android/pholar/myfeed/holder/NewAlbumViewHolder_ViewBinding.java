/*
 * Connects NewAlbumViewHolder to its row layout. It assigns the profile image, info text and album
 * layout fields by id. It also sends taps on the profile image, info text and more button to the
 * holder's onClick. Each clickable view is kept here so unbind can remove its listener; after
 * unbind the holder's fields are null and a second unbind throws.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.AlbumLayout;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;

public class NewAlbumViewHolder_ViewBinding implements Unbinder {
    private NewAlbumViewHolder viewHolder;
    private View profileView;
    private View infoView;
    private View moreView;

    @UiThread
    public NewAlbumViewHolder_ViewBinding(NewAlbumViewHolder viewHolder, View view) {
        this.viewHolder = viewHolder;
        View finderView = Utils.findRequiredView(view, R.id.item_feed_new_album_iv_profile, "field 'ivProfile' and method 'onClick'");
        // castView throws, naming the field, if the view with this id is not of the expected type.
        viewHolder.ivProfile = Utils.castView(finderView, R.id.item_feed_new_album_iv_profile, "field 'ivProfile'",
                UrlSetableRoundedImageView.class);
        profileView = finderView;
        finderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The tapped view is passed on so onClick can branch on its id.
                viewHolder.onClick(view);
            }
        });
        finderView = Utils.findRequiredView(view, R.id.item_feed_new_album_tv_info, "field 'tvInfo' and method 'onClick'");
        viewHolder.tvInfo = Utils.castView(finderView, R.id.item_feed_new_album_tv_info, "field 'tvInfo'",
                TextView.class);
        infoView = finderView;
        finderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                viewHolder.onClick(view);
            }
        });
        viewHolder.layoutAlbum = Utils.findRequiredViewAsType(view, R.id.item_feed_new_album_album_content, "field 'layoutAlbum'", AlbumLayout.class);
        // The more button is looked up only to attach a listener. The holder has no field for it,
        // so moreView is the only reference kept to it.
        finderView = Utils.findRequiredView(view, R.id.item_feed_new_album_btn_more, "method 'onClick'");
        moreView = finderView;
        finderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                viewHolder.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewAlbumViewHolder viewHolder = this.viewHolder;
        // Only the first unbind does any work; later calls throw.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            viewHolder.ivProfile = null;
            viewHolder.tvInfo = null;
            viewHolder.layoutAlbum = null;
            // Listeners are removed so these views can no longer call into the holder after
            // unbind.
            profileView.setOnClickListener(null);
            profileView = null;
            infoView.setOnClickListener(null);
            infoView = null;
            moreView.setOnClickListener(null);
            moreView = null;
        }
    }
}
