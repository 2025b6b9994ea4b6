/*
 * Represents an animated GIF attached to a post that is being composed. The file is posted
 * unchanged and uploaded to get server metadata. The constructor decodes a still bitmap for drag
 * previews and, when given a zero dimension, reads the real size from the file header. render
 * copies the original path and size into the posting fields. loadInfo uploads postingPath, so it
 * needs render to have run first, and its result becomes the object returned by getExtra.
 * bindLayout sizes a reduced preview for the drag list, and bind shows the full-width animated GIF
 * through GifUtils.
 */
package com.naver.android.pholar.post.attachment;

import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.upload.PhotoUploader;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GifPostItem extends PostInfo {

	/**
	 * Upload response fields wrapped as JSON. It stays null until loadInfo succeeds and is what
	 * getExtra returns.
	 */
	private JSONObject metadata;
	/**
	 * Left false by the constructor. saveToGallery scans or deletes the posted file only when this
	 * is true, and toJson writes it out.
	 */
	public boolean isGifSticker;

	public GifPostItem(String path, int originalWidth, int originalHeight,
					   double latitude, double longitude, long mediaItemId) {
		super(path, originalWidth, originalHeight, latitude, longitude,
				mediaItemId);

		// Decoded once here and reused by bindLayout for the drag preview. BitmapFactory returns
		// null when the file cannot be decoded.
		setEditedBitmap(BitmapFactory.decodeFile(path));
		// A zero in either dimension means the size was not supplied. inJustDecodeBounds fills
		// outWidth and outHeight from the header without allocating pixels.
		if ( originalWidth==0 || originalHeight==0 ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			this.originalWidth = options.outWidth;
			this.originalHeight = options.outHeight;
		}

		isGifSticker = false;
	}

	@Override
	public void render(RenderCallback callback) {

		// No re-encoding takes place, so the posting file is the original. The callback fires
		// synchronously.
		postingPath = originalPath;
		postingWidth = originalWidth;
		postingHeight = originalHeight;

		callback.onSuccess();
	}

	@Override
	public void saveToGallery() {
		// Non-sticker GIFs are left alone. For stickers, a save flag of "Y" in any case hands the
		// file to the media scanner, and any other flag deletes it.
		if (isGifSticker == false) {
		} else {
			if ( postingPath != null )   {
				if ("Y".equalsIgnoreCase(FileTypeUtils.getSavePhotoFlag())) {
					MediaScannerConnection.scanFile(
							MainApplication.getAppContext(),
							new String[]{postingPath}, null, null);
				} else {
					MediaFileUtils.deleteFile(new File(postingPath));
				}
			}

		}
	}

	@Override
	public Object getExtra() {
		return metadata;
	}

	@Override
	public void loadInfo(final InfoCallback callback) {
		// Once an upload has succeeded, later calls succeed at once without uploading again.
		if (isInfoLoaded) {
			callback.onSuccess();
		} else {
			// postingPath comes from render. On failure, metadata and isInfoLoaded are left
			// unchanged, so a retry uploads again.
			File uploadFile = new File(postingPath);
			PhotoUploader uploader = new PhotoUploader();
			uploader.upload(uploadFile, new PhotoUploader.PhotoUploadCallback() {
				@Override
				public void onSuccess(HashMap<String, String> result) {
					metadata = new JSONObject(result);
					isInfoLoaded = true;
					callback.onSuccess();
				}

				@Override
				public void onFailure() {
					callback.onFailure();
				}
			});
		}
	}

	@Override
	public PostInfo duplicate() {
		// Returns this same instance rather than a new item, so changes made through the result
		// also apply here.
		return this;
	}

	@Override
	public String getType() {
		return "ANIGIF";
	}

	@Override
	public String getFileInfoKey() {
		return "picFileInfo";
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("isGifSticker", isGifSticker);
		// The "postInfo" tag marks the item kind in the serialized JSON, next to the base fields
		// from super.
		json.put("postInfo", "GifPostInfo");
		return json;
	}

	@Override
	public void bindLayout(PostItemViewHolder postItemViewHolder){

		int width = originalWidth;
		int height = originalHeight;

		// The drag preview is 60% of the screen width, and its height is the full-width scaled
		// height, also taken at 60%. Example: a 1080 px screen gives a width of (int)(1080*0.6f) =
		// 648.
		int newWidth = (int)(ScreenUtils.getScreenWidth()*0.6f);
		int newHeight = (int)(SizeUtils.computeScaledSize(
				9.0f, 16.0f, width,
				height, ScreenUtils.getScreenWidth())*0.6f);

		RelativeLayout.LayoutParams relativeLayoutparams;

		// While dragging, the item is dimmed and the preview size is stored as a tag keyed by the
		// item view's own id. DragCallback.onChildDraw reads that tag and only repositions and
		// draws the item when it is present.
		if ( postItemViewHolder.isDragging() ) {
			postItemViewHolder.itemView.setAlpha(0.5f);

			relativeLayoutparams = (RelativeLayout.LayoutParams)postItemViewHolder.getPostItemImageViewDragging().getLayoutParams();
			relativeLayoutparams.width = newWidth;
			relativeLayoutparams.height = newHeight;

			int[] size = { newWidth, newHeight };

			postItemViewHolder.itemView.setTag(postItemViewHolder.itemView.getId(), size);

		}else{
			// Uses the same size as the dragging branch. Only the alpha and the size tag differ.
			postItemViewHolder.itemView.setAlpha(1.0f);
			relativeLayoutparams = (RelativeLayout.LayoutParams)postItemViewHolder.getPostItemImageViewDragging().getLayoutParams();
			relativeLayoutparams.width = newWidth;
			relativeLayoutparams.height = newHeight;
		}

		postItemViewHolder.getPostItemImageViewDragging().setLayoutParams(relativeLayoutparams);
		postItemViewHolder.getPostItemImageViewDragging().setImageBitmap(editedBitmap);
	}


	@Override
	public void bind(PostItemViewHolder postItemViewHolder, PostListAdapter.OnItemKeyListener itemKeyListener) {

		// VideoPostItem wires this same view to an edit event instead.
		postItemViewHolder.getEditPicImageView().setVisibility(
				View.GONE);

		int width = originalWidth;
		int height = originalHeight;

		// The content width is the screen width minus the content layout's left and right padding.
		// computeScaledSize derives the height from it and the original GIF size.
		int postItemWidth = ScreenUtils.getScreenWidth()
				- (postItemViewHolder.getPostContentLayout().getPaddingRight() + postItemViewHolder
				.getPostContentLayout().getPaddingLeft());

		int postItemHeight = SizeUtils.computeScaledSize(
				9.0f, 16.0f, width, height, postItemWidth);


		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				postItemWidth, postItemHeight);

		postItemViewHolder.getPostItemImageLayout().setLayoutParams(
				layoutParams);

		// Cleared first so a recycled holder does not keep showing the previous item's image while
		// the GIF loads.
		postItemViewHolder.getPostItemImageView().setImageBitmap(null);
		GifUtils.loadGif(postItemViewHolder.itemView.getContext(), originalPath, postItemViewHolder.getPostItemImageView(), false, null);

	}
}
