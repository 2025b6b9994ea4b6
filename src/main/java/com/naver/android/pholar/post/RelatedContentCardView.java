/*
 * Builds a tag card in code: a 150dp-tall frame with a center-cropped background image and a
 * vertical block of two white text lines anchored at its bottom. setLayout moves that block
 * between bottom-left and bottom-right, and setUI fills the texts, loads the image through Glide
 * and binds the tap to the tag's gallery.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;

import org.json.JSONObject;

/**
 * One related tag card: the tag's background image with "#tag" and its photo count over it.
 * Layout 0 puts the text at the left, layout 1 at the right. A tap opens the tag's gallery.
 */
public class RelatedContentCardView extends FrameLayout {
    private final ImageView backgroundView;
    private final TextView tagView;
    private final TextView countView;
    private final LinearLayout textLayout;

    public RelatedContentCardView(Context context) {
        super(context);
        // Width fills the parent; the 150dp height is converted to pixels for the screen.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(150)));

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grey shows until an image is loaded, and stays when no URL is given.
        backgroundView.setBackgroundColor(Color.parseColor("#C9C9C9"));
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        textLayout.setPadding(padding, padding, padding, padding);
        tagView = new TextView(context);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(20);
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(13);
        textLayout.addView(tagView);
        textLayout.addView(countView);
        addView(textLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    public void setLayout(int layoutType) {
        // Any type other than 1 falls back to the left side.
        int gravity = layoutType == 1 ? Gravity.RIGHT : Gravity.LEFT;
        ((LayoutParams) textLayout.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        // Both the block's position in the frame and the alignment of its two lines follow the
        // side; requestLayout applies the changed params.
        textLayout.setGravity(gravity);
        textLayout.requestLayout();
    }

    /** Reads "body", "bgImageUrl" and "picCount" from the tag. */
    public void setUI(JSONObject tag) {
        final String body = tag.optString("body");
        tagView.setText("#" + body);
        countView.setText(PostTextUtils.formatNumberWithCommas(tag.optInt("picCount")));
        // With a null default, a missing key skips loading and leaves the grey background or the
        // image shown before.
        String imageUrl = tag.optString("bgImageUrl", null);
        if (imageUrl != null) {
            Glide.with(getContext()).load(imageUrl).centerCrop().into(backgroundView);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an activity context can navigate; otherwise the tap does nothing.
                if (getContext() instanceof BaseActivity) {
                    ScreenNavigator.openTagGallery((BaseActivity) getContext(), body);
                }
            }
        });
    }
}
