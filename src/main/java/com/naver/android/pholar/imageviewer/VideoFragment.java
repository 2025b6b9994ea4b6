/*
 * Shows one CLIP attachment as a muted, looping video page sized to the screen's shorter side.
 * onCreate reads the attachment along with the post and member numbers and keeps the instance
 * across configuration changes. onCreateView sizes the player from the attachment's dimensions and
 * loads a thumbnail picked by the data-saving setting. It then asks the player to load the video
 * by post and member number, with auto-play decided once by shouldAutoPlay.
 */
package com.naver.android.pholar.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.NetworkUtil;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;

import java.util.HashMap;

public class VideoFragment extends Fragment {

    private RelativeLayout rootLayout;
    private Attachment attachment;
    private PholarVideoPlayer videoPlayer;
    private long postNo;
    private long memberNo;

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
        this.attachment = (Attachment) args.getSerializable("attachment");
        // getLong yields 0 when a key is absent; the pager adapter puts both numbers for every
        // CLIP page.
        this.postNo = args.getLong("postNo");
        this.memberNo = args.getLong("memberNo");
        setRetainInstance(true); // 구성 변경 시 프래그먼트 유지
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_videoviewer, null);
        videoPlayer = (PholarVideoPlayer) rootLayout.findViewById(R.id.videoPlayer);

        // 화면의 짧은 변에 맞춰 크기 계산
        HashMap<String, Integer> scaledSize;
        // The shorter side is the reference: a 1080x1920 portrait screen passes its width of 1080,
        // and a 1920x1080 landscape screen its height of 1080, so both orientations get the same
        // size.
        if (ScreenUtils.getScreenWidth() < ScreenUtils.getScreenHeight()) {
            scaledSize = LayoutSizeUtils.getScaledSize(ScreenUtils.getScreenWidth(), attachment.width, attachment.height);
        } else {
            scaledSize = LayoutSizeUtils.getScaledSize(ScreenUtils.getScreenHeight(), attachment.width, attachment.height);
        }

        String imageUrlWithThumb;
        // The video thumbnail uses the same low or high suffix rule as still images, keyed on the
        // data-saving value "Y".
        if ("Y".equals(AppSettings.getDataSaveYn())) {
            imageUrlWithThumb = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_VIEWER_LOW);
        } else {
            imageUrlWithThumb = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_VIEWER_HIGH);
        }

        // The layout params are changed in place before the view is attached, so the player takes
        // the scaled size; setLayoutSize passes the same numbers to the player itself.
        videoPlayer.getLayoutParams().width = scaledSize.get("width");
        videoPlayer.getLayoutParams().height = scaledSize.get("height");
        videoPlayer.setLayoutSize(scaledSize.get("width"), scaledSize.get("height"));
        // Decided once when the view is created; a later change in settings or network does not
        // update it here.
        videoPlayer.setAutoPlay(shouldAutoPlay());

        videoPlayer.setSound(false); // 소리 끄기
        videoPlayer.setLooping(true); // 반복 재생
        videoPlayer.setControllerEnabled(true);// 비디오 컨트롤러 보여주기

        // 썸네일 로딩
        videoPlayer.loadThumbnail(imageUrlWithThumb, new ImageLoader.Callback() {
            @Override
            public void onComplete() {
                // do nothing.
            }
        });

        // The player is given postNo and memberNo rather than a URL; the callbacks here ignore the
        // resolved URL and any controller visibility change.
        videoPlayer.loadVideo(postNo, memberNo, new PholarVideoPlayer.UrlCallback() {
            @Override
            public void onUrlReady(String videoUrl) {

            }
        });

        videoPlayer.setBottomControllerEvent(new PholarVideoPlayer.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {

            }
        });

        return rootLayout;
    }

    /**
     * Checks AutoPlaySettings with the argument 1: the off check returns true outright, the on
     * check returns the current network availability, and if neither check passes the result is
     * false.
     */
    public boolean shouldAutoPlay() {
        boolean autoPlay = false;
        if (AutoPlaySettings.isAutoPlayOff(1)) {
            autoPlay = true;
        } else if (AutoPlaySettings.isAutoPlayOn(1)) {
            autoPlay = NetworkUtil.isNetworkAvailable(getActivity());
        }
        return autoPlay;
    }

}
