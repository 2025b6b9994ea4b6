/*
 * Represents one attached media item in the post editor list: it binds the picture, video, sticker
 * and control views, edits a per-item caption capped at 50 characters, answers drag callbacks and
 * turns clicks into event maps. Every outgoing message is a HashMap with an "event" key posted on
 * the application event bus, and sendEvent also attaches the current postItem. renderItem sets
 * control visibility, the representative badge and the caption. loadImage builds the Glide target
 * that later stores and shows the bitmap. setPostItem should run before clicks, drag selection or
 * a finished image load, since those read postItem.
 */
package com.naver.android.pholar.post.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.post.CaptionHolderHelper;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.drag.DragHolder;
import com.naver.android.pholar.post.drag.DragItem;
import com.naver.android.pholar.sticker.sticker.StickerView;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class PostItemViewHolder extends RecyclerView.ViewHolder implements DragHolder, DragItem {
    //------------------------------------
    //   Variable declaration
    //------------------------------------
    //- member
    final int captionMaxLength = 50;
    /**
     * Filled by the paired binding class during ButterKnife.bind in the constructor. Clicks on the
     * image, delete and representative views are routed to onClick.
     */
    @BindView(R.id.post_item_image_view)                ImageView mPostItemImageView;
    @BindView(R.id.post_item_image_layout)              ViewGroup mPostItemImageLayout;
    @BindView(R.id.post_item_edit_image_view)           ImageView mEditPicImageView;
    @BindView(R.id.post_item_delete_image_view)         ImageView mDeleteImageView;
    @BindView(R.id.post_item_video_view)                PholarVideoPlayer mVideoView;
    @BindView(R.id.post_item_sticker_view)              StickerView mStickerView;
    @BindView(R.id.post_rep_pic)                        TextView mPostRepPic;
    @BindView(R.id.post_item_edit_play_image_view)      ImageView mPostItemEditPlayImgView;
    @BindView(R.id.post_item_caption_edit_text)         EditText mCaptionEditText;
    @BindView(R.id.post_item_control_view_layout)       ViewGroup mPostItemControllLayout;
    @BindView(R.id.post_item_image_view_dragging)       ImageView mPostItemImageViewDragging;
    @BindView(R.id.post_content_layout)                 ViewGroup mPostContentLayout;
    /**
     * Item this holder currently shows. It is sent as "postinfo" with each sendEvent and receives
     * the decoded bitmap in loadImage.
     */
    PostInfo postItem;
    /**
     * True between onDragSelected and onDragCleared, and exposed through isDragging.
     */
    boolean dragging = false;
    /**
     * Shared caption watcher. renderItem points it at the shown item's index before replacing the
     * caption text.
     */
    CaptionHolderHelper captionWatcher;
    //-log keyword
    private final String logTag = PostItemViewHolder.class.getSimpleName();
    //-image target
    private SimpleTarget<Bitmap> imageTarget = null;


    //----------------------------------
    //  Initialize view
    //----------------------------------
    public PostItemViewHolder(View view, CaptionHolderHelper textWatcher) {
        super(view);

        // Binding must come first, because every following line uses the bound caption field.
        ButterKnife.bind(this, view);
        // The same watcher is also kept in captionWatcher so renderItem can retarget it when the
        // holder is reused for another item.
        mCaptionEditText.addTextChangedListener(textWatcher);
        this.captionWatcher = textWatcher;

        mCaptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StatLogger.logClick(NClicks.WRITING_IMAGE_CAPTION);
                    // Moves the cursor to the end of the existing caption whenever the field gains
                    // focus.
                    mCaptionEditText.setSelection(mCaptionEditText.getText().length());
                }
            }
        });

        // Length limit of captionMaxLength characters, extended so that it reacts when input gets
        // cut.
        mCaptionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(captionMaxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits, and a shortened or empty
                // replacement when it does not. Example: with 48 characters present and "abc"
                // typed, it keeps 50 - 48 = 2 and returns "ab".
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    // An empty source with a non-null result means the field is already at the
                    // limit. In that case a delete key press is injected into the caption field.
                    if (start == end) {
                        BaseInputConnection textFieldInputConnection =
                                new BaseInputConnection(mCaptionEditText, true);
                        textFieldInputConnection.sendKeyEvent(
                                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        // Any other cut input posts the "est" event carrying the caption-exceeded
                        // message text.
                        Map map = new HashMap();
                        map.put("event", "est");
                        map.put("msg", view.getContext().getString(R.string.post_caption_exceeded));
                        MainApplication.getInstance().getEventBus().post(map);
                    }
                }
                // The trimmed text is what the field actually inserts; null accepts the edit
                // unchanged.
                return filtered;
            }
        }});
    }

    /**
     * Marks the holder as dragging and posts "ednd" with dragging true and the position. Through
     * sendEvent, the map also carries the current postItem.
     */
    @Override
    public void onDragSelected(Context context, int currentPostion) {
        Logger.logVerbose(logTag, "onItemSelected: position " + currentPostion);
        dragging = true;

        Map map = new HashMap();
        map.put("dragging", true);
        map.put("position", currentPostion);
        sendEvent("ednd", map);
    }

    /**
     * Nothing happens here; the dragging flag is reset only in onDragCleared.
     */
    @Override
    public void onDragEnded() {
        // do nothing
    }

    /**
     * Resets the dragging flag and posts "ednd" with dragging false and the position. Unlike
     * onDragSelected, this map carries no "postinfo" entry.
     */
    @Override
    public void onDragCleared(Context context, int currentPostion) {
        dragging = false;
        Map map = new HashMap();
        map.put("event", "ednd");
        map.put("dragging", false);
        map.put("position", currentPostion);

        MainApplication.getInstance().getEventBus().post(map);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Runs when a drag begins. imageTarget stays null until loadImage has run, so holders that
     * never built a target skip the clear.
     */
    @Override
    public void onDragStarted() {
        // cancel the pending image load
        if (imageTarget != null) {
            Glide.clear(imageTarget);
        }
    }

    /**
     * Always true, so every item of this type can be picked up; PostWriteViewHolder returns false
     * instead.
     */
    @Override
    public boolean isDragEnabled() {
        return  true;
    }


    //------------------------------
    //   View click event
    //------------------------------
    @OnClick({R.id.post_item_image_view, R.id.post_item_delete_image_view, R.id.post_rep_pic})
    void onClick(View view) {
        // Clicks on the main image view only produce this log, because they fall through to the
        // default case.
        Logger.logVerbose(logTag, " >> OnClick Position = " + getAdapterPosition());

        switch (view.getId()) {
            case R.id.post_item_delete_image_view:
                // NO_POSITION is returned while the holder is being removed or laid out. Clicks in
                // that state are ignored.
                if (getAdapterPosition() > RecyclerView.NO_POSITION) {
                    sendEvent("edpp", null);    // delete post picture
                }
                break;

            case R.id.post_rep_pic:
                if (getAdapterPosition() > -1) {
                    StatLogger.logClick(NClicks.WRITING_IMAGE_REPRESENT);
                    // Reads the flag that renderItem stored under the key id + 1. renderItem must
                    // have run first, since a missing tag cannot be unboxed to boolean.
                    boolean isRepresentative = (boolean) view.getTag(view.getId() + 1);
                    // Only a non-representative item posts "eprp". Tapping the item that already
                    // holds the badge does nothing beyond logging the click.
                    if (!isRepresentative) {
                        sendEvent("eprp", null);
                    }
                }
                break;

            default:
                break;
        }
    }

    //------------------------------
    //   Util methods
    //------------------------------

    private void sendEvent(String event, Map<String, Object> paramMap) {
        // "event" and "postinfo" are written first, so a paramMap holding either key overrides
        // them through putAll.
        Map map = new HashMap();
        map.put("event", event);
        map.put("postinfo", postItem);
        if (paramMap != null) {
            map.putAll(paramMap);
        }
        MainApplication.getInstance().getEventBus().post(map);
    }

    public void renderItem(PostInfo renderItem, int listSize, int position) {
        Logger.logVerbose(logTag, "renderCaptionAndImgEditDelBtn: call..." + renderItem.toString());

        // The edit-picture button is hidden while the shared PostInfoManager is in edit mode and
        // shown otherwise.
        if (PostInfoManager.getInstance().isEditMode) {
            mEditPicImageView.setVisibility(View.GONE);
        } else {
            mEditPicImageView.setVisibility(View.VISIBLE);
        }

        mPostRepPic.setVisibility(View.VISIBLE);
        // The boolean tag written here is what onClick reads to decide whether to post "eprp"; the
        // colors mark the selected state.
        if (renderItem.isRepresentative()) {
            mPostRepPic.setTag(mPostRepPic.getId() + 1, true);
            mPostRepPic.setBackgroundColor(mPostRepPic.getResources().getColor(R.color.purpleish_blue));
            mPostRepPic.setTextColor(mPostRepPic.getResources().getColor(R.color.white));
        } else {
            mPostRepPic.setTag(mPostRepPic.getId() + 1, false);
            mPostRepPic.setBackgroundResource(R.drawable.border_one_dp);
            mPostRepPic.setTextColor(mPostRepPic.getResources().getColor(R.color.warm_grey_two));
        }

        // The delete button and caption field appear only when listSize exceeds 2. For example,
        // listSize 2 hides both and 3 shows both.
        if (listSize > 2) {
            mDeleteImageView.setVisibility(View.VISIBLE);
            mCaptionEditText.setVisibility(View.VISIBLE);
        } else {
            mCaptionEditText.setVisibility(View.GONE);
            mDeleteImageView.setVisibility(View.GONE);
        }

        // set caption changes
        captionWatcher.setIndex(renderItem.index);
        // setIndex runs before setText because setText triggers the caption watcher, and that
        // change should be attributed to this item's index. An IndexOutOfBoundsException from
        // setText is logged and rendering continues.
        try {
            mCaptionEditText.setText(renderItem.caption);
        } catch (IndexOutOfBoundsException ex) {
            Logger.logInfoWithThrowable(logTag, "setViewHolderOfCaptionAndImgEditDelBtn: ", ex);
        }

        // Stores the adapter position on the edit button, keyed by the button's own id, for
        // whoever handles that button's click.
        mEditPicImageView.setTag(mEditPicImageView.getId(), position);
    }

    //----------------------------
    // Getter method
    //----------------------------
    public ImageView getPostItemImageView() {
        return mPostItemImageView;
    }

    public ViewGroup getPostItemImageLayout() {
        return mPostItemImageLayout;
    }

    public ImageView getEditPicImageView() {
        return mEditPicImageView;
    }

    public PholarVideoPlayer getVideoView() {
        return mVideoView;
    }

    public StickerView getStickerView() {
        return mStickerView;
    }

    public ImageView getPostItemEditPlayImgView() {
        return mPostItemEditPlayImgView;
    }

    public EditText getCaptionEditText() {
        return mCaptionEditText;
    }

    public ImageView getPostItemImageViewDragging() {
        return mPostItemImageViewDragging;
    }

    public ViewGroup getPostContentLayout() {
        return mPostContentLayout;
    }

    //-setter
    public void setPostItem(PostInfo postItem) {
        // Must be set before loadImage's target fires and before any event is sent, since both
        // read postItem.
        this.postItem = postItem;
    }
//---------------------------------------------




    /**
     * Creates a Glide target that shows the loaded bitmap in the given image view
     *
     * @param imageView
     * @param width
     * @param height
     */
    public SimpleTarget<Bitmap> loadImage(final ImageView imageView, int width, int height) {
        // Returns the target without starting a load; the caller hands it to Glide. It is also
        // kept in imageTarget so onDragStarted can clear it.
        Logger.logVerbose(logTag, "request width = " + width + ", height = " + height);

        int requestheight = height;
        // A height below 1 falls back to the width, giving a square request: width 720 with height
        // 0 asks for 720 x 720.
        if (height < 1) {
            requestheight = width;
        }

        imageTarget = new SimpleTarget<Bitmap>(width, requestheight) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                showBitmap(resource, glideAnimation);
            }

            public void showBitmap(Bitmap aBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                Logger.logVerbose(logTag, "bitmap width = " + aBitmap.getWidth() + ", height = " + aBitmap.getHeight());

                // The orientation-corrected bitmap is copied as a mutable bitmap and stored on
                // postItem as editedBitmap. That copy is what the view shows.
                Bitmap orientationCorrectedBitmap = DisplayUtil.correctOrientation(aBitmap);
                postItem.editedBitmap = orientationCorrectedBitmap.copy(orientationCorrectedBitmap.getConfig(), true);

                imageView.setImageBitmap(postItem.editedBitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure all item controls are hidden and a placeholder drawable is shown in
                // place of the picture.
                mEditPicImageView.setVisibility(View.GONE);
                mPostRepPic.setVisibility(View.GONE);
                mDeleteImageView.setVisibility(View.GONE);
                mCaptionEditText.setVisibility(View.GONE);

                imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.loadfail_no_img));
            }
        };
        return imageTarget;
    }

}
