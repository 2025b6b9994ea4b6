/*
 * Holds the single in-process login state and mirrors it to the default SharedPreferences.
 * loadFromPreferences fills the fields that isLoggedIn, isNaverAuth and hasNaverAuthDelayed read,
 * and saveToPreferences writes them back; the profile is kept only in memory. Most accessors go
 * through the shared instance, and only the setters and getInstance are synchronized.
 */
package com.naver.android.pholar.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.naver.android.pholar.api.model.Profile;

public class LoginSession {
	private static LoginSession instance;

	private String token;
	private String mode;
	private String idNo;
	private String snsCd;
	private String errorCode;
	private boolean naverAuth; // 네이버 인증 되었는지 여부
	private long naverAuthDelayed; // 네이버 인증을 미룬 시각, 없으면 -1
	/**
	 * -1 when loadFromPreferences finds none stored; clear leaves it as is.
	 */
	private long memberNo;
	private Profile profile;

	private LoginSession() {
	}

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized LoginSession getInstance() {
		if (instance == null) {
			instance = new LoginSession();
		}
		return instance;
	}

	/**
	 * Does nothing while no profile is set, since the nickname lives only in the profile.
	 */
	public synchronized void setNickname(String nickname) {
		if (instance.profile != null) {
			instance.profile.nickname = nickname;
		}
	}

	public String getNickname() {
		if (instance.profile != null) {
			return instance.profile.nickname;
		}
		return null;
	}

	public synchronized void setIdNo(String idNo) {
		instance.idNo = idNo;
	}

	public String getIdNo() {
		return instance.idNo;
	}

	public synchronized void setMemberNo(long memberNo) {
		instance.memberNo = memberNo;
	}

	public long getMemberNo() {
		return instance.memberNo;
	}

	public synchronized void setToken(String token) {
		instance.token = token;
	}

	public String getToken() {
		return instance.token;
	}

	public synchronized void setMode(String mode) {
		instance.mode = mode;
	}

	public synchronized void setSnsCd(String snsCd) { instance.snsCd = snsCd; }

	public String getSnsCd() { return instance.snsCd; }

	public synchronized void setErrorCode(String errorCode) {
		instance.errorCode = errorCode;
	}

	public String getErrorCode() { return instance.errorCode; }

	public synchronized void setProfile(Profile profile) {
		instance.profile = profile;
	}

	public Profile getProfile() {
		return instance.profile;
	}

	public long getNaverAuthDelayed() {
		return naverAuthDelayed;
	}

	/**
	 * Emptying these is enough to make isLoggedIn false; memberNo and naverAuth are not reset here
	 * and nothing is written to preferences.
	 */
	public void clear() {
		instance.token = "";
		instance.snsCd = "";
		instance.mode = "";
		instance.idNo = "";
		instance.profile = null;
		instance.errorCode = "";
		instance.naverAuthDelayed = -1;
	}

	public void saveToPreferences(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("token", instance.token);
		editor.putString("id_no", instance.idNo);
		editor.putString("mode", instance.mode);
		editor.putString("sns_cd", instance.snsCd);
		editor.putLong("memberNo", instance.memberNo);
		// naver_auth is derived from snsCd, not from the naverAuth field, so any other SNS stores
		// false.
		editor.putBoolean("naver_auth", "naver".equalsIgnoreCase(instance.snsCd)); // 네이버 로그인을 한 경우 자동으로 naverAuth 값이 true가 된다.
		editor.putLong("naver_auth_delayed", naverAuthDelayed);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public void loadFromPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		instance.token = prefs.getString("token", null);
		instance.idNo = prefs.getString("id_no", null);
		instance.mode = prefs.getString("mode", null);
		instance.snsCd = prefs.getString("sns_cd", null);
		// profile is not restored here, so it stays whatever is in memory, null in a new process.
		instance.memberNo = prefs.getLong("memberNo", -1);
		instance.naverAuth = prefs.getBoolean("naver_auth", false);
		instance.naverAuthDelayed = prefs.getLong("naver_auth_delayed", -1);
	}

	/**
	 * All four must be non-null and non-empty; after clear every one is empty, so this reports
	 * false.
	 */
	public boolean isLoggedIn() {
		if (instance.token == null || instance.idNo == null || instance.mode == null || instance.snsCd == null) {
			return false;
		}
		if (instance.token.isEmpty() || instance.idNo.isEmpty() || instance.mode.isEmpty() || instance.snsCd.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * 네이버로 로그인 했는지 확인한다
	 */
	public boolean isNaverLogin() {
		if (instance.snsCd == null || instance.snsCd.isEmpty()) {
			return false;
		}

		return instance.snsCd.equalsIgnoreCase("naver");
	}

	public boolean isNaverAuth() {
		return naverAuth;
	}

	/**
	 * Writes only the stored flag; isNaverAuth keeps its old value until loadFromPreferences runs
	 * again.
	 */
	public void saveNaverAuth(Context context, boolean naverAuth) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("naver_auth", naverAuth);
		editor.commit();
	}

	public boolean hasNaverAuthDelayed() {
		return naverAuthDelayed != -1;
	}

	/**
	 * Like saveNaverAuth, this touches storage only; getNaverAuthDelayed still returns the
	 * in-memory time.
	 */
	public void saveNaverAuthDelayed(Context context, long naverAuthDelayed) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("naver_auth_delayed", naverAuthDelayed);
		editor.commit();
	}

	/**
	 * Writes -1 to storage only; hasNaverAuthDelayed stays true until the next
	 * loadFromPreferences.
	 */
	public void clearNaverAuthDelayed(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("naver_auth_delayed", -1);
		editor.commit();
	}
}
