/*
 * A collage tile that wraps a CollageImageView and a type mark. It reads its grid gravity and
 * flexible-height flag from XML attributes and passes both to the image view, which uses them to
 * measure itself. setType shows a GIF or play mark, and loadImage hands the URL straight to the
 * image view.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.R;

public class CollageView extends RelativeLayout {

    private CollageImageView imageView;
    private ImageView typeMark;
    private boolean flexibleHeightEnabled = false;
    private int layoutGravity = 0;

    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gravity is read from index 10 of the GridLayout_Layout styleable, defaulting to 0.
        // Both typed arrays are recycled right after reading.
        TypedArray gridLayout = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.GridLayout_Layout);
        layoutGravity = gridLayout.getInt(10, 0);
        gridLayout.recycle();
        TypedArray collageView = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.CollageView);
        flexibleHeightEnabled = collageView.getBoolean(0, false);
        collageView.recycle();
        // Runs after both attributes are read, because initView passes them to the image view.
        initView(context);
    }

    private void initView(Context context) {
        View v = inflate(context, R.layout.album_gallery_collage_view, this);

        imageView = (CollageImageView)v.findViewById(R.id.album_gallery_collage_view_img);
        imageView.setLayoutGravity(layoutGravity);
        imageView.setFlexibleHeightEnabled(flexibleHeightEnabled);
        typeMark = (ImageView)v.findViewById(R.id.album_gallery_collage_view_type_mark);
    }

    /**
     * "ANIGIF" shows the gif mark, "CLIP" shows the play mark, and null or any other value hides
     * the mark.
     */
    public void setType(String type) {
        if ("ANIGIF".equals(type)) {
            typeMark.setImageResource(R.drawable.gif_s);
            typeMark.setVisibility(VISIBLE);
        } else if ("CLIP".equals(type)) {
            typeMark.setImageResource(R.drawable.play_s);
            typeMark.setVisibility(VISIBLE);
        } else {
            typeMark.setVisibility(GONE);
        }
    }

    public void loadImage(String url, int originalWidth, int originalHeight) {
        imageView.loadImage(url, originalWidth, originalHeight);
    }

    /**
     * CollageLayout reads this to choose the large or small square thumbnail.
     */
    public boolean isFlexibleHeight() {
        return flexibleHeightEnabled;
    }
}
