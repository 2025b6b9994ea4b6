/*
 * Connects PostItemViewHolder to its layout. The constructor looks up each required view by id,
 * casts it to the field type and assigns it directly into the holder's package-private fields. The
 * image, delete and representative views also get debounced click listeners that forward to the
 * holder's onClick. Those views are remembered so unbind can detach their listeners. unbind nulls
 * every field and listener and may run only once.
 */
package com.naver.android.pholar.post.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.sticker.StickerView;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

public class PostItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which also serves as the already-unbound marker.
   */
  private PostItemViewHolder target;

  /**
   * Views that received click listeners, kept so unbind can remove exactly those listeners.
   */
  private View postItemImageClickView;

  private View deleteImageClickView;

  private View repPicClickView;

  @UiThread
  public PostItemViewHolder_ViewBinding(final PostItemViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the field when the id is absent from the
    // layout. castView fails when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.post_item_image_view, "field 'mPostItemImageView' and method 'onClick'");
    target.mPostItemImageView = Utils.castView(view, R.id.post_item_image_view, "field 'mPostItemImageView'", ImageView.class);
    postItemImageClickView = view;
    // DebouncingOnClickListener drops rapid repeated clicks before calling doClick, which forwards
    // to the holder's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click binding are looked up and cast in a single step.
    target.mPostItemImageLayout = Utils.findRequiredViewAsType(source, R.id.post_item_image_layout, "field 'mPostItemImageLayout'", ViewGroup.class);
    target.mEditPicImageView = Utils.findRequiredViewAsType(source, R.id.post_item_edit_image_view, "field 'mEditPicImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.post_item_delete_image_view, "field 'mDeleteImageView' and method 'onClick'");
    target.mDeleteImageView = Utils.castView(view, R.id.post_item_delete_image_view, "field 'mDeleteImageView'", ImageView.class);
    deleteImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.post_item_video_view, "field 'mVideoView'", PholarVideoPlayer.class);
    target.mStickerView = Utils.findRequiredViewAsType(source, R.id.post_item_sticker_view, "field 'mStickerView'", StickerView.class);
    target.mPostItemEditPlayImgView = Utils.findRequiredViewAsType(source, R.id.post_item_edit_play_image_view, "field 'mPostItemEditPlayImgView'", ImageView.class);
    target.mCaptionEditText = Utils.findRequiredViewAsType(source, R.id.post_item_caption_edit_text, "field 'mCaptionEditText'", EditText.class);
    target.mPostItemControllLayout = Utils.findRequiredViewAsType(source, R.id.post_item_control_view_layout, "field 'mPostItemControllLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.post_rep_pic, "field 'mPostRepPic' and method 'onClick'");
    target.mPostRepPic = Utils.castView(view, R.id.post_rep_pic, "field 'mPostRepPic'", TextView.class);
    repPicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPostItemImageViewDragging = Utils.findRequiredViewAsType(source, R.id.post_item_image_view_dragging, "field 'mPostItemImageViewDragging'", ImageView.class);
    target.mPostContentLayout = Utils.findRequiredViewAsType(source, R.id.post_content_layout, "field 'mPostContentLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostItemViewHolder aTarget = target;
    // A second unbind throws, because the first one nulled target.
    if (aTarget == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    // Clearing the fields drops the holder's references to the layout views.
    aTarget.mPostItemImageView = null;
    aTarget.mPostItemImageLayout = null;
    aTarget.mEditPicImageView = null;
    aTarget.mDeleteImageView = null;
    aTarget.mVideoView = null;
    aTarget.mStickerView = null;
    aTarget.mPostItemEditPlayImgView = null;
    aTarget.mCaptionEditText = null;
    aTarget.mPostItemControllLayout = null;
    aTarget.mPostRepPic = null;
    aTarget.mPostItemImageViewDragging = null;
    aTarget.mPostContentLayout = null;

    // Listeners are removed from the remembered views, so those views no longer reach the holder's
    // onClick.
    postItemImageClickView.setOnClickListener(null);
    postItemImageClickView = null;
    deleteImageClickView.setOnClickListener(null);
    deleteImageClickView = null;
    repPicClickView.setOnClickListener(null);
    repPicClickView = null;
  }
}
