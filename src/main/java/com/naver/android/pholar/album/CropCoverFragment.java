/*
 * Crops a chosen image to the album cover's shape. It loads the file named by the "imagepath"
 * argument into a crop view whose width is the screen width minus 32 dp and whose height keeps a
 * 360:437 ratio. OK returns the cropped bitmap to the screen below with code 1, back returns code
 * 2, and close only closes.
 */
package com.naver.android.pholar.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ScreenUtils;

/**
 * 커버 이미지 크랍 화면
 */
public class CropCoverFragment extends BaseFragment {
    /**
     * Computed when the fragment is constructed. For example, a 1080 px screen with 96 px for 32
     * dp gives 984 * 437 / 360 = 1194 in integer division.
     */
    private final int cropHeight = (ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0F)) * 437 / 360;

    private View rootView;
    private ImageCropView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setBottomBarVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crop_coverimage, container, false);

        Bundle bundle = getArguments();
        // The arguments must be present; a null bundle fails here.
        final String imagePath = bundle.getString("imagepath");

        cropImageView = (ImageCropView) rootView.findViewById(R.id.cropImageView);
        cropImageView.getLayoutParams().height = cropHeight;
        cropImageView.setImageFilePath(imagePath);
        cropImageView.setAspectRatio(ScreenUtils.getScreenWidth() - DisplayUtil.dpToPx(32.0F), cropHeight);// 크기를 지정해 줄 수 있습니다.

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deliverResult(2, null);
            }
        });

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeFragment(true);
            }
        });

        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 hands the cropped Bitmap to CreateAlbumFragment.onItemChanged.
                deliverResult(1, cropImageView.getCroppedImage());
            }
        });

        return rootView;
    }

    /**
     * Closes this screen and hands code and value to the screen below it (the album create or
     * modify screen) through onItemChanged.
     */
    private void deliverResult(int code, Object value) {
        // The target is read before closeFragment, so it is the screen that was under this one
        // when the button was tapped.
        BaseFragment target = activity.getPreviousFragment();
        activity.closeFragment(true);
        if (target != null) {
            target.onItemChanged(code, value);
        }
    }
}
