/*
 * Shows one member's album as a collapsible header over a two-page ViewPager. The header holds the
 * cover, profile, title, linked intro, tags, counts and the follow and menu buttons; page 0 is the
 * list page and page 1 the grid page, and AlbumGalleryPagerAdapter manages their tabs. onCreate
 * reads the member and album numbers, start tab and scroll position from the arguments, and
 * decides ownership by comparing the member number with the logged-in member. onCreateView wires
 * the views, picks the start page and asks AlbumLoader for the album; bindAlbum then fills the
 * header and installs the listeners that need album data. isFollowing and album.followerCount are
 * shared by the follow button, the event-bus handler and updateFollowerCount.
 */
package com.naver.android.pholar.albumgallery;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igaworks.adbrix.IgawAdbrix;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.EquitableTextView;
import com.naver.android.pholar.custom.FollowButtonBig;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.AttachmentUtils;
import com.naver.android.pholar.util.ClipboardHelper;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.nhn.android.navernotice.NoticeHelper;
import com.nhn.android.neoid.NeoIdSdkManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 앨범 화면.
 */
public class AlbumGalleryFragment extends BaseFragment {

    /**
     * Tag passed to Logger.logError when a menu dialog cannot be built because the album or its
     * title is null.
     */
    private final String logTag = "AlbumGalleryFragment";

    private final int pageSize = 10;
    /**
     * Post count from bindAlbum, with negative values clamped to 0, and handed to MyAlbumDialog
     * when the owner menu opens. It stays 0 until bindAlbum runs.
     */
    private int postCount = 0;

    /**
     * Local follow state for this album. bindAlbum seeds it from album.isFollowing, and the follow
     * button flips it before the request answers. Incoming follow events are compared with it to
     * choose between toggling the button and adjusting the follower count.
     */
    public boolean isFollowing = false;
    /**
     * True when the logged-in member number equals the memberNo argument, decided once in
     * onCreate. Owners get no follow button, and for non-scrap albums they get the statistics
     * entry.
     */
    public boolean isOwner = false;
    /**
     * Set by bindAlbum when albumType is "SCRAP". It is false before binding, so clicks logged
     * before then use the ALBUM_ codes rather than the SCRAPALBUM_ codes.
     */
    public boolean isScrapAlbum = false;
    /**
     * Set in onCreateView for a few device model prefixes. When true, bindAlbum does not re-show
     * the separator even when tags exist.
     */
    public boolean isLegacyDevice = false;
    private long loginMemberNo;

    private long memberNo;
    private long albumNo;
    /**
     * Start page name. "story", matched case-insensitively and used as the default when the
     * argument is missing, selects page 0; any other value selects page 1.
     */
    private String tab;
    /**
     * Scroll position handed to the pager adapter. Any non-zero value also starts the header
     * collapsed. It is 0 when the argument is absent, because Bundle.getInt defaults to 0.
     */
    private int scrollTo;

    private RelativeLayout rootLayout;
    private AlbumGalleryHeaderLayout header;
    private View headerTop;

    private UrlSetableImageView coverImage;
    private View coverColor;
    private View coverDim;
    private View shareButton;
    private View moreButton;

    private UrlSetableRoundedImageView profileIcon;
    private UrlSetableRoundedImageView foldedProfileIcon;
    private TextView nicknameView;
    private TextView titleView;
    private TextView foldedTitleView;
    private EquitableTextView tagsView;
    private TextView introView;
    private View separatorView;
    private View floatingSeparator;
    private View scrapMarkView;
    private FollowButtonBig followButton;

    private View scrapAndLikeView;
    private TextView followerCountView;
    private TextView scrapCountView;
    private TextView likeCountView;

    private ImageView listButton;
    private ImageView gridButton;

    private View statisticView;

    private TextView postScrapView;
    private TextView postScrapCountView;

    private ViewPager pager;
    private AlbumGalleryPagerAdapter pagerAdapter;

    /**
     * Null until bindAlbum. Handlers that read it either check for null first or are installed by
     * bindAlbum itself.
     */
    private Album album;

    private AlbumLoader albumLoader;
    private FollowRequester followManager;
    /**
     * Replaced with a new AlarmStatusApi each time either menu dialog opens; the member dialog and
     * its item handler share that instance.
     */
    private AlarmStatusApi alarmManager;

    public AlbumGalleryFragment() {
        screenName = "AlbumGalleryFragment";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ownership depends only on the memberNo argument matching the session member. bindAlbum
        // separately compares album.memberNo when it chooses the menu.
        loginMemberNo = LoginSession.getInstance().getMemberNo();
        memberNo = getArguments().getLong("memberNo");
        if (loginMemberNo == memberNo) {
            isOwner = true;
        }
        albumNo = getArguments().getLong("albumNo");
        // defaultString turns a missing "tab" argument into "story", which makes the list page the
        // default start page.
        tab = StringUtils.defaultString(getArguments().getString("tab"), "story");
        scrollTo = getArguments().getInt("scrollTo");


        // AlbumLoader is given this fragment along with the activity. loadAlbum is called from
        // onCreateView and again on album-change events.
        albumLoader = new AlbumLoader(activity, this);
        followManager = new FollowRequester(this.activity);

        // Sends the retention event once per fragment creation, not once per view creation.
        IgawAdbrix.retention("album_click");
    }

    /**
     * Returns the album only when it is the viewer's own non-scrap album. It returns null for
     * other members' albums, for scrap albums, and before bindAlbum has set album.
     */
    public Album getOwnedAlbum() {
        if (this.isOwner && this.isScrapAlbum == false) {
            return album;
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_album_gallery, container, false);


        header = (AlbumGalleryHeaderLayout)rootLayout.findViewById(R.id.fag_header);
        this.headerTop = rootLayout.findViewById(R.id.fag_header_top);
        headerTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tabs are destroyed before the header expands, which is the same order
                // onResumeHook uses.
                pagerAdapter.destroyTabs();
                header.expand();
            }
        });

        coverImage = (UrlSetableImageView)rootLayout.findViewById(R.id.fag_cover_image);

        coverColor = rootLayout.findViewById(R.id.fag_cover_color);

        coverDim = rootLayout.findViewById(R.id.fag_cover_dimd);

        rootLayout.findViewById(R.id.fag_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
               // The click code depends on the scrap flag at click time; every handler below
               // follows the same pattern.
               if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_PRE);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_PRE);
                }
            }
        });

        shareButton = rootLayout.findViewById(R.id.fag_share_button);
        moreButton = rootLayout.findViewById(R.id.item_feed_new_album_btn_more);

        profileIcon = (UrlSetableRoundedImageView) rootLayout.findViewById(R.id.fag_icon);
        foldedProfileIcon = (UrlSetableRoundedImageView) rootLayout.findViewById(R.id.fag_icon_fold);
        nicknameView = (TextView) rootLayout.findViewById(R.id.fag_nickname);
        titleView = (TextView) rootLayout.findViewById(R.id.fag_title);
        foldedTitleView = (TextView) rootLayout.findViewById(R.id.fag_title_fold);
        introView = (TextView) rootLayout.findViewById(R.id.fag_desc);
        tagsView = (EquitableTextView) rootLayout.findViewById(R.id.fag_tags);
        // The tag row uses white 15-unit text in the regular typeface, with a 9-unit margin
        // between tags.
        tagsView.setTextColorAndSize(Color.parseColor("#FFFFFF"), 15f);
        tagsView.setFontStyle(TextViewUtils.getRegularTypeface());
        tagsView.setMargin(9f);
        separatorView = rootLayout.findViewById(R.id.fag_separator);
        String deviceModel = Build.MODEL;
        // Devices matching these model prefixes lose the separator and get a 25sp title;
        // setTextSize with a single argument is in sp.
        if (deviceModel.startsWith("SHV-E160") || deviceModel.startsWith("SHV-E250") || deviceModel.startsWith("SM-N900")) {
            isLegacyDevice = true;
            separatorView.setVisibility(View.GONE);
            titleView.setTextSize(25);
        }
        scrapMarkView = rootLayout.findViewById(R.id.fag_scrap_mark);
        followButton = (FollowButtonBig) rootLayout.findViewById(R.id.fag_follow_button);

        floatingSeparator = rootLayout.findViewById(R.id.fag_floating_separator);

        scrapAndLikeView = rootLayout.findViewById(R.id.fag_scrap_and_like);
        rootLayout.findViewById(R.id.fag_follower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap here while the header is shorter than HEADER_HEIGHT + 100 only expands the
                // header through onResumeHook. The follower list opens only when the header is
                // near full height and the album has been bound.
                if (getHeaderHeight() < LayoutConstants.HEADER_HEIGHT + 100) {
                    //expand header...
                    onResumeHook();
                }
                else if (album != null) {
                    ScreenNavigator.openAlbumFollowers(activity, memberNo, albumNo, album.title);
                    if (isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_TOP_FOLLOWER);
                    }
                    else {
                        StatLogger.logClick(NClicks.ALBUM_TOP_FOLLOWER);
                    }
                }
            }
        });
        followerCountView = (TextView) rootLayout.findViewById(R.id.fag_follower_count);
        scrapCountView = (TextView) rootLayout.findViewById(R.id.fag_scrap_count);
        likeCountView = (TextView) rootLayout.findViewById(R.id.fag_like_count);

        // The adapter receives the same member, album and scrollTo values, so both pages show this
        // album.
        pagerAdapter = new AlbumGalleryPagerAdapter(activity, this, getChildFragmentManager(), memberNo, albumNo, scrollTo);

        pager = (ViewPager) rootLayout.findViewById(R.id.fag_viewpager);
        // With only two pages, a limit of 1 keeps the page that is not shown alive as well.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        listButton = (ImageView) rootLayout.findViewById(R.id.fag_list_button);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the list page is already shown, so the icons, tab flags and
                // click log are not applied twice.
                if(pager.getCurrentItem() == 0) return;

                // Taps are ignored while the header is shorter than PANEL_HEIGHT - 30, so the page
                // cannot be switched while the header is collapsed.
                if (getHeaderHeight() < LayoutConstants.PANEL_HEIGHT - 30) {
                    return;
                }

                listButton.setImageResource(R.drawable.album_sorting_1_on);
                gridButton.setImageResource(R.drawable.album_sorting_3_off);

                // Passing false to setCurrentItem jumps to the page without a smooth scroll. The
                // tab flags are then set so the order tab shows and the album tab hides.
                pager.setCurrentItem(0, false);

                pagerAdapter.setOrderTabVisible(true, true);
                pagerAdapter.setAlbumTabVisible(false, true);

                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TAB_STORYVIEW);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TAB_STORYVIEW);
                }
            }
        });
        gridButton = (ImageView) rootLayout.findViewById(R.id.fag_grid_button);
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the list button for page 1: it returns early when already there, uses
                // the same header-height guard, and makes the opposite icon and tab-visibility
                // choice.
                if(pager.getCurrentItem() == 1) return;
                if (getHeaderHeight() < LayoutConstants.PANEL_HEIGHT - 30) {
                    return;
                }

                listButton.setImageResource(R.drawable.album_sorting_1_off);
                gridButton.setImageResource(R.drawable.album_sorting_3_on);

                pager.setCurrentItem(1, false);
                pagerAdapter.setOrderTabVisible(false, true);
                pagerAdapter.setAlbumTabVisible(true, true);
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TAB_POSTVIEW);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TAB_POSTVIEW);
                }
            }
        });
            // Only the grid case swaps the icons; page 0 keeps the icons as they were inflated.
            if ("story".equalsIgnoreCase(tab)) {
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(1);
                listButton.setImageResource(R.drawable.album_sorting_1_off);
                gridButton.setImageResource(R.drawable.album_sorting_3_on);
            }
        statisticView = rootLayout.findViewById(R.id.fag_statistic);
        // For owners, GONE removes the follow button from the layout. For everyone else, INVISIBLE
        // keeps its space reserved until bindAlbum makes it visible.
        if (isOwner) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.INVISIBLE);
        }
        postScrapView = (TextView) rootLayout.findViewById(R.id.fag_post_scrap);
        postScrapCountView = (TextView) rootLayout.findViewById(R.id.fag_post_scrap_count);

        // Starts the album request. The header views keep their inflated defaults until bindAlbum
        // fills them.
        albumLoader.loadAlbum(memberNo, albumNo);

        if (this.scrollTo != 0) {
            // start with a collapsed header when a scroll position was given
            header.collapse();
        }

        // Registered on every onCreateView and unregistered in onDestroyView, so events only
        // arrive while this view exists.
        app.getEventBus().register(this);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        app.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onEvent(Map<String, Object> eventData) {
        // "ead" closes the fragment and returns, so none of the later event checks run for it.
        if ("ead".equals(eventData.get("event"))) {
            activity.closeFragment(true);
            return;
        }
        // These three events re-request the album with the same member and album numbers.
        if ("eau".equals(eventData.get("event")) || "eci".equals(eventData.get("event")) || "ecn".equals(eventData.get("event"))) {
            albumLoader.loadAlbum(memberNo, albumNo);
        }
        if ("ecfu".equals(eventData.get("event"))) {
            // "ecfu" is matched on member number only, while "ecfa" below also needs the album
            // number. The map values are cast and unboxed, so the keys must be present with those
            // types.
            onFollowChanged((Long) eventData.get("memberNo"), (Boolean) eventData.get("isFollow"));
        }
        if ("ecfa".equals(eventData.get("event"))) {
            onAlbumFollowChanged((Long) eventData.get("memberNo"), (Long) eventData.get("albumNo"), (Boolean) eventData.get("isFollow"));
        }
        if ("eam".equals(eventData.get("event"))) {
            // Only "eam" events for the logged-in member trigger a refresh. new Handler() posts to
            // the calling thread's looper, and the tabs refresh after 600 ms.
            if(loginMemberNo == (Long) eventData.get("memberNo") ){
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh2();
                    }
                }, 600);
            }
        }
    }

    @Override
    public void onRefresh2(){
        pagerAdapter.refreshTabs();
    }


    public void setPostScrapCount(int scrapCount){
        // String concatenation shows the plain number, unlike the abbreviated counts that
        // bindAlbum writes elsewhere.
        postScrapCountView.setText(""+scrapCount);
    }


    private void onFollowChanged(long memberNo, boolean isFollow) {
        // An event state that differs from isFollowing is adopted and the button toggles. An equal
        // state means the local state already reflects it, for example after this screen's own
        // tap, so only the count moves. Example: isFollowing false, tap follow → isFollowing true;
        // an event with isFollow true then arrives → equal → updateFollowerCount adds 1.
        if (this.memberNo == memberNo) {
            if (this.isFollowing != isFollow) {
                this.isFollowing = isFollow;

                followButton.toggleFollow(true);
            }
            else
                updateFollowerCount();
        }
    }

    private void onAlbumFollowChanged(long memberNo, long albumNo, boolean isFollow) {
        // Same decision as onFollowChanged, but the event must match both the member and the album
        // number.
        if (this.memberNo == memberNo && this.albumNo == albumNo) {
            if (this.isFollowing != isFollow) {
                this.isFollowing = isFollow;

                followButton.toggleFollow(true);
            }
            else
                updateFollowerCount();
        }
    }

    private void updateFollowerCount() {
        // Moves the stored count by one in the direction of isFollowing, so album must already be
        // bound. Only the display is clamped: a stored count of 0 becomes -1 on unfollow but still
        // shows "0", and a later follow brings it back to 0.
        if (isFollowing)
            album.followerCount++;
        else
            album.followerCount--;
        followerCountView.setText(PostTextUtils.abbreviateCount(album.followerCount < 0 ? 0 : album.followerCount));
    }


    /**
     * Runs at the end of the screen's enter and exit animations: it fades in the floating separator
     * and has both tabs load their first page (pauseTabs) either way.
     */
    @Override
    public void onAnimationEnd2(boolean isExpand) {
        // The separator is made visible before its fade-in starts, so the animation is seen; this
        // runs on every call, for either value of isExpand.
        floatingSeparator.setVisibility(View.VISIBLE);
        floatingSeparator.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.taggallery_separator_fade_in));
        pagerAdapter.pauseTabs();
    }



    public void showEmptyView() {
        View emptyView = rootLayout.findViewById(R.id.fag_nodata);
        // Reveals the no-data view with a 400 ms-named fade-in; nothing here hides it again.
        emptyView.findViewById(R.id.fag_nodata).setVisibility(View.VISIBLE);
        emptyView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.bitmap_fade_in_400));
        // An empty listener makes the overlay clickable, so taps are consumed by it instead of
        // reaching the views beneath.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The empty state has its own back button, which behaves like the header's back button but
        // logs no click.
        rootLayout.findViewById(R.id.fag_nodata_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    public void bindAlbum(Album album) {
        this.album = album;
        // The scrap flag is set first because the dim level, labels, intro, separator, statistics
        // and every click log below branch on it.
        this.isScrapAlbum = "SCRAP".equals(album.albumType);
        if (isScrapAlbum) {
            coverDim.setAlpha(0.5f);
        }
        isFollowing = album.isFollowing;
        this.postCount = this.album.postCount < 0 ? 0 : this.album.postCount;

        // The cover's color is painted behind the image and on the color view, so that color fills
        // the cover while the image URL loads.
        coverImage.setBackgroundColor(this.album.albumCover.getColorInt());
        coverColor.setBackgroundColor(this.album.albumCover.getColorInt());
        coverImage.setImageAnimation(R.anim.bitmap_fade_in_400);
        // The thumbnail suffix for the gallery cover size is appended to the cover's base URL.
        coverImage.setImageUrl(this.album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_COVER));

        // The menu is chosen by album.memberNo from the loaded album, not by isOwner. The owner
        // listener reads the album field at click time, while the member listener keeps the album
        // object passed here.
        if(this.album.memberNo == this.loginMemberNo){
            moreButton.setOnClickListener(makeOwnerMenuListener(this.album.profile.nickname, memberNo, albumNo));
        }
        else{
            moreButton.setOnClickListener(makeMemberMenuListener(album, this.album.profile.nickname, memberNo, albumNo));
        }


        // The profile icon, the folded icon and the nickname all open the album owner's profile
        // and log the same profile click code.
        profileIcon.setImageUrl(this.album.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_ICON));
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, album.memberNo);
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_PROFILE);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_PROFILE);
                }
            }
        });
        foldedProfileIcon.setImageUrl(this.album.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.ALBUM_GALLERY_ICON));
        foldedProfileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, album.memberNo);
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_PROFILE);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_PROFILE);
                }
            }
        });
        nicknameView.setText(this.album.profile.nickname);
        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, album.memberNo);
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_PROFILE);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_PROFILE);
                }
            }
        });
        if (ScreenUtils.getScreenWidth() < 720) {
            // The title is narrowed according to nickname length. 15 characters give a scale of
            // 0.9, and each further character takes 0.05 off, down to 0.65 at 20; for example, 18
            // characters give 0.75. Other lengths leave the previous scale unchanged, including a
            // scale set by an earlier bind.
            switch(nicknameView.length()) {
                case 15:
                    titleView.setTextScaleX(0.9f);
                    break;
                case 16:
                    titleView.setTextScaleX(0.85f);
                    break;
                case 17:
                    titleView.setTextScaleX(0.80f);
                    break;
                case 18:
                    titleView.setTextScaleX(0.75f);
                    break;
                case 19:
                    titleView.setTextScaleX(0.70f);
                    break;
                case 20:
                    titleView.setTextScaleX(0.65f);
                    break;
            }
        } else {
            switch(nicknameView.length()) {
                case 15:
                    titleView.setTextScaleX(0.9f);
                    break;
                case 16:
                    titleView.setTextScaleX(0.85f);
                    break;
                case 17:
                    titleView.setTextScaleX(0.80f);
                    break;
                case 18:
                    titleView.setTextScaleX(0.75f);
                    break;
                case 19:
                    titleView.setTextScaleX(0.70f);
                    break;
                case 20:
                    titleView.setTextScaleX(0.65f);
                    break;
            }
        }
        titleView.setText(this.album.title);
        foldedTitleView.setText(this.album.title);
        // Scrap albums hide the separator and the scrap and like sums and show the scrap mark.
        // Other albums show both sums abbreviated.
        if ("SCRAP".equals(album.albumType)) {
            separatorView.setVisibility(View.GONE);
            scrapMarkView.setVisibility(View.VISIBLE);
            scrapAndLikeView.setVisibility(View.GONE);
        } else {
            scrapCountView.setText(PostTextUtils.abbreviateCount(this.album.scrapSumCount));
            likeCountView.setText(PostTextUtils.abbreviateCount(this.album.likeSumCount));
        }
        // A negative follower count is shown as 0.
        followerCountView.setText(PostTextUtils.abbreviateCount(this.album.followerCount < 0 ? 0 : this.album.followerCount));

        //intro
        if (isScrapAlbum) {
            introView.setVisibility(View.GONE);
        } else if (StringUtils.isNotBlank(this.album.intro)) {
            final Pattern urlChecker = Pattern.compile("((https?:\\/\\/)|(www\\.)|(m\\.))([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)|\\w+\\.blog\\.me\\/*[\\w\\/]*");
            Matcher mchecker = urlChecker.matcher(this.album.intro);
            // The first find only decides whether links are needed; reset sends the matcher back
            // to the start so every match is scanned again.
            if(mchecker.find()) {
                mchecker.reset();
                SpannableString urlSpan = new SpannableString(this.album.intro);
                for(int i = 0; i < mchecker.groupCount(); i++) {
                    while(mchecker.find()) {
                        // start and end are captured per match, so each ClickableSpan opens its
                        // own substring of the intro. Zero-length spans are skipped.
                        int start = mchecker.start(i);
                        int end = mchecker.end(i);
                        if(start == end) {continue;}
                        urlSpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                NoticeHelper.openUrl(activity, album.intro.substring(start, end));
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Links are drawn in a fixed color with no underline.
                                ds.setColor(Color.parseColor("#5A56EC"));
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                introView.setText(urlSpan);
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                introView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                introView.setText(this.album.intro);
            }
            introView.setVisibility(View.VISIBLE);
            // The intro fades in on every bind, including rebinds after album-change events.
            introView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.profile_message_fade_in));
        } else {
            introView.setVisibility(View.GONE);

        }

        //tags
        if (AttachmentUtils.isNotEmpty(this.album.hashTag)) {
            tagsView.setVisibility(View.VISIBLE);
            // The separator is shown only for non-scrap albums on devices not flagged as legacy.
            if (!isScrapAlbum && !isLegacyDevice)
                separatorView.setVisibility(View.VISIBLE);

            // Up to three tags are shown. Each has every '#' removed and then gets a single
            // leading '#', so "#trip" and "trip" both display as "#trip"; missing positions become
            // "".
            String first = this.album.hashTag.size() >= 1 ? "#" + this.album.hashTag.get(0).replace("#","") : "";
            String second = this.album.hashTag.size() >= 2 ? "#" + this.album.hashTag.get(1).replace("#","") : "";
            String third = this.album.hashTag.size() >= 3 ? "#" + this.album.hashTag.get(2).replace("#","") : "";
            tagsView.setTexts(first, second, third);
            tagsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation switches on the clicked view's id, and the raw tag from
                    // album.hashTag is opened rather than the displayed text. The click is logged
                    // whatever the id.
                    switch(v.getId()) {
                        case R.id.first_textview:
                            ScreenNavigator.openTagGallery(activity, album.hashTag.get(0));
                            break;
                        case R.id.second_textview:
                            ScreenNavigator.openTagGallery(activity, album.hashTag.get(1));
                            break;
                        case R.id.third_textview:
                            ScreenNavigator.openTagGallery(activity, album.hashTag.get(2));
                            break;
                    }
                    if (isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_TOP_TAG);
                    }
                    else {
                        StatLogger.logClick(NClicks.ALBUM_TOP_TAG);
                    }
                }
            });
        } else {
            tagsView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        if (!isOwner) {
            followButton.setVisibility(View.VISIBLE);
            // The button's initial state comes from isFollowing, which was just copied from the
            // album.
            followButton.setFollowDefault(isFollowing);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow is optimistic: the flag and the button flip, then the request is
                    // sent. The follower count is not touched here; it changes when the matching
                    // follow event comes back through updateFollowerCount.
                    if (isFollowing) {
                        isFollowing = false;
                        followButton.setFollowOff(true);
                        followManager.followAlbum(memberNo, albumNo, false);
                        if (isScrapAlbum) {
                            StatLogger.logClick(NClicks.SCRAPALBUM_TOP_UNFOLLOW);
                        }
                        else {
                            StatLogger.logClick(NClicks.ALBUM_TOP_UNFOLLOW);
                        }
                    } else {
                        isFollowing = true;
                        followButton.setFollowOn(true);

                        followManager.followAlbum(memberNo, albumNo, true);
                        if (isScrapAlbum) {
                            StatLogger.logClick(NClicks.SCRAPALBUM_TOP_FOLLOW);
                        }
                        else {
                            StatLogger.logClick(NClicks.ALBUM_TOP_FOLLOW);
                        }
                    }
                }
            });
        }

        if (isScrapAlbum) {
            // The label reads as a scrap count for scrap albums and as posts otherwise.
            postScrapView.setText(this.activity.getString(R.string.scrap_count));
        } else {
            postScrapView.setText(this.activity.getString(R.string.posting));
        }
        // Shows album.postCount as received; setPostScrapCount can replace the number later.
        postScrapCountView.setText(""+this.album.postCount);

        //shareButton
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares this album by its member and album numbers.
                ShareHelper.shareUrlByCodes(activity, memberNo, albumNo);
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_SHARE);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_SHARE);
                }
            }
        });

        //statisticsButton
        if (isOwner && isScrapAlbum == false) {
            // The statistics entry appears only for the owner's own non-scrap album.
            statisticView.setVisibility(View.VISIBLE);
            statisticView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatLogger.logClick(NClicks.ALBUM_TOP_STAT);

                    // The login session cookie is injected before the stats URL opens, so the page
                    // receives the member's session.
                    NeoIdSdkManager.injectSessionCookie(activity, ".albumapp.example");
                    // The stats URL is built from the path parts "album" and the album number.
                    String url = PholarApiUrls.statsUrl(new String[]{"album", String.valueOf(albumNo)});
                    NoticeHelper.openUrl(activity, url);
                }
            });
            // The like and scrap labels take the statistic view's left margin, so the three line
            // up when statistics are shown.
            int leftMarginOfPattern = ((LinearLayout.LayoutParams)statisticView.getLayoutParams()).leftMargin;
            ((LinearLayout.LayoutParams)rootLayout.findViewById(R.id.fag_like_text_view).getLayoutParams()).leftMargin = leftMarginOfPattern;
            ((LinearLayout.LayoutParams)rootLayout.findViewById(R.id.fag_scrap_text_view).getLayoutParams()).leftMargin = leftMarginOfPattern;
        }

    }

    public void sharePost(Post post) {
        // Shares by the post author's member number and the post number, not by this album's
        // owner.
        ShareHelper.shareUrlByIds(activity, post.profile.memberNo, post.postNo);
    }


    private View.OnClickListener makeOwnerMenuListener(final String nickname, final long memberNo, final long albumNo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bails out with a log entry while the album field or its title is still null.
                if (album == null || album.title == null) {
                    Logger.logError(logTag, "Can't make more dialog, album or album title is null");
                    return;
                }
                alarmManager = new AlarmStatusApi();
                // The dialog title is the template string filled with the album title, shortened
                // by ellipsizeSafe with a limit of 10.
                String title = String.format(getString(R.string.album_comment_view), PostTextUtils.ellipsizeSafe(album.title, 10));
                final MyAlbumDialog dialog = new MyAlbumDialog(activity, postCount,title);

                // The listener is set right after show(). A choice can only come from a later tap,
                // so nothing is missed.
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

                dialog.setListener(new MyAlbumDialog.MyAlbumDialogListener() {
                    @Override
                    public void onItemSelected(int menu) {
                        switch (menu) {
                            case 0: // copy album url
                                ClipboardHelper.copy(activity, PholarApiUrls.albumUrl(memberNo, albumNo));
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_URLCOPY);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_URLCOPY);
                                }
                                break;
                            case 1: // Album Detail Settings
                                ScreenNavigator.openAlbumDetail(activity, album);
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_SETTING);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_SETTING);
                                }
                                break;
                            case 2: // move posts
                                ScreenNavigator.openAlbumEditor(activity, memberNo, albumNo, isScrapAlbum);
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_MOVE);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_MOVE);
                                }
                                break;
                        }
                    }
                });
                // The option click is logged once each time the menu opens, separately from any
                // item chosen later.
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_OPTION);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_OPTION);
                }
            }
        };
    }
    private View.OnClickListener makeMemberMenuListener(final Album album, final String nickname, final long memberNo, final long albumNo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the album captured at bindAlbum time, not the album field.
                if (album == null || album.title == null) {
                    Logger.logError(logTag, "Can't make more dialog, album or album title is null");
                    return;
                }
                alarmManager = new AlarmStatusApi();
                final String title = PostTextUtils.ellipsizeSafe(album.title, 10);
                // The dialog receives the follow state as it is when the menu opens, together with
                // the new alarm API instance.
                final OtherAlbumDialog dialog = new OtherAlbumDialog(activity, memberNo, albumNo, title, alarmManager, isFollowing);

                dialog.show();
                dialog.setCanceledOnTouchOutside(true);

                dialog.setListener(new OtherAlbumDialog.OtherAlbumDialogListener() {
                    @Override
                    public void onItemSelected(int menu) {

                        switch (menu) {
                            case 0: // copy album url
                                ClipboardHelper.copy(activity, PholarApiUrls.albumUrl(memberNo, albumNo));
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_URLCOPY);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_URLCOPY);
                                }
                                break;
                            // The report item: openAlbumGallery shows AlbumReportFragment for this
                            // member and album.
                            case 1:
                                ScreenNavigator.openAlbumGallery(activity, memberNo, albumNo);
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_REPORT);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_REPORT);
                                }
                                break;
                            case 2:
                                // Item 2 sends the alarm-off request and item 3 the alarm-on
                                // request, through the same AlarmStatusApi instance the dialog was
                                // given.
                                alarmManager.reportEcaaEvent(memberNo, albumNo, false);
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_ALARM_OFF);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_ALARM_OFF);
                                }
                                break;
                            case 3:
                                alarmManager.reportEcaaEvent(memberNo, albumNo, true);
                                if (isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_ALBUM_ALARM_ON);
                                }
                                else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_ALBUM_ALARM_ON);
                                }
                                break;
                        }
                    }
                });
                if (isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_TOP_OPTION);
                }
                else {
                    StatLogger.logClick(NClicks.ALBUM_TOP_OPTION);
                }
            }
        };
    }

    private int getHeaderHeight() {
        // Returns -1 before the header exists; otherwise it returns the header's current height,
        // which the button and follower handlers compare against layout thresholds.
        if (this.header != null)
            return this.header.getCurrentHeight();

        return -1;
    }

    public AlbumGalleryHeaderLayout getHeader() {
        return header;
    }

    public int getCurrentPageIndex() {
        // Index 0 is the list page and 1 the grid page.
        return pager.getCurrentItem();
    }

    @Override
    public void onResumeHook() {
        // The tabs are destroyed before the header expands, the same order as the header-top tap
        // and the follower tap on a short header.
        pagerAdapter.destroyTabs();
        header.expand();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the tab flags for whichever page is showing. Here the second flag is false,
        // where the list and grid buttons pass true.
        switch (pager.getCurrentItem()) {
            case 0:
                pagerAdapter.setOrderTabVisible(true, false);
                pagerAdapter.setAlbumTabVisible(false, false);
                break;
            case 1:
                pagerAdapter.setOrderTabVisible(false, false);
                pagerAdapter.setAlbumTabVisible(true, false);
                break;
        }


    }
}
