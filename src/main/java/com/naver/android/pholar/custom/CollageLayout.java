/*
 * Builds a grid of collage tiles for one post's attachments and adds it as a child of this frame.
 * The attachment count picks a layout and a matching list of tile ids: 1 to 4 get their own
 * layout, and 5 to 10 share a "more" layout. Each tile gets its colour, type mark, thumbnail,
 * optional staggered fade-in and tap listener.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.list.ImageAspectRatio;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

public class CollageLayout extends FrameLayout {

    public CollageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns without doing anything for null, empty or more than 10 attachments. Each call
     * inflates and adds a new grid; children already present are not removed here.
     */
    public void showAttachments(List<Attachment> attachments, boolean isAnim, HeaderFooterSetter headerFooterSetter) {
        if (attachments == null || attachments.size() < 1 || attachments.size() > 10) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        Resources resources = getResources();
        TypedArray collageViewIds;
        GridLayout collageLayout;
        // No more than four tiles are bound, which matches the four animations below, so
        // animIds[i] stays in range.
        int visibleMaxNum = 4;
        int[] animIds = new int[]{
                R.anim.bitmap_fade_in_collage_01,
                R.anim.bitmap_fade_in_collage_02,
                R.anim.bitmap_fade_in_collage_03,
                R.anim.bitmap_fade_in_collage_04
        };

        // Each layout is paired with a typed array of tile ids in display order. Index i in that
        // array is the tile for attachment i.
        switch (attachments.size()) {
            case 1:
                collageLayout = (GridLayout) inflater.inflate(R.layout.album_gallery_collage_01, this, false);
                collageViewIds = resources.obtainTypedArray(R.array.album_gallery_collage_01_ids);
                break;
            case 2:
                collageLayout = (GridLayout) inflater.inflate(R.layout.album_gallery_collage_02, this, false);
                collageViewIds = resources.obtainTypedArray(R.array.album_gallery_collage_02_ids);
                break;
            case 3:
                collageLayout = (GridLayout) inflater.inflate(R.layout.album_gallery_collage_03, this, false);
                collageViewIds = resources.obtainTypedArray(R.array.album_gallery_collage_03_ids);
                break;
            case 4:
                collageLayout = (GridLayout) inflater.inflate(R.layout.album_gallery_collage_04, this, false);
                collageViewIds = resources.obtainTypedArray(R.array.album_gallery_collage_04_ids);
                break;
            default:
                collageLayout = (GridLayout) inflater.inflate(R.layout.album_gallery_collage_more_case, this, false);
                collageViewIds = resources.obtainTypedArray(R.array.album_gallery_collage_more_case_ids);
        }

        // bind data
        if (attachments.size() <= 4) {
            visibleMaxNum = attachments.size();
        }
        for (int i = 0; i < visibleMaxNum; ++i) {
            final Attachment attachment = attachments.get(i);
            CollageView collageView = (CollageView) collageLayout.findViewById(collageViewIds.getResourceId(i, 0));
            collageView.setBackgroundColor(attachment.getColorInt());
            collageView.setType(attachment.fileType);
            String imageUrl = buildThumbUrl(attachment, collageView.isFlexibleHeight());
            collageView.loadImage(imageUrl, attachment.width, attachment.height);

            // Only on the last visible tile, and only when some attachments are hidden. With 7
            // attachments the "more" text gets 3.
            if ((attachments.size() > visibleMaxNum) && (i == visibleMaxNum - 1)) {
                FontSettableTextView overCountText = (FontSettableTextView) collageLayout.findViewById(R.id.album_gallery_collage_view_more_count);
                overCountText.setText(String.format(getContext().getString(R.string.more_count), attachments.size() - visibleMaxNum));
            }

            if (isAnim) {
                // The fourth tile of the "more" layout is animated through its parent, so the
                // more-count overlay fades in with it.
                if (collageView.getId() == R.id.album_gallery_collage_more_case_04) {
                    collageLayout.findViewById(R.id.album_gallery_collage_more_case_04_parent).startAnimation(AnimationUtils.loadAnimation(getContext(), animIds[i]));
                } else {
                    collageView.startAnimation(AnimationUtils.loadAnimation(getContext(), animIds[i]));
                }
            }
            DoubleTabView doubleTabView = (DoubleTabView) collageView.findViewById(R.id.album_gallery_collage_view_tap_view);
            doubleTabView.setTapListener(headerFooterSetter);
        }

        // Recycled once the ids are read, before the grid is added.
        collageViewIds.recycle();
        addView(collageLayout);
    }

    /**
     * Thumbnail sizes: ratio class 1 takes the 4:3 thumbnail. Any other class takes a 1:1
     * thumbnail, large for flexible-height tiles and small otherwise. The chosen suffix is added
     * to the image URL.
     */
    private String buildThumbUrl(Attachment attachment, boolean isFlexibleHeight) {
        String thumbUrl;
        int ratio = ImageAspectRatio.classifyRatio(attachment.width, attachment.height);

        if (ratio != 1) {
            thumbUrl = ThumbUrlBuilder.getThumbUrlForHost(isFlexibleHeight ? Thumb.ALBUM_LIST_11_LARGE : Thumb.ALBUM_LIST_11_SMALL, attachment.imageUrl);
        } else {
            thumbUrl = ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_LIST_43, attachment.imageUrl);
        }

        return attachment.imageUrl + thumbUrl;
    }
}
