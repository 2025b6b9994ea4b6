/*
 * Renders a grid of media items. Each getView call inflates a fresh cell, sizes a thumbnail from
 * the item's dimensions, and loads the image according to the item's type. Local images go through
 * Glide into a sized bitmap target. Local videos go through Glide straight into the ImageView, and
 * the decoded frame size is recorded on the item. Cloud images go through the Volley image loader
 * with authorization headers. Overlay icons mark videos and GIFs, and a selected item shows its
 * selection order number.
 */
package com.naver.android.pholar.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.SizeUtils;
import com.naver.android.pholar.volley.ImageLoader;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.naverlogin.OAuthLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaGridAdapter<T extends PholarMediaItem> extends MediaAdapterBase {

    /**
     * The constructor stores the caller's list reference rather than a copy. setItems swaps it and
     * refreshes the grid.
     */
    private List<T> items;

    public MediaGridAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of throwing.
        if (items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and binds a new cell instead of recycling
        // one.
        View currentView = null;
        currentView = createItemView(position);
        return currentView;
    }

    private View createItemView(int position) {
        View itemView;
        PholarMediaItem mediaItem = items.get(position);
        itemView = inflater.inflate(R.layout.library_grid_item, null, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.library_grid_item_image_view);

        final View playView = itemView.findViewById(R.id.library_grid_item_play_image_view);
        final View gifView = itemView.findViewById(R.id.library_grid_item_gif_image_view);
        final View selectedView = itemView.findViewById(R.id.library_grid_item_selected_view);
        final TextView textView = (TextView) itemView.findViewById(R.id.library_grid_item_text_view);

        // The placeholder stays until an asynchronous load replaces it.
        imageView.setImageResource(R.drawable.no_image);
        int width = mediaItem.getWidth();
        int height = mediaItem.getHeight();

        // Rotated images have their width and height swapped
        if (mediaItem instanceof LocalImage) {
            PhotoOrientation orientation = ((LocalImage) mediaItem).getOrientation();
            // Only 90 and 270 degree rotations swap; 0 and 180 keep the stored dimensions. For
            // example, a 4000x3000 photo rotated 90 degrees is treated as 3000x4000.
            if (orientation == PhotoOrientation.ORIENTATION_ROTATE_90 || orientation == PhotoOrientation.ORIENTATION_ROTATE_270) {
                int tempWidth = width;
                width = ((LocalImage) mediaItem).getHeight();
                height = tempWidth;
            }
        }

        float ratio;
        int imageHeight;
        // Height over width of the image as displayed. Example: with thumbnailSize 210 and a
        // 4000x3000 image, ratio is 0.75 and imageHeight is 157.
        ratio = (float) height / (float) width;

        imageHeight = (int) (ThumbnailSize.thumbnailSize * ratio);
        // A computed height of 0 falls back to a square request, with thumbnailSize on both sides.
        int[] convertSize = SizeUtils.getStandardSize(ThumbnailSize.thumbnailSize, imageHeight != 0 ?
                imageHeight : ThumbnailSize.thumbnailSize);

        // The target asks Glide for a bitmap at the standardized size and draws it into this
        // cell's ImageView. A null bitmap leaves the placeholder in place.
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(convertSize[0], convertSize[1]) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBitmap(resource);
            }

            public void setBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        };

        final boolean isLocalVideo = mediaItem instanceof LocalVideo;
        final boolean isCloudImage = mediaItem instanceof NaverCloudImage;
        final boolean isLocalImage = mediaItem instanceof LocalImage;

        // Type checks run in the order video, local image, cloud image. An item of none of these
        // types keeps the placeholder and the icon visibility from the layout.
        if (isLocalVideo) {
            playView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            loadLocalVideoThumbnail(mediaItem, imageView);
        } else if (isLocalImage) {
            playView.setVisibility(View.GONE);
            if (((LocalImage) mediaItem).isGif()) {
                gifView.setVisibility(View.VISIBLE);
            } else {
                gifView.setVisibility(View.GONE);
            }
            loadBitmapInto(mediaItem.getUri(), target);
        } else if (isCloudImage) {
            playView.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);
            loadCloudImage(mediaItem.getUri(), imageView);
        }

        // The badge text is the item's selection order, and it is shown only while the item
        // reports itself selected.
        if (mediaItem.isSelected()) {
            selectedView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(mediaItem.getSelectionOrder()));
        } else {
            selectedView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        return itemView;
    }

    private void loadBitmapInto(String uri, SimpleTarget<Bitmap> target) {
        Glide.with(context)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .into(target);
    }

    private void loadCloudImage(String uri, final ImageView imageView) {
        ImageLoader imageLoader = VolleyManager.getImageLoader();
        Map<String, String> headersMap = new HashMap<String, String>();
        // Every cloud request carries the current OAuth access token as a Bearer header, read at
        // the time of the call.
        headersMap.put("Authorization", "Bearer " + OAuthLogin.getInstance().getAccessToken(context.getApplicationContext()));
        headersMap.put("consumerKey", "YOUR_CONSUMER_KEY");
        headersMap.put("API-Agent", "NDrive_PhotoAlbum 2.1");
        // no_image serves as both the default image and the error image.
        imageLoader.get(uri, headersMap, ImageLoader.getImageListener(imageView, R.drawable.no_image, R.drawable.no_image));
    }

    private void loadLocalVideoThumbnail(PholarMediaItem mediaItem, final ImageView imageView) {
        final LocalVideo localVideo = (LocalVideo) mediaItem;
        Glide.with(context)
                .load(localVideo.getUri())
                .asBitmap()
                .thumbnail(0.3f)
                .fitCenter()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false from both callbacks lets Glide handle failure and
                        // success as usual; the listener only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Copies the decoded bitmap's dimensions onto the video item.
                        localVideo.setWidth(resource.getWidth());
                        localVideo.setHeight(resource.getHeight());
                        return false;
                    }
                })
                .into(imageView);
    }

    public void setItems(List<T> items) {
        this.items = items;
        // notifyDataSetChanged makes the grid rebuild its cells from the new list.
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }
}
