/*
 * Shows or hides the new-notification badge on activities held by MainApplication. enableAll and
 * disableAll call one helper per activity: myfeed, recommend, profile and search. notiActivity is
 * not touched. Each helper skips its activity when the reference is null, so only activities
 * currently referenced are changed.
 */
package com.naver.android.pholar.npush;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;

public class PushSettingsToggler {

    public static void enableAll() {
        setMyfeedPush(true);
        setRecommendPush(true);
        setProfilePush(true);
        setSearchPush(true);
    }

    public static void disableAll() {
        setMyfeedPush(false);
        setRecommendPush(false);
        setProfilePush(false);
        setSearchPush(false);
    }

    /**
     * The four helpers differ only in which MainApplication field they read. Each passes false
     * unchanged to either badge method.
     */
    private static void setMyfeedPush(boolean on) {
        MyfeedActivity activity = MainApplication.getInstance().myfeedActivity;
        if (activity != null) {
            if (on) activity.showNotiNewBadge(false);
            else activity.hideNotiNewBadge(false);
        }
    }

    private static void setRecommendPush(boolean on) {
        RecommendActivity activity = MainApplication.getInstance().recommendActivity;
        if (activity != null) {
            if (on) activity.showNotiNewBadge(false);
            else activity.hideNotiNewBadge(false);
        }
    }

    private static void setProfilePush(boolean on) {
        ProfileActivity activity = MainApplication.getInstance().profileActivity;
        if (activity != null) {
            if (on) activity.showNotiNewBadge(false);
            else activity.hideNotiNewBadge(false);
        }
    }

    private static void setSearchPush(boolean on) {
        SearchActivity activity = MainApplication.getInstance().searchActivity;
        if (activity != null) {
            if (on) activity.showNotiNewBadge(false);
            else activity.hideNotiNewBadge(false);
        }
    }

}
