/*
 * Connects PostWriteViewHolder to its layout. Each required view is looked up by id, cast and
 * stored in the holder's fields. The location row, the remove-location icon and the blog share
 * view get debounced click listeners that forward to the holder's onClick. unbind clears the
 * fields and those listeners, and may run only once.
 */
package com.naver.android.pholar.post.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.post.HighlightEditText;

public class PostWriteViewHolder_ViewBinding implements Unbinder {
  /**
   * unbind nulls this field; a null target means the bindings are already cleared.
   */
  private PostWriteViewHolder target;

  /**
   * Views whose click listeners unbind must detach.
   */
  private View gpsLayoutClickView;

  private View removeGpsClickView;

  private View shareBlogClickView;

  @UiThread
  public PostWriteViewHolder_ViewBinding(final PostWriteViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view makes construction fail with a message naming the field.
    view = Utils.findRequiredView(source, R.id.post_gps_layout, "field 'mGpsLayout' and method 'onClick'");
    target.mGpsLayout = Utils.castView(view, R.id.post_gps_layout, "field 'mGpsLayout'", ViewGroup.class);
    gpsLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mGpsImgView = Utils.findRequiredViewAsType(source, R.id.post_icon_gps_image_view, "field 'mGpsImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.post_remove_location_image_view, "field 'mRemoveGpsImgView' and method 'onClick'");
    target.mRemoveGpsImgView = Utils.castView(view, R.id.post_remove_location_image_view, "field 'mRemoveGpsImgView'", ImageView.class);
    removeGpsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.post_location_text_view, "field 'mLocationTextView'", TextView.class);
    target.mMainWriteEditText = Utils.findRequiredViewAsType(source, R.id.post_highlight_edit_text, "field 'mMainWriteEditText'", HighlightEditText.class);
    view = Utils.findRequiredView(source, R.id.post_share_blog_view, "field 'mpostShareBlogImgView' and method 'onClick'");
    target.mpostShareBlogImgView = Utils.castView(view, R.id.post_share_blog_view, "field 'mpostShareBlogImgView'", ImageView.class);
    shareBlogClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * After this runs, setLocation sees a null text view and returns early.
   */
  @Override
  @CallSuper
  public void unbind() {
    PostWriteViewHolder aTarget = target;
    if (aTarget == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    aTarget.mGpsLayout = null;
    aTarget.mGpsImgView = null;
    aTarget.mRemoveGpsImgView = null;
    aTarget.mLocationTextView = null;
    aTarget.mMainWriteEditText = null;
    aTarget.mpostShareBlogImgView = null;

    // Detaching the listeners stops later clicks from reaching the unbound holder.
    gpsLayoutClickView.setOnClickListener(null);
    gpsLayoutClickView = null;
    removeGpsClickView.setOnClickListener(null);
    removeGpsClickView = null;
    shareBlogClickView.setOnClickListener(null);
    shareBlogClickView = null;
  }
}
