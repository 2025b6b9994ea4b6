/*
 * Shows one PIC or ANIGIF attachment, passed in under the "attachment" argument, as a zoomable
 * page with its caption. onCreate reads the argument once and keeps the instance across
 * configuration changes. onCreateView then shows exactly one of the two image views. It is either
 * the animated view, loaded from the raw URL through GifUtils, or the still view, loaded from the
 * URL plus a thumbnail suffix picked by the data-saving setting.
 */
package com.naver.android.pholar.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.custom.TouchImageView;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageFragment extends Fragment {

    private RelativeLayout rootLayout;
    private Attachment attachment;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be set before onCreate runs; the pager adapter in ImageViewerActivity
        // puts the attachment under this same key.
        this.attachment = (Attachment) args.getSerializable("attachment");
        setRetainInstance(true); // 구성 변경 시 프래그먼트 유지
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // container; the unattached root is what this method returns.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_imageviewer, null);
        TextView body = (TextView) rootLayout.findViewById(R.id.body);
        TouchImageView image = (TouchImageView) rootLayout.findViewById(R.id.image);
        ImageViewTouch imageAnigif = (ImageViewTouch) rootLayout.findViewById(R.id.image_gif);
        RelativeLayout relativeLayout = (RelativeLayout) rootLayout.findViewById(R.id.noImage);

        body.setText(attachment.caption);

        // Only the exact, case-sensitive "ANIGIF" type takes the animated path; PIC and any other
        // value fall through to the still-image path.
        if ("ANIGIF".equals(attachment.fileType)) {
            imageAnigif.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            // The GIF is loaded from imageUrl as is, with no thumbnail suffix, so the data-saving
            // setting has no effect on animated images.
            GifUtils.loadGif(getActivity(), attachment.imageUrl, imageAnigif, true, null);
            imageAnigif.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        } else {
            imageAnigif.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Limits how far the still image can be zoomed to 3.0.
            image.setMaxZoom(3.0f);
            String imageUrlWithThumb;
            // A data-saving value of "Y" appends the END_VIEWER_LOW suffix to imageUrl; any other
            // value, including null, appends END_VIEWER_HIGH.
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                imageUrlWithThumb = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_VIEWER_LOW);
            } else {
                imageUrlWithThumb = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_VIEWER_HIGH);
            }
            // relativeLayout is the noImage view, handed to the loader together with the target
            // image view.
            ImageLoader.loadWithFade(imageUrlWithThumb, image, relativeLayout, true);
        }
        return rootLayout;
    }
}
