/*
 * Binds the image item holder. Seven views under source are looked up by id and stored on the
 * holder. Only the GIF icon gets a debounced click listener, which calls the holder's onClick.
 * unbind, allowed once, clears the seven fields and detaches that listener.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.DoubleTabImageView;

public class EndRecyclerViewAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.ImageViewHolder target;

  /**
   * The only clickable view in this holder, kept so unbind can remove its listener.
   */
  private View gifIconView;

  @UiThread
  public EndRecyclerViewAdapter$ImageViewHolder_ViewBinding(
      final EndRecyclerViewAdapter.ImageViewHolder target, View source) {
    this.target = target;

    View view;
    // mainImageLayout, noImage, captionMargin and captionLayout are bound as plain View, so any
    // view type at those ids is accepted.
    target.mainImageLayout = Utils.findRequiredView(source, R.id.mainImageLayout, "field 'mainImageLayout'");
    // mainImage must be a DoubleTabImageView; otherwise the typed lookup throws at bind time.
    target.image = Utils.findRequiredViewAsType(source, R.id.mainImage, "field 'image'", DoubleTabImageView.class);
    target.noImage = Utils.findRequiredView(source, R.id.noImage, "field 'noImage'");
    view = Utils.findRequiredView(source, R.id.end_main_image_gif_icon, "field 'icoGif' and method 'onClick'");
    target.icoGif = Utils.castView(view, R.id.end_main_image_gif_icon, "field 'icoGif'", ImageView.class);
    gifIconView = view;
    // Debounced, so a quick double tap on the GIF icon yields one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
    target.captionMargin = Utils.findRequiredView(source, R.id.captionMargin, "field 'captionMargin'");
    target.captionLayout = Utils.findRequiredView(source, R.id.captionLayout, "field 'captionLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImageLayout = null;
    target.image = null;
    target.noImage = null;
    target.icoGif = null;
    target.caption = null;
    target.captionMargin = null;
    target.captionLayout = null;

    gifIconView.setOnClickListener(null);
    gifIconView = null;
  }
}
