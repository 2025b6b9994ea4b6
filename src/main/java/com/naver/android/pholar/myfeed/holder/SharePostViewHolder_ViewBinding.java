/*
 * Connects SharePostViewHolder's share views to the inflated item view after the parent binding
 * has run. It installs two listeners: touches on the image go to onTouchContent, and clicks on the
 * URL text go to onClickShareUrl. The two views that carry listeners are kept in fields, so unbind
 * can detach the listeners before it clears the holder's view references.
 */
package com.naver.android.pholar.myfeed.holder;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ResizableUrlSetableImageView;

public class SharePostViewHolder_ViewBinding extends PostViewHolder_ViewBinding {
  private SharePostViewHolder target;

  private View ivImageView;
  private View tvShareUrlView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SharePostViewHolder_ViewBinding(final SharePostViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvShareFrom = Utils.findRequiredViewAsType(source, R.id.item_feed_post_share_tv_from, "field 'tvShareFrom'", TextView.class);
    // findRequiredView throws if the id is not in the layout, and the description string names the
    // field and method in that error.
    View ivImageView = Utils.findRequiredView(source, R.id.item_feed_post_share_iv_image, "field 'ivImage' and method 'onTouchContent'");
    target.ivImage = Utils.castView(ivImageView, R.id.item_feed_post_share_iv_image, "field 'ivImage'", ResizableUrlSetableImageView.class);
    this.ivImageView = ivImageView;
    // The listener returns onTouchContent's result, so the gesture detector decides whether the
    // image consumes the touch.
    ivImageView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchContent(event);
      }
    });
    target.cvLikeMotion = Utils.findRequiredViewAsType(source, R.id.item_feed_post_share_cv_like_motion, "field 'cvLikeMotion'", LikeMotion.class);
    target.tvShareTitle = Utils.findRequiredViewAsType(source, R.id.item_feed_post_share_tv_title, "field 'tvShareTitle'", TextView.class);
    target.tvShareDesc = Utils.findRequiredViewAsType(source, R.id.item_feed_post_share_tv_desc, "field 'tvShareDesc'", TextView.class);
    View tvShareUrlView = Utils.findRequiredView(source, R.id.item_feed_post_share_tv_url, "field 'tvShareUrl' and method 'onClickShareUrl'");
    target.tvShareUrl = Utils.castView(tvShareUrlView, R.id.item_feed_post_share_tv_url, "field 'tvShareUrl'", TextView.class);
    this.tvShareUrlView = tvShareUrlView;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a fast double tap opens the URL once.
    tvShareUrlView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShareUrl();
      }
    });
  }

  @Override
  public void unbind() {
    SharePostViewHolder target = this.target;
    // Because target is nulled before anything else, a second unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvShareFrom = null;
    target.ivImage = null;
    target.cvLikeMotion = null;
    target.tvShareTitle = null;
    target.tvShareDesc = null;
    target.tvShareUrl = null;

    // The anonymous listeners capture the holder, so they are removed from the views before the
    // view fields are cleared.
    ivImageView.setOnTouchListener(null);
    ivImageView = null;
    tvShareUrlView.setOnClickListener(null);
    tvShareUrlView = null;

    // The parent unbind runs last, after this class has cleared its own fields and listeners.
    super.unbind();
  }
}
