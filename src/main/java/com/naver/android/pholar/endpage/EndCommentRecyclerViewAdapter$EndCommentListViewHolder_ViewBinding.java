/*
 * Binds the fields of one comment row holder to views in its inflated layout and connects four of
 * those views to the holder's onClick. The constructor looks up each view by id, casts it to the
 * field's type and stores it on the holder. For each clickable view it adds a debounced listener
 * that forwards to target.onClick and keeps the view. unbind reverses this exactly once: it nulls
 * every bound field, detaches the four listeners and drops the kept views.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.myfeed.tag.PholarTextView;

public class EndCommentRecyclerViewAdapter$EndCommentListViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in. unbind sets it to null, which is how a second unbind call is detected.
   */
  private EndCommentRecyclerViewAdapter.EndCommentListViewHolder target;

  /**
   * These four View fields are kept only because they got click listeners, so unbind can remove
   * those listeners later. Views bound without a listener are not kept here.
   */
  private View profileThumbnailView;

  private View userNameView;

  private View sympathyCountView;

  private View likeLayoutView;

  /**
   * Must run on the UI thread. source is the row's root view, and every id below must be present
   * under it or binding fails.
   */
  @UiThread
  public EndCommentRecyclerViewAdapter$EndCommentListViewHolder_ViewBinding(final EndCommentRecyclerViewAdapter.EndCommentListViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source. The description string is used
    // only to build that error message.
    view = Utils.findRequiredView(source, R.id.profileThumbnail, "field 'ivProfileThumb' and method 'onClick'");
    // castView fails if the found view is not a RoundedImageView, so the layout and the field type
    // must agree.
    target.ivProfileThumb = Utils.castView(view, R.id.profileThumbnail, "field 'ivProfileThumb'", RoundedImageView.class);
    profileThumbnailView = view;
    // Debouncing means a second tap that arrives before the first has been handled is ignored, so
    // rapid double taps do not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtUserName, "field 'tvUserName' and method 'onClick'");
    target.tvUserName = Utils.castView(view, R.id.txtUserName, "field 'tvUserName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one step. It is used for the fields
    // that have no click handler and so need no kept view.
    target.tvCommentBody = Utils.findRequiredViewAsType(source, R.id.comment_listview_row_txtComment, "field 'tvCommentBody'", PholarTextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'tvCreateTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commentLikeLayout, "field 'commentLikeLayout' and method 'onClick'");
    target.commentLikeLayout = Utils.castView(view, R.id.commentLikeLayout, "field 'commentLikeLayout'", LinearLayout.class);
    likeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.commentSympathyCount, "field 'tvCommentSympathyCount' and method 'onClick'");
    target.tvCommentSympathyCount = Utils.castView(view, R.id.commentSympathyCount, "field 'tvCommentSympathyCount'", TextView.class);
    sympathyCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLikeComment = Utils.findRequiredViewAsType(source, R.id.txtLikeComment, "field 'tvLikeComment'", TextView.class);
    target.ivLikeCommentBtn = Utils.findRequiredViewAsType(source, R.id.btnLikeComment, "field 'ivLikeCommentBtn'", ImageView.class);
    target.stickerComment = Utils.findRequiredViewAsType(source, R.id.comment_listview_row_stickerComment, "field 'stickerComment'", UrlSetableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EndCommentRecyclerViewAdapter.EndCommentListViewHolder target = this.target;
    // A second call fails here rather than hitting the null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so a failure further down still leaves the binding marked
    // as cleared.
    this.target = null;

    target.ivProfileThumb = null;
    target.tvUserName = null;
    target.tvCommentBody = null;
    target.tvCreateTime = null;
    target.commentLikeLayout = null;
    target.tvCommentSympathyCount = null;
    target.tvLikeComment = null;
    target.ivLikeCommentBtn = null;
    target.stickerComment = null;

    // Removing the listeners drops the anonymous classes, which hold the holder through target, so
    // the views no longer reference it.
    profileThumbnailView.setOnClickListener(null);
    profileThumbnailView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    likeLayoutView.setOnClickListener(null);
    likeLayoutView = null;
    sympathyCountView.setOnClickListener(null);
    sympathyCountView = null;
  }
}
