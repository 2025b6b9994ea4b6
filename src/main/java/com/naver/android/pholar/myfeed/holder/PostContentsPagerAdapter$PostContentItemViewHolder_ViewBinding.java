/*
 * Binds the four views of one post-pager page into a PostContentItemViewHolder and wires its
 * container touches and gif-mark clicks back to the holder's handlers. The constructor looks each
 * view up in the page's root view and fails if one is missing. unbind undoes this and can run only
 * once per binding.
 */
package com.naver.android.pholar.myfeed.holder;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.UrlSetableImageView;

public class PostContentsPagerAdapter$PostContentItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which also marks this binding as already cleared.
   */
  private PostContentsPagerAdapter.PostContentItemViewHolder target;

  /**
   * Kept apart from the holder's fields so unbind can still remove the touch listener after those
   * fields are nulled.
   */
  private View containerView;

  /**
   * Kept so unbind can remove the click listener after the holder's gifMark field is cleared.
   */
  private View gifMarkView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public PostContentsPagerAdapter$PostContentItemViewHolder_ViewBinding(final PostContentsPagerAdapter.PostContentItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.item_feed_post_pager_item_container, "field 'container' and method 'onTouchItem'");
    target.container = view;
    containerView = view;
    // Whatever onTouchItem returns decides whether the container consumes the touch event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onTouchItem(event);
      }
    });
    target.image = Utils.findRequiredViewAsType(source, R.id.item_feed_post_pager_item_iv_image, "field 'image'", UrlSetableImageView.class);
    view = Utils.findRequiredView(source, R.id.item_feed_post_pager_item_iv_gif, "field 'gifMark' and method 'onClickGif'");
    target.gifMark = Utils.castView(view, R.id.item_feed_post_pager_item_iv_gif, "field 'gifMark'", ImageView.class);
    gifMarkView = view;
    // ButterKnife's debouncing listener drops rapid repeated taps, so one burst of taps starts
    // only one gif load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickGif();
      }
    });
    target.caption = Utils.findRequiredViewAsType(source, R.id.item_feed_post_pager_item_tv_caption, "field 'caption'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostContentsPagerAdapter.PostContentItemViewHolder target = this.target;
    // A second unbind on the same binding throws here instead of failing later on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.image = null;
    target.gifMark = null;
    target.caption = null;

    // Listeners are detached so the views no longer call back into a holder whose fields are
    // cleared.
    containerView.setOnTouchListener(null);
    containerView = null;
    gifMarkView.setOnClickListener(null);
    gifMarkView = null;
  }
}
