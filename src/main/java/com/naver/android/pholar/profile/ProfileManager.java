package com.naver.android.pholar.profile;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.ProfileInfo;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.login.LogoutHelper;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs profile API calls through the activity and passes the parsed ProfileInfo to the fragment.
 * When the member is the logged-in user, the session profile is updated too.
 */
public class ProfileManager {
	private BaseActivity activity;
	private ProfileFragment callback;

	/**
	 * 프로필 매니저
	 */
	public ProfileManager(BaseActivity activity, ProfileFragment callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * 프로필 요청
	 */
	public void requestProfile(final long memberNo, final boolean resumed) {
		String url = PholarApiUrls.userInfoUrl(memberNo, resumed);
		// "result" is read before the status, so a reply without it fails like any missing key and
		// leads to the auth-failure dialog.
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			/**
			 * 프로필 요청 응답
			 */
			@Override
			public void onResponse(JSONObject response) {
				/**
				 * 응답이 없음 처리
				 */
				if (response == null)
					return;

				/**
				 * 성공시 또는 에러 처리
				 */
				try {
					// 사용자 정보 API 결과
					JSONObject result = response.getJSONObject("result");

					/**
					 * 프로필 갱신
					 */
					if ("success".equals(response.getString("resultStatus"))) {
						// 사용자 정보 획득
						ProfileInfo info = activity.getObjectMapper().readValue(result.toString(), ProfileInfo.class);

						// 프로필 갱신
						callback.bindProfile(info, resumed);

						// 자신의 프로필일 경우 갱신
						if (memberNo == LoginSession.getInstance().getMemberNo())
							LoginSession.getInstance().setProfile(info.profile);
					}
					/**
					 * 각종 실패 처리
					 */
					else {
						// 1000 prompts re-login. 1001-1003 and 1005 show the server's errorMessage
						// in the block view. Any other code is ignored.
						switch (result.getInt("errorCode")) {
						case 1000:
							showAuthFailDialog();

							break;
						case 1001:
						case 1002:
						case 1003:
						case 1005:
							callback.showBlockView(result.getString("errorMessage"));

							break;
						}
					}
				}

				/**
				 * 파싱 오류 처리
				 */
				catch (JSONException e) {
					NeloLog.fatal("0201", "ProfileManager > " + response.toString());

					// May be null; the blank check below covers that.
					String message = e.getMessage();

					// org.json reports a missing key as "No value for ...", so only absent fields
					// trigger re-login. Other JSON errors stop here without a dialog.
					if (StringUtils.isNotBlank(message) && message.startsWith("No value"))
						showAuthFailDialog();
				}

				/**
				 * JSON파싱 오류 처리
				 */
				catch (IOException e) {
					NeloLog.fatal("0201", "ProfileManager > " + response.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 프로필 로딩
	 */
	public void loadProfile(final long userId) {
		/**
		 * API 실행
		 */
		String url = PholarApiUrls.viewUserInfoUrl(userId);
		// Non-success replies and parse errors leave the callback uncalled; only the follower
		// count is pushed.
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			/**
			 * API 응답
			 */
			@Override
			public void onResponse(JSONObject response) {
				/**
				 * 응답이 없음 처리
				 */
				if (response == null)
					return;

				/**
				 * 성공시 처리
				 */
				try {
					// 요청 결과 획득
					String statusResult = response.getString("resultStatus");

					/**
					 * 요청 성공
					 */
					if ("success".equals(statusResult)) {
						// 사용자 정보 획득
						JSONObject result = response.getJSONObject("result");
						// Parsed before any callback, so a mapping failure skips both the count
						// update and the session sync.
						ProfileInfo info = activity.getObjectMapper().readValue(result.toString(), ProfileInfo.class);

						// 팔로워 숫자 갱신
						callback.updateFollowerCount(info);

						// 자신의 프로필일 경우 갱신
						if (userId == LoginSession.getInstance().getMemberNo())
							LoginSession.getInstance().setProfile(info.profile);
					}
				}

				/**
				 * 파싱 오류 처리
				 */
				catch (JSONException e) {
					e.printStackTrace();
				}

				/**
				 * 파서 오류 처리
				 */
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 사용자 네트워크 카운트 획득
	 */
	public void loadProfileSummary(final long userId) {
		// API 실행
		String url = PholarApiUrls.viewUserInfoUrl(userId);
		// Same endpoint as loadProfile; differs only in pushing follow counts to the header.
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject == null)
					return;

				try {
					// API 실행 결과
					String resultStatus = jsonObject.getString("resultStatus");

					// 실행 성공시
					if ("success".equals(resultStatus)) {
						// 사용자 프로필 정보 블록 획득
						JSONObject profileBlock = jsonObject.getJSONObject("result");

						// 사용자 정보 파싱
						ProfileInfo profileInfo = activity.getObjectMapper().readValue(profileBlock.toString(), ProfileInfo.class);

						// 프로필 헤더 팔로우 숫자 갱신
						callback.updateFollowCount(profileInfo);

						// 자신의 프로필일 경우 갱신
						if (userId == LoginSession.getInstance().getMemberNo())
							LoginSession.getInstance().setProfile(profileInfo.profile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 프로필 정보 로딩
	 */
	public void loadProfileDetail(final long userId) {
		/**
		 * API 실행
		 */
		String url = PholarApiUrls.viewUserInfoUrl(userId);
		// Same endpoint again, here feeding the posting count.
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			/**
			 * API 응답
			 */
			@Override
			public void onResponse(JSONObject response) {
				/**
				 * 응답이 없음 처리
				 */
				if (response == null)
					return;

				/**
				 * 성공시 처리
				 */
				try {
					String statusResult = response.getString("resultStatus");

					if ("success".equals(statusResult)) {
						JSONObject result = response.getJSONObject("result");
						ProfileInfo info = activity.getObjectMapper().readValue(result.toString(), ProfileInfo.class); // jackson
																											// 파서

						callback.updatePostingCount(info);

						//자신의 프로필일 경우 갱신
						if(userId == LoginSession.getInstance().getMemberNo())
							LoginSession.getInstance().setProfile(info.profile);
					}

				/**
				 * 파싱 오류 처리
				 */
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 새 게시물 확인
	 */
	public void touchNewPost(final long userId) {
		/**
		 * API 호출
		 */
		String url = PholarApiUrls.touchNewPostUrl(userId);
		// The reply only matters for logging; nothing else reacts to success or failure.
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			/**
			 * API 응답
			 */
			@Override
			public void onResponse(JSONObject response) {
				/**
				 * 응답이 없음 처리
				 */
				if (response == null)
					return;

				/**
				 * 성공시 또는 오류시 처리
				 */
				try {
					// 응답 결과 획득
					String result = response.getString("resultStatus");

					// 새 게시물 확인 성공
					if ("success".equals(result)) {
						/**
						 * 현재 갱신 상태 포착 로깅
						 */
						Logger.logVerbose("ProfileManager", "touch new post succeed");
					}
				}

				/**
				 * 파싱 오류 처리
				 */
				catch (JSONException e) {
					// Only JSONException can occur here, since nothing is mapped with Jackson.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 인증 실패 후 재 로그인
	 */
	private void showAuthFailDialog() {
		/**
		 * 다이얼로그 표시
		 */
		new MaterialDialog.Builder(activity).content(R.string.auth_fail_and_retry_login).positiveText(R.string.confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					/**
					 * 확인 클릭 콜백
					 */
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// 로그아웃 수행
						LogoutHelper.logout(activity);
					}
				}).cancelable(false).show();
	}
}
