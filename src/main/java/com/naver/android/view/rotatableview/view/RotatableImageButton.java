/*
 * An ImageButton whose image can be turned to any angle. Rotation requests and the end listener
 * are passed to an ImageViewRotator, and drawing of the image is handed to it as well.
 */
package com.naver.android.view.rotatableview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.naver.android.view.rotatableview.rotation.ImageViewRotator;
import com.naver.android.view.rotatableview.RotateEndListener;

public class RotatableImageButton extends ImageButton {
    private ImageViewRotator rotator = new ImageViewRotator(this);

    public RotatableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotateTo(int angle, boolean animate) {
        rotator.rotateTo(angle, animate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the rotator alone paints the drawable. It draws nothing
        // when there is no drawable or its bounds have zero size.
        rotator.draw(canvas);
    }

    public void setRotateEndListener(RotateEndListener listener) {
        rotator.setRotateEndListener(listener);
    }
}
