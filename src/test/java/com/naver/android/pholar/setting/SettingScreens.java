package com.naver.android.pholar.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.standin.StandInState.Member;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;

import org.robolectric.Robolectric;

/** The steps the settings tests share: log in as sora and open the settings from her profile screen. */
final class SettingScreens {
    private SettingScreens() { }

    static BaseActivity openSettings() {
        BaseActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        Member sora = sora();
        Bundle args = new Bundle();
        args.putString("nickName", sora.nickname);
        args.putString("message", sora.message);
        SettingFragment settings = new SettingFragment();
        settings.setArguments(args);
        home.showFragment(settings);
        StandIn.idleUntil("settings", () -> home.getCurrentFragment() instanceof SettingFragment
                && home.getCurrentFragment().getView() != null);
        return home;
    }

    /** Taps a view and waits until a screen of that class is on top. */
    static <T> T open(BaseActivity activity, int id, Class<T> type) {
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        StandIn.idleUntil(type.getSimpleName(), () -> type.isInstance(activity.getCurrentFragment())
                && activity.getCurrentFragment().getView() != null);
        return type.cast(activity.getCurrentFragment());
    }

    /** Lets the next frame draw (layout runs on the choreographer's clock); always true. */
    static boolean frame() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return true;
    }

    static Member sora() {
        return StandIn.server().state().members.get(1001L);
    }

    static String text(BaseActivity activity, int row, int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(row).findViewById(id)).getText().toString();
    }
}
