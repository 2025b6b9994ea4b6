/*
 * Builds and drives the profile screen for either the signed-in member or another member. onCreate
 * decides whose profile is shown from the optional memberNo argument, creates the request helpers
 * and registers on the event bus. onCreateView inflates a collapsible header over two pagers (an
 * animated indicator and the tab content), wires the header clicks and fires the first profile
 * request. bindProfile renders a fetched ProfileInfo and stores the nickname, contact fields and
 * follow and block flags that later clicks read. onEvent keeps the header in step with edits and
 * follow changes made elsewhere, and most header clicks only act when the header is close to fully
 * expanded.
 */
package com.naver.android.pholar.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.igaworks.adbrix.IgawAdbrix;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.MemberRequester;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Penalty;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.api.model.ProfileInfo;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.custom.FollowButtonMiddle;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.IndicatorPagerAdapter;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.profile.icon.ProfileEditFragment;
import com.naver.android.pholar.profile.report.ProfileReportFragment;
import com.naver.android.pholar.profile.report.ReportAccountFragment;
import com.naver.android.pholar.setting.SettingFragment;
import com.naver.android.pholar.statistic.StatisticFragment;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TalkLinkHelper;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.nhn.android.navernotice.NoticeHelper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 회원 프로필 화면: 헤더, 앨범/포스트 탭, 탭별 컨텐츠 페이저로 구성된다.
 **/
public class ProfileFragment extends BaseFragment {

    private static final String logTag = "ProfileFragment";
    
    /**
     * Tab indices double as pager positions: selectTab passes them straight to both pagers'
     * setCurrentItem, and the album view is marked selected by default to match position 0.
     */
    private static final int TAB_ALBUM = 0;
    private static final int TAB_POSTING = 1;
    
    private ProfileHeaderLayout headerLayout;
    private ViewPager indicatorPager;
    private ViewPager contentPager;
    private RelativeLayout rootView;
    private RelativeLayout blockLayout;
    private LinearLayout penaltyLayout;
    private LinearLayout followButtonArea;
    private View floatingSeparator;
    private View postingTab;
    private View albumTab;
    private UrlSetableRoundedImageView iconView;
    private ImageView travelerBadge;
    private ImageView settingButton;
    private ImageView moreButton;
    private ImageView sharingButton;
    private FollowButtonMiddle followButton;
    private TextView followerCountView;
    private TextView followingCountView;
    private TextView albumCountView;
    private TextView postingCountView;
    private ImageView newPostingIcon;
    private TextView nameView;
    private TextView foldNameView;
    private TextView messageView;
    private UrlSetableImageView backgroundView;
    private View officialBadge;
    private View talktalkButton;

    private ProfileTabAdapter pagerAdapter;
    private MemberRequester blockManager;
    private ProfileManager feedLoader;
    private FollowRequester followManager;
    private AlarmStatusApi alarmManager;
    private String initialTab;
    private long myMemberNo = 0; // 사용자의 실제 아이디 (세션)
    private long memberNo = 0; // 프로필에 표시되는 사용자의 아이디.
    /**
     * Starts true and is only cleared in onCreate when a positive memberNo different from the
     * session member arrives in the arguments.
     */
    private boolean isOwnProfile = true;
    /**
     * Copied from ProfileInfo on each bind and flipped optimistically by the follow button and by
     * follow events; the more dialog reads it when it opens.
     */
    private boolean isFollowing = false;
    /**
     * Set by bindProfile and by block and unblock events; passed to the more dialog when it opens.
     */
    private boolean isBlocked = false;
    /**
     * Once set, bindProfile shows "0" for the album and post counts instead of the server values.
     */
    private boolean isReverseBlocked = false;
    private boolean scrollLocked = false;
    private String nickname;
    private String introduction;
    private String email;
    private String changeEmail;
    private String mobile;
    /**
     * Holds the last non-blank icon URL from setIcon or the icon event; loadBackground builds its
     * Glide request from this field, not from its own argument.
     */
    private String iconUrl;
    /** "팔로우" 버튼을 반복 클릭하는것을 방지하기 위함 **/
    private long followIntervalMs = 0;
    /**
     * Because followIntervalMs starts at 0, the first follow click always passes the throttle
     * check, since the elapsed time is never negative.
     */
    private long lastFollowClickTime = System.currentTimeMillis();
    /** 프로필 정보가 한번이라도 표시되었는지 여부 **/
    private boolean profileLoaded = false;

    public ProfileFragment() {
        // screenName is a field inherited from BaseFragment.
        this.screenName = "ProfileFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whose profile is shown is settled here, before onCreateView builds the pager adapter
        // with memberNo.
        super.onCreate(savedInstanceState);

        // 접근자 아이디 확인 && 접근 대상 아이디 확인 ( 기본값은 접근자 아이디와 동일 )
        myMemberNo = MainApplication.getLoginManager().getMemberNo();

        // With no arguments the screen shows the session member's own profile.
        Bundle bundle = getArguments();
        if (bundle == null) {
            memberNo = myMemberNo;
        } else {
            // Bundle.getLong returns 0 for a missing key, so a bundle without memberNo leaves
            // memberNo at 0 and isOwnProfile still true.
            memberNo = bundle.getLong("memberNo");
            if (memberNo > 0 && memberNo != myMemberNo) {
                isOwnProfile = false;
            }
            // Only "post" (compared case-insensitively in onCreateView) opens the posting tab; any
            // other value, or null, keeps the album tab.
            initialTab = bundle.getString("tab");
        }

        // The loader gets this fragment so it can work with it; it issues requestProfile,
        // loadProfile, loadProfileSummary, loadProfileDetail and touchNewPost.
        feedLoader = new ProfileManager(activity, this);

        followManager = new FollowRequester(activity);

        alarmManager = new AlarmStatusApi();

        blockManager = new MemberRequester(activity);

        // 이벤트 수신 등록
        app.getEventBus().register(this);

        // 타인의 프로필 접근 통계
        if (!isOwnProfile) {
            // The retention event is logged only when viewing someone else's profile.
            IgawAdbrix.retention("user_click");
        }
    }

    @Override
    public void onResumeHook() {
        // Refreshes whichever tab the content pager shows and re-expands the header; the
        // folded-header click in onCreateView calls this same method.
        ProfileTabAdapter adapter = pagerAdapter;
        ViewPager pager = contentPager;
        adapter.refreshTab(pager.getCurrentItem());
        headerLayout.expand();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment framework attaches the returned view itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile, container, false);

        //---------------------------------------------------------------------
        // 1. 탭 컨텐츠 뷰 페이저와 인디케이터
        pagerAdapter = new ProfileTabAdapter(activity, this, getChildFragmentManager(), memberNo);

        contentPager = (ViewPager) rootView.findViewById(R.id.fp_viewpager);
        contentPager.setAdapter(pagerAdapter);

        // The indicator pager is separate from the content pager: selectTab moves the content
        // instantly but animates the indicator underline.
        indicatorPager = (ViewPager) rootView.findViewById(R.id.fp_indicator_viewpager);
        indicatorPager.setAdapter(new IndicatorPagerAdapter(activity));

        UnderlinePageIndicator indicator = (UnderlinePageIndicator)rootView.findViewById(R.id.profile_viewpager_indicator);
        indicator.setViewPager(indicatorPager);
        indicator.setFades(false);
        // The underline bar is 60 dp wide, converted to pixels for the current density.
        indicator.setBarWidth(DisplayUtil.dpToPx(60.0F));
        indicator.setSelectedColor(Color.parseColor("#5A56EC"));

        // 기본 선택 탭은 앨범
        postingTab = rootView.findViewById(R.id.fp_posting_view); 
        albumTab = rootView.findViewById(R.id.fp_album_view);
        albumTab.setSelected(true);
        // Clicking the folded header bar behaves like a resume: the current tab is refreshed and
        // the header expands again.
        rootView.findViewById(R.id.fp_header_fold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResumeHook();
            }
        });

        //---------------------------------------------------------------------
        // 2. 헤더 초기화
        //    - 아래 리스너들은 헤더가 충분히 펼쳐진 상태에서만 동작한다
        headerLayout = (ProfileHeaderLayout) rootView.findViewById(R.id.fp_header);           

        // - 배경화면
        backgroundView = (UrlSetableImageView) rootView.findViewById(R.id.fp_header_background);

        // - 프로필 사진('타인', 또는  '본인'의 프로필 접근에 따른 분기)
        iconView = (UrlSetableRoundedImageView) rootView.findViewById(R.id.fp_icon);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless the header is at least LayoutConstants.CARD_HEIGHT -
                // 30 tall; getHeaderHeight reports -1 when no header is bound.
                final int height = getHeaderHeight(); 
                if (height < LayoutConstants.CARD_HEIGHT - 30) {
                    return;
                }

                // Own profile opens the edit screen; someone else's opens ProfileReportFragment
                // through openMyAccount.
                if (isOwnProfile) { 
                    openProfileEdit();
                    StatLogger.logClick(NClicks.PROFILE_EDIT);
                } else {
                    openMyAccount();
                    StatLogger.logClick(NClicks.MYACCOUNT_PROFILE);
                }
            }
        });

        travelerBadge = (ImageView) rootView.findViewById(R.id.fp_info_traveler_badge);

        // - 'prev' 버튼, 'find friends' 버튼 초기화
        if (isOwnProfile && activity instanceof ProfileActivity) {
            rootView.findViewById(R.id.fp_prev_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.fp_find_friends_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openRandomSeedPhoto(activity);
                    StatLogger.logClick(NClicks.MYACCOUNT_FIND_FRIEND);
                }
            });
        } else {
            rootView.findViewById(R.id.fp_find_friends_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.fp_prev_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                    StatLogger.logClick(NClicks.PROFILE_PRE);
                }
            });
        }

        //---------------------------------------------------------------------
        // 3. 헤더 버튼(우측) : 설정(본인) 또는 더보기(타인)
        if (isOwnProfile) {
            // - '본인' 프로필용 세팅 버튼
            settingButton = (ImageView) rootView.findViewById(R.id.fp_setting_button);
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatLogger.logClick(NClicks.MYACCOUNT_SETTING);
                    Bundle bundle = new Bundle();
                    bundle.putString("nickName", nickname);
                    bundle.putString("message", introduction);
                    bundle.putString("iconUrl", iconUrl);
                    bundle.putString("email", email);
                    bundle.putString("changeEmail", changeEmail);
                    bundle.putString("phone", mobile);
                    SettingFragment settingFragment = new SettingFragment();
                    settingFragment.setArguments(bundle);
                    activity.showFragment(settingFragment);
                }
            });
            headerLayout.setSettingView(settingButton);
        } else {
            // - '타인' 프로필용 옵션 버튼
            moreButton = (ImageView) rootView.findViewById(R.id.fp_more_button);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created on each click with the current isFollowing and
                    // isBlocked, so it reflects any change since the last bind.
                    final BlockUserDialog alert = new BlockUserDialog(activity, nickname, 
                            isFollowing, isBlocked, memberNo, alarmManager);
                    alert.setCanceledOnTouchOutside(true);
                    alert.setListener(new BlockUserDialog.OptionListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            // Index 0 opens the report screen, 1 calls unfollowMember (logged as a
                            // block), 2 calls followMemberByEvent (logged as an unblock, with a
                            // toast), 3 and 4 switch alarms off and on; any other index does
                            // nothing.
                            switch (index) {
                            case 0:
                                StatLogger.logClick(NClicks.PROFILE_REPORT);
                                Bundle bundle = new Bundle();
                                bundle.putLong("memberNo", memberNo);
                                ReportAccountFragment reportFragment = new ReportAccountFragment();
                                reportFragment.setArguments(bundle);
                                activity.showFragment(reportFragment);
                                break;
                            case 1:
                                blockManager.unfollowMember(memberNo);
                                StatLogger.logClick(NClicks.MYACCOUNT_BLOCK);
                                break;
                            case 2:
                                blockManager.followMemberByEvent(memberNo);
                                StatLogger.logClick(NClicks.MYACCOUNT_UNBLOCK);
                                String message = activity.getString(R.string.profile_unblock_message);
                                activity.showToast(message, Toast.LENGTH_SHORT); 
                                break;
                            case 3:
                                alarmManager.reportEcauEvent(memberNo, false);
                                StatLogger.logClick(NClicks.MYACCOUNT_ALARM_OFF);
                                break;
                            case 4:
                                alarmManager.reportEcauEvent(memberNo, true);
                                StatLogger.logClick(NClicks.MYACCOUNT_ALARM_ON);
                                break;
                            default:
                            }
                        }
                    });
                    alert.show();
                }
            });
            headerLayout.setOptionView(moreButton);
        }

        // - 공유 버튼
        setupSharing();

        //---------------------------------------------------------------------
        // 4. 프로필 세부 정보 초기화 
        officialBadge = rootView.findViewById(R.id.fp_official);
        nameView = (TextView) rootView.findViewById(R.id.fp_name);
        foldNameView = (TextView) rootView.findViewById(R.id.fp_name_fold);
        messageView = (TextView) rootView.findViewById(R.id.fp_message);

        // - 팔로워, 팔로잉 수
        followerCountView = (TextView) rootView.findViewById(R.id.fp_follower_count);
        followingCountView = (TextView) rootView.findViewById(R.id.fp_following_count);

        // The click is logged before the header-height check, so clicks on a collapsed header are
        // counted even though they do nothing.
        rootView.findViewById(R.id.fp_follower_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MYACCOUNT_FOLLOWER);
                final int height = getHeaderHeight(); 
                if (height < LayoutConstants.CARD_HEIGHT - 30) {
                    return;
                }
                ScreenNavigator.openFollowers(activity, memberNo);
            }
        });

        // The following button view is kept so its left margin can be aligned with the statistic
        // button further down.
        View view = rootView.findViewById(R.id.fp_following_button);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MYACCOUNT_FOLLOWING);
                final int height = getHeaderHeight(); 
                if (height < LayoutConstants.CARD_HEIGHT - 30) {
                    return;
                }
                ScreenNavigator.openProfile(activity, memberNo);
            }
        });

        // - 구분선과 카운트('본인', '타인' 프로필 모두 공통적으로 표시)
        floatingSeparator = rootView.findViewById(R.id.fp_floating_separator);
        albumCountView = (TextView) rootView.findViewById(R.id.fp_album_count);
        postingCountView = (TextView) rootView.findViewById(R.id.fp_posting_count);
        newPostingIcon = (ImageView) rootView.findViewById(R.id.fp_posting_new_icon);

        // Switching to the posting tab also clears the NEW marker, but only when it is showing, so
        // touchNewPost is sent at most once per displayed marker.
        postingTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int height = getHeaderHeight(); 
                if (height < LayoutConstants.CARD_HEIGHT - 30) {
                    return;
                }

                selectTab(TAB_POSTING);

                // 탭을 실제로 선택하면 NEW 아이콘을 제거한다 (포스트만 이렇게 처리).
                if (newPostingIcon.getVisibility() == View.VISIBLE) {
                    feedLoader.touchNewPost(memberNo);
                    newPostingIcon.setVisibility(View.GONE);
                }
                StatLogger.logClick(NClicks.MYACCOUNT_TAB_POSTVIEW);
            }
        });

        albumTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int height = getHeaderHeight(); 
                if (height < LayoutConstants.CARD_HEIGHT - 30) {
                    return;
                }

                selectTab(TAB_ALBUM);
                StatLogger.logClick(NClicks.MYACCOUNT_TAB_ALBUMVIEW);
            }
        });

        // 포스트 탭을 지정해서 열었을 때
        if ("post".equalsIgnoreCase(initialTab)) {
            selectTab(TAB_POSTING);
        }

        //---------------------------------------------------------------------
        // 5. 실제로 데이터를 요청
        feedLoader.requestProfile(memberNo, true);

        // A tab's root profile gets no enter animation (whose end loads the tabs): its tabs load
        // as they are created.
        if (activity.getSupportFragmentManager().getFragments().size() <= 1) {
            pagerAdapter.enableForceRefresh();
        }

        // 자신의 계정일때는 통계 버튼을 표시함
        final View statisticButton = rootView.findViewById(R.id.fp_statistic);
        // Only the own profile shows the statistic button, and only then does the following button
        // take over its left margin.
        if (isOwnProfile) {
            statisticButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatLogger.logClick(NClicks.MYACCOUNT_TOP_STAT);
                    activity.showFragment(new StatisticFragment());
                }
            });
            statisticButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) 
                    statisticButton.getLayoutParams();

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) 
                    view.getLayoutParams();
            // params2 belongs to the following button; its leftMargin is overwritten with the
            // statistic button's leftMargin.
            params2.leftMargin = params1.leftMargin;
        }

        return rootView;
    }

    @Override
    protected void onAnimationEnd2(boolean skip) {
        // Delegates to the adapter's hideTabs at the end of the screen animation.
        pagerAdapter.hideTabs();
    }

    /**
     * 쉐어링 버튼 초기화
     **/
    private void setupSharing() {
        // Sharing is available on every profile; the click shares a URL built from memberNo.
        sharingButton = (ImageView) rootView.findViewById(R.id.fp_sharing_button);
        sharingButton.setVisibility(View.VISIBLE);
        sharingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.MYACCOUNT_SHARE);
                ShareHelper.shareUrlById(activity, memberNo);
            }
        });
        headerLayout.setShareView(sharingButton);
    }

    private void setupTalkTalk(Profile profile) {
        // talktalkButton is assigned whether or not the profile has an account, so the talktalk
        // event in onEvent can show or hide it after a bind.
        talktalkButton = rootView.findViewById(R.id.fp_talktalk_button);
        // Without an account the button keeps its layout visibility and gets no listener.
        if (profile.hasTalkTAlk()) {
            talktalkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatLogger.logClick(NClicks.MYACCOUNT_TOP_TALKTALK);
                    String url = PholarApiUrls.myProfileUrl(memberNo);
                    TalkLinkHelper.shareTalkLink(activity, profile.talkAccount.accountId, url);
                }
            });
            talktalkButton.setVisibility(View.VISIBLE);
            headerLayout.setTalktalkView(talktalkButton);
        }
    }

    @Override
    public void onBackPressedHook() {
        // Going back to this screen requests the profile again with the non-initial flag.
        feedLoader.requestProfile(memberNo, false);
    }

    /**
     * 아직 프로필이 표시되지 않았다면 다시 요청한다.
     **/
    public void reloadIfNotLoaded() {
        // profileLoaded becomes true only at the end of bindProfile, so a screen whose first
        // request never bound gets one more try here.
        if (profileLoaded == false) {
            feedLoader.requestProfile(memberNo, false);
        }
    }
    
    @Override
    public void onRefresh2() {
        // Delegates to the adapter's releaseTabs.
        pagerAdapter.releaseTabs();
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
    }

    /** 받아온 프로필 정보를 화면에 표시한다 */
    public void bindProfile(ProfileInfo profileInfo, boolean firstTime) {
        // The same photo URL feeds both the round icon and the blurred header background.
        Profile profile = profileInfo.profile;
        String profileSquareImage = profile.imageUrl;

        // 탭이 지정되지 않은 최초 로딩시, 서버에 명시된 기본 뷰가 포스트라면 포스트 탭을 연다
        if (initialTab == null && firstTime && "POST".equals(profileInfo.defaultAccountView)) {
            selectTab(TAB_POSTING);
            // 포스트 뷰 처음 보기에서는 "NEW"표시가 필요 없다.
            if (profileInfo.hasNewPost) {
                // hasNewPost is cleared on the model before updatePostingCount runs further down,
                // so the NEW icon stays hidden when the posting tab opens itself.
                feedLoader.touchNewPost(memberNo);
                profileInfo.hasNewPost = false;
            }
        }

        // These fields are read later by the setting and edit screens and the more dialog.
        nickname = profile.nickname;
        introduction = profile.introduceDesc;
        email = profileInfo.email;
        changeEmail = profileInfo.changeEmail;
        mobile = profileInfo.mobile;

        // 프로필 사진
        setIcon(profileSquareImage);

        // 배경화면 업데이트
        loadBackground(profileSquareImage);

        // 트래블러 뱃지
        travelerBadge.setVisibility((profile.profileManageType == ProfileManageType.TRAVELER) ? View.VISIBLE : View.GONE);
        
        //---------------------------------------------------------------------
        // 1. '본인' 프로필과 '타인' 프로필 구분
        if (isOwnProfile == false) {
            // - 차단 관계 확인
            if (profileInfo.isBlock) {
                isBlocked = true;
            }
            if (profileInfo.isReverseBlock) {
                isReverseBlocked = true;
                showReverseBlock();
            }

            // - 팔로우 상태에 따른 버튼
            followButton = (FollowButtonMiddle) rootView.findViewById(R.id.fp_follow_button);
            followButton.setVisibility(View.VISIBLE);

            isFollowing = profileInfo.isFollowing;
            if (isFollowing) {
                followButton.setFollowOn(false);
            } else {
                followButton.setFollowOff(false);
            }

            followButtonArea = (LinearLayout) rootView.findViewById(R.id.fp_follow_button_area);
            followButtonArea.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind, so repeated binds never stack
            // handlers.
            followButtonArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int height = getHeaderHeight(); 
                    if (height < LayoutConstants.CARD_HEIGHT - 30) {
                        return;
                    }

                    // 너무 빠르게 반복됨을 방지함
                    long currentTime = System.currentTimeMillis();
                    // Throttle example: after a click at time t the interval becomes 700 ms, so a
                    // click at t+500 is dropped (500 < 700) and one at t+800 goes through.
                    if (currentTime - lastFollowClickTime < followIntervalMs) {
                        return;
                    }

                    lastFollowClickTime = currentTime;
                    followIntervalMs = 700;

                    // With no active connection nothing toggles and the common_no_connection
                    // string is shown instead.
                    if (ActivityPauser.isActive()) {
                        // The state and button flip before the request is sent, so the UI changes
                        // immediately; the follow event handled in onEvent later reconciles the
                        // button.
                        if (isFollowing) {
                            StatLogger.logClick(NClicks.MYACCOUNT_OTHERS_UNFOLLOW);
                            isFollowing = false;
                            followButton.setFollowOff(true);
                            followManager.followMember(memberNo, false);
                        } else {
                            StatLogger.logClick(NClicks.MYACCOUNT_OTHERS_FOLLOW);
                            isFollowing = true;
                            followButton.setFollowOn(true);
                            followManager.followMember(memberNo, true);
                        }

                    } else {
                        String message = getString(R.string.common_no_connection);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        //---------------------------------------------------------------------
        // 2. 계정 유형별 뱃지 표시
        if (ProfileManageType.OFFICIAL == profile.profileManageType) {
            officialBadge.setVisibility(View.VISIBLE);
            officialBadge.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_400));
            rootView.findViewById(R.id.fp_official_right).setVisibility(View.VISIBLE); 
        } 
        else if (ProfileManageType.PHOLARGRAPHER == profile.profileManageType) {
            View pholargrapher = rootView.findViewById(R.id.fp_pholargrapher);
            pholargrapher.setVisibility(View.VISIBLE);
            pholargrapher.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_400));
            rootView.findViewById(R.id.fp_pholargrapher_right).setVisibility(View.VISIBLE); 
        }

        //---------------------------------------------------------------------
        // 3. 각 항목 표시
        // - 별명 업데이트 (접힌 헤더의 별명은 길이에 따라 가로로 줄임)

        nameView.setText(nickname);
        // On screens narrower than 720 px the folded name is squeezed by length: 15 chars → 0.8,
        // 14 → 0.85, 13 → 0.9, 12 → 0.95, anything else 1.0; wider screens squeeze only 15-char
        // names, to 0.95.
        if (ScreenUtils.getScreenWidth() < 720) {
            if (nickname.length() == 15) { 
                foldNameView.setTextScaleX(0.8f);
            } else if (nickname.length() == 14) {
                foldNameView.setTextScaleX(0.85f);
            } else if (nickname.length() == 13) {
                foldNameView.setTextScaleX(0.9f);
            } else if (nickname.length() == 12) {
                foldNameView.setTextScaleX(0.95f);
            } else {
                foldNameView.setTextScaleX(1.0f);
            }
        } else {
            if (nickname.length() == 15) { 
                foldNameView.setTextScaleX(0.95f);
            } else {
                foldNameView.setTextScaleX(1.0f);
            }
        }
        foldNameView.setText(nickname);

        // - 메세지 업데이트(메세지 안의 링크는 클릭할 수 있도록 함)
        if (StringUtils.isNotBlank(introduction)) {

            String regex = "((https?:\\/\\/)|(www\\.)|(m\\.))([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)|\\w+\\.blog\\.me\\/*[\\w\\/]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(introduction);
            // find() here only tests for a link; reset() below rewinds the matcher so the span
            // loop starts at the beginning of the text.
            boolean containsLink = matcher.find();

            if (containsLink) {
                matcher.reset();

                SpannableString spannableString = new SpannableString(introduction);
                // find links from the string and apply span to each
                for (int i = 0; i < matcher.groupCount(); i++) {

                    // The while loop uses up every match during the i = 0 pass, so spans are
                    // placed on group 0, the whole match; empty ranges are skipped by the start ==
                    // end check.
                    while (matcher.find()) {
                        final int start = matcher.start(i);
                        final int end = matcher.end(i);
                        if (start == end) {
                            continue;
                        }
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // start and end are captured per span, so each link opens exactly
                                // its own substring.
                                NoticeHelper.openUrl(activity, introduction.substring(start, end));
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#5A56EC"));
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // LinkMovementMethod is what routes taps on the text to the ClickableSpans;
                // without it the links would only be coloured.
                messageView.setText(spannableString);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                messageView.setText(introduction);
            }

            messageView.setVisibility(View.VISIBLE);
            messageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.profile_message_fade_in));
        }

        // - 앨범, 포스트 갯수
        if (isReverseBlocked) {
            albumCountView.setText("0");
            postingCountView.setText("0");
        } else {
            // The album figure is the sum of the NORMAL and SCRAP album counts.
            int albumCount = profileInfo.albumCount.NORMAL + profileInfo.albumCount.SCRAP;

            updateAlbumCount(albumCount);
            updatePostingCount(profileInfo);
        }

        // - 팔로워, 팔로잉 수
        followerCountView.setText(PostTextUtils.abbreviateCount(profileInfo.followerCount));
        followingCountView.setText(PostTextUtils.abbreviateCount(profileInfo.followCount));

        Penalty penalty = profileInfo.penalty;
        if (penalty != null) {
            // - 패널티가 부여되었을때 출력하는 메세지
            if ("FORCE_BLIND_MEMBER".equals(penalty.penaltyCode)) {
                penaltyLayout = (LinearLayout) rootView.findViewById(R.id.fp_penalty);
                penaltyLayout.setVisibility(View.VISIBLE);
                penaltyLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_400)); 
                penaltyLayout.findViewById(R.id.fp_clause).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoticeHelper.openUrl(activity, PholarApiUrls.termsUrl());
                    }
                });
                penaltyLayout.findViewById(R.id.fp_close_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout is hidden only when the fade-out ends, so it stays drawn
                        // while fading.
                        Animation ani = AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_out_400);
                        ani.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                penaltyLayout.setVisibility(View.GONE);
                            }
                        });
                        penaltyLayout.startAnimation(ani);
                    }
                });
            }
        }

        // - 분리선 
        floatingSeparator.setVisibility(View.VISIBLE);
        // The separator fades in on every bind, including reloads.
        floatingSeparator.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.taggallery_separator_fade_in));

        // - 프로필이 정상적으로 로드 되었음
        this.profileLoaded = true;

        // - 토크토크 관련 처리
        setupTalkTalk(profile);
    }

    /**
     * 현재 헤더 높이를 반환한다.
     * 
     * @return 현재 헤더 높이, -1일경우 헤더 개체 없음
     */
    private int getHeaderHeight() {
        // Returns -1 when no header is bound, which the click checks compare against their height
        // threshold.
        if (headerLayout != null) {
            return headerLayout.getCurrentHeight();
        }
        return -1;
    }

    /** 팔로워 수 업데이트 */
    public void updateFollowerCount(ProfileInfo profileInfo) {
        // Refreshes only the follower label, with the same abbreviation as bindProfile.
        followerCountView.setText(PostTextUtils.abbreviateCount(profileInfo.followerCount));
    }

    /** 팔로잉 수 업데이트 */
    public void updateFollowCount(ProfileInfo profileInfo) {
        // Refreshes only the following label from followCount.
        followingCountView.setText(PostTextUtils.abbreviateCount(profileInfo.followCount));
    }

    /** 사진첩 수 업데이트 */
    public void updateAlbumCount(int count) { 
        // The caller supplies the total; bindProfile passes NORMAL + SCRAP.
        albumCountView.setText(PostTextUtils.abbreviateCount(count));
    }

    /** 포스트 수 업데이트, 새글 유무 포함
    **/
    public void updatePostingCount(ProfileInfo profileInfo) {
        // The posting label shows volumeCount.
        postingCountView.setText(PostTextUtils.abbreviateCount(profileInfo.volumeCount));

        // 자기 프로필일 때는 새글 아이콘이 뜨면 안됨
        if (!isOwnProfile && profileInfo.hasNewPost) {
            newPostingIcon.setVisibility(View.VISIBLE);
        } else {
            newPostingIcon.setVisibility(View.GONE);
        }
    }

    public ProfileHeaderLayout getHeader() {
        return headerLayout;
    }

    public int getCurrentPage() {
        return contentPager.getCurrentItem();
    }

    /** 앨범/포스트 탭 전환 */
    public void selectTab(int index) {
        // Selecting the current tab is a no-op, and an index other than TAB_ALBUM or TAB_POSTING
        // does nothing at all.
        if (getCurrentPage() == index) {
            return;
        }

        switch (index) {
        case TAB_ALBUM:
            // 메인 컨텐츠는 애니메이션 없이, 인디케이터는 애니메이션과 함께 페이지를 변환한다.
            contentPager.setCurrentItem(index, false);
            indicatorPager.setCurrentItem(index, true);
            // The album tab pairs with the feed side of the adapter (feed visible,
            // selectFeedItem(0)); the posting tab pairs with the media side.
            pagerAdapter.setMediaTabVisible(false, true);
            pagerAdapter.setFeedTabVisible(true, true);

            postingTab.setSelected(false);
            albumTab.setSelected(true);

            pagerAdapter.selectFeedItem(0);
            // Each tab switch also sets the header height to 0.
            headerLayout.setHeight(0);
            break;

        case TAB_POSTING:
            // 메인 컨텐츠는 애니메이션 없이, 인디케이터는 애니메이션과 함께 페이지를 변환한다.
            contentPager.setCurrentItem(index, false);
            indicatorPager.setCurrentItem(index, true);
            pagerAdapter.setMediaTabVisible(true, true);
            pagerAdapter.setFeedTabVisible(false, true);

            postingTab.setSelected(true);
            albumTab.setSelected(false);

            pagerAdapter.selectMediaItem(0);
            headerLayout.setHeight(0);
            break;
        }
    }

    /** 프로필 수정 */
    private void openProfileEdit() {
        // The edit screen receives the current nickname, icon URL and memberNo under the keys
        // name, iconUrl and memberNo.
        Bundle bundle = new Bundle();
        bundle.putString("name", nickname);
        bundle.putString("iconUrl", iconUrl);
        bundle.putLong("memberNo", memberNo);
        ProfileEditFragment nextFragment =  new ProfileEditFragment();
        nextFragment.setArguments(bundle);
        activity.showFragment(nextFragment);
    }

    /** 타인 프로필 사진을 눌렀을 때 여는 화면 */
    private void openMyAccount() {
        // Passes the same three values as openProfileEdit, to ProfileReportFragment.
        Bundle bundle = new Bundle();
        bundle.putLong("memberNo", memberNo);
        bundle.putString("iconUrl", iconUrl);
        bundle.putString("name", nickname);
        ProfileReportFragment nextFragment =  new ProfileReportFragment();
        nextFragment.setArguments(bundle);
        activity.showFragment(nextFragment);
    }

    /** 본인 프로필인지 여부를 반환 **/
    public boolean isOwnProfile() {
        return isOwnProfile;
    }

    private void showReverseBlock() { 
        // Shows the reverse-block overlay; nothing in this class hides it again.
        View object = rootView.findViewById(R.id.fp_reverse_block);
        object.setVisibility(View.VISIBLE);
    }

    public void showBlockView(final String errorMsg) {
        blockLayout = (RelativeLayout) rootView.findViewById(R.id.pf_block);
        // Returning true consumes every touch, so nothing under the block overlay reacts while it
        // is shown.
        blockLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        blockLayout.setVisibility(View.VISIBLE);
        blockLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_400));

        // A blank errorMsg keeps the message the layout already holds.
        if (StringUtils.isNotBlank(errorMsg)) {
            ((FontSettableTextView) rootView.findViewById(R.id.pf_block_message)).setText(errorMsg);
        }

        // The overlay's back button logs the same click as the header back button and closes the
        // screen.
        blockLayout.findViewById(R.id.pf_block_prev_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.PROFILE_PRE);
                activity.onBackPressed();
            }
        });

        // The content pager is hidden behind the block overlay and is not shown again here.
        contentPager.setVisibility(View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Visibility can change before onCreateView has built the adapter; until then the call is
        // dropped.
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setLoading(visible);
    }

    //---------------------------------------------------------------------
    // 이벤트 
    @Override
    public void onEvent(Map<String, Object> eventData) {
        // The icon, nickname and message events only update the own profile; other profiles ignore
        // them.
        if ("eci".equals(eventData.get("event"))) {
            // 프로필 사진 변경
            if (!isOwnProfile) {
                return;
            }
            // setIcon runs before loadBackground because the background request reads iconUrl; the
            // field is then reassigned, which also covers a blank URL that setIcon does not store.
            setIcon((String) eventData.get("iconImageUrl"));
            loadBackground((String) eventData.get("iconImageUrl"));
            // 현재 설정값 업데이트
            iconUrl = (String) eventData.get("iconImageUrl");

        } else if ("ecn".equals(eventData.get("event"))) {
            // 별명 변경
            if (!isOwnProfile) {
                return;
            }
            setName((String) eventData.get("nickname"));
            // 현재 설정값 업데이트
            nickname = (String) eventData.get("nickname");

        } else if ("ecm".equals(eventData.get("event"))) {
            // 메세지 변경
            if (!isOwnProfile) {
                return;
            }
            // The field is updated first, so a later setting screen opens with the new message.
            introduction = (String) eventData.get("message");
            setIntroduction(introduction);

        } else if ("ecfa".equals(eventData.get("event"))) {
            // Reloads only when the event is for the member on screen.
            if (memberNo == (Long) eventData.get("memberNo")) {
                feedLoader.loadProfile(memberNo);
            }
        } else if ("ecfu".equals(eventData.get("event"))) {
            // 팔로우 상태 변경
            if (!isOwnProfile) {
                // 다른이의 프로필일경우, 팔로우 버튼 상태를 동기화한다.
                if (memberNo == (Long) eventData.get("memberNo")) {
                    // The button is redrawn only when the state really changed, but the feed
                    // loading flag and the profile reload run for every matching event.
                    boolean follow = (boolean) eventData.get("isFollow");
                    if (isFollowing != follow) {
                        isFollowing = follow;
                        if (isFollowing) {
                            followButton.setFollowOn(true);
                        } else {
                            followButton.setFollowOff(true);
                        }
                    }
                    pagerAdapter.setFeedLoading(isFollowing);
                    feedLoader.loadProfile(memberNo);
                }
            } else {
                // On the own profile a follow and an unfollow both change the following count.
                feedLoader.loadProfileSummary(memberNo);
            }
        } else if ("ecfm".equals(eventData.get("event"))) {
            if (!isOwnProfile) {
                return;
            }
            feedLoader.loadProfile(memberNo);

        } else if ("enp".equals(eventData.get("event"))) {
            if (!isOwnProfile) {
                return;
            }
            feedLoader.loadProfileDetail(memberNo);

        } else if ("edp".equals(eventData.get("event"))) {
            if (!isOwnProfile) {
                return;
            }
            feedLoader.loadProfileDetail(memberNo);

        } else if ("ebm".equals(eventData.get("event"))) {
            // 차단
            isBlocked = true;

        } else if ("eum".equals(eventData.get("event"))) {
            // 차단 해제
            isBlocked = false;

        } else if ("talktalk".equals(eventData.get("event"))) {
            // 토크토크 사용 여부 변경
            boolean isTalkTalkOn = (Boolean) eventData.get("isTalkTalkOn");
            if (isTalkTalkOn) {
                talktalkButton.setVisibility(View.VISIBLE);
                final String accountId = (String) eventData.get("accountId");
                talktalkButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatLogger.logClick(NClicks.MYACCOUNT_TOP_TALKTALK);
                        String url = PholarApiUrls.myProfileUrl(memberNo);
                        TalkLinkHelper.shareTalkLink(activity, accountId, url);
                    }
                }); 
            } else {
                talktalkButton.setVisibility(View.GONE);
            }
        }
    }

    //---------------------------------------------------------------------
    // event response

    /** 별명 표시 갱신 */
    private void setName(String name) {
        // Unlike bindProfile, this does not adjust the folded name's text scale for its length.
        nameView.setText(name);
        foldNameView.setText(name);
    }

    /** 메세지 표시 갱신 */
    private void setIntroduction(String message) {
        // A blank message hides the view only if it is visible, clearing its text and movement
        // method first.
        if (StringUtils.isBlank(message)) {
            if (messageView.getVisibility() == View.VISIBLE) {
                messageView.setText("");
                messageView.setMovementMethod(null);
                messageView.setVisibility(View.GONE);
            }
        } else {

            String regex = "((https?:\\/\\/)|(www\\.)|(m\\.))([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)|\\w+\\.blog\\.me\\/*[\\w\\/]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(message);
            boolean containsLink = matcher.find();

            if (containsLink) {
                matcher.reset();

                // Text and movement method are cleared before the new spannable is set, so no
                // stale link handling carries over.
                messageView.setText("");
                messageView.setMovementMethod(null);

                SpannableString spannableString = new SpannableString(message);
                // find links from the string and apply span to each
                for (int i = 0; i < matcher.groupCount(); i++) {

                    // Same span building as bindProfile: the first outer pass uses up the matches,
                    // so spans cover whole matches.
                    while (matcher.find()) {
                        final int start = matcher.start(i);
                        final int end = matcher.end(i);
                        if (start == end) {
                            continue;
                        }
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NoticeHelper.openUrl(activity, message.substring(start, end));
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#5A56EC"));
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                messageView.setText(spannableString);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                messageView.setText(message);
                // Plain text drops LinkMovementMethod, so taps no longer go to a span handler.
                messageView.setMovementMethod(null);
            }

            // The view is shown again if an earlier blank message hid it.
            if (messageView.getVisibility() == View.GONE) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 프로필 사진의 교체 */
    private void setIcon(String imgUrl) {
        // A blank URL shows the placeholder and leaves iconUrl as it was.
        if (StringUtils.isBlank(imgUrl)) {
            iconView.setImageResource(R.drawable.common_noneprofile_s);
        } else {
            iconUrl = imgUrl;
            iconView.setImageAnimation(R.anim.bitmap_fade_in_200);
            // The icon loads the URL with the PROFILE_ICON thumbnail suffix appended, fading in
            // over 200 ms.
            iconView.setImageUrl(imgUrl + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_ICON));
        }
    }

    /** 프로필 사진으로 헤더 배경 이미지를 업데이트 함. 기본 사진이면 기본 배경을 사용 */
    private void loadBackground(String sourcePhotoUrl) {
        // Blank URLs and the default profile image both use the bundled default background.
        if (StringUtils.isBlank(sourcePhotoUrl) || sourcePhotoUrl.contains("pholar/img/profile_default.png")) {
            backgroundView.setImageResource(R.drawable.bitmap_profile_default_background);
        } else {
            try {
                // The request uses iconUrl rewritten by ServerHostRewriter plus the PROFILE_HEAD
                // suffix, so setIcon must have stored the URL first; any exception while building
                // it is swallowed and the background stays as it was.
                Glide.with(activity)
                    .load(ServerHostRewriter.rewriteImageUrl(iconUrl) + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_HEAD))
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling; the
                            // background is not changed.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // preload() has no view target, so the listener puts the bitmap into
                            // backgroundView itself and fades it in.
                            if (resource != null) {
                                backgroundView.setImageBitmap(resource);
                                backgroundView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
                            }
                            return false;
                        }
                    })
                    .preload();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void onRetry() {
        // Delegates to the adapter's resumeTabs.
        pagerAdapter.resumeTabs();
    }

    @Override
    public void onSearch() {
        // Pauses the tabs and requests only the profile summary.
        pagerAdapter.pauseTabs();
        feedLoader.loadProfileSummary(memberNo);
    }

    @Override
    public void onScrollToTop() {
        // Delegates to the adapter's reloadTabs.
        pagerAdapter.reloadTabs();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();

        // 분리된 뒤에도 child fragment manager 참조가 남지 않도록 비운다
        try {
            // Reflection clears the support Fragment's private mChildFragmentManager field; if the
            // field is missing or not accessible, onDetach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch ( NoSuchFieldException e ) {
            throw new RuntimeException( e );
        } catch ( IllegalAccessException e ) {
            throw new RuntimeException( e );
        }
    }
    
    @Override
    public void onDestroy() {
        // 이벤트 수신 해제
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    public void setScrollLocked(boolean flag) {
        // Only stores the flag; nothing in this class reads it.
        this.scrollLocked = flag;
    }

    public long getMemberNo() {
        // Returns the member shown, which is the session member's number when no arguments were
        // given.
        return memberNo;
    }

}
