package com.naver.android.pholar.taggallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.util.DisplayUtil;

/**
 * Header that resizes between LayoutConstants.TAB_HEIGHT and LayoutConstants.BANNER_HEIGHT. The
 * alpha of the fold, info and floating views is derived from the current height, so each height
 * always maps to one look.
 */
public class TagGalleryHeaderLayout extends RelativeLayout {

    // 타이틀이 있는 부분 (태그가 있는 부분)의 view
    private View foldView;

    // 타이틀이 있는 부분 (태그가 있는 부분)의 backgroundview
    private View foldHeaderBgView;

    // 펼쳐졌을 때 나타나는 푸터 부분
    private View infoView;

    // 펼쳐졌을 때 나타나는 관련태그 부분
    private View relatedTagView;

    private View floatingView;

    // 펼쳐진 상태의 높이
    private int expandedHeight = LayoutConstants.BANNER_HEIGHT;

    // 현재 헤더 사이즈 (인터폴레이션 중일 때는 계속 바뀐다.)
    private int currentHeight = expandedHeight;

    // 마지막으로 펼쳐졌는지 접혔는지 기록하기 위한 변수
    // 현재 사이즈가 BANNER_HEIGHT 와 같다고 해서 마지막 상태가 펼쳐진 상태가 아니기 때문이다.
    private boolean atExpandedLimit = true;

    // 애니메이션 (헤더 자체가 변형되는 애니메이션) 중인지 여부, 이 플래그가 켜져있을 때 움직임 허용하지 않기 위해 사용
    private boolean animating = false;

    // 타이틀 뷰가 페이드 되는 영역
    private int infoFadeRange = DisplayUtil.dpToPx(163.0f) * 1 / 3;
    /**
     * The two ranges split 163dp so that the info fade begins at TAB_HEIGHT + titleFadeRange,
     * exactly where the title fade ends.
     */
    private int titleFadeRange = DisplayUtil.dpToPx(163.0f) * 2 / 3;
    private int floatingStartOffset = DisplayUtil.dpToPx(53f);
    private int floatingFadeRange = DisplayUtil.dpToPx(110f);
    private int defaultHeight = LayoutConstants.BANNER_HEIGHT;
    /**
     * Added to both sides of the info scale ratio so the scale never starts at zero. At value 0
     * the scale is gap / (infoFadeRange + gap).
     */
    private int gap = LayoutConstants.BANNER_HEIGHT / 3;

    public TagGalleryHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        foldView = findViewById(R.id.ft_tag_fold);
        foldHeaderBgView = findViewById(R.id.ft_fold_header_bg);
        infoView = findViewById(R.id.ft_info);
        relatedTagView = findViewById(R.id.ft_related_tag);
        floatingView = findViewById(R.id.ft_floating);
    }

    /**
     * Jumps straight to the collapsed end state that setHeight would reach at TAB_HEIGHT. It skips
     * only when the height already equals TAB_HEIGHT exactly.
     */
    public void collapse() {
        if (currentHeight == LayoutConstants.TAB_HEIGHT) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = LayoutConstants.TAB_HEIGHT;
        setLayoutParams(params);

        currentHeight = LayoutConstants.TAB_HEIGHT;

        foldView.setAlpha(1.f);
        foldHeaderBgView.setAlpha(1.f);
        infoView.setAlpha(0.f);
        floatingView.setAlpha(0.f);
        relatedTagView.setAlpha(0.f);
    }

    /**
     * Mirror of collapse(). It also resets the info scale, which setHeight may have shrunk.
     */
    public void expand() {
        if (currentHeight == LayoutConstants.BANNER_HEIGHT) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = LayoutConstants.BANNER_HEIGHT;
        setLayoutParams(params);

        currentHeight = LayoutConstants.BANNER_HEIGHT;

        foldView.setAlpha(0.f);
        foldHeaderBgView.setAlpha(0.f);
        infoView.setAlpha(1.f);
        infoView.setScaleX(1.f);
        infoView.setScaleY(1.f);
        floatingView.setAlpha(1.f);
        relatedTagView.setAlpha(1.f);
    }

    /**
     * diff is measured from expandedHeight, not from currentHeight, so setHeight(0) returns to the
     * expanded size. The call is ignored while animating, and the result is clamped to
     * [TAB_HEIGHT, BANNER_HEIGHT].
     */
    public void setHeight(int diff) {
        if (animating) {
            return;
        }
        int targetHeight = expandedHeight + diff;
        if (targetHeight == currentHeight) {
            return;
        }

        // 최대/최소 사이즈를 검사하고
        if (targetHeight > LayoutConstants.BANNER_HEIGHT) {
            atExpandedLimit = true;
            targetHeight = LayoutConstants.BANNER_HEIGHT;
        }
        if (targetHeight < LayoutConstants.TAB_HEIGHT) {
            atExpandedLimit = false;
            targetHeight = LayoutConstants.TAB_HEIGHT;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = targetHeight;
        setLayoutParams(params);
        currentHeight = targetHeight;

        setTitleAlpha(targetHeight);
        setInfoAlpha(targetHeight);
        setFloatingAlpha(targetHeight);
    }

    private void setTitleAlpha(int targetHeight) {
        // 정해진 사이즈와의 차이와 알파 계산
        int value = targetHeight - LayoutConstants.TAB_HEIGHT;
        if (value < 0) {
            value = 0;
        }
        if (value > titleFadeRange) {
            // 수치가 범위를 넘어서면 계산의 의미가 없음
            value = titleFadeRange;
        }
        // Goes from 0 at TAB_HEIGHT (fold views fully opaque) to 1 at TAB_HEIGHT + titleFadeRange
        // (fold views fully transparent).
        float alpha = (float) value / titleFadeRange;
        foldView.setAlpha(1 - alpha);
        foldHeaderBgView.setAlpha(1 - alpha);
    }

    /**
     * This overload takes an alpha, not a height. From outside this class an int argument widens
     * to float and lands here, because the height-based overload below is private.
     */
    public void setInfoAlpha(float alpha) {
        infoView.setAlpha(alpha);
    }

    private void setInfoAlpha(int targetHeight) {
        // 정해진 사이즈와의 차이
        int value = targetHeight - LayoutConstants.TAB_HEIGHT - titleFadeRange;
        if (value < 0) {
            value = 0;
        }

        // 인포 알파 값 계산
        float alpha = (float) value / infoFadeRange;
        infoView.setAlpha(alpha);

        // 스케일은 value 가 infoFadeRange 에 이르면 1f 가 된다.
        float scale = (float) (value + gap) / (infoFadeRange + gap);
        infoView.setScaleX(scale);
        infoView.setScaleY(scale);
    }

    private void setFloatingAlpha(int targetHeight) {
        int value = targetHeight - LayoutConstants.TAB_HEIGHT - floatingStartOffset;
        if (value < 0) {
            value = 0;
        }
        float alpha = (float) value / floatingFadeRange;
        floatingView.setAlpha(alpha);

        // Doubled so the related tags reach full alpha halfway through floatingFadeRange.
        relatedTagView.setAlpha(alpha * 2.f);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }
}
