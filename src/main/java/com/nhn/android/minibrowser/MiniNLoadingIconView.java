/*
 * Spinner that turns its image drawable in fixed steps of 360/frameCount degrees and redraws every
 * 100 ms. onDraw advances currentFrame by the number of whole 100 ms periods since the last step.
 * Visibility changes start or stop the stepping, while the redraw posts continue even when
 * stopped.
 */
package com.nhn.android.minibrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MiniNLoadingIconView extends ImageView {
	Drawable frameDrawable;
	int frameCount;
	int duration;
	float angleStep;
	long lastFrameTime;
	int currentFrame;
	private boolean animating = false;

	public MiniNLoadingIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Set up only when attrs are given; otherwise frameDrawable stays null and onDraw draws
	 * nothing.
	 */
	void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			frameDrawable = getDrawable();
			// The attributes are read with no namespace, and their defaults are 12 frames and 600.
			frameCount = attrs.getAttributeIntValue(null, "nhn_frame_count", 12);
			duration = attrs.getAttributeIntValue(null, "nhn_duration", 600);

			updateAngle();

			startAnimation();
		}
	}

	public void setFrameCount(int count) {
		this.frameCount = count;
		updateAngle();
	}

	public void setDuration(int duration) {
		this.duration = duration;

		updateAngle();
	}

	/**
	 * A frame count of 0 is raised to 1 so the step stays finite; for example, 12 frames gives 30
	 * degrees per step.
	 */
	void updateAngle() {
		if (this.frameCount == 0)
			this.frameCount = 1;

		this.angleStep = (360.f / frameCount);
	}

	@Override
	public void setVisibility(int visibility) {
		// Skipping unchanged visibility keeps a running spinner from being reset to frame 0.
		if (getVisibility() == visibility)
			return;

		super.setVisibility(visibility);

		if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
			stopAnimation();
		} else if (visibility == View.VISIBLE) {
			startAnimation();
		}
	}

	void startAnimation() {
		animating = true;
		currentFrame = 0;
		// With lastFrameTime at 0, the first draw jumps by uptime/100 frames and then wraps. For
		// example, at 123456 ms that is 1234 frames, and 1234 % 12 gives 10, so the first frame
		// shown varies.
		lastFrameTime = 0;

		postInvalidate();
	}

	void stopAnimation() {
		animating = false;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		long currentTime = SystemClock.uptimeMillis();
		if (frameDrawable != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			if (animating) {

				if ((currentTime < lastFrameTime) || (100 <= (currentTime - lastFrameTime))) {
					
					// For example, 250 ms since the last step adds 2 frames. The 50 ms remainder
					// is dropped when lastFrameTime is reset, and with 12 frames, frame 13 wraps
					// to 1.
					currentFrame += ((currentTime - lastFrameTime) / 100);

					if (frameCount <= currentFrame) {
						// adjust the currentFrame to be in the frame range lesser than frameCount.
						currentFrame %= frameCount;
					}

					lastFrameTime = currentTime;
				}

			}

			float p = angleStep * currentFrame;
			// Rotates about the drawable's centre, measured inside the padding offset applied
			// above.
			canvas.rotate(p, frameDrawable.getIntrinsicWidth() / 2, frameDrawable.getIntrinsicHeight() / 2);
			frameDrawable.draw(canvas);
			canvas.restore();
		}

		// Schedules the next draw unconditionally, which is what drives the animation.
		this.postInvalidateDelayed(100);

	}

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

		int[] state = getDrawableState();

		// Passes the view's pressed and other states on to the drawable when it reacts to them.
		if (frameDrawable != null && frameDrawable.isStateful()) {
			frameDrawable.setState(state);
		}
	}
}
