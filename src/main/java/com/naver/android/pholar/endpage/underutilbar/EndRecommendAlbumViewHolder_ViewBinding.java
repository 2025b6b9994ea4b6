/*
 * Binds the views of a recommended-album card to the fields of an EndRecommendAlbumViewHolder. The
 * constructor finds each required view by ID inside the source view: the root view stays a plain
 * View, while the text and image views are cast to their types. The album layout's taps go to the
 * holder's onClick through a debouncing listener. unbind nulls every field and detaches that
 * listener, and it throws if the binding was already cleared.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;

public class EndRecommendAlbumViewHolder_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; that null is the guard against a second unbind.
     */
    private EndRecommendAlbumViewHolder target;
    /**
     * The album layout view, kept so unbind can remove its listener.
     */
    private View clickableView;

    @UiThread
    public EndRecommendAlbumViewHolder_ViewBinding(final EndRecommendAlbumViewHolder target, View source) {
        this.target = target;
        // Found but not cast; the holder only sets its background color.
        target.rootView = Utils.findRequiredView(source, R.id.end_other_or_recommend_album_root, "field 'rootView'");
        // The layout is looked up once and used as both field and click target; a missing ID
        // throws here.
        View view = Utils.findRequiredView(source, R.id.end_other_or_recommend_album_layout, "field 'layoutViewGroup' and method 'onClick'");
        target.layoutViewGroup = view;
        this.clickableView = view;
        // Quick repeated taps are dropped before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Each lookup throws if the view is missing or of the wrong class, so layout and holder
        // must agree on these IDs.
        target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_top, "field 'tvAlbumName'", FontSettableTextView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_middle, "field 'tvNickName'", FontSettableTextView.class);
        target.tvFollowerCount = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_bottom_follower_count, "field 'tvFollowerCount'", FontSettableTextView.class);
        target.tvPostingCount = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_bottom_posting_count, "field 'tvPostingCount'", FontSettableTextView.class);
        target.ivImageLeft = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_1, "field 'ivImageLeft'", UrlSetableImageView.class);
        target.ivImageRightTop = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_2, "field 'ivImageRightTop'", UrlSetableImageView.class);
        target.ivImageRightBottom = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_3, "field 'ivImageRightBottom'", UrlSetableImageView.class);
        target.ivImageLeftTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_1_type_mark, "field 'ivImageLeftTypeMark'", ImageView.class);
        target.ivImageRightTopTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_2_type_mark, "field 'ivImageRightTopTypeMark'", ImageView.class);
        target.ivImageRightBottomTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_3_type_mark, "field 'ivImageRightBottomTypeMark'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EndRecommendAlbumViewHolder target = this.target;
        // A second unbind throws here, not later.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that any later call fails the check above.
        this.target = null;
        target.rootView = null;
        target.layoutViewGroup = null;
        target.tvAlbumName = null;
        target.tvNickName = null;
        target.tvFollowerCount = null;
        target.tvPostingCount = null;
        target.ivImageLeft = null;
        target.ivImageRightTop = null;
        target.ivImageRightBottom = null;
        target.ivImageLeftTypeMark = null;
        target.ivImageRightTopTypeMark = null;
        target.ivImageRightBottomTypeMark = null;
        // Removing the listener stops taps from calling onClick on a holder whose fields are now
        // null.
        this.clickableView.setOnClickListener(null);
        this.clickableView = null;
    }
}
