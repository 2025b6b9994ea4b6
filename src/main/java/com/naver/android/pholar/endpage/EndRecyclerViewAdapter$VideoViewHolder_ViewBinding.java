/*
 * Binds the video item holder without any click handling: six views are looked up by id under
 * source and stored on the holder, and unbind nulls them, throwing if it already ran. The ids
 * mainImageLayout, noImage, caption, captionMargin and captionLayout are the same ones bound for
 * the image holder.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

public class EndRecyclerViewAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.VideoViewHolder target;

  @UiThread
  public EndRecyclerViewAdapter$VideoViewHolder_ViewBinding(
      EndRecyclerViewAdapter.VideoViewHolder target, View source) {
    this.target = target;

    target.mainImageLayout = Utils.findRequiredView(source, R.id.mainImageLayout, "field 'mainImageLayout'");
    target.noImage = Utils.findRequiredView(source, R.id.noImage, "field 'noImage'");
    // Typed lookup: the videoPlayer id must hold a PholarVideoPlayer, or binding throws.
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayer'", PholarVideoPlayer.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
    target.captionMargin = Utils.findRequiredView(source, R.id.captionMargin, "field 'captionMargin'");
    target.captionLayout = Utils.findRequiredView(source, R.id.captionLayout, "field 'captionLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.VideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeated unbind fail at the check above.
    this.target = null;

    target.mainImageLayout = null;
    target.noImage = null;
    target.videoPlayer = null;
    target.caption = null;
    target.captionMargin = null;
    target.captionLayout = null;
  }
}
