/*
 * Binds RecommendPostItemViewHolder's fields and click handlers to the views of an item layout,
 * and undoes that on unbind. The constructor looks up each required view by id, casts it to the
 * field's type and sets listeners on the container and like button that call onClickItem and
 * onClickLike. It keeps its own references to those two views so unbind can remove their listeners
 * after it nulls the holder's fields. unbind works once; a second call throws
 * IllegalStateException.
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
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.UrlSetableImageView;

public class RecommendPostItemViewHolder_ViewBinding implements Unbinder {
  private RecommendPostItemViewHolder target;

  /**
   * Kept only so unbind can detach the container's click listener.
   */
  private View containerView;

  private View likeView;

  @UiThread
  public RecommendPostItemViewHolder_ViewBinding(final RecommendPostItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup fail with this description, which names the field and the
    // method tied to the view.
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_post_list_item_container, "field 'vContainer' and method 'onClickItem'");
    target.vContainer = view;
    containerView = view;
    // ButterKnife's DebouncingOnClickListener wraps the call to the holder's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItem();
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_list_item_iv_image, "field 'ivImage'", UrlSetableImageView.class);
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_post_list_item_btn_like, "field 'btnLike' and method 'onClickLike'");
    // Reuses the view already found and checks that it is a LikeButton before assigning it.
    target.btnLike = Utils.castView(view, R.id.item_feed_recommend_post_list_item_btn_like, "field 'btnLike'", LikeButton.class);
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike();
      }
    });
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_list_item_tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvViewCnt = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_list_item_tv_view_cnt, "field 'tvViewCnt'", TextView.class);
    target.tvLikeCnt = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_list_item_tv_like_cnt, "field 'tvLikeCnt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendPostItemViewHolder target = this.target;
    // A null target means unbind already ran, so repeated unbinding fails loudly instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vContainer = null;
    target.ivImage = null;
    target.btnLike = null;
    target.tvNickname = null;
    target.tvViewCnt = null;
    target.tvLikeCnt = null;

    // Listeners are removed so the views no longer refer back to the holder through the anonymous
    // listeners.
    containerView.setOnClickListener(null);
    containerView = null;
    likeView.setOnClickListener(null);
    likeView = null;
  }
}
