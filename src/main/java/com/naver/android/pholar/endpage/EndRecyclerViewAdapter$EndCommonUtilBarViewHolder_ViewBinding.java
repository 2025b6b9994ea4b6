/*
 * Binds the end page's utility bar holder. The comment, scrap, share and like buttons are looked
 * up by id and typed: ImageView for comment and share, ScrapButton and LikeButton for the other
 * two. Each is stored on the holder and given a debounced click listener that calls the holder's
 * onClick. Five more views, three count labels and two wrapping layouts, are bound without
 * listeners. unbind, allowed once, nulls all nine holder fields and detaches the four listeners.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;

public class EndRecyclerViewAdapter$EndCommonUtilBarViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.EndCommonUtilBarViewHolder target;

  /**
   * The button views are kept here, independent of the holder, so unbind can still reach them
   * after clearing the holder's fields.
   */
  private View commentButtonView;

  private View scrapButtonView;

  private View shareButtonView;

  private View likeButtonView;

  @UiThread
  public EndRecyclerViewAdapter$EndCommonUtilBarViewHolder_ViewBinding(
      final EndRecyclerViewAdapter.EndCommonUtilBarViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnComment, "field 'ivBtnComment' and method 'onClick'");
    target.ivBtnComment = Utils.castView(view, R.id.end_utilbar_btnComment, "field 'ivBtnComment'", ImageView.class);
    commentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // castView fails if the view at this id is not a ScrapButton, so swapping the custom class in
    // the layout needs a matching change to the field type.
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnScrap, "field 'cvBtnScrap' and method 'onClick'");
    target.cvBtnScrap = Utils.castView(view, R.id.end_utilbar_btnScrap, "field 'cvBtnScrap'", ScrapButton.class);
    scrapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnShare, "field 'ivBtnShare' and method 'onClick'");
    target.ivBtnShare = Utils.castView(view, R.id.end_utilbar_btnShare, "field 'ivBtnShare'", ImageView.class);
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnLike, "field 'ivBtnLike' and method 'onClick'");
    target.ivBtnLike = Utils.castView(view, R.id.end_utilbar_btnLike, "field 'ivBtnLike'", LikeButton.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Count labels and their layouts are bound without listeners, so taps on them do not reach
    // onClick through this binding.
    target.tvLikeButtonCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnLike_cnt, "field 'tvLikeButtonCnt'", FontSettableTextView.class);
    target.tvBtnCommentCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnComment_cnt, "field 'tvBtnCommentCnt'", FontSettableTextView.class);
    target.tvBtnScrapCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnScrap_cnt, "field 'tvBtnScrapCnt'", FontSettableTextView.class);
    target.llCommentLayout = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnComment_layout, "field 'llCommentLayout'", LinearLayout.class);
    target.llLikeBtnLayout = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnLike_layout, "field 'llLikeBtnLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // this.target is read and cleared first; a null here means unbind already ran, and continuing
    // would dereference the nulled button fields below.
    EndRecyclerViewAdapter.EndCommonUtilBarViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBtnComment = null;
    target.cvBtnScrap = null;
    target.ivBtnShare = null;
    target.ivBtnLike = null;
    target.tvLikeButtonCnt = null;
    target.tvBtnCommentCnt = null;
    target.tvBtnScrapCnt = null;
    target.llCommentLayout = null;
    target.llLikeBtnLayout = null;

    // Listeners are removed after the holder fields are nulled. The order does not matter, because
    // each clickable view is also held in its own field here.
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
    scrapButtonView.setOnClickListener(null);
    scrapButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
  }
}
