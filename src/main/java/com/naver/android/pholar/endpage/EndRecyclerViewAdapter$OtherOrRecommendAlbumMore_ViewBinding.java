/*
 * Binds the "more" row under other or recommended albums. The more label gets a debounced click
 * listener that forwards to the holder's onClick, and a spacing view is stored without one. unbind
 * clears both fields and the listener, and may run only once.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;

public class EndRecyclerViewAdapter$OtherOrRecommendAlbumMore_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.OtherOrRecommendAlbumMore target;

  /**
   * Kept so unbind can remove the label's listener after the holder field is nulled.
   */
  private View otherMoreView;

  @UiThread
  public EndRecyclerViewAdapter$OtherOrRecommendAlbumMore_ViewBinding(
      final EndRecyclerViewAdapter.OtherOrRecommendAlbumMore target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.end_other_album_more, "field 'tvOtherMore' and method 'onClick'");
    target.tvOtherMore = Utils.castView(view, R.id.end_other_album_more, "field 'tvOtherMore'", FontSettableTextView.class);
    otherMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Bound as a plain View, so any view type at this id is accepted.
    target.margineView = Utils.findRequiredView(source, R.id.end_other_album_more_btn_space, "field 'margineView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.OtherOrRecommendAlbumMore target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOtherMore = null;
    target.margineView = null;

    // Detaching the listener releases the view's hold on the holder captured by the anonymous
    // class.
    otherMoreView.setOnClickListener(null);
    otherMoreView = null;
  }
}
