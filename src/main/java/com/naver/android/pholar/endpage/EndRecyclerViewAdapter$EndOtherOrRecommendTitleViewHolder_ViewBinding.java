/*
 * Binds the title holder for other or recommended albums. Two FontSettableTextView labels and a
 * root view are looked up by id and stored on the holder, with no click handling. unbind nulls the
 * three fields and may run only once.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;

public class EndRecyclerViewAdapter$EndOtherOrRecommendTitleViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.EndOtherOrRecommendTitleViewHolder target;

  @UiThread
  public EndRecyclerViewAdapter$EndOtherOrRecommendTitleViewHolder_ViewBinding(
      EndRecyclerViewAdapter.EndOtherOrRecommendTitleViewHolder target, View source) {
    this.target = target;

    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_album_username, "field 'tvUserName'", FontSettableTextView.class);
    target.tvUserNameToRight = Utils.findRequiredViewAsType(source, R.id.end_other_or_recommend_album_username_to_right, "field 'tvUserNameToRight'", FontSettableTextView.class);
    // findRequiredView returns a plain View, so rootView needs no cast and accepts any view type
    // at that id.
    target.rootView = Utils.findRequiredView(source, R.id.end_other_or_recommend_album_title_root, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.EndOtherOrRecommendTitleViewHolder target = this.target;
    // Throws if called a second time for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUserName = null;
    target.tvUserNameToRight = null;
    target.rootView = null;
  }
}
