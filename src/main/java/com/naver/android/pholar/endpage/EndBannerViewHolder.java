/*
 * Shows one banner row in the end-page list, built from a TravelEditor passed into the
 * constructor. When onItemClick is called it loads the editor's image, with a banner-thumbnail
 * suffix added to the URL. A tap on the banner background opens the editor's link through
 * SchemeRouter. The constructor binds the views first, so both annotated fields are set before
 * either handler can run.
 */
package com.naver.android.pholar.endpage;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.TravelEditor;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import org.apache.commons.lang3.StringUtils;

public class EndBannerViewHolder extends EndViewHolder {

    TravelEditor travelEditor;
    BaseActivity activity;

    @BindView(R.id.end_banner_bg)
    ViewGroup endBannerBg;

    @BindView(R.id.end_banner_imageview)
    UrlSetableImageView ivBannerImage;

    @Override
    public void onItemClick(final End end, final int position) {
        // A null editor or a blank image URL leaves the image view as it is. Otherwise the URL is
        // the editor's imageUrl followed by the suffix that ThumbUrlBuilder returns for
        // RECOMMEND_BANNER_THUMB.
        if (travelEditor != null && StringUtils.isNotBlank(travelEditor.imageUrl)) {
            // set the image url.
            ivBannerImage.setImageUrl(travelEditor.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.RECOMMEND_BANNER_THUMB));
        }
    }

    @OnClick(R.id.end_banner_bg)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.end_banner_bg:
                // With no editor the tap does nothing. The link URL goes to SchemeRouter
                // unchanged.
                if (travelEditor != null) {
                    SchemeRouter.route(activity, travelEditor.linkUrl);
                }

                break;
        }
    }

    public EndBannerViewHolder(View view, BaseActivity activity, TravelEditor travelEditor) {
        super(view, activity);
        // ButterKnife fills endBannerBg and ivBannerImage here and wires the background click to
        // onClick.
        ButterKnife.bind(this, view);
        this.activity = activity;
        this.travelEditor = travelEditor;
    }
}
