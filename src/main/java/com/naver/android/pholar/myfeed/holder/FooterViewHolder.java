/*
 * Shows a running progress animation in the feed's footer row while the row is bound, then stops
 * the animation and hides the view when the row is recycled.
 */
package com.naver.android.pholar.myfeed.holder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;

public class FooterViewHolder extends FeedViewHolder {

    @BindView(R.id.fcf_progressbar)
    View vProgress;

    public FooterViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    @Override
    public void bindData(Feed item) {
        vProgress.setVisibility(View.VISIBLE);
        // The view's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable progressAnim = (AnimationDrawable) vProgress.getBackground();
        progressAnim.start();
    }

    @Override
    public void recycle() {
        AnimationDrawable progressAnim = (AnimationDrawable) vProgress.getBackground();
        // The animation is stopped before the view is hidden, so it does not keep running in a row
        // that is off screen or reused.
        progressAnim.stop();
        vProgress.setVisibility(View.GONE);
    }
}
