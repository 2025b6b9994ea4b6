/*
 * One-shot like overlay. startLikeAnimation makes this view and its children visible, then runs
 * separate animations on the filter, the area and the left and right views. When the right view's
 * animation ends, the listener hides the overlay and its children again. setHeight can force a
 * fixed pixel height that onMeasure applies.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;

public class LikeMotion extends LinearLayout {
    private View likeMotionView;
    private View filterView;
    private View areaView;
    private View leftView;
    private View rightView;
    /**
     * 0 means the parent's height spec is used; any other value becomes an exact pixel height.
     */
    private int height;

    public LikeMotion(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void clearAnimations(){
        likeMotionView.clearAnimation();
        filterView.clearAnimation();
        areaView.clearAnimation();
        leftView.clearAnimation();
        rightView.clearAnimation();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_like_motion, this);
        likeMotionView = findViewById(R.id.llm_like_motion);
        filterView = findViewById(R.id.llm_like_filter);
        areaView = findViewById(R.id.llm_like_area);
        leftView = findViewById(R.id.llm_like_left);
        rightView = findViewById(R.id.llm_like_right);
    }

    public void setHeight(int height){
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with height 600 the view is measured EXACTLY 600 tall whatever the parent
        // offers; with height 0 the parent's spec passes through.
        int heightSpec = height == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public void startLikeAnimation(){
        // Clearing first lets a repeated like restart from the beginning instead of blending with
        // the previous run.
        clearAnimations();
        setVisibility(VISIBLE);
        likeMotionView.setVisibility(VISIBLE);
        filterView.setVisibility(VISIBLE);
        filterView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.end_posting_like_filter_in_out));
        // The right view's animation closes the overlay when it ends, so it sets how long the
        // overlay stays up.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.end_posting_like_rightwhite_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides this view and its children; the next start makes them visible again before
                // animating.
                setVisibility(GONE);
                areaView.setVisibility(GONE);
                filterView.setVisibility(GONE);
                likeMotionView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        areaView.setVisibility(VISIBLE);
        areaView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.end_posting_like_scale));
        leftView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.end_posting_like_leftwhite_in));
        rightView.startAnimation(animation);
    }



}
