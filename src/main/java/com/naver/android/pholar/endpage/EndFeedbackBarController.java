/*
 * Handles taps on the end page's feedback bar, dispatching by view id to like, comment, share and
 * scrap handlers that read the current End from the owning fragment. Likes are applied to the End
 * and the button first and then sent with LikeRequester. Scraps are handed to the ScrapManager,
 * which confirms cancelling or checks the scrap album count. Share and scrap taps also post a map
 * of event data to the application event bus.
 */
package com.naver.android.pholar.endpage;

import android.view.View;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.LikeRequester;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.StatLogger;

import java.util.HashMap;
import java.util.Map;

public class EndFeedbackBarController {

	EndFragment fragment;
	ScrapManager listener;
	/**
	 * Last accepted like tap and the gap required after it; both start at 0, so the first tap
	 * always passes.
	 */
	private long lastClickTime = 0;
	private long clickIntervalMillis = 0;

	public EndFeedbackBarController(EndFragment commentFragment, ScrapManager listener) {
		fragment = commentFragment;
		this.listener = listener;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.end_utilbar_btnLike:
			this.onLikeClick((LikeButton) v);
			break;
		
		case R.id.end_utilbar_btnComment:
			this.onCommentClick();
			break;
		
		case R.id.end_utilbar_btnShare:
			this.onShareClick(v);
			break;
		
		case R.id.end_utilbar_btnScrap:
			this.onScrapClick((ScrapButton)v);
			break;
		}
	}

	/**
	 * info is copied after the event id, so an "event" key in info replaces it.
	 */
	private void logEvent(View v, Map<String, Object> info ) {
		Map<String, Object> data = new HashMap<>();
		data.put("event", String.valueOf(v.getId()));
		if (info != null)
			data.putAll(info);
		MainApplication.getInstance().getEventBus().post(data);
	}
	
	private void onLikeClick(LikeButton button) {
		End end = fragment.getEnd();
		long curTime = System.currentTimeMillis();
		// Drops a like tap within 700 ms of the last accepted one: taps at t and t+500 give one
		// toggle, and a third at t+800 is taken.
		if( curTime - lastClickTime < clickIntervalMillis )
			return;

		// The throttle is armed even if end turns out null below.
		lastClickTime = curTime ;
		clickIntervalMillis = 700 ;	// ms

		LikeRequester requester = new LikeRequester();
		if (end != null) {

			// The button's selected state decides the direction: selected means the tap removes
			// the like.
			if (button.isSelected()) {
				StatLogger.logClick(NClicks.END_FEEDBACK_BAR_UNGOOD);
				end.likeCount--;
				end.isLike = false;
			} else {
				StatLogger.logClick(NClicks.END_FEEDBACK_BAR_GOOD);
				end.likeCount++;
				end.isLike = true;
				fragment.playLikeMotion();
			}
			button.setSelected(end.isLike);
			button.setLikeDefault(end.isLike);
			// Sends the counts already updated locally.
			requester.likePost(end.memberNo, end.postNo, end.isLike, end.likeCount);
		}
	}

	private void onCommentClick() {
		StatLogger.logClick(NClicks.END_FEEDBACK_BAR_COMMENT);
		
		End end = fragment.getEnd();
		
		if (end == null)
			return;
		Logger.logVerbose("EndCommentUtilbarController", " >>onClickComment SelectPage PostNo = "+ end.postNo
				+" >> Like/Reply/Scrap = "+end.likeCount +"/" + end.replyCount+"/"+ end.scrapCount );
		ScreenNavigator.openEndComments((BaseActivity) fragment.getActivity(), end.postNo, end.memberNo, end.replyCount);
	}

    private void onScrapClick(ScrapButton button) {
    	End end = fragment.getEnd();

    	if (end != null) {
			boolean selected = button.isSelected();
			// 자신의 포스트를 스크랩하려는 경우에는 메시지 출력
			boolean mine = LoginSession.getInstance().getMemberNo() == end.memberNo ;
			if (mine && !selected) {
				((BaseActivity) fragment.getActivity()).showMessage(fragment.getActivity().getString(R.string.alert_scrap_mypost));
				return;
			}

			if (selected) {
				StatLogger.logClick(NClicks.END_FEEDBACK_BAR_UNSCRAP);
				listener.confirmCancelScrap();
			} else {
				StatLogger.logClick(NClicks.END_FEEDBACK_BAR_SCRAP);
				logScrapEvent();
				listener.checkScrapAlbumCount();
			}
    	}
    }

    private void onShareClick(View v) {
		// 공유하기 버튼 클릭
		StatLogger.logClick(NClicks.END_FEEDBACK_BAR_SHARE);
		logEvent( v, null );
	}


	/**
	 * Posts the ScrapManager itself under "endScrap" so a bus subscriber can reach it.
	 */
	private void logScrapEvent() {
		Map<String, Object> data = new HashMap<>();
		data.put("event", "eceo");
		data.put("endScrap", listener);
		MainApplication.getInstance().getEventBus().post(data);
	}
}
