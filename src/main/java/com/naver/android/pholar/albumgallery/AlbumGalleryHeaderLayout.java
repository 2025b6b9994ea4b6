/*
 * A header that shrinks from the full panel height down to the toolbar height and cross-fades its
 * parts as it does. setHeight takes an offset from full height and clamps the result to that
 * range. It then derives each child's alpha, and the info area's scale, from how far the header
 * sits above the toolbar height. collapse and expand jump straight to the two ends with fixed
 * values. currentHeight is shared by all three entry points, so each skips work when the header is
 * already at the requested height.
 */
package com.naver.android.pholar.albumgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.util.DisplayUtil;

public class AlbumGalleryHeaderLayout extends RelativeLayout {

	// View
	private View foldView;		// 헤더 맨 위쪽 border
	private View buttonsView;
	private View infoView;		// 제목, 설명과 태그가 있는 영역
	private View floatingView;	// 사람들레이아웃과 카메라 아이콘이 있는 영역
	private View coverImageView;
	private View coverColorView;
	
	/**
	 * The base that setHeight adds its offset to, equal to the panel height.
	 */
	private int fullHeight = LayoutConstants.PANEL_HEIGHT;
	private int currentHeight = fullHeight;
	/**
	 * Records whether the last clamp in setHeight hit the panel height (true) or the toolbar
	 * height (false).
	 */
	private boolean clampedToMax = true;
	
	private boolean heightLocked = false;
	
	// 헤더의 위치에 해당하는 각 뷰의alpha를 Offset과 Range로 계산한다. 가능한 알파/스케일값은 0 ~ 1 사이이다.
	
	// hide/show할 overlay가 눈에 안띄게 양쪽에서 일부분을띄는데 적용된다.
	// 최종 이동 범위가 range+offset*2가 되는 셈.
	private int scaleRange = LayoutConstants.PANEL_HEIGHT / 3;	// 스케일 효과를 주는 범위
	
	/**
	 * Both are half of 408 dp converted to pixels; infoOffset also delays the info fade, measured
	 * from the toolbar height.
	 */
	private int infoOffset = DisplayUtil.dpToPx(408.0F) * 1 / 2;		// 50%지점에서부터 알파값이 올라가기 시작
	private int foldRange = DisplayUtil.dpToPx(408.0F) * 1 / 2;		// 헤더 높이 408dp의 50%거리만큼 이동되는 범위 
	
	/**
	 * Together these span 408 dp: the floating area starts fading in 53 dp above the toolbar
	 * height and is fully opaque 355 dp later.
	 */
	private int floatingOffset = DisplayUtil.dpToPx(53.0F);
	private int floatingRange = DisplayUtil.dpToPx(355.0F);
	
	public AlbumGalleryHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		foldView = findViewById(R.id.fag_fold);	
		buttonsView = findViewById(R.id.fag_buttons);	
		infoView = findViewById(R.id.fag_info);	
		floatingView = findViewById(R.id.fag_floating); 
		coverImageView = findViewById(R.id.fag_cover_image); 
		coverColorView = findViewById(R.id.fag_cover_color); 
	}
	
	/**
	 * Checks currentHeight rather than the layout params, so repeated calls at toolbar height do
	 * nothing. The buttons are hidden with GONE, and the cover tint is left at 0.4, the darkest
	 * value setRepColorAlpha produces.
	 */
	public void collapse() {
		if(currentHeight == LayoutConstants.TOOLBAR_HEIGHT) {
			return;
		}
			
		// 헤더 높이를 툴바 높이로 축소
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = LayoutConstants.TOOLBAR_HEIGHT;
		setLayoutParams(lp);
		currentHeight = LayoutConstants.TOOLBAR_HEIGHT;
		
		foldView.setAlpha(1f);				// 폴드는 100% 보이게
		buttonsView.setVisibility(View.GONE);
		infoView.setAlpha(0f);					// 인포는 안보이게
		floatingView.setAlpha(0f);			// 플로팅 안보이게
		coverImageView.setAlpha(0f);
		coverColorView.setAlpha(0.4f);
	}

	/**
	 * Also resets the info scale and restores the buttons that collapse hides. The 0.2 tint is
	 * what setRepColorAlpha gives once the header is 408 dp above the toolbar height.
	 */
	public void expand() {
		if(currentHeight == LayoutConstants.PANEL_HEIGHT) {
			return;
		}
		
		// 헤더 높이를 100%로 확장
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = LayoutConstants.PANEL_HEIGHT;
		setLayoutParams(lp);
		currentHeight = LayoutConstants.PANEL_HEIGHT;
		
		foldView.setAlpha(0f);				// fold는 안보임
		buttonsView.setAlpha(1f);
		buttonsView.setVisibility(View.VISIBLE);
		infoView.setAlpha(1f);					// 인포는 100% 보이게
		infoView.setScaleX(1f);
		infoView.setScaleY(1f);
		floatingView.setAlpha(1f);		// 플로팅 100% 보이게
		coverImageView.setAlpha(1f);
		coverColorView.setAlpha(0.2f);
	}
	
	/**
	 * height is an offset added to the full height, so 0 means fully expanded and negative values
	 * shrink the header. For example, an offset of -100 px gives PANEL_HEIGHT - 100, and any
	 * result below TOOLBAR_HEIGHT is raised to it. The call is ignored while heightLocked is set.
	 */
	public void setHeight(int height) {
		if(heightLocked) {
			return;
		}
		
		int newHeight = fullHeight + height;
		
		// The equality check runs before clamping, so repeated out-of-range offsets still reapply
		// the clamped height each time.
		if(newHeight == currentHeight) {
			return;
		}
		
		if(newHeight > LayoutConstants.PANEL_HEIGHT) {
			newHeight = LayoutConstants.PANEL_HEIGHT;
			clampedToMax = true;
		}
		if( newHeight < LayoutConstants.TOOLBAR_HEIGHT ) {
			newHeight = LayoutConstants.TOOLBAR_HEIGHT;
			clampedToMax = false;
		}
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = newHeight;
		setLayoutParams(lp);
		currentHeight = newHeight;
		
		setFoldAlpha(newHeight);
		setInfoAlpha(newHeight);
		setFloatingAlpha(newHeight);
		setRepColorAlpha(newHeight);
	}
	
	/**
	 * The fold is fully visible at toolbar height and fades out linearly over foldRange. For
	 * example, with a foldRange of 400 px, a header 100 px above toolbar height gives 0.25, so the
	 * fold shows at 0.75.
	 */
	private void setFoldAlpha(int heightValue) {
        int alphaValue = heightValue - LayoutConstants.TOOLBAR_HEIGHT;      // 헤더 알파 값은 시작 시 0
        if(alphaValue < 0) {
            alphaValue = 0;
        }
        if(alphaValue > foldRange) {
            alphaValue = foldRange;
        }
		float alpha = (float)alphaValue / (float)foldRange;

		foldView.setAlpha(1.0f - alpha);
	}
	
	/**
	 * Info, cover image and buttons share one alpha that starts rising infoOffset above the
	 * toolbar height and grows over foldRange. The buttons become GONE only at exactly zero alpha,
	 * so they take no touches while invisible. The info scale starts at scaleRange / (foldRange +
	 * scaleRange) and reaches 1 when alphaValue equals foldRange; for example, 100 and 400 give a
	 * minimum scale of 0.2.
	 */
	private void setInfoAlpha(int heightValue) {
        int alphaValue = heightValue - LayoutConstants.TOOLBAR_HEIGHT - infoOffset;
        if(alphaValue < 0) {
            alphaValue = 0;
        }
		float alpha = (float)alphaValue / (float)foldRange;
		
		infoView.setAlpha(alpha);
		coverImageView.setAlpha(alpha);
		buttonsView.setAlpha(alpha);
		
		if(alpha == 0f) {
			if(buttonsView.getVisibility() == View.VISIBLE) {
				buttonsView.setVisibility(View.GONE);
			}
		} else {
			if(buttonsView.getVisibility() == View.GONE) {
				buttonsView.setVisibility(View.VISIBLE);
			}
		}

        alphaValue += scaleRange;
	    float scale = (float)alphaValue / (float)(foldRange + scaleRange);

	    infoView.setScaleX(scale);
	    infoView.setScaleY(scale);
	}
	
	private void setFloatingAlpha(int heightValue) {
		int alphaValue = heightValue - LayoutConstants.TOOLBAR_HEIGHT - floatingOffset;
		if(alphaValue < 0) {
			alphaValue = 0;
		}
		float alpha = (float)alphaValue / (float)floatingRange;
		
		floatingView.setAlpha(alpha);
	}

	private void setRepColorAlpha(int heightValue) {
		int alphaValue = heightValue - LayoutConstants.TOOLBAR_HEIGHT - floatingOffset;
		if(alphaValue < 0) {
			alphaValue = 0;
		}
		// The tint darkens toward the toolbar: it is 0.4 at or below the floating offset and drops
		// by 0.2 across floatingRange. For example, halfway through gives 0.4 - 0.5 / 5 = 0.3.
		float alpha = 0.4f - (float) alphaValue / (float) floatingRange / 5.0f;
		
		coverColorView.setAlpha(alpha);
	}
	
	public int getCurrentHeight() {
		return currentHeight;
	}
	
}
