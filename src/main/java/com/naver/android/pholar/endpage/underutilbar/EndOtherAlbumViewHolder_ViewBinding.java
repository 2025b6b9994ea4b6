/*
 * Connects an EndOtherAlbumViewHolder to the views in its layout and later releases them. The
 * constructor finds each required view by resource ID inside the source view, casts it to the
 * field's type and stores it on the target. The album layout view also gets a click listener that
 * forwards taps to the target's onClick. unbind reverses all of this: it nulls every bound field
 * and detaches the listener, and it may run only once per binding.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;

public class EndOtherAlbumViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled; unbind sets it to null, and a null value is what marks the
     * binding as cleared.
     */
    private EndOtherAlbumViewHolder target;
    /**
     * Kept only so unbind can remove the click listener it was given.
     */
    private View clickableView;

    @UiThread
    public EndOtherAlbumViewHolder_ViewBinding(final EndOtherAlbumViewHolder target, View source) {
        this.target = target;
        // findRequiredView throws if the ID is absent from the layout; the description string
        // names the field and method in that error.
        View view = Utils.findRequiredView(source, R.id.end_other_or_recommend_album_layout, "field 'rlRootViewGroup' and method 'onClick'");
        // The same view found above is cast and stored, so the root field and the clickable view
        // are one object.
        target.rlRootViewGroup = Utils.castView(view, R.id.end_other_or_recommend_album_layout, "field 'rlRootViewGroup'", ViewGroup.class);
        this.clickableView = view;
        // ButterKnife's debouncing listener drops clicks that arrive in quick succession before
        // the first one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Each lookup throws if its view is missing or is not of the given class, so a layout
        // change here fails when the holder is built, not later.
        target.tvFollowerCount = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_bottom_follower_count, "field 'tvFollowerCount'", FontSettableTextView.class);
        target.tvPostingCount = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_bottom_posting_count, "field 'tvPostingCount'", FontSettableTextView.class);
        target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_top, "field 'tvAlbumName'", FontSettableTextView.class);
        target.tvHashTags = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_middle, "field 'tvHashTags'", FontSettableTextView.class);
        target.ivImageLeft = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_1, "field 'ivImageLeft'", UrlSetableImageView.class);
        target.ivImageRightTop = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_2, "field 'ivImageRightTop'", UrlSetableImageView.class);
        target.ivImageRightBottom = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_3, "field 'ivImageRightBottom'", UrlSetableImageView.class);
        target.ivImageLeftTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_1_type_mark, "field 'ivImageLeftTypeMark'", ImageView.class);
        target.ivImageRightTopTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_2_type_mark, "field 'ivImageRightTopTypeMark'", ImageView.class);
        target.ivImageRightBottomTypeMark = Utils.findRequiredViewAsType(source, R.id.end_album_collagelayout_image_3_type_mark, "field 'ivImageRightBottomTypeMark'", ImageView.class);
        target.spNoMoreBottomMargine = Utils.findRequiredViewAsType(source, R.id.end_other_recommend_album_collage_no_more_space, "field 'spNoMoreBottomMargine'", Space.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EndOtherAlbumViewHolder target = this.target;
        // A second unbind reaches this point and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that any later unbind call fails the check above.
        this.target = null;
        target.rlRootViewGroup = null;
        target.tvFollowerCount = null;
        target.tvPostingCount = null;
        target.tvAlbumName = null;
        target.tvHashTags = null;
        target.ivImageLeft = null;
        target.ivImageRightTop = null;
        target.ivImageRightBottom = null;
        target.ivImageLeftTypeMark = null;
        target.ivImageRightTopTypeMark = null;
        target.ivImageRightBottomTypeMark = null;
        target.spNoMoreBottomMargine = null;
        // Detaching the listener stops taps on the released view from reaching the holder's
        // onClick.
        this.clickableView.setOnClickListener(null);
        this.clickableView = null;
    }
}
