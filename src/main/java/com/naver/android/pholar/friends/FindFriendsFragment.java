/*
 * Shows a three-page friend-finding screen with recommended users, Facebook friends and
 * address-book contacts. On view creation it requests a config JSON, and only when that parses
 * with resultStatus "success" does it build the tabs, the pager and the Facebook login callback;
 * the loading view is hidden either way. Tab clicks and page swipes keep the three tab views'
 * selected state in step with the pager. The pager adapter records the live child page instances,
 * which the page-change, Facebook login and permission handlers then call into. Facebook login
 * results come back through onActivityResult and are passed to the callback manager, which hands
 * the token to the Facebook page.
 */
package com.naver.android.pholar.friends;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.ContactSyncApi;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.PageTransformer;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.recommend.user.RecommendUserFragment;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Arrays;

import org.json.JSONObject;

public class FindFriendsFragment extends BaseFragment {

    private final String TAG = "FindFriendsFragment";

    /**
     * Page indexes used by the tab listeners, the page-change switch and the adapter's
     * createFragment, so all three must agree on this order.
     */
    private final int TAB_RECOMMEND = 0;
    private final int TAB_FACEBOOK = 1;
    private final int TAB_ADDRESS_BOOK = 2;

    private View rootView;

    private ViewPager viewPager;
    private RecommendUserFragment recommendFragment;
    private FacebookFriendsFragment facebookFragment;
    private ContactFriendsFragment addressBookFragment;
    private View recommendTab;
    private View facebookTab;
    private View addressBookTab;
    private int firstSeed;
    /**
     * Set once cached Facebook friends have been shown, so selecting the Facebook page again does
     * not repeat it.
     */
    private boolean facebookRequested;
    private FriendsPagerAdapter pagerAdapter;

    private CallbackManager callbackManager;

    private String accessToken;

    /**
     * Both flags come from the config response in parseResult and stay false until it succeeds.
     */
    private boolean facebookFinding;
    private boolean phonebookFinding;

    private ContactSyncApi friendsApi;

    private View loadingView;

    public FindFriendsFragment() {
        super();

        enabled = false;
        screenName = TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.checkArguments();

        friendsApi = new ContactSyncApi();

        // Defaults to 0 when no arguments exist, and Bundle.getInt also returns 0 when the key is
        // absent; the value is passed on to the recommend page in createFragment.
        firstSeed = 0;
        facebookRequested = false;
        if (getArguments() != null) {
            firstSeed = getArguments().getInt("firstSeed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_friends, container, false);

        setupCloseButton();

        // Looked up before the request starts, because the response listener hides this view.
        loadingView = rootView.findViewById(R.id.loading);

        // Tabs, pager and Facebook callback are built only inside the response, so those fields
        // stay null until the config request succeeds.
        requestFindFriends();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback manager exists only after setupFacebookLogin has run, so login results that
        // arrive earlier are not routed to the Facebook callback.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void checkArguments() {
        if (getArguments() == null) { return; }
    }

    private void setupCloseButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.SETTINGS_CLOSE);
                activity.closeFragment(true);
            }
        });
    }

    private void setupTabs() {

        addressBookTab = rootView.findViewById(R.id.tabContactFriends);
        facebookTab = rootView.findViewById(R.id.tabFacebookFriends);
        recommendTab = rootView.findViewById(R.id.tabRecommendFriends);

        // Each tab listener marks only its own tab as selected and then moves the pager; the
        // pager's onPageSelected applies the same selection again and logs the tab click.
        recommendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recommendTab.setSelected(true);
                facebookTab.setSelected(false);
                addressBookTab.setSelected(false);

                viewPager.setCurrentItem(TAB_RECOMMEND);
            }
        });

        facebookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recommendTab.setSelected(false);
                addressBookTab.setSelected(false);
                facebookTab.setSelected(true);

                viewPager.setCurrentItem(TAB_FACEBOOK);
            }
        });

        addressBookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recommendTab.setSelected(false);
                addressBookTab.setSelected(true);
                facebookTab.setSelected(false);

                viewPager.setCurrentItem(TAB_ADDRESS_BOOK);
            }
        });
    }

    /**
     * Must run after setupTabs, because the page listener and the last line here use the tab views
     * that setupTabs looks up.
     */
    private void setupViewPager() {

        // FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment
        // yet for a position. The fragment fields are set in instantiateItem, for new and restored pages.
        pagerAdapter = new FriendsPagerAdapter(activity, getChildFragmentManager());

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false, new PageTransformer());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case TAB_RECOMMEND:

                        StatLogger.logClick(NClicks.FIND_FRIENDS_RECOMMEND_TAB);

                        recommendTab.setSelected(true);
                        facebookTab.setSelected(false);
                        addressBookTab.setSelected(false);
                        break;
                    case TAB_FACEBOOK:

                        StatLogger.logClick(NClicks.FIND_FRIENDS_FACEBOOK_TAB);

                        facebookTab.setSelected(true);
                        addressBookTab.setSelected(false);
                        recommendTab.setSelected(false);

                        // Cached Facebook friends are shown once, on the first selection of this
                        // page, and only when the config reported isFacebookFinding true.
                        if (!facebookRequested) {
                            if (facebookFinding) {
                                facebookRequested = true;
                                facebookFragment.showCachedFriends();
                            }
                        }
                        break;
                    case TAB_ADDRESS_BOOK:

                        StatLogger.logClick(NClicks.FIND_FRIENDS_ADDRESSBOOK_TAB);

                        addressBookTab.setSelected(true);
                        facebookTab.setSelected(false);
                        recommendTab.setSelected(false);

                        // If the contacts page is still loading when it becomes visible, its
                        // loading indicator is shown again.
                        if (addressBookFragment.isLoading()) {
                            addressBookFragment.showLoading();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // PageIndicator
        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.fff_viewpager_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFades(false);
        // A 60 dp underline width, converted to pixels for the current screen density.
        pageIndicator.setBarWidth(DisplayUtil.dpToPx(60.0f));
        pageIndicator.setSelectedColor(Color.parseColor("#5A56EC"));

        recommendTab.setSelected(true);
    }

    private void setupFacebookLogin() {

        // Stored in a field so that onActivityResult can forward login results to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback is registered without a type argument, so the result
                        // arrives as an Object and is cast here.
                        handleLoginResult((LoginResult)o);
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        accessToken = loginResult.getAccessToken().getToken();

                        if (facebookFragment != null) {
                            // Binds the Facebook account to the signed-in session token through
                            // the Facebook page; nothing is sent if that page has not been created
                            // yet.
                            facebookFragment.mapSnsAccount("facebook", accessToken, "YOUR_FACEBOOK_APP_ID", LoginSession.getInstance().getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (facebookFragment != null) {
                            facebookFragment.hideLoading();
                        }
                        // A cancel hides the Facebook page's loading indicator and logs code "-1",
                        // without logging out.
                        NeloLog.error("-1", "facebook login canceled", TAG + ".facebookCallbackManager.onCancel()");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (facebookFragment != null) {
                            facebookFragment.hideLoading();
                        }
                        // On error the Facebook session is logged out and the shared friend cache
                        // is cleared to null before the message is shown as a toast.
                        LoginManager.getInstance().logOut();
                        FriendsHolder.getInstance().setFriends(null);

                        NeloLog.error(e, "-1", e.getLocalizedMessage(), TAG + ".facebookCallbackManager.onError()");
                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * An inner class, so createFragment and instantiateItem write the enclosing fragment's page
     * fields directly.
     */
    public class FriendsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Builds a new page for the position and also stores it in the matching field; a position
         * outside 0 to 2 returns null.
         */
        public BaseFragment createFragment(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case TAB_RECOMMEND:

                    recommendFragment = new RecommendUserFragment();
                    Bundle extras = new Bundle();
                    // Passes the seed read in onCreate on to the recommend page.
                    extras.putInt("firstSeed", firstSeed);
                    recommendFragment.setArguments(extras);

                    fragment = recommendFragment;
                    break;
                case TAB_FACEBOOK:

                    facebookFragment = new FacebookFriendsFragment();

                    fragment = facebookFragment;
                    break;
                case TAB_ADDRESS_BOOK:

                    addressBookFragment = new ContactFriendsFragment();

                    fragment = addressBookFragment;
                    break;
            }

            return fragment;
        }

        public FriendsPagerAdapter(BaseActivity activity, FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The instanceof checks pick which field to update, so each of the three page types
            // must stay a distinct class.
            Object item = super.instantiateItem(container, position);
            if (item instanceof RecommendUserFragment) {
                recommendFragment = (RecommendUserFragment) item;
            } else if (item instanceof FacebookFriendsFragment) {
                facebookFragment = (FacebookFriendsFragment) item;
            } else if (item instanceof ContactFriendsFragment) {
                addressBookFragment = (ContactFriendsFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() { return 3; }
    }

    private void requestFindFriends() {

        // Only a success listener is passed, so the result is judged by parseResult alone.
        String url = PholarApiUrls.configUrl();

        activity.requestJson(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (parseResult(response)) {
                    setupTabs();
                    setupViewPager();
                    setupFacebookLogin();
                } else {
                    // A status other than "success" or a malformed body shows this message and
                    // leaves the tabs and pager unbuilt.
                    activity.showMessage("Failed to request");
                }

                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only when resultStatus is "success" and both booleans are present. Any missing
     * key or wrong type throws a JSONException, which is caught and turned into false. For
     * example, {"resultStatus":"success","result":{"isFacebookFinding":true}} sets facebookFinding
     * to true and then fails on isPhonebookFinding, so the result is false while that first flag
     * stays set.
     */
    private boolean parseResult(JSONObject response) {
        try {
            String status = response.getString("resultStatus");
            if (!"success".equals(status)) {
                return false;
            }

            JSONObject resultJson = response.getJSONObject("result");
            facebookFinding = resultJson.getBoolean("isFacebookFinding");
            phonebookFinding = resultJson.getBoolean("isPhonebookFinding");
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean isPhonebookFinding() {
        return phonebookFinding;
    }

    /**
     * A granted permission that the activity hands to this screen: the contacts page asked for it
     * (READ_CONTACTS), so it goes on loading there.
     */
    @Override
    public void onItemSelected3(int requestCode) {
        if (addressBookFragment != null) {
            addressBookFragment.onItemSelected3(requestCode);
        }
    }

    /**
     * Asks for the user_friends read permission. The result returns through onActivityResult, so
     * setupFacebookLogin must already have run for it to reach the callback.
     */
    public void loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends"));
    }

    /**
     * Returns the single ContactSyncApi created in onCreate, so every page that asks for it shares
     * one instance.
     */
    public ContactSyncApi getFriendsApi() {
        return friendsApi;
    }
}
