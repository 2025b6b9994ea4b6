/*
 * Animated follow toggle built from five child views of one inflated layout: a blue background, a
 * left bar, a right bar, a vertical bar and a horizontal bar. The followOn flag is the shared
 * state, and setFollowOn and setFollowOff each write it first, cancel running animations, and then
 * either swap visibilities at once or start one animation per child. In the "on" look the
 * background and side bars show and the two cross bars hide; the "off" look is the reverse. In the
 * animated path, a listener on one animation per transition hides the outgoing views when it ends,
 * and it checks followOn first so a stale transition cannot undo a newer one.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;

public class FollowButtonSmall extends LinearLayout {
    private View bgBlue;
    private View horBar;
    private View verBar;
    private View leftBar;
    private View rightBar;
    /**
     * Read by the animation-end listeners to tell whether the state changed while an animation was
     * still running.
     */
    private boolean followOn = false;

    public FollowButtonSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Stops the animation on every child so a new transition never starts on top of an unfinished
     * one.
     */
    private void clearAnimations() {
        bgBlue.clearAnimation();
        leftBar.clearAnimation();
        rightBar.clearAnimation();
        verBar.clearAnimation();
        horBar.clearAnimation();
    }

    private void initViews() {
        // Inflates into this layout, so the lookups below find its own children; every other
        // method relies on these five fields being set here.
        inflate(getContext(), R.layout.layout_follow_button_small, this);
        bgBlue = findViewById(R.id.lfbs_follow_bg_blue);
        horBar = findViewById(R.id.lfbs_follow_hor);
        verBar = findViewById(R.id.lfbs_follow_ver);
        leftBar = findViewById(R.id.lfbs_follow_left);
        rightBar = findViewById(R.id.lfbs_follow_right);
    }

    /**
     * Sets the state without animation, for an initial value; true gives the "on" look and false
     * the "off" look.
     */
    public void setFollowDefault(boolean on){
        followOn = on;
        clearAnimations();
        if(followOn)
            setFollowOn(false);
        else
            setFollowOff(false);
    }

    public void setFollowOn(boolean animation){
        followOn = true;
        clearAnimations();
        if(animation) {
            // Only the vertical bar's animation gets a listener; its end is the signal to hide
            // both cross bars at once.
            Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_on_bar_ver);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skips the hiding if setFollowOff ran before this animation ended, because
                    // the cross bars must then stay visible.
                    if(followOn){
                        verBar.setVisibility(GONE);
                        horBar.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            verBar.startAnimation(animation2);
            horBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_on_bar_hor));
            // Views that animate in are made visible before their animation starts, so the
            // animation is drawn.
            bgBlue.setVisibility(VISIBLE);
            bgBlue.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_on_bg_blue));
            rightBar.setVisibility(VISIBLE);
            rightBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_on_bar_right));
            leftBar.setVisibility(VISIBLE);
            leftBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_on_bar_left));
        }else{
            // Without animation the final "on" visibilities are applied directly.
            leftBar.setVisibility(VISIBLE);
            rightBar.setVisibility(VISIBLE);
            bgBlue.setVisibility(VISIBLE);
            verBar.setVisibility(GONE);
            horBar.setVisibility(GONE);
        }
    }


    public void setFollowOff(boolean animation){
        followOn = false;
        clearAnimations();
        if(animation) {
            // In this direction the background's animation carries the listener; when it ends, the
            // background and both side bars are hidden.
            Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_off_bg_blue);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same guard as in setFollowOn: if the state was switched back to "on"
                    // meanwhile, these views stay shown.
                    if(!followOn){
                        bgBlue.setVisibility(GONE);
                        leftBar.setVisibility(GONE);
                        rightBar.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            leftBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_off_bar_left));
            rightBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_off_bar_right));
            bgBlue.startAnimation(animation2);
            // The cross bars are made visible before they animate in.
            verBar.setVisibility(VISIBLE);
            verBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_off_bar_ver));
            horBar.setVisibility(VISIBLE);
            horBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.user_follow_off_bar_hor));
        }
        else {
            // Without animation the final "off" visibilities are applied directly.
            horBar.setVisibility(VISIBLE);
            verBar.setVisibility(VISIBLE);
            bgBlue.setVisibility(GONE);
            rightBar.setVisibility(GONE);
            leftBar.setVisibility(GONE);
        }

    }

}
