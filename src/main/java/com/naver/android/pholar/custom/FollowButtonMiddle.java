/*
 * Draws a smaller follow button from five child views, with no text views: a blue background, left
 * and right bars, and a vertical and a horizontal cross bar. The followOn flag holds the state.
 * setFollowOn and setFollowOff write it, stop running animations, and then either change
 * visibility at once or start animations. After an animated change, the views that must vanish are
 * hidden in an animation end callback, and only if the flag still matches, so a change made in the
 * meantime is not undone. setFollowDefault applies a state without animation.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;

/**
 * Custom View class simulating the complex appearance and animation
 * of the middle-sized pHolar user follow button
 * 
 */
public class FollowButtonMiddle extends LinearLayout {

	private View blueBackground;
	private View leftBar;
	private View rightBar;
	private View verticalBar;
	private View horizontalBar;

	/**
	 * True when followed; checked by the animation end callbacks.
	 */
	private boolean followOn = false;

	public FollowButtonMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.layout_follow_button_middle, this);

		blueBackground = findViewById(R.id.lfbs_follow_bg_blue);
		horizontalBar = findViewById(R.id.lfbs_follow_hor);
		verticalBar = findViewById(R.id.lfbs_follow_ver);
		leftBar = findViewById(R.id.lfbs_follow_left);
		rightBar = findViewById(R.id.lfbs_follow_right);
	}

	/**
	 * Stops animations from an earlier change before a new one starts.
	 */
	private void clearAnimations() {
		blueBackground.clearAnimation();
		leftBar.clearAnimation();
		rightBar.clearAnimation();
		verticalBar.clearAnimation();
		horizontalBar.clearAnimation();
	}

	/**
	 * Resets button to default view state
	 * 
	 */
	public void setFollowDefault(boolean isFollowOn) {
		// The setter below writes the flag again; passing it false means no animation.
		followOn = isFollowOn;
		clearAnimations();
		if (followOn) {
			setFollowOn(false);
		} else {
			setFollowOff(false);
		}
	}

	/**
	 * Set state of the follow button
	 * 
	 */
	public void setFollowOn(boolean withAnimation) {
		followOn = true;
		clearAnimations();

		// The cross bars stay visible during their animation and are hidden when the vertical
		// bar's animation ends.
		if (withAnimation) {

			Animation verOn = AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_on_bar_ver);
			verOn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Skipped if the button was switched off before this animation ended, so those
					// bars are not hidden in the off state.
					if (followOn == true) {
						verticalBar.setVisibility(GONE);
						horizontalBar.setVisibility(GONE);
					}
				}
			});
			verticalBar.startAnimation(verOn);
			horizontalBar.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.user_follow_on_bar_hor));

			blueBackground.setVisibility(VISIBLE);
			blueBackground.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.user_follow_on_bg_blue));

			rightBar.setVisibility(VISIBLE);
			rightBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_on_bar_right));

			leftBar.setVisibility(VISIBLE);
			leftBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_on_bar_left));

		} else {

			leftBar.setVisibility(VISIBLE);
			rightBar.setVisibility(VISIBLE);
			blueBackground.setVisibility(VISIBLE);

			verticalBar.setVisibility(GONE);
			horizontalBar.setVisibility(GONE);
		}
	}

	/**
	 * Set state of the follow button
	 * 
	 */
	public void setFollowOff(boolean withAnimation) {
		followOn = false;
		clearAnimations();

		// The background and side bars stay visible until the background animation ends; the cross
		// bars are shown at once.
		if (withAnimation) {

			Animation bgOff = AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_off_bg_blue);
			bgOff.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Skipped if the button was followed again in the meantime, so the background
					// and side bars stay shown.
					if (followOn == false) {
						blueBackground.setVisibility(GONE);
						leftBar.setVisibility(GONE);
						rightBar.setVisibility(GONE);
					}

				}
			});

			leftBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_off_bar_left));
			rightBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.user_follow_off_bar_right));
			blueBackground.startAnimation(bgOff);

			verticalBar.setVisibility(VISIBLE);
			verticalBar.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.user_follow_off_bar_ver));
			horizontalBar.setVisibility(VISIBLE);
			horizontalBar.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.user_follow_off_bar_hor));

		} else {
			// Instant path to the same end state as the animated one.
			horizontalBar.setVisibility(VISIBLE);
			verticalBar.setVisibility(VISIBLE);
			blueBackground.setVisibility(GONE);
			rightBar.setVisibility(GONE);
			leftBar.setVisibility(GONE);
		}
	}
}
