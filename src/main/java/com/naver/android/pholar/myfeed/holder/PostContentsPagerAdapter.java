/*
 * Adapter for a post's paged contents that builds one page per attachment and fills it with the
 * background colour, caption and either a still image or an animated gif. Still images and gif
 * previews fade in only the first time their thumbnail URL is shown; MapLruCache serves as the
 * "already shown" record. Touches on a page go to the gesture detector shared by every page.
 * Tapping the gif mark loads the full animated gif for that page.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.PagerItemAdapter;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PostContentsPagerAdapter extends PagerItemAdapter {
    private static final String LOG_TAG = "PostContentsPagerAdapter";

    private Context context;
    private List<Attachment> attachments;
    private GestureDetector gestureDetector;

    @Override
    public PagerItemAdapter.PagerItemViewHolder createViewHolder(ViewGroup parent) {
        return inflateItemViewHolder(parent);
    }

    @Override
    public void bindViewHolder(PagerItemAdapter.PagerItemViewHolder viewHolder, int position) {
        // The cast holds because createViewHolder only ever returns a PostContentItemViewHolder.
        bindItemViewHolder((PostContentItemViewHolder) viewHolder, position);

    }


    public PostContentsPagerAdapter(Context context, List<Attachment> attachments, GestureDetector gestureDetector) {
        this.context = context;
        this.attachments = attachments;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and an empty list gives a pager with no pages.
        return attachments.size();
    }

    public PostContentItemViewHolder inflateItemViewHolder(ViewGroup parent) {
        Logger.logVerbose(LOG_TAG, "onCreateViewHolder()");

        View view = LayoutInflater.from(context).inflate(R.layout.item_feed_post_pager_item, parent, false);
        return new PostContentItemViewHolder(view, gestureDetector);
    }

    public void bindItemViewHolder(PostContentItemViewHolder itemViewHolder, int position) {
        Logger.logVerbose(LOG_TAG, "onBindViewHolder(), position = "+position);

        // The position must lie within the current list, or get throws.
        Attachment attachment = attachments.get(position);
        // Stored on the holder so that a later tap on the gif mark can load the full gif.
        itemViewHolder.imageUrl = attachment.imageUrl;
        itemViewHolder.container.setBackgroundColor(attachment.getColorInt());
        // A blank caption clears the text so that a reused holder does not keep showing an earlier
        // caption.
        if (StringUtils.isBlank(attachment.caption)) {
            itemViewHolder.caption.setText(null);
        } else {
            itemViewHolder.caption.setText(attachment.caption);
        }

        // File types other than PIC and ANIGIF leave the image and gif mark exactly as an earlier
        // bind left them.
        if ("PIC".equals(attachment.fileType)) {
            itemViewHolder.gifMark.setVisibility(View.GONE);
            if (StringUtils.isBlank(attachment.imageUrl)) {
                Logger.logWarning(LOG_TAG, "image url is empty");
            } else {
                // The thumbnail URL is the image URL with the my-feed multi-posting thumbnail
                // suffix appended, so one image can be cached apart from its other thumbnail
                // sizes.
                String thumbUrl = itemViewHolder.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_MULTI_POSTING);
                // The first bind of a URL records it and fades the image in, and every later bind
                // of that same URL sets the image with no animation.
                if (!MapLruCache.contains(thumbUrl)) {
                    // 이미지가 한번도 출력되지 않으면 fade-in
                    MapLruCache.put(thumbUrl, "Y");
                    itemViewHolder.image.setImageAnimation(R.anim.bitmap_fade_in_200);
                } else {
                    // fade-in 없이 적용
                    itemViewHolder.image.setImageAnimation(0);
                }
                itemViewHolder.image.setImageUrl(thumbUrl);
            }

        } else if ("ANIGIF".equals(attachment.fileType)) {
            itemViewHolder.gifMark.setVisibility(View.VISIBLE);
            if (StringUtils.isBlank(itemViewHolder.imageUrl)) {
                Logger.logWarning(LOG_TAG, "image url is empty");
            } else {
                // If autoplay is allowed, the full gif loads at once and the mark is hidden with
                // INVISIBLE, which keeps its layout space. Otherwise a still preview is shown with
                // the mark visible, so it can be tapped.
                if (AutoPlaySettings.canAutoPlay(context, 2)) {
                    // 애니메이팅
                    itemViewHolder.gifMark.setVisibility(View.INVISIBLE);
                    itemViewHolder.image.loadImageWithCallbackOptions(itemViewHolder.imageUrl, null, true);
                } else {
                    itemViewHolder.gifMark.setVisibility(View.VISIBLE);
                    String thumbUrl = itemViewHolder.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_PREVIEW);
                    if (!MapLruCache.contains(thumbUrl)) {
                        // 이미지가 한번도 출력되지 않으면 fade-in
                        MapLruCache.put(thumbUrl, "Y");
                        itemViewHolder.image.setImageAnimation(R.anim.bitmap_fade_in_200);
                    } else {
                        // fade-in 없이 적용
                        itemViewHolder.image.setImageAnimation(0);
                    }
                    itemViewHolder.image.setImageUrl(thumbUrl);
                }
            }
        }
    }

    /**
     * Only swaps the list; the caller must still signal a data change before the pages reflect it.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page, as PagerAdapter defines it, marks all pages as
        // changed, so a data change rebuilds every page instead of keeping stale bindings.
        return POSITION_NONE;
    }

    static class PostContentItemViewHolder extends PagerItemAdapter.PagerItemViewHolder {
        @BindView(R.id.item_feed_post_pager_item_container) View container;
        @BindView(R.id.item_feed_post_pager_item_iv_image) UrlSetableImageView image;
        @BindView(R.id.item_feed_post_pager_item_iv_gif) ImageView gifMark;
        @BindView(R.id.item_feed_post_pager_item_tv_caption) TextView caption;
        String imageUrl;
        private GestureDetector gestureDetector;

        PostContentItemViewHolder(View itemView, GestureDetector gestureDetector) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            this.gestureDetector = gestureDetector;
        }

        @OnTouch(R.id.item_feed_post_pager_item_container)
        boolean onTouchItem(MotionEvent event) {
            Logger.logVerbose(LOG_TAG, "onTouchItem()");
            // The result tells the container whether the shared detector consumed this event.
            return gestureDetector.onTouchEvent(event);
        }

        @OnClick(R.id.item_feed_post_pager_item_iv_gif)
        void onClickGif() {
            Logger.logVerbose(LOG_TAG, "onClickGif()");

            // clicklog
            StatLogger.logClick(NClicks.MYFEED_GIF_PLAY);

            // animated gif
            // 애니메이팅
            image.loadImageWithCallback(imageUrl, new GifUtils.GifLoadCallback() {
                @Override
                public void onLoaded() {
                    gifMark.setVisibility(View.GONE);
                }
            });
        }
    }
}
