package com.naver.android.pholar.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.LayoutConstants;

/**
 * Header sized between collapsedHeight and expandedHeight. Shrinking fades in the title and
 * background, and shrinks, lifts and fades the info block.
 */
public class ProfileHeaderLayout extends RelativeLayout {
	private View shareView;
	private View settingView;
	private View talktalkView;
	private View optionView;
	private LinearLayout floatingLayout;
	private LinearLayout infoLayout;
	private TextView titleView;
	private View headerBackground;

	private final int expandedHeight = LayoutConstants.CARD_HEIGHT;
	private final int collapsedHeight = LayoutConstants.FOOTER_HEIGHT;

	private int currentHeight = expandedHeight;

	/**
	 * 프로필 헤더 레이아웃
	 */
	public ProfileHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * inflate 완료 콜백
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleView = (TextView) findViewById(R.id.fp_name_fold);
		headerBackground = findViewById(R.id.fp_fold_header_bg);
		infoLayout = (LinearLayout) findViewById(R.id.fp_info);
		floatingLayout = (LinearLayout) this.findViewById(R.id.fp_floating);
	}

	/**
	 * 접기
	 */
	public void collapse() {
		// A repeat call while already collapsed leaves the layout untouched.
		if (currentHeight == collapsedHeight)
			return;

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = collapsedHeight;
		setLayoutParams(params);

		currentHeight = collapsedHeight;

		titleView.setAlpha(1.0f);
		headerBackground.setAlpha(1.0f);

		// Passes 0, not collapsedHeight, so the info ends at ratio 0: scale 0 and a top margin of
		// -4 × collapsedHeight.
		setInfoTransformByHeight(0);

		setFloatingAlpha(0.0f);
	}

	/**
	 * 펼침
	 */
	public void expand() {
		if (currentHeight == expandedHeight)
			return;

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = expandedHeight;
		setLayoutParams(params);

		currentHeight = expandedHeight;

		titleView.setAlpha(0.0f);
		headerBackground.setAlpha(0.0f);

		setInfoTransformByHeight(currentHeight);

		setFloatingAlpha(1.0f);
	}

	/**
	 * 높이 설정
	 */
	public void setHeight(int height) {
		// Takes an offset from expandedHeight. 0 is fully expanded, negatives shrink it, and the
		// result is clamped to the two limits below.
		height += expandedHeight;

		if (height == currentHeight)
			return;

		if (height > expandedHeight)
			height = expandedHeight;
		else if (height < collapsedHeight)
			height = collapsedHeight;

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);

		currentHeight = height;

		// Alpha is 2(1-r)^2 with r = height / expandedHeight: 0 when expanded, 0.5 at r = 0.5.
		setTitleAlphaByHeight(height);

		setInfoTransformByHeight(height);

		setFloatingAlphaByHeight(height);
	}

	/**
	 * 높이에 따라 타이틀 투명도 설정
	 */
	private void setTitleAlphaByHeight(int height) {
		// 펼침 상태의 높이 대비 현재 높이 비율
		double heightRatio = (double) height / expandedHeight;

		// 투명도 변화에 2차 곡선 반영
		float alpha = (float) (2 * Math.pow(1.0 - heightRatio, 2));

		// 헤더 타이틀, 배경 투명도 설정
		titleView.setAlpha(alpha);
		headerBackground.setAlpha(alpha);
	}

	/**
	 * 높이에 따라 프로필 정보 변환 설정
	 */
	private void setInfoTransformByHeight(int height) {
		// 펼침 상태의 높이 대비 현재 높이 비율
		double heightRatio = (double) height / expandedHeight;

		// 높이 비율에 따라 프로필 정보 위치, 크기, 투명도 설정
		setInfoPositionByHeightRatio(heightRatio);
		setInfoScaleByHeightRatio(heightRatio);
		// Alpha is 2r^2-0.6, capped at 1, and reaches 0 at r ≈ 0.55.
		setInfoAlphaByHeightRatio(heightRatio);
	}

	/**
	 * 높이 비율에 따라 프로필 정보 투명도 설정
	 */
	private void setInfoAlphaByHeightRatio(double heightRatio) {
		// 현재 높이 비율에 따라 프로필 정보 투명도 계산
		float infoAlpha = (float) (2 * Math.pow(heightRatio, 2) - 0.6);

		// 상한 적용
		infoAlpha = Math.min(1.0f, infoAlpha);

		infoLayout.setAlpha(infoAlpha);
	};

	/**
	 * 높이 비율에 따라 프로필 정보 크기 설정
	 */
	private void setInfoScaleByHeightRatio(double heightRatio) {
		// 현재 높이 비율에서 2차 곡선으로 스케일 계산
		float sizeScale = (float) (-Math.pow(heightRatio - 1, 2) + 1);

		// Top pivot so the block shrinks toward its top edge; scale 1-(r-1)^2 gives 0.75 at r =
		// 0.5.
		infoLayout.setPivotY(0.0f);
		infoLayout.setScaleX(sizeScale);
		infoLayout.setScaleY(sizeScale);
	}

	/**
	 * 높이 비율에 따라 프로필 정보 위치 설정
	 */
	private void setInfoPositionByHeightRatio(double heightRatio) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();

		// topMargin = c(1 - 5(1 - r)) with c = collapsedHeight: c at r = 1, 0 at r = 0.8, -4c at r
		// = 0.
		int elevationLimit = collapsedHeight;

		// 위치 변환량 계산
		int dirPosition = (int) (-elevationLimit * (1.0 - heightRatio) * 5);

		// 위치 변환 적용
		params.topMargin = elevationLimit + dirPosition;
	};

	/**
	 * 높이에 따라 플로팅 투명도 설정
	 */
	private void setFloatingAlphaByHeight(int height) {
		// 프로필 정보 접힘 속도보다 빠르게
		float alpha = (float) (2 * Math.pow((double) height / expandedHeight, 2) - 0.2);
		// 2r^2-0.2 reaches 0 only at r ≈ 0.32, so the floating views stay visible longer than the
		// info block.
		alpha = Math.min(1.0f, alpha);

		setFloatingAlpha(alpha);
	}

	/**
	 * 플로팅 투명도 설정
	 */
	private void setFloatingAlpha(float alpha) {
		// The setter-supplied views stay null until their setters run.
		if (floatingLayout != null)
			floatingLayout.setAlpha(alpha);
		if (settingView != null)
			settingView.setAlpha(alpha);
		if (shareView != null)
			shareView.setAlpha(alpha);
		if (optionView != null)
			optionView.setAlpha(alpha);
		if (talktalkView != null)
			talktalkView.setAlpha(alpha);
	}

	/**
	 * 현재 높이 획득
	 */
	public int getCurrentHeight() {
		return currentHeight;
	}

	/**
	 * 옵션 뷰 설정
	 */
	public void setOptionView(View optionView) {
		this.optionView = optionView;
	}

	/**
	 * 토크토크 뷰 설정
	 */
	public void setTalktalkView(View talktalkView) {
		this.talktalkView = talktalkView;
	}

	/**
	 * 공유 뷰 설정
	 */
	public void setShareView(View shareView) {
		this.shareView = shareView;
	}

	/**
	 * 설정 뷰 설정
	 */
	public void setSettingView(View settingView) {
		this.settingView = settingView;
	}
}
