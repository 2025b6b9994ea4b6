/*
 * Base fragment that, in onCreate, caches the hosting BaseActivity, the application singleton and
 * the input method service, and sends one screen-view hit when a subclass has already set
 * screenName. Its animation override sends the start, end and repeat events of each enter or exit
 * animation to overridable hooks, along with the enter flag. The other public methods are empty
 * defaults or getters for subclasses to override. pendingFirstShow makes the first-show
 * notification act only once per instance.
 */
package com.naver.android.pholar.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseFragment extends Fragment {
    protected InputMethodManager inputMethodManager;
    protected BaseActivity activity;
    protected MainApplication app;
    protected boolean loading = false;
    protected boolean trackingEnabled = false;
    protected boolean enabled = true;

    /**
     * Must be set before onCreate runs, for example in a subclass constructor or field
     * initializer; a null or blank value skips tracking.
     */
    protected String screenName;
    /** Name the fragment is known by in the activity's stack. */
    protected String fragmentTag;
    /** False for pages opened above a tab's main screen. */
    protected boolean isMainScreen = true;
    /**
     * Cleared by the first call to notifyFirstShown or notifyFirstShownWith, so closeFragment is
     * reached at most once per instance.
     */
    protected boolean pendingFirstShow = true;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the host is not a BaseActivity; these fields stay
        // null until onCreate runs.
        activity = (BaseActivity) getActivity();
        app = MainApplication.getInstance();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // GA 설정
        if (StringUtils.isNotBlank(screenName)) {
            // StringUtils.isNotBlank treats null, empty and whitespace-only names alike, so only a
            // real name reaches the tracker.
            final com.google.android.gms.analytics.Tracker t = app.getTracker();
            t.setScreenName(screenName);
            t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // The resource is loaded only when the base class gives no animation and a resource id is
        // present; with nextAnim 0 the result stays null and no hook fires.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    BaseFragment.this.onAnimationStart2(enter);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    BaseFragment.this.onAnimationEnd2(enter);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    BaseFragment.this.onAnimationRepeat2(enter);
                }
            });
        }
        return anim;
    }

    public String getScreenName() {
        return screenName;
    }

    protected void notifyFirstShown() {
        if (pendingFirstShow) {
            pendingFirstShow = false;
            activity.closeFragment(true);
        }
    }

    protected void notifyFirstShownWith(final boolean save) {
        if (pendingFirstShow) {
            pendingFirstShow = false;
            activity.closeFragment(save);
        }
    }

    public void onItemChanged(int curr, Object obj) {
    }

    public boolean canGoBack() {
        return false;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void onAnimationStart2(boolean enter) {
        // to be overriden
    }

    protected void onAnimationEnd2(boolean enter) {
        // to be overriden
    }

    protected void onAnimationRepeat2(boolean enter) {
        // to be overriden
    }

    public void onItemSelected3(int position) {
    }

    public void onResumeHook() {
    }

    public void onPause2() {
    }

    public void onStop2() {
    }

    public void onDetach2() {
    }

    public void onBackPressedHook() {
    }

    public void onSearch() {
    }

    public void onRetry() {
    }

    public void onRefresh2() {
    }

    public void onEvent(Map<String, Object> map) {
    }

    public void onScrollToTop() {
    }
}
