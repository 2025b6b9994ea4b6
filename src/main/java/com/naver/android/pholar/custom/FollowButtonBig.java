/*
 * Draws a follow button from seven child views inflated from a layout and switches them between a
 * followed and an unfollowed look, either at once or through per-view animations. The followOn
 * flag holds the current state. Each setter writes the flag, stops every running animation, then
 * shows, hides or animates the views. In an animated change some views stay visible until one
 * animation ends, and that end callback hides them only if the flag still matches, so a state
 * change made in the meantime is not overwritten. toggleFollow and setFollowDefault both go
 * through the two setters.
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
 * of the larger pHolar user follow button
 * 
 */
public class FollowButtonBig extends LinearLayout {

	private View blueBackground;
	private View leftBar;
	private View rightBar;
	private View verticalBar;
	private View horizontalBar;
	private View followText;
	private View followingText;

	/**
	 * Current state, true when followed; read by isFollowOn and by the animation end callbacks.
	 */
	private boolean followOn = false;

	public FollowButtonBig(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	/**
	 * Runs before every change so that animations from an earlier change stop before new ones
	 * start.
	 */
	private void clearAnimations() {
		blueBackground.clearAnimation();
		leftBar.clearAnimation();
		rightBar.clearAnimation();
		verticalBar.clearAnimation();
		horizontalBar.clearAnimation();
		followText.clearAnimation();
		followingText.clearAnimation();
	}

	/**
	 * The later methods use these views without null checks, so the layout must provide all seven
	 * ids.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.layout_follow_button_big, this);

		blueBackground = findViewById(R.id.lfbb_follow_bg_blue);
		horizontalBar = findViewById(R.id.lfbb_follow_hor);
		verticalBar = findViewById(R.id.lfbb_follow_ver);
		leftBar = findViewById(R.id.lfbb_follow_left);
		rightBar = findViewById(R.id.lfbb_follow_right);
		followText = findViewById(R.id.lfbb_text_follow);
		followingText = findViewById(R.id.lfbb_text_following);
	}

	/**
	 * Resets button to default view state
	 * 
	 */
	public void setFollowDefault(boolean isFollowOn) {
		// The setter called below writes the flag again; passing it false makes the change
		// instant.
		followOn = isFollowOn;
		clearAnimations();
		if (followOn) {
			setFollowOn(false);
		} else {
			setFollowOff(false);
		}
	}

	public boolean isFollowOn() {
		return followOn;
	}

	/**
	 * Toggle follow button state, optionally animated
	 * 
	 */
	public void toggleFollow(boolean withAnimation) {
		// Flips followOn and runs the matching setter, which writes the same value again.
		clearAnimations();

		if (followOn) {
			followOn = false;
			setFollowOff(withAnimation);
		} else {
			followOn = true;
			setFollowOn(withAnimation);
		}
	}

	/**
	 * Set state of the follow button
	 * 
	 */
	public void setFollowOn(boolean withAnimation) {
		followOn = true;
		clearAnimations();

		// The cross bars stay visible while they animate and are hidden only when the vertical
		// bar's animation ends. The background, side bars and following text are made visible
		// first so that their animations show.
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
					// Skipped if the button was switched off before this animation ended, so the
					// bars that setFollowOff made visible stay visible.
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

			followingText.setVisibility(VISIBLE);
			followingText.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.bitmap_fade_in_200));

			followText.setVisibility(GONE);
			followText.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.bitmap_fade_out_200));

		} else {

			// Instant path to the same end state that the animated path reaches, with no
			// callbacks.
			leftBar.setVisibility(VISIBLE);
			rightBar.setVisibility(VISIBLE);
			blueBackground.setVisibility(VISIBLE);
			followingText.setVisibility(VISIBLE);

			followText.setVisibility(GONE);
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

		// Reverse of the on change: the background and side bars stay visible until the background
		// animation ends, while the cross bars and follow text are shown right away.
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
					// Skipped if the button was followed again before this animation ended, so the
					// background and side bars stay shown.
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

			followText.setVisibility(VISIBLE);
			followText.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.bitmap_fade_in_200));

			followingText.setVisibility(GONE);
			followingText.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.bitmap_fade_out_200));

		} else {

			horizontalBar.setVisibility(VISIBLE);
			verticalBar.setVisibility(VISIBLE);

			followText.setVisibility(VISIBLE);
			followingText.setVisibility(GONE);
			blueBackground.setVisibility(GONE);
			rightBar.setVisibility(GONE);
			leftBar.setVisibility(GONE);
		}
	}

}
