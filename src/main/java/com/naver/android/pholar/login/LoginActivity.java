/*
 * Runs the start screen: a saved session goes straight to MyfeedActivity, and otherwise the user
 * signs in through the OAuthLogin SDK. A successful SDK login sends its access token to a server
 * token check. That answer decides whether a NeoId token login runs. Its result then saves the
 * session, sends the user to CheckNicknameActivity, or resets the SNS fields. moveToMyfeed is the
 * only path to MyfeedActivity: it first loads the member's own profile once if the session lacks
 * it, then forwards any shared content or scheme data. The SNS fields and naverAuthState are
 * shared between the callbacks and are read when that final intent is built.
 */
package com.naver.android.pholar.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igaworks.adbrix.IgawAdbrix;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.ProfileInfo;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.ProgressDialog2;
import com.naver.android.pholar.fadeout.FadeOutManager;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.splash.SplashStore;
import com.naver.android.pholar.util.AppFlags;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.LoginResponseUtils;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdErrorCode;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Request code for CheckNicknameActivity; onActivityResult continues the sign-up only when
	 * this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CHECK_NICKNAME = 1;
	/**
	 * Key under which every NeloLog error from this screen is grouped.
	 */
	private static final String NELO_ERROR_CODE_KEY = "nelo_login_errorcode";

	private ProgressDialog2 progressDialog;

	/**
	 * These fields are overwritten by the token-check response in parseNeoTokenCheckResponse, so
	 * they can differ from what the SNS login returned.
	 */
	private String loginMode; // 결과 데이터
	private String nickname; // 결과 데이터
	private String snsCd; // 결과 데이터
	private String snsToken; // 결과 데이터
	private String snsTokenSecret; // 결과 데이터
	/**
	 * Set to -1 before each token-check parse and to the server errorCode on a non-success answer;
	 * 1010 makes the check end without any message.
	 */
	private int neoTokenErrorCode;

	/**
	 * Read only when moveToMyfeed builds its intent, so a value set by onResume while the profile
	 * request is pending is the one sent.
	 */
	private int naverAuthState; // 네이버 인증 상태, 0(인증됨), 1(미인증), MyfeedActivity 에 전달
	/**
	 * Lets the fade-out popup appear on a resume only until it has been dismissed once.
	 */
	private boolean fadeOutShown = true;
	private boolean profileRequested; // a saved login's own profile is asked for once
	private boolean profileLoading; // till its answer, which goes on to home

	// naver login

	private OAuthLoginHandler oAuthLoginHandler;
	private OAuthLogin oAuthLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loadSavedLogin();
		startTitleAnimation();
		startButtonAnimation();

		initNaverLogin();
	}

	@Override
	public void onResume() {
		// For a logged-in session, naverAuthState is chosen in this order: stored naver_auth flag,
		// a naver login (which also stores the flag as true), a pending delay, otherwise 1.
		super.onResume();

		LoginSession loginSession = LoginSession.getInstance();
		if (loginSession.isLoggedIn()) {
			if (loginSession.isNaverAuth()) {
				naverAuthState = 0;
				moveToMyfeed();

			} else if (loginSession.isNaverLogin()) {
				naverAuthState = 0;
				loginSession.saveNaverAuth(getApplicationContext(), true);
				moveToMyfeed();

			} else if (loginSession.hasNaverAuthDelayed()) {
				// A delay past its window is cleared and counts as not authenticated (1), while
				// one still inside it counts as authenticated (0); with the 7-day check, a delay
				// set six days ago gives 0 and one set eight days ago gives 1.
				boolean olderThanDays = false;
				if ("gatewayreal".contains("gatewaydev")) { // 개발 버전
					olderThanDays = DateUtils2.isOlderThanMinutes(5, loginSession.getNaverAuthDelayed()); // 5분뒤
				} else { // 릴리즈 버전
					olderThanDays = DateUtils2.isOlderThanDays(7, loginSession.getNaverAuthDelayed()); // 7일뒤
				}
				if (olderThanDays) {
					loginSession.clearNaverAuthDelayed(getApplicationContext());
					naverAuthState = 1;
				} else {
					naverAuthState = 0;
				}

				moveToMyfeed();

			} else {
				naverAuthState = 1;
				moveToMyfeed();
			}

		} else {
			// Not logged in, so the screen stays for sign-in.
			StatLogger.logEvent("LoginActivity");

			// login popup
			if (FadeOutManager.shouldShowPopup() && fadeOutShown) {
				// The listener clears fadeOutShown on dismiss, so later resumes of this activity
				// skip the popup.
				FadeOutManager.showDialogWithListener(this, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						fadeOutShown = false;
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Dismisses a NeoId progress dialog still showing and nulls it, so neoIdHandler later
		// skips its own dismiss.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onBackPressed();
	}

	private void moveToMyfeed() {
		// A saved login brings no profile and a login's answer only the nickname: the member's own
		// is loaded first, once, and the start goes on without it when it can't be had.
		final LoginSession loginSession = LoginSession.getInstance();
		// A second call while the profile request is pending, such as onResume running after
		// onActivityResult, returns here; the request's callback makes the real move.
		if (profileLoading) {
			return;
		}
		// loadFromPreferences restores no profile and sets memberNo to -1 when none is stored, so
		// a session loaded from preferences alone fetches here; profileRequested stops a second
		// fetch, so a failed or unusable answer still leads on to the feed.
		if ((loginSession.getProfile() == null || loginSession.getProfile().memberNo == 0) && !profileRequested) {
			profileRequested = true;
			profileLoading = true;
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Cleared before the recursive call so that call is not stopped by the guard
					// above.
					profileLoading = false;
					try {
						// A non-success status or a parse error leaves the profile as it was; the
						// move goes on either way.
						if ("success".equals(response.getString("resultStatus"))) {
							loginSession.setProfile(BaseActivity.getObjectMapper()
									.readValue(response.getJSONObject("result").toString(), ProfileInfo.class).profile);
						}
					} catch (Exception e) {
						Logger.logError(TAG, "own profile: " + e.getMessage());
					}
					moveToMyfeed();
				}
			};
			// The error listener also moves on, so a network failure only costs the profile.
			VolleyManager.getRequestQueue().add(new AuthJsonRequest(Request.Method.GET,
					PholarApiUrls.userInfoUrl(loginSession.getMemberNo(), false), null, listener, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							profileLoading = false;
							moveToMyfeed();
						}
					}));
			return;
		}
		// From here the launch intent is forwarded: a single share, a multiple share, or else only
		// its scheme_data extra.
		String action = getIntent().getAction();
		Intent intent = new Intent();
		// 다른 앱의 사진, 이미지 , 텍스트 를 핀플작성으로 전송
		if (StringUtils.equals(action, Intent.ACTION_SEND)) {
			intent.setAction(action);
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
			intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
			intent.setType(getIntent().getType());
		} else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
			intent.setAction(action);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            // Above API 22 the text is sent as a one-element string list, whose element may be
            // null when no text came; up to 22 it stays a single string.
            if (Build.VERSION.SDK_INT > 22) {
                ArrayList<String> textList = new ArrayList();
                textList.add(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                intent.putStringArrayListExtra(Intent.EXTRA_TEXT, textList);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }
			intent.setType(getIntent().getType());
		} else {
			// 전달받은 스키마 정보를 메인에 전달
			String schemeData = getIntent().getStringExtra("scheme_data");
			if (schemeData != null) {
				intent.putExtra("scheme_data", schemeData);
			}
		}

		// set neoid sdk cookie domain
		com.nhn.android.neoid.NeoIdSdkManager.injectSessionCookie(this, ".naver.com");

		// Before Lollipop CookieSyncManager needs createInstance before other code can use it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}

		// AppFlags.launchHandled is static, so the launch click and first-open date are recorded
		// once per process even if this activity is created again.
		if (!AppFlags.launchHandled) { // 앱 실행 후 한 번만 처리
			AppFlags.launchHandled = true;
			StatLogger.logClick(NClicks.EXE);

			SplashStore.setFirstOpenDate(DateUtils2.getCurrentDate());
		}

		intent.setClass(this, MyfeedActivity.class);
		intent.putExtra("from", "login");
		// loginMode, snsCd and snsToken are null for a saved login that never ran the token check
		// in this activity.
		intent.putExtra("loginMode", loginMode);
		intent.putExtra("snsCd", snsCd);
		intent.putExtra("snsToken", snsToken);
		intent.putExtra("naverAuth", naverAuthState);
		startActivity(intent);
		// finish removes the login screen, so going back from the feed does not return here.
		finish();
	}

	private void loadSavedLogin() {
		LoginSession loginSession = LoginSession.getInstance();
		loginSession.loadFromPreferences(getApplicationContext());
		// -1 marks the state as not yet chosen; onResume replaces it for a logged-in session.
		naverAuthState = -1;
	}

	private void startTitleAnimation() {
		View vTitle = findViewById(R.id.activity_login_title);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bitmap_fade_in_200);
		vTitle.startAnimation(animation);
	}

	private void startButtonAnimation() {
		View vLoginButton = findViewById(R.id.activity_login_layout_start);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bitmap_fade_in_200);
		vLoginButton.startAnimation(animation);
	}

	/**
	 * Runs in onCreate before any click; the handler is assigned after the button listener, which
	 * is fine because the listener reads it only when clicked.
	 */
	private void initNaverLogin() {
		oAuthLogin = OAuthLogin.getInstance();
		oAuthLogin.init(this, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", "pholar", "com.naver.android.pholar.action.OAUTH_LOGIN");
		oAuthLogin.setLogEnabled(false);

		findViewById(R.id.activity_login_btn_start_naver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oAuthLogin.startOauthLoginActivity(LoginActivity.this, oAuthLoginHandler);
				StatLogger.logClick(NClicks.LOGIN_NAVER);
			}
		});

		oAuthLoginHandler = new OAuthLoginHandler() {
			@Override
			public void run(boolean flag) {
				// On success the access token and client id become the SNS fields and go to the
				// server token check.
				if (flag) {
					String accessToken = oAuthLogin.getAccessToken(getApplicationContext());        //네아로 인증 성공으로 받은 access_token
					String clientId = "YOUR_NAVER_CLIENT_ID";
					snsCd = "naver";
					snsToken = accessToken;
					snsTokenSecret = clientId;
					neoTokenCheck("naver", accessToken, clientId);
				} else {
					OAuthErrorCode oAuthErrorCode = oAuthLogin.getLastErrorCode(getApplicationContext());
					// A user cancel ends quietly; any other failure shows the SDK's description
					// and is logged.
					if (oAuthErrorCode != OAuthErrorCode.CLIENT_USER_CANCEL) {
						String errorDesc = oAuthLogin.getLastErrorDesc(getApplicationContext());       //유저가 접근 취소가 아닐 경우 에러메시지 확인
						Toast.makeText(getApplicationContext(), errorDesc, Toast.LENGTH_SHORT).show();
						NeloLog.error(NELO_ERROR_CODE_KEY, "naver login failed", "LoginActivity.OAuthLoginHandler.run()");
					}
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled result, from the nickname screen or elsewhere, logs out of the SDK when
		// the current SNS is naver.
		if (resultCode == RESULT_CANCELED) {
			if ("naver".equalsIgnoreCase(snsCd)) {
				oAuthLogin.logout(this);
			}
			return;
		}

		// 닉네임체크 후 리턴되었을 때
		if (requestCode == REQUEST_CHECK_NICKNAME && resultCode == RESULT_OK) {
			// Sign-up finished: records join retention, registers for FCM and reads the location
			// policy before moving on.
			IgawAdbrix.retention("join");
			MainApplication.getInstance().registerFcm();
			checkLocationPolicy();

			// nickname 동의까지 완료되었을 때
			moveToMyfeed();
		}
	}

	private void saveSnsInfo(String snsCd, String accessToken, String secretToken) {
		this.snsCd = snsCd;
		this.snsToken = accessToken;
		this.snsTokenSecret = secretToken;
	}

	/**
	 * The callback uses the captured arguments, not the fields the parse may overwrite, for snsCd,
	 * the token and secretToken (passed on as snsClientId); only the nickname comes from the
	 * parsed answer.
	 */
	private void neoTokenCheck(final String snsCd, final String snsToken, final String secretToken) {
		saveSnsInfo(snsCd, snsToken, secretToken);
		String url = PholarApiUrls.tokenCheckUrl(snsCd, snsToken, secretToken);

		AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// If parsing fails, loginMode keeps its earlier value; on a first attempt it is
				// null and the error branch runs.
				parseNeoTokenCheckResponse(response);
				// 1010 from a failed answer ends the flow with no message and no log.
				if (neoTokenErrorCode == 1010) {
					return;
				} else if ("login".equalsIgnoreCase(loginMode)) {
					requestNeoIdJoin(snsCd, secretToken, snsToken, nickname);
				} else if ( "join".equalsIgnoreCase(loginMode) ) {
					// TODO : 현재는 네이버만 처리
					if (!"naver".equalsIgnoreCase(snsCd)) {
						// A join for any other SNS stops here without a message.
						return;
					}
					requestNeoIdJoin(snsCd, secretToken, snsToken, nickname);
				} else {
					// Any other mode counts as a server error.
					NeloLog.error(NELO_ERROR_CODE_KEY,
							"neoTokenCheck failed, snsCd : " + snsCd + ", nickName : " + nickname,
							"LoginActivity.neoTokenCheck()");

					Toast.makeText(LoginActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NeloLog.error(error, NELO_ERROR_CODE_KEY,
						"neoTokenCheck failed, snsCd : " + snsCd + ", nickName : " + nickname,
						"LoginActivity.neoTokenCheck()");

				Toast.makeText(LoginActivity.this, R.string.servererror, Toast.LENGTH_SHORT).show();
			}
		});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	private void parseNeoTokenCheckResponse(JSONObject response) {
		try {
			// Reset first so an errorCode from an earlier attempt can't stop this one.
			neoTokenErrorCode = -1;
			// result is read before the status, so an answer without it throws and is only logged,
			// leaving loginMode and the SNS fields unchanged.
			JSONObject result = response.getJSONObject("result");
			String resultStatus = response.getString("resultStatus");

			if ("success".equalsIgnoreCase(resultStatus)) {
				// On success the server's own mode, nickname and SNS values replace the local
				// ones.
				JSONObject rtnData = response.getJSONObject("result").getJSONObject("rtn_data");
				loginMode = rtnData.getString("mode");
				nickname = rtnData.getString("snsNick");
				snsCd = rtnData.getString("snsCd");
				snsToken = rtnData.getString("snsToken");
				snsTokenSecret = rtnData.getString("snsTokenSecret");
			} else {
				neoTokenErrorCode = result.getInt("errorCode");
			}
		} catch (Exception e) {
			Logger.logError(TAG, "parseNeoTokenCheckResponse() error = " + e.getMessage());
		}
	}

	/**
	 * Hands the parsed SNS values to CheckNicknameActivity; its RESULT_OK comes back to
	 * onActivityResult under REQUEST_CHECK_NICKNAME.
	 */
	private void moveToCheckNickname() {
		Intent intent = new Intent(this, CheckNicknameActivity.class);
		intent.putExtra("nickname", nickname);
		intent.putExtra("snsCd", snsCd);
		intent.putExtra("snsToken", snsToken);
		intent.putExtra("snsTokenSecret", snsTokenSecret);
		startActivityForResult(intent, REQUEST_CHECK_NICKNAME);
	}

	private void requestNeoIdJoin(final String snsCd, final String snsClientId, final String snsToken, final String uniqueNickname) {
		// The dialog stays until neoIdHandler or a back press dismisses it.
		progressDialog = ProgressDialog2.show(this, null, null, true, false);
		List<NeoIdApiRequestData> requestDataList = new ArrayList<NeoIdApiRequestData>();
		requestDataList.add(new NeoIdApiRequestData("snsCd", snsCd, false));
		requestDataList.add(new NeoIdApiRequestData("snsClientId", snsClientId, false));
		requestDataList.add(new NeoIdApiRequestData("snsToken", snsToken, false));
		requestDataList.add(new NeoIdApiRequestData("uniqueNickname", uniqueNickname, false));
		requestDataList.add(new NeoIdApiRequestData("locale", LocaleSettings.getLocale(), false));
		requestDataList.add(new NeoIdApiRequestData("clocale", LocaleSettings.getContentsType(), false));
		requestDataList.add(new NeoIdApiRequestData("P_APP_VER", "2.20.00", true));
		// The SDK reports back through neoIdHandler.
		com.nhn.android.neoid.NeoIdSdkManager.startTokenLogin(this, requestDataList, neoIdHandler);
	}

	private com.nhn.android.neoid.DataResultHandler neoIdHandler = new com.nhn.android.neoid.DataResultHandler() {
		@Override
		public void onResult(com.nhn.android.neoid.data.NeoIdApiResponse response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			Map<String, String> responseMap = response.getResponseMap();
			String loginStatus = responseMap.get("loginStatus");

			// isNumericString keeps Integer.valueOf from a missing or non-numeric status; 120
			// shows the wrong-ID message and resets a naver login.
			if (PostTextUtils.isNumericString(loginStatus) && Integer.valueOf(loginStatus) == 120) { // 잘못된 네이버ID로 에러
				Toast.makeText(getApplicationContext(), getString(R.string.login_error_naverid), Toast.LENGTH_SHORT).show();
				NeloLog.error(NELO_ERROR_CODE_KEY, "loginStatus is 120(naver login error)", "LoginActivity.NeoIdHandler.run()");
				if ("naver".equals(snsCd)) {
					resetNaverLogin();
				}
			} else {

				// Success needs both no SDK error and a response that parseLoginResponse accepts;
				// the session is then written to preferences, and this handler does not call
				// moveToMyfeed itself.
				if (response.getErrorCode() == NeoIdErrorCode.NONE && LoginResponseUtils.parseLoginResponse(responseMap)) {
					LoginSession loginSession = LoginSession.getInstance();
					loginSession.saveToPreferences(getApplicationContext());

					sendPushTokenInfo();
                    Logger.logVerbose("##", "\u2605 FCM > \ub85c\uadf8\uc778\uc744 \ub9c8\uccd0 \ud478\uc2dc \uc5f0\ub3d9\uc744 \uc2dc\uc791\ud569\ub2c8\ub2e4");
                    MainApplication.getInstance().registerFcm();

					checkLocationPolicy();
				} else if (LogoutHelper.isLoginErrorCode(LoginSession.getInstance().getErrorCode())) {
					moveToCheckNickname();
				} else {
					// Any other failure shows a generic error, logs the SDK code and description,
					// and resets the SNS state.
					String errorDesc = "errorCode : " + response.getErrorCode() + ", errorDesc : " + response.getErrorDesc();
					Toast.makeText(getApplicationContext(), getString(R.string.login_error), Toast.LENGTH_SHORT).show();
					NeloLog.error(NELO_ERROR_CODE_KEY, errorDesc, "LoginActivity.NeoIdHandler.run()");
					resetNaverLogin();
				}
			}
		}
	};

	/**
	 * Clearing snsCd also means the cancel branch of onActivityResult no longer sees a naver
	 * login.
	 */
	private void resetNaverLogin() {
		if (oAuthLogin != null) {
			oAuthLogin.logout(this);
		}
		snsCd = null;
		snsToken = null;
		snsTokenSecret = null;
	}

	/**
	 * The config call's answer and any error are ignored; only the request is sent.
	 */
	private void sendPushTokenInfo() {
		String url = PholarApiUrls.modifyConfigUrl(LocaleSettings.getContentsType());
		AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	// 위치정보 이용약관 동의 여부 조회

	private void checkLocationPolicy() {
		// Stores location_policy_agree from the server; Boolean.valueOf gives true only for the
		// text true in any letter case, so anything else counts as not agreed.
		String url = PholarApiUrls.agreementUrl();
		AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					Logger.logError(TAG, "checkLocationPolicyAgree(), response is null");
					return;
				}
				try {
					if ("success".equals(response.getString("resultStatus"))) {
						JSONObject resultObject = response.getJSONObject("result");
						boolean locationPolicyAgree = Boolean.valueOf(resultObject.getString("location"));
						Logger.logVerbose(TAG, "location policy agree = " + locationPolicyAgree);
						PreferenceStore.putBoolean("location_policy_agree", locationPolicyAgree);

						// Disagreement also turns off expose_location; agreement leaves it as it
						// was.
						if (!locationPolicyAgree) {
							PreferenceStore.putBoolean("expose_location", false);
						}
					}
				} catch (JSONException e) {
					Logger.logError(TAG, e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logError(TAG, "checkLocationPolicyAgree(), volley error = " + error.getMessage());
				// A network error counts as not agreed but leaves expose_location alone.
				PreferenceStore.putBoolean("location_policy_agree", false);
			}
		});

		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}
}
