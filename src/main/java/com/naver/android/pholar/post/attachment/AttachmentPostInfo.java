/*
 * Adapts a server attachment into the post list's PostInfo model so the list can show it like any
 * other post. The attachment constructor copies the image URL, size, caption and pick flag; render
 * and loadInfo finish at once because nothing has to be fetched. bind sizes the image container to
 * the screen width less the content padding, while bindLayout sizes the dragging image view to 60%
 * of the screen width and dims the row while it is being dragged. Both then go through loadImage,
 * which uses the GIF loader, the edited bitmap or a Glide thumbnail load, depending on the file
 * type and the data-saver setting.
 */
package com.naver.android.pholar.post.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

public class AttachmentPostInfo extends PostInfo {
    public Attachment attachment;

    public AttachmentPostInfo(Attachment attachment) {
        // Chains to the path-based constructor with location fixed at 0.0, 0.0; the attachment
        // field is set only after that call returns.
        this(attachment.imageUrl, Integer.valueOf(attachment.width), Integer.valueOf(attachment.height), 0.0, 0.0);
        this.attachment = attachment;
        // Writes the caption into the inherited field so shared PostInfo code can read it.
        super.caption = attachment.caption;
        this.setRepresentative(attachment.isPickImage);
    }

    public AttachmentPostInfo(String originalPath, int width, int height, double location_lat, double location_lng) {
        super(originalPath, width, height, location_lat, location_lng, 0L);
    }


    @Override
    public void render(RenderCallback callback) {
        // Calls back synchronously, so callers may continue straight away.
        callback.onSuccess();
    }

    @Override
    public Object getExtra() {
        // The attachment's objectId is what this info hands out as its extra value.
        return attachment.objectId;
    }

    @Override
    public String getType() {
        // The file type drives loadImage: "ANIGIF" uses the GIF path and "CLIP" shows the play
        // icon, case-insensitively.
        return attachment.fileType;
    }

    @Override
    public void loadInfo(InfoCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void bindLayout(PostItemViewHolder viewHolder) {
        Logger.logVerbose("PostInfo", "setLayoutWhileDragging: call...");
        int imageOriginalWidth = this.originalWidth;
        int imageOriginalHeight = this.originalHeight;
        float dragingZoom = 0.6f;

        int width = (int)(ScreenUtils.getScreenWidth()*dragingZoom);
        // Height is scaled for the full screen width and then by the same 0.6 factor as the width;
        // for example, a 1080 px screen gives a width of 648.
        int height = (int)(SizeUtils.computeScaledSize(9.0f, 16.0f, imageOriginalWidth, imageOriginalHeight, ScreenUtils.getScreenWidth())*dragingZoom);

        Logger.logVerbose("PostInfo", "setLayoutWhileDragging: setLayout param >> width : "+width+" / height :"+height);

        loadImage(viewHolder.getPostItemImageViewDragging(), viewHolder, width, height);

        RelativeLayout.LayoutParams params;
        if(viewHolder.isDragging()){
            viewHolder.itemView.setAlpha(0.5f);
            params = (RelativeLayout.LayoutParams) viewHolder.getPostItemImageViewDragging().getLayoutParams();
            params.width = width;
            params.height = height;
            // Only while dragging, the row stores the [width, height] it was given, keyed by its
            // own view id.
            viewHolder.itemView.setTag(viewHolder.itemView.getId(),new int[]{width,height});
        }
        else{
            viewHolder.itemView.setAlpha(1f);
            params = (RelativeLayout.LayoutParams) viewHolder.getPostItemImageViewDragging().getLayoutParams();
            params.width = width;
            params.height = height;
        }
        viewHolder.getPostItemImageViewDragging().setLayoutParams(params);
    }

    @Override
    public void bind(PostItemViewHolder viewHolder, PostListAdapter.OnItemKeyListener itemKeyListener) {
        int imageOriginalWidth = this.originalWidth;
        int imageOriginalHeight = this.originalHeight;

        // For example, a 1080 px screen with 24 px of padding on each side gives a width of 1032.
        int width = ScreenUtils.getScreenWidth() - (viewHolder.getPostContentLayout().getPaddingRight() + viewHolder.getPostContentLayout().getPaddingLeft());
        int height = SizeUtils.computeScaledSize(9.0f, 16.0f, imageOriginalWidth, imageOriginalHeight, width);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        viewHolder.getPostItemImageLayout().setLayoutParams(params);

        loadImage(viewHolder.getPostItemImageView(), viewHolder, width, height);
        viewHolder.getEditPicImageView().setVisibility(View.GONE);
    }

    private void loadImage(ImageView loadTargetImageView, PostItemViewHolder viewHolder, int width, int height){
        String type = getType();

        // Clears any earlier bitmap so that a reused holder does not show the last post's image
        // while the new one loads.
        loadTargetImageView.setImageBitmap(null);
        if ("ANIGIF".equalsIgnoreCase(type)) {
            GifUtils.loadGif(viewHolder.itemView.getContext(), originalPath, loadTargetImageView, true, null);
        }
        else{
            // A data-saver setting of "Y" appends the low-quality body thumb suffix to the
            // original path; any other value appends the high-quality one.
            String imageUrl = "Y".equals(AppSettings.getDataSaveYn()) ? originalPath + ThumbUrlBuilder.getThumbUrlForHost(Thumb.END_BODY_LOW, originalPath)
                    : originalPath + ThumbUrlBuilder.getThumbUrlForHost(Thumb.END_BODY_HIGH, originalPath);

            // An edited bitmap takes precedence, but only if it has not been recycled, because
            // drawing a recycled bitmap throws.
            if(editedBitmap != null && !editedBitmap.isRecycled()){
                loadTargetImageView.setImageBitmap(editedBitmap);
            }
            else{
                // sizeMultiplier(0.6f) makes Glide decode at 60% of the target size.
                Glide.with(viewHolder.itemView.getContext())
                        .load(imageUrl)
                        .asBitmap()
                        .sizeMultiplier(0.6f)
                        .fitCenter()
                        .into(viewHolder.loadImage(loadTargetImageView, width, height));
            }
        }
        if ("CLIP".equalsIgnoreCase(type)) {
            // This only makes the play icon visible; the method never sets it back to hidden.
            viewHolder.getPostItemEditPlayImgView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveToGallery() {
        // do nothing
    }

    @Override
    public String getFileInfoKey() {
        // Returns a fixed key name, not a value taken from the attachment.
        return "originalObjectId";
    }

    @Override
    public PostInfo duplicate() {
        // Returns this same instance, so the "copy" shares every field with the original.
        return this;
    }
}
