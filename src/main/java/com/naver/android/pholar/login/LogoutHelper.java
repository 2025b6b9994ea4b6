/*
 * Logs the user out of the app. performLogout signs out of the provider that made the login (Naver
 * OAuth or the Facebook SDK) and clears local per-user data: mentions, search and tag history,
 * friends, push token and push settings. It then clears and saves the LoginSession, brings the
 * login screen forward, finishes the main screens that MainApplication holds, expires the NID
 * login cookies in the WebView CookieManager and restores some first-run preferences. logout picks
 * the provider from the login manager's snsCd. The cookie helpers read and write the shared
 * CookieManager, and isLoginErrorCode sorts server result codes.
 */
package com.naver.android.pholar.login;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.friends.FriendsHolder;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.post.TagHistoryManager;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;
import com.naver.android.pholar.util.AppFlags;
import com.naver.android.pholar.util.PreferenceStore;
import com.nhn.android.naverlogin.OAuthLogin;

public class LogoutHelper {
    /**
     * Does nothing at all when no login type is stored, so no local data is cleared in that case;
     * any other non-null value goes through the full performLogout.
     */
    public static void logout(BaseActivity activity) {
        /** 로그인 구분자(네이버, 페이스북) */
        String type = MainApplication.getLoginManager().getSnsCd();
        if (type != null) {
            LogoutHelper.performLogout(activity, type);
        }
    }

    /**
     * Signs out of the provider only and leaves local data, the session and open screens
     * untouched. type must not be null, since equals is called on it; values other than the two
     * known ones do nothing.
     */
    public static void logoutFromProvider(BaseActivity activity, String type) {
        if (type.equals("naver")) {
            startNaverLogin(activity);
        } else if (type.equals("facebook")) {
            logOutFacebook();
        }
    }

    /**
     * The steps run in this fixed order on the calling thread. A null or unknown loginType skips
     * the provider sign-out but still does every local cleanup step below.
     */
    public static void performLogout(BaseActivity baseActivity, String loginType) {
        if ("naver".equals(loginType)) {
            startNaverLogin(baseActivity);
        } else if ("facebook".equals(loginType)) {
            logOutFacebook();
        }
        MentionManager.getInstance().reset();

        deleteSearchHistory(baseActivity);
        resetPosts(baseActivity);
        AppFlags.loggedOut = true;

        resetPushSettings();
        clearPushToken();

        LoginSession loginSession = LoginSession.getInstance();
        loginSession.clear();
        // The cleared session is saved, so the next start finds no login.
        loginSession.saveToPreferences(baseActivity);

        Intent intent = new Intent(baseActivity, LoginActivity.class);
        // SINGLE_TOP with REORDER_TO_FRONT moves a LoginActivity already in the task to the front
        // instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        baseActivity.startActivity(intent);

        // Only screens whose references MainApplication still holds are finished; the references
        // themselves are not cleared here.
        finishMainActivities();
        FriendsHolder.getInstance().setFriends(null);
        // Failures while writing the expired cookies are swallowed inside, so the preference
        // resets below still run.
        expireNaverCookies();

        // Restores the three first-run flags to their starting values, so the privacy agreement
        // counts as not given at the next login.
        PreferenceStore.putBoolean("notiFirstLaunch", true);
        PreferenceStore.putBoolean("first_posting", true);
        PreferenceStore.putBoolean("privacy_policy_agree", false);
    }

    /** Push의 토큰 clear */
    private static void clearPushToken() {
        NpushPrefs.setRegistrationId("");
    }

    /** 최근검색어 삭제  */
    private static void deleteSearchHistory(BaseActivity baseActivity) {
        SearchHistoryCacheWrapper searchHistoryCacheWrapper = new SearchHistoryCacheWrapper(baseActivity);
        searchHistoryCacheWrapper.deleteSearchHistoryAll();
    }

    /** 최근 게시 기록 초기화  */
    private static void resetPosts(BaseActivity baseActivity) {
        TagHistoryManager tagHistoryManager = new TagHistoryManager(baseActivity);
        tagHistoryManager.load();
        tagHistoryManager.clear();
    }

    /** Push 설정 초기화  */
    private static void resetPushSettings() {
        // Restores the defaults: receive, sound and vibrate on, etiquette off, with a 00:00 to
        // 08:00 etiquette window.
        NpushPrefs.setReceiveYn("Y");
        NpushPrefs.setSoundYn("Y");
        NpushPrefs.setVibrateYn("Y");
        NpushPrefs.setEtiquetteYn("N");
        NpushPrefs.setEtiquetteStartTime("00:00");
        NpushPrefs.setEtiquetteEndTime("08:00");
    }

    /** 로그아웃일때 열려 있는 메인 화면들 종료 */
    private static void finishMainActivities() {
        MyfeedActivity myfeedActivity = MainApplication.getInstance().myfeedActivity;
        if (myfeedActivity != null) {
            myfeedActivity.finish();
        }
        RecommendActivity recommendActivity = MainApplication.getInstance().recommendActivity;
        if (recommendActivity != null) {
            recommendActivity.finish();
        }
        NotiActivity notiActivity = MainApplication.getInstance().notiActivity;
        if (notiActivity != null) {
            notiActivity.finish();
        }
        SearchActivity searchActivity = MainApplication.getInstance().searchActivity;
        if (searchActivity != null) {
            searchActivity.finish();
        }
        ProfileActivity profileActivity = MainApplication.getInstance().profileActivity;
        if (profileActivity != null) {
            profileActivity.finish();
        }
    }

    public static void logOutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** 네이버 로그인 모듈 초기화 후 로그아웃 */
    private static void startNaverLogin(BaseActivity baseActivity) {
        // The OAuthLogin singleton is initialized with the client settings and callback action on
        // every call, before logout is asked of it.
        OAuthLogin naverLoginManager = OAuthLogin.getInstance();
        naverLoginManager.init(baseActivity, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", "pholar", "com.naver.android.pholar.action.OAUTH_LOGIN");
        naverLoginManager.logout(baseActivity);
    }

    /** 네이버 로그인 쿠키 expire */
    private static void expireNaverCookies() {
        // Only NID/nid-prefixed cookies are fetched, because isNnb is false. For example,
        // 'NID_AUT=a;NID_SAUTO=b;' yields one expiring entry, for NID_AUT, while NID_SAUTO is
        // kept.
        String cookies = getNaverCookies(false);
        // No trimming is needed because getNaverCookies joins tokens with a bare ';'. With no
        // cookies the input is empty, split gives one empty token, and the length check below
        // skips it.
        String[] tokens = cookies.split(";");
        String expireCookies = "";

        for (int i = 0; i < tokens.length; i++) {
            String[] nameValue = tokens[i].split("=");

            if (!"NID_SAUTO".equalsIgnoreCase(nameValue[0]) && nameValue[0].length() > 0) {
                // Each kept name becomes name=expired with a past expiry, root path and shared
                // parent domain; setCookies later splits this string back into single cookies.
                expireCookies += nameValue[0] + "=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;";
            }
        }

        // Any exception from setCookies, including an interrupt during its sleep, is dropped and
        // logout carries on.
        try {
            if (TextUtils.isEmpty(expireCookies)) {
                // When no matching cookie was found, a fixed set of login cookie names is expired
                // anyway.
                setCookies("isadult=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;nid_inf=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NID_ID=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NID_AUT=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NID_SES=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NIPD=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NVMM=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;NID_MATCH_M=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;path=/;domain=.naver.com;", true);
            } else {
                setCookies(expireCookies, true);
            }
        } catch (Exception ex) {
        }
    }

    public static String getNaverCookies(boolean isNnb) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Expired entries are purged first so they are not returned.
        cookieManager.removeExpiredCookie();
        String cookie = cookieManager.getCookie("https://nid.naver.com");

        StringBuilder naverCookie = new StringBuilder();

        if (cookie != null && cookie.length() > 0) {
            // getCookie returns 'a=1; b=2' form; the regex also drops the space after each ';'.
            String[] tokens = cookie.split(";\\s*");

            for (int i = 0; i < tokens.length; i++) {
                // The prefix match is case-sensitive and checks these exact spellings. With isNnb
                // false, 'NID_AUT=a; NNB=b; x=c' gives 'NID_AUT=a;'; with isNnb true it gives
                // 'NID_AUT=a;NNB=b;'. An empty store gives an empty string.
                if (tokens[i].startsWith("NID") || tokens[i].startsWith("nid")) {
                    naverCookie.append(tokens[i]).append(";");
                } else if (isNnb && (tokens[i].startsWith("NNB") || tokens[i].startsWith("NB"))) {
                    naverCookie.append(tokens[i]).append(";");
                }
            }
        }

        return naverCookie.toString();
    }

    /**
     * 전달된 쿠키를 nid.naver.com 과 me2day.net 에 설정.
     */
    public static void setCookies(String cookie, Boolean forMe2day) throws InterruptedException {
        // setCookie takes one cookie per call, so the input is split into single cookies. Each
        // goes to the login host and, when forMe2day is true, a copy goes to the second host with
        // its domain replaced.
        CookieManager cookieManager = CookieManager.getInstance();
        StringBuilder naverCookie = new StringBuilder();
        StringBuilder me2dayCookie = new StringBuilder();
        String refinedCookie = cookie;

        if (cookie == null) {
            return;
        }

        // Without any domain attribute, the whole string is set as one cookie, unchanged, on both
        // hosts.
        if (cookie.indexOf("domain=") != -1) {
            String[] tokens = cookie.split(";\\s*");

            for (int i = 0; i < tokens.length; i++) {
                String[] nameValue = tokens[i].split("=");

                // The expires, domain and path tokens attach to the current cookie; only the
                // second host's copy gets its domain replaced.
                if ("expires".equalsIgnoreCase(nameValue[0]) || "domain".equalsIgnoreCase(nameValue[0])
                        || "path".equalsIgnoreCase(nameValue[0])) {
                    if ("domain".equalsIgnoreCase(nameValue[0])) {
                        me2dayCookie.append("domain=").append(".me2day.net");
                    } else {
                        me2dayCookie.append(tokens[i]);
                    }
                    naverCookie.append(tokens[i]);
                } else {
                    // Any other token starts a new cookie, and a buffer over 5 chars means one was
                    // collected. For example, 'A=1;path=/;domain=.d;B=2;path=/' writes
                    // 'A=1;path=/;domain=.d;' when B=2 arrives, and B's cookie is written after
                    // the loop.
                    if (naverCookie.length() > 5) {
                        // 새 쿠키가 시작되면 앞서 모은 쿠키를 설정한다.
                        if (cookieManager != null) {
                            cookieManager.setCookie("https://nid.naver.com", naverCookie.toString());

                            if (forMe2day) {
                                cookieManager.setCookie("me2day.net",me2dayCookie.toString());
                            }
                        }
                    }
                    naverCookie.delete(0, naverCookie.length());
                    me2dayCookie.delete(0, me2dayCookie.length());
                    naverCookie.append(tokens[i]);
                    me2dayCookie.append(tokens[i]);
                }
                naverCookie.append(";");
                me2dayCookie.append(";");
            }
            // Only the last cookie is still in the buffer, so refinedCookie holds just that one.
            refinedCookie = naverCookie.toString();
        } else {
            me2dayCookie.append(cookie);
        }

        // Strings of 5 chars or fewer are not written.
        if (cookieManager!=null && refinedCookie.length() > 5) {
            cookieManager.setCookie("https://nid.naver.com", refinedCookie);

            if (forMe2day) {
                cookieManager.setCookie("me2day.net", me2dayCookie.toString());
            }
        }

        // A sync is requested and then the calling thread sleeps 60 ms; an interrupt surfaces as
        // InterruptedException.
        CookieSyncManager.getInstance().sync();
        Thread.sleep(60);
    }

    public static boolean isLoginErrorCode(String errorCode) {
        // Null or empty gives false. Otherwise the text must parse as an int, or
        // NumberFormatException is thrown; for example '8003' gives true and '8006' false.
        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }

        int result = Integer.valueOf(errorCode);
        switch (result) {
            case 7000:
            case 7077:
            case 8001:
            case 8002:
            case 8003:
            case 8004:
            case 8005:
                return true;
            default:
                return false;
        }
    }
}
