/*
 * Notification screen with two swipeable pages from NotiPagerAdapter: MY at index 0 and FOLLOW at
 * index 1. New-item state lives in the static flags NotiUtils.hasNewMy and hasNewFollow.
 * NotiController sets these flags from the server and posts an "enn" event, which makes this
 * fragment show the badges. Selecting a page or resuming on it clears that page's flag, hides its
 * badge and usually refreshes the page. The fragment registers on the event bus in onCreate,
 * unregisters in onDestroy, and forwards refresh, scroll-to-top and visibility calls to the
 * adapter.
 */
package com.naver.android.pholar.noti;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.PageTransformer;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NotiFragment extends BaseFragment {

    private final String logTag = "NotiFragment";
    private ViewPager viewPager;
    private View myNewBadge;
    private View myButton;
    private View followNewBadge;
    private View followButton;
    private TextView myButtonTitle;
    private TextView followButtonTitle;
    private NotiController controller;
    private String tab;
    private NotiPagerAdapter pagerAdapter;
    private RelativeLayout rootLayout;
    private RelativeLayout noDataLayout;
    /**
     * Handed out through getSymbolImages; this class itself never reads it.
     */
    private int[] symbolImages = new int[] {
            R.drawable.common_symbol_img1,
            R.drawable.common_symbol_img2,
            R.drawable.common_symbol_img3,
            R.drawable.common_symbol_img4,
            R.drawable.common_symbol_img5
    };
    /**
     * Lets the first onResume skip the page refresh that later resumes perform.
     */
    private boolean firstResume = true;

    public NotiFragment() {
        screenName = "NotiFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new NotiPagerAdapter(this);
        controller = new NotiController(activity);
        app.getEventBus().register(this);

        if (getArguments() != null) {
            // Without arguments tab stays null, which onCreateView also treats as the MY page.
            tab = StringUtils.defaultString(getArguments().getString("tab"), "my");
        }

        // The default is false, so the dialog is requested only after the preference has been set
        // true, for example by a failed setPushSetting call.
        if (PreferenceStore.getBoolean("notiFirstLaunch", false)) {
            controller.showNoticeAgreementDialog();
        }
    }

    @Override
    public void onResumeHook() {
        // Scrolls only the visible page back to the top. It needs viewPager, so onCreateView must
        // have run first.
        pagerAdapter.scrollTabToTop(viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_noti, container, false);
        View stateBar = rootLayout.findViewById(R.id.fn_header);
        // Tapping the header scrolls the current list back to the top.
        stateBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResumeHook();
            }
        });
        myNewBadge = rootLayout.findViewById(R.id.fn_my_new);
        myButton = rootLayout.findViewById(R.id.fn_my_button);
        myButtonTitle = (TextView) rootLayout.findViewById(R.id.fn_my_button_title);
        followNewBadge = rootLayout.findViewById(R.id.fn_follow_new);
        followButton = rootLayout.findViewById(R.id.fn_follow_button);
        followButtonTitle = (TextView) rootLayout.findViewById(R.id.fn_follow_button_title);

        // Within this method only the follow badge is restored from its flag, and the MY badge is
        // left as inflated.
        if (NotiUtils.hasNewFollow) {
            followNewBadge.setVisibility(View.VISIBLE);
        }

        // viewPager is assigned further down, but these listeners only read it when tapped, after
        // onCreateView has finished.
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });

        viewPager = (ViewPager) rootLayout.findViewById(R.id.fn_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps both pages alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(false, new PageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for button taps alike, so viewing a page also uses up its
                // new flag.
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final UnderlinePageIndicator tabIndicator = (UnderlinePageIndicator) rootLayout.findViewById(R.id.fn_viewpager_indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setFades(false);
        tabIndicator.setBarWidth(DisplayUtil.dpToPx(60.0F));
        tabIndicator.setSelectedColor(Color.parseColor("#5A56EC"));

        // Matches "following" in any letter case; any other value, or null, opens the MY page.
        if (StringUtils.isNotBlank(tab) && "following".equalsIgnoreCase(tab)) {
            viewPager.setCurrentItem(1);
            // Called directly so that opening on FOLLOW sets the tab colors, clears the follow
            // flag and logs the tab click, as a user selection would.
            updateTabColors();
        } else {
            viewPager.setCurrentItem(0);
        }

        noDataLayout = (RelativeLayout) rootLayout.findViewById(R.id.fn_nodata);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume only the current page's flag and badge are cleared. Later example:
        // returning on page 1 with hasNewFollow true sets the flag to false, hides the badge and
        // reloads the FOLLOW list.
        if (firstResume) {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    if (NotiUtils.hasNewMy) {
                        NotiUtils.hasNewMy = false;
                        hideMyNewBadge();
                    }
                    break;
                case 1:
                    if (NotiUtils.hasNewFollow) {
                        NotiUtils.hasNewFollow = false;
                        hideFollowNewBadge();
                    }
                    break;
            }
        } else {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    if (NotiUtils.hasNewMy) {
                        NotiUtils.hasNewMy = false;
                        hideMyNewBadge();
                        pagerAdapter.refreshTab(0);
                    } else {
                        // When the MY page has nothing new, it still fires the MY request in
                        // NotiController.
                        controller.preloadMyTab();
                    }
                    break;
                case 1:
                    if (NotiUtils.hasNewFollow) {
                        NotiUtils.hasNewFollow = false;
                        hideFollowNewBadge();
                        pagerAdapter.refreshTab(1);
                    }
                    break;
            }
        }

        firstResume = false;
    }

    /**
     * 탭 버튼 활성화/비활성화
     */
    private void updateTabColors() {
        // The selected title gets the accent color and the other turns gray. Selecting FOLLOW
        // always logs a click, even when nothing is new.
        switch (viewPager.getCurrentItem()) {
            case 0:
                myButtonTitle.setTextColor(Color.parseColor("#5A56EC"));
                followButtonTitle.setTextColor(Color.parseColor("#9C9C9C"));
                if (NotiUtils.hasNewMy) {
                    NotiUtils.hasNewMy = false;
                    hideMyNewBadge();
                    pagerAdapter.refreshTab(0);
                }
                break;
            case 1:
                myButtonTitle.setTextColor(Color.parseColor("#9C9C9C"));
                followButtonTitle.setTextColor(Color.parseColor("#5A56EC"));
                if (NotiUtils.hasNewFollow) {
                    NotiUtils.hasNewFollow = false;
                    hideFollowNewBadge();
                    pagerAdapter.refreshTab(1);
                }
                StatLogger.logClick(NClicks.ACTIVITY_FOLLOWING_TAB);
                break;
        }
    }

    @Override
    public void onEvent(Map<String, Object> event) {
        // Only shows badges, and hiding is left to page selection and onResume. The casts unbox,
        // so a missing key would throw NullPointerException; NotiController always puts both keys.
        if ("enn".equals(event.get("event"))) {
            if ((boolean) event.get("isNewForMy")) {
                showMyNewBadge();
            }
            if ((boolean) event.get("isNewForFollow")) {
                showFollowNewBadge();
            }
        }
    }

    public void hideMyNewBadge() {
        myNewBadge.setVisibility(View.INVISIBLE);
    }

    public void showMyNewBadge() {
        myNewBadge.setVisibility(View.VISIBLE);
    }

    public void hideFollowNewBadge() {
        followNewBadge.setVisibility(View.INVISIBLE);
    }

    public void showFollowNewBadge() {
        followNewBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh2() {
        // Reloads both pages, skipping any that has not been created yet.
        pagerAdapter.refreshAll();
    }

    public int[] getSymbolImages() {
        return symbolImages;
    }

    @Override
    public void onDetach() {
        // Clear the support library's child fragment manager through reflection
        super.onDetach();
        try {
            // If the support library has no field by this name, the exception is rethrown as
            // RuntimeException and detaching fails. After the reset, getChildFragmentManager
            // builds a new manager on the next attach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // pagerAdapter is null until onCreate runs, so visibility changes that come before then
        // are dropped.
        if (pagerAdapter != null) {
            pagerAdapter.setFeedVisible(visible);
        }
    }
}
