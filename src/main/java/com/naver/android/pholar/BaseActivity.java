package com.naver.android.pholar;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.noti.NotiController;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.npush.NpushModel;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.search.SearchActivity;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import java.util.Map;
import java.util.Stack;

/**
 * Base of the five tab screens (0 Myfeed, 1 Recommend, 2 Noti, 3 Profile, 4 Search): the bottom tab
 * bar, the fragment stack shown above it, the API request helpers and the messages.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    public static final int TAB_MYFEED = 0;
    public static final int TAB_RECOMMEND = 1;
    public static final int TAB_NOTI = 2;
    public static final int TAB_PROFILE = 3;
    public static final int TAB_SEARCH = 4;

    private static final Class<?>[] TAB_ACTIVITIES = {MyfeedActivity.class, RecommendActivity.class,
            NotiActivity.class, ProfileActivity.class, SearchActivity.class};
    private static final int[] TAB_VIEW_IDS = {R.id.main_tab_myfeed, R.id.main_tab_recommend,
            R.id.main_tab_noti, R.id.main_tab_profile, R.id.main_tab_search};

    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected MainApplication app;
    protected KeyguardManager keyguardManager;
    /** The "tab" extra the screen was started with. */
    protected String tabName;
    /** A pholar:// link waiting to be routed when the screen resumes. */
    protected String pendingScheme;
    protected int currentTab = -1;
    protected Fragment currentFragment;
    protected final Stack<Fragment> fragmentStack = new Stack<>();
    private boolean addToBackStack = true;
    private boolean endPageMode;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MainApplication.getInstance();
        app.baseActivity = this;
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.baseActivity = this;
        app.currentActivityName = getClass().getSimpleName();
    }

    public MainApplication getApp() {
        return app;
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    // ---- Tabs ----

    /**
     * Marks tab {@code index} as selected, wires the bottom tab bar and shows the tab's root fragment.
     */
    public void selectTab(int index) {
        currentTab = index;
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            final int tab = i;
            View tabView = findViewById(TAB_VIEW_IDS[i]);
            if (tabView == null) {
                continue;
            }
            tabView.setSelected(i == index);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(tab);
                }
            });
        }
        View cameraTab = findViewById(R.id.main_tab_camera);
        if (cameraTab != null) {
            cameraTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the library for a new post, as a goCamera link does.
                    StatLogger.logClick(NClicks.GNB_CAMERA);
                    startActivityForResult(new Intent(BaseActivity.this, LibraryActivity.class), 0);
                    overridePendingTransition(0, 0);
                }
            });
        }
        updateNotiBadge(false);
        Fragment root = createTabFragment(index);
        if (root != null && fragmentStack.isEmpty()) {
            boolean save = addToBackStack;
            addToBackStack = false;
            showFragment(root);
            addToBackStack = save;
        }
        onTabSelected(index);
    }

    /** The root fragment of this screen's tab; each tab screen gives its own. */
    protected Fragment createTabFragment(int index) {
        return null;
    }

    /** Called after a tab was selected on this screen, and again once permissions it asked for are granted. */
    public void onTabSelected(int index) {
    }

    private void onTabClicked(int index) {
        if (index == currentTab) {
            reselectTab(false, 0, true, 0, true);
            return;
        }
        Intent intent = new Intent(this, TAB_ACTIVITIES[index]);
        intent.putExtra("from", "tab");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Goes back to the tab's root fragment and scrolls it to the top.
     *
     * @param animate   animate the fragments that are closed
     * @param position  the item to scroll to
     * @param refresh   reload the root's contents
     * @param delay     milliseconds before scrolling
     * @param showBars  show the bottom bar again
     */
    public void reselectTab(boolean animate, int position, boolean refresh, int delay, boolean showBars) {
        while (fragmentStack.size() > 1) {
            closeFragment(animate);
        }
        if (showBars) {
            setBottomBarVisible(true);
        }
        if (currentFragment instanceof BaseFragment) {
            final BaseFragment root = (BaseFragment) currentFragment;
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.onScrollToTop();
                }
            }, delay);
            if (refresh) {
                root.onRefresh2();
            }
        }
    }

    /** Brings the tab bar up to date when the screen comes back to the front. */
    public void refreshState() {
        setBottomBarVisible(!endPageMode);
        updateNotiBadge(false);
        new NotiController(this).fetchNotiStatus();
    }

    /** Shows the Noti tab's badge while there is news for the member. */
    public void updateNotiBadge(boolean animate) {
        if (NotiUtils.hasNewMy) {
            showNotiNewBadge(animate);
        } else {
            hideNotiNewBadge(animate);
        }
    }

    public void showNotiNewBadge(boolean animate) {
        setNotiBadgeVisibility(View.VISIBLE, animate);
    }

    public void hideNotiNewBadge(boolean animate) {
        setNotiBadgeVisibility(View.GONE, animate);
    }

    private void setNotiBadgeVisibility(int visibility, boolean animate) {
        View badge = findViewById(R.id.main_tab_noti_badge);
        if (badge != null && badge.getVisibility() != visibility) {
            if (animate) {
                badge.startAnimation(AnimationUtils.loadAnimation(this,
                        visibility == View.VISIBLE ? R.anim.tab_fade_in_200 : R.anim.tab_fade_out_200));
            }
            badge.setVisibility(visibility);
        }
    }

    public void setBottomBarVisible(boolean visible) {
        View bar = findViewById(R.id.main_tab_bar);
        if (bar != null) {
            bar.setVisibility(visible && !endPageMode ? View.VISIBLE : View.GONE);
        }
    }

    public void setEndPageMode(boolean endPageMode) {
        this.endPageMode = endPageMode;
        setBottomBarVisible(!endPageMode);
    }

    /**
     * Pauses the screen while the network is gone: the member is told once, with {@code message} or
     * the network error. Back online, the screen on top loads again.
     */
    public void setPaused(boolean paused, String message) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (paused) {
            showMessage(message != null ? message : getString(R.string.common_network_error));
        } else if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onRetry();
        }
    }

    /** Keeps a pholar:// link for routing when the screen resumes. */
    public void setSchemeData(String scheme) {
        pendingScheme = scheme;
    }

    /** Routes a pending link once and clears it. */
    protected void routePendingScheme() {
        if (pendingScheme != null) {
            String scheme = pendingScheme;
            setSchemeData(null);
            SchemeRouter.route(this, scheme);
        }
    }

    /** Opens what a tapped push message points at. */
    public void handlePushModel(NpushModel model) {
        if (model != null && model.scheme != null) {
            SchemeRouter.route(this, model.scheme);
        }
    }

    /** A post was deleted on a page above the tab: closes that page and reloads the list below. */
    public void onPostDeleted(boolean close) {
        if (close && fragmentStack.size() > 1) {
            closeFragment(false);
        }
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onRefresh2();
        }
    }

    /**
     * A permission asked for with {@link com.naver.android.pholar.permission.PermissionHelper}: once
     * all are granted, the screen and the fragment on top go on with what asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onTabSelected(currentTab);
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onItemSelected3(requestCode);
        }
    }

    // ---- Fragments ----

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    public void showFragment(Fragment fragment) {
        showFragmentWithOptions(fragment, addToBackStack, true, false);
    }

    /**
     * Shows {@code fragment} above the current one.
     *
     * @param addToBackStack keep the current fragment below it, so Back returns to it
     * @param animate        slide it in
     * @param hideBottomBar  hide the bottom tab bar while it shows
     */
    public void showFragmentWithOptions(Fragment fragment, boolean addToBackStack, boolean animate, boolean hideBottomBar) {
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate && currentFragment != null) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (currentFragment != null) {
            if (addToBackStack) {
                transaction.hide(currentFragment);
            } else {
                transaction.remove(currentFragment);
                fragmentStack.remove(currentFragment);
            }
        }
        transaction.add(R.id.main_fragment_container, fragment);
        transaction.commitAllowingStateLoss();
        fragmentStack.push(fragment);
        currentFragment = fragment;
        if (hideBottomBar) {
            setBottomBarVisible(false);
        }
    }

    /** Closes the fragment on top and shows the one below it. */
    public void closeFragment(boolean animate) {
        if (fragmentStack.size() <= 1) {
            finish();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        transaction.remove(fragmentStack.pop());
        currentFragment = fragmentStack.peek();
        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
        if (fragmentStack.size() == 1) {
            setEndPageMode(false);
        }
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onVisibilityChanged(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof BaseFragment) {
            BaseFragment fragment = (BaseFragment) currentFragment;
            if (fragment.canGoBack()) {
                fragment.onBackPressedHook();
                return;
            }
        }
        closeFragment(true);
    }

    // ---- Requests ----

    public AuthJsonRequest requestJson(String url, Response.Listener<JSONObject> listener) {
        return requestJson(Request.Method.GET, url, listener, null);
    }

    public AuthJsonRequest requestJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return requestJson(Request.Method.GET, url, listener, errorListener);
    }

    public AuthJsonRequest requestJson(int method, String url, Response.Listener<JSONObject> listener) {
        return requestJson(method, url, listener, null);
    }

    /**
     * Sends a signed API request with the session headers. Without an error listener a failure is
     * reported through {@link #handleVolleyError(VolleyError)}.
     */
    public AuthJsonRequest requestJson(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        AuthJsonRequest request = createJsonRequest(method, url, listener, errorListener);
        VolleyManager.getRequestQueue().add(request);
        return request;
    }

    public AuthJsonRequest createJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return createJsonRequest(Request.Method.GET, url, listener, errorListener);
    }

    private AuthJsonRequest createJsonRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (errorListener == null) {
            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleVolleyError(error);
                }
            };
        }
        AuthJsonRequest request = new AuthJsonRequest(method, url, null, listener, errorListener);
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        return request;
    }

    /** Posts {@code params} as a form and hands on the JSON reply. */
    public Request<JSONObject> requestPost(String url, Map<String, String> params, Response.Listener<JSONObject> listener) {
        Request<JSONObject> request = new JsonFormRequest(url, params, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleVolleyError(error);
            }
        });
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
        return request;
    }

    // ---- Messages ----

    public Toast makeToast(String message) {
        return Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
    }

    public Toast showToast(String message, int duration) {
        Toast toast = Toast.makeText(getApplicationContext(), message, duration);
        toast.show();
        return toast;
    }

    public void showMessage(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /** Tells the member that a request failed: no network, or the server's error. */
    public void handleVolleyError(VolleyError error) {
        Logger.logError(TAG, "request failed: " + error);
        if (isFinishing()) {
            return;
        }
        if (error != null && error.networkResponse == null) {
            showMessage(getString(R.string.common_network_error));
        } else {
            showMessage(getString(R.string.common_server_error));
        }
    }

    /** The app fragment below the one on top, or null when there is none. */
    public BaseFragment getPreviousFragment() {
        Fragment previous = fragmentStack.size() > 1 ? fragmentStack.get(fragmentStack.size() - 2) : null;
        return previous instanceof BaseFragment ? (BaseFragment) previous : null;
    }

    public void hideSoftKeyboard(View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** PostInfoManager holds a post to edit or shared media: opens the library, which goes on to the post screen. */
    public void onEditDataSet() {
        startActivityForResult(new Intent(this, com.naver.android.pholar.library.LibraryActivity.class), 0);
        overridePendingTransition(0, 0);
    }
}
