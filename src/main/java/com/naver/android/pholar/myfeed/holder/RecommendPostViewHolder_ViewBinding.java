/*
 * Binds RecommendPostViewHolder's title text and post list to views in a layout by id, and clears
 * them on unbind. No click listeners are set, so unbind only nulls the two fields. Calling unbind
 * a second time throws IllegalStateException.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.AnchorableRecyclerView;

public class RecommendPostViewHolder_ViewBinding implements Unbinder {
  private RecommendPostViewHolder target;

  @UiThread
  public RecommendPostViewHolder_ViewBinding(RecommendPostViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with its description if the id is missing or the view is not of the given
    // type.
    target.tvPost = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_tv_recommend, "field 'tvPost'", TextView.class);
    target.rvPost = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_post_list, "field 'rvPost'", AnchorableRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendPostViewHolder target = this.target;
    // Guards against a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPost = null;
    target.rvPost = null;
  }
}
