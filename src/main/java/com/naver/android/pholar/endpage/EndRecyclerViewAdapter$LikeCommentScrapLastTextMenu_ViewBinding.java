/*
 * Binds the trailing text menu of like, comment and scrap entries. Each entry is a TextView found
 * by id, stored on the holder, and given a debounced listener that forwards to the holder's single
 * onClick, which has to branch on the clicked view. unbind may run once; it clears the three
 * holder fields, then clears the listeners through the views kept here.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class EndRecyclerViewAdapter$LikeCommentScrapLastTextMenu_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.LikeCommentScrapLastTextMenu target;

  /**
   * These three mirror the holder's TextViews and exist so unbind can still clear their listeners
   * after the holder fields are nulled.
   */
  private View likeMenuView;

  private View commentMenuView;

  private View scrapMenuView;

  @UiThread
  public EndRecyclerViewAdapter$LikeCommentScrapLastTextMenu_ViewBinding(
      final EndRecyclerViewAdapter.LikeCommentScrapLastTextMenu target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, and it appears in the exception
    // thrown if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.item_last_text_menu_like, "field 'tvLikeWithCount' and method 'onClick'");
    target.tvLikeWithCount = Utils.castView(view, R.id.item_last_text_menu_like, "field 'tvLikeWithCount'", TextView.class);
    likeMenuView = view;
    // Debounced, so a quick double tap yields one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_last_text_menu_comment, "field 'tvCommentWithCount' and method 'onClick'");
    target.tvCommentWithCount = Utils.castView(view, R.id.item_last_text_menu_comment, "field 'tvCommentWithCount'", TextView.class);
    commentMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_last_text_menu_scrap, "field 'tvScrapWithCount' and method 'onClick'");
    target.tvScrapWithCount = Utils.castView(view, R.id.item_last_text_menu_scrap, "field 'tvScrapWithCount'", TextView.class);
    scrapMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.LikeCommentScrapLastTextMenu target = this.target;
    // After the first call target is null, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLikeWithCount = null;
    target.tvCommentWithCount = null;
    target.tvScrapWithCount = null;

    // Each listener captures target, so detaching it releases the holder from the view.
    likeMenuView.setOnClickListener(null);
    likeMenuView = null;
    commentMenuView.setOnClickListener(null);
    commentMenuView = null;
    scrapMenuView.setOnClickListener(null);
    scrapMenuView = null;
  }
}
