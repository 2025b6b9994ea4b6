package com.naver.android.pholar.network;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;

/*
 * @brief 각 액티비티의 일시정지 상태를 한꺼번에 제어한다.
 */
public class ActivityPauser {

    /**
     * Starts true, so activities count as active until the first setActive(false).
     */
    private static boolean active = true;
    private static MyfeedActivity myfeedActivity;
    private static RecommendActivity recommendActivity;
    private static NotiActivity notiActivity;
    private static ProfileActivity profileActivity;
    private static SearchActivity searchActivity;

    /**
     * 활성 상태를 set 한다. true 라면 resumeAll() 에 대응 된다. false 라면
     * pauseAll() 에 대응 된다.
     * 
     * @param isPause true 라면 활성, false 라면 비활성
     */
    public static synchronized void setActive(final boolean isPause) {
        // The flag is set before the pass. Because isActive() uses the same lock, it waits until
        // the pass has ended.
        active = isPause;

        if (active) {
            resumeAll();
        } else {
            pauseAll();
        }
    }

    public static synchronized boolean isActive() {
        return active;
    }

    /**
     * 모든 액티비티의 일시정지를 해제한다.
     */
    public static void resumeAll() {
        updateMyfeed(false);
        updateRecommend(false);
        updateNoti(false);
        updateProfile(false);
        updateSearch(false);
    }

    /**
     * 모든 액티비티를 일시정지한다.
     */
    public static void pauseAll() {
        updateMyfeed(true);
        updateRecommend(true);
        updateNoti(true);
        updateProfile(true);
        updateSearch(true);
    }

    /**
     * Each reference is read again from MainApplication on every update. Each update helper skips
     * its activity silently while the reference is null.
     */
    private static void updateMyfeed(final boolean isPause) {
        myfeedActivity = MainApplication.getInstance().myfeedActivity;
        if (myfeedActivity != null) {
            myfeedActivity.setPaused(isPause, null);
        }
    }

    private static void updateRecommend(final boolean isPause) {
        recommendActivity = MainApplication.getInstance().recommendActivity;
        if (recommendActivity != null) {
            recommendActivity.setPaused(isPause, null);
        }
    }

    private static void updateNoti(final boolean isPause) {
        notiActivity = MainApplication.getInstance().notiActivity;
        if (notiActivity != null) {
            notiActivity.setPaused(isPause, null);
        }
    }

    private static void updateProfile(final boolean isPause) {
        profileActivity = MainApplication.getInstance().profileActivity;
        if (profileActivity != null) {
            profileActivity.setPaused(isPause, null);
        }
    }

    private static void updateSearch(final boolean isPause) {
        searchActivity = MainApplication.getInstance().searchActivity;
        if (searchActivity != null) {
            searchActivity.setPaused(isPause, null);
        }
    }
}
