/*
 * Connects RecommendUserViewHolder's user list and its "more" click handler to views in a layout,
 * and undoes that on unbind. The "more" view has no field in the holder, so only this class keeps
 * a reference to it, which unbind uses to remove the listener. unbind works once; a second call
 * throws IllegalStateException.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.AnchorableRecyclerView;

public class RecommendUserViewHolder_ViewBinding implements Unbinder {
  private RecommendUserViewHolder target;

  private View moreView;

  @UiThread
  public RecommendUserViewHolder_ViewBinding(final RecommendUserViewHolder target, View source) {
    this.target = target;

    View view;
    target.rvUser = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_user_list, "field 'rvUser'", AnchorableRecyclerView.class);
    // The description names only the method, because this view is bound for its click and not
    // stored in the holder.
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_user_tv_more, "method 'onClickMore'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserViewHolder target = this.target;
    // Prevents a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUser = null;

    // The listener is removed here, since the holder has no field through which it could reach
    // this view.
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
