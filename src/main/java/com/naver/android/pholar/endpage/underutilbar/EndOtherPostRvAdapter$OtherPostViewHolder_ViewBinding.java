/*
 * Binds the views of one post thumbnail cell in EndOtherPostRvAdapter to the fields of its
 * OtherPostViewHolder. The constructor looks up each required view by ID, casts it and wires the
 * root view's clicks to the holder's onClick through a debouncing listener. unbind nulls the
 * fields and removes the listener, and it throws if it is called twice.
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

public class EndOtherPostRvAdapter$OtherPostViewHolder_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the null check in unbind relies on it.
     */
    private EndOtherPostRvAdapter.OtherPostViewHolder target;
    /**
     * The root view, kept so its listener can be removed.
     */
    private View clickableView;

    @UiThread
    public EndOtherPostRvAdapter$OtherPostViewHolder_ViewBinding(final EndOtherPostRvAdapter.OtherPostViewHolder target, View source) {
        this.target = target;
        target.ivPostThumb = Utils.findRequiredViewAsType(source, R.id.end_other_posting_thumb_img, "field 'ivPostThumb'", UrlSetableImageView.class);
        target.ivTypeMark = Utils.findRequiredViewAsType(source, R.id.end_other_posting_thumb_type_mark, "field 'ivTypeMark'", ImageView.class);
        // The root view is stored uncast as a plain View and also becomes the click target.
        View view = Utils.findRequiredView(source, R.id.end_other_posting_root, "field 'rootView' and method 'onClick'");
        target.rootView = view;
        this.clickableView = view;
        // Rapid repeated taps are debounced before reaching onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ivFrame = Utils.findRequiredViewAsType(source, R.id.end_other_posting_thumb_frame, "field 'ivFrame'", ImageView.class);
        target.tvMultiCountPic = Utils.findRequiredViewAsType(source, R.id.end_other_posting_multi_count, "field 'tvMultiCountPic'", FontSettableTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EndOtherPostRvAdapter.OtherPostViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so a repeat call hits the exception above.
        this.target = null;
        target.ivPostThumb = null;
        target.ivTypeMark = null;
        target.rootView = null;
        target.ivFrame = null;
        target.tvMultiCountPic = null;
        // Without this, the root view would keep calling onClick on a holder whose fields are
        // null.
        this.clickableView.setOnClickListener(null);
        this.clickableView = null;
    }
}
