/*
 * Like button drawn from four stacked children: a base view, a left half, a right half, and a view
 * that is scaled for a pop effect. The liked flag holds the state; toggleLike flips it and runs
 * the matching transition, while setLikeDefault sets it without animation. The "liked" look shows
 * both halves and hides the base, and the "not liked" look does the reverse. The animated like
 * plays in two stages, chained through an animation listener.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;

public class LikeButton extends RelativeLayout {
    private View rootView;
    private View baseView;
    private View leftView;
    private View rightView;
    private View scaleView;
    /**
     * Only setLikeDefault and toggleLike write this flag; setLikeOn and setLikeOff change only the
     * look.
     */
    private boolean liked = false;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        // With this layout as the parent, inflate attaches the children and returns this layout
        // itself, which getRootView hands out later.
        rootView = inflate(getContext(), R.layout.layout_like_button, this);
        baseView = findViewById(R.id.llb_like_button_base);
        leftView = findViewById(R.id.llb_like_button_left);
        rightView = findViewById(R.id.llb_like_button_right);
        scaleView = findViewById(R.id.llb_like_button_scale);


    }

    /**
     * Cancels any running animation on all four children so transitions never overlap.
     */
    public void clearAnimations() {
        baseView.clearAnimation();
        leftView.clearAnimation();
        rightView.clearAnimation();
        scaleView.clearAnimation();
    }

    public void setLikeDefault(boolean liked) {
        this.liked = liked;
        if(liked){
            setLikeOn(false);
        }
        else{
            setLikeOff(false);
        }
    }

    /**
     * Example: when liked is true it becomes false and setLikeOff runs with the given animation
     * flag; when it is false the reverse happens.
     */
    public void toggleLike(boolean animation) {
        clearAnimations();
        if(liked) {
            this.liked = false;
            setLikeOff(animation);
        }
        else {
            this.liked = true;
            setLikeOn(animation);
        }
    }

    public void setLikeOn(boolean animation){
        // Both halves are hidden first, so the animated path can reveal them one after the other.
        rightView.setVisibility(GONE);
        leftView.setVisibility(GONE);
        clearAnimations();
        if (animation) {
            scaleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_like_scale));
            // Stage one is the left half's animation; its end listener starts stage two.
            Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.button_like_leftwhite_in);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Stage two: the right half animates in while the base view fades out.
                    rightView.setVisibility(VISIBLE);
                    rightView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_like_rightwhite_in));
                    baseView.setVisibility(VISIBLE);
                    baseView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_like_fade_out));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            leftView.setVisibility(VISIBLE);
            leftView.startAnimation(animation2);
        }else{
            // Without animation the final "liked" look is applied directly.
            rightView.setVisibility(VISIBLE);
            leftView.setVisibility(VISIBLE);
            baseView.setVisibility(GONE);
        }
    }


    public void setLikeOff(boolean animation){
        clearAnimations();
        if (animation) {
            leftView.setVisibility(VISIBLE);
            rightView.setVisibility(VISIBLE);
            Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.button_like_fade_out);
            // One Animation object drives both halves, so they fade out in step.
            leftView.startAnimation(animation2);
            rightView.startAnimation(animation2);
            baseView.setVisibility(VISIBLE);
            baseView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_like_fade_in));
        }
        else {
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            // Without animation the halves are hidden and only the base shows.
            baseView.setVisibility(VISIBLE);
        }
    }

    @Override
    public View getRootView(){
        return rootView;
    }
}
