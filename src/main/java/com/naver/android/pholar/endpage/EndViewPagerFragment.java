package com.naver.android.pholar.endpage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Pages sideways through posts, one EndFragment per post. The pager comes from EndPageFactory,
 * chosen by the "from" entry code in the arguments, or a single post when no "endArgs" list is
 * given. The top bar (author, follow) and the floating utility bar (like, comment, scrap, share)
 * always show the post on screen.
 */
public class EndViewPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    // Entry codes put under "from" by the screens that open this pager.
    private static final int FROM_HOTPIC = 1;
    private static final int FROM_FEED = 2;
    private static final int FROM_TAG = 4;
    private static final int FROM_LOCATION = 5;
    private static final int FROM_RECOMMEND_USER = 9;
    private static final int FROM_PROFILE_POSTS = 22;
    private static final int FROM_ALBUM = 24;
    private static final int FROM_PROFILE_LIKES = 25;
    private static final int FROM_ALBUM_POSTS = 26;
    private static final int FROM_SCRAP_ALBUM = 30;
    private static final int FROM_SEARCH = 32;
    private static final int FROM_RECOMMEND = 33;

    @BindView(R.id.endViewPager)
    EndViewPager mViewPager;
    @BindView(R.id.end_topNavigationBar)
    RelativeLayout mNavigationBar;
    @BindView(R.id.end_utility_bar)
    View mEndUtilityBar;
    @BindView(R.id.end_utilbar_btnComment)
    ImageView ivBtnComment;
    @BindView(R.id.end_utilbar_btnComment_cnt)
    FontSettableTextView tvBtnCommentCnt;
    @BindView(R.id.end_utilbar_btnScrap)
    ScrapButton cvBtnScrap;
    @BindView(R.id.end_utilbar_btnScrap_cnt)
    FontSettableTextView tvBtnScrapCnt;
    @BindView(R.id.end_utilbar_btnShare)
    ImageView ivBtnShare;
    @BindView(R.id.loading)
    View mMainSplash;
    @BindView(R.id.topLine)
    View mTopDivider;
    @BindView(R.id.btnFollowing)
    FollowButtonSmall mBtnFollowing;
    @BindView(R.id.prev)
    ImageView ivPrevBtn;
    @BindView(R.id.btnTopProfile)
    LinearLayout ivProfile;
    @BindView(R.id.topProfile)
    RoundedImageView profileView;
    @BindView(R.id.txtCenterInvalidContents)
    TextView tvInavalidContents;
    @BindView(R.id.txtCenter)
    TextView tvNickName;
    @BindView(R.id.end_utilbar_btnLike)
    LikeButton likeButton;
    @BindView(R.id.end_utilbar_btnLike_cnt)
    FontSettableTextView tvLikeButtonCnt;

    private Unbinder unbinder;
    private EndPagerAdapter pagerAdapter;
    private FollowRequester followRequester;
    private int currentPosition = -1;
    /**
     * The post the bars show: the loaded post of the page on screen, or its list entry until the
     * page has loaded.
     */
    private End currentEnd;
    /**
     * Handles the utility bar for the page on screen; made again after each page change.
     */
    private EndFeedbackBarController barController;

    public EndViewPagerFragment() {
        screenName = "EndViewPagerFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.getEventBus().register(this);
        followRequester = new FollowRequester(activity);
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        // Leaves end-page mode unless another post page is still below.
        if (!(activity.getCurrentFragment() instanceof EndViewPagerFragment)) {
            activity.setEndPageMode(false);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_end_view_pager, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int position = args.getInt("position");

        pagerAdapter = createPagerAdapter(getChildFragmentManager(), args);
        pagerAdapter.setPagerFragment(this);
        pagerAdapter.setStartingPosition(position);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(position, false);

        // The page fragments exist only once the pager has laid out its pages.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mViewPager == null) {
                    return;
                }
                if (pagerAdapter.getFragment(mViewPager.getCurrentItem()) != null) {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onPageSelected(mViewPager.getCurrentItem());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    private EndPagerAdapter createPagerAdapter(FragmentManager fm, Bundle args) {
        if (args.getSerializable("endArgs") == null) {
            return EndPageFactory.newPostEndPage(activity, fm, args);
        }
        switch (args.getInt("from")) {
            case FROM_FEED:
                return EndPageFactory.newFeedEndPage(activity, fm, args);
            case FROM_TAG:
                return EndPageFactory.newTagEndPage(activity, fm, args);
            case FROM_LOCATION:
                return EndPageFactory.newLocationEndPage(activity, fm, args);
            case FROM_PROFILE_POSTS:
                return EndPageFactory.newMemberEndPage(activity, fm, args);
            case FROM_ALBUM:
            case FROM_ALBUM_POSTS:
            case FROM_SCRAP_ALBUM:
                return EndPageFactory.newAlbumEndPage(activity, fm, args);
            case FROM_PROFILE_LIKES:
                return EndPageFactory.newMyLikeEndPage(activity, fm, args);
            case FROM_SEARCH:
                return EndPageFactory.newSearchEndPage(activity, fm, args);
            case FROM_RECOMMEND:
                return EndPageFactory.newSeedEndPage(activity, fm, args);
            case FROM_HOTPIC:
            case FROM_RECOMMEND_USER:
            default:
                return EndPageFactory.newSingleEndPage(activity, fm, args);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter == null) {
            return;
        }
        if (currentPosition != position) {
            EndFragment previous = pagerAdapter.getFragment(currentPosition);
            if (previous != null) {
                previous.setVisibleToUser(false);
                previous.refreshAdapterItems();
            }
        }
        currentPosition = position;
        barController = null;
        if (mEndUtilityBar != null) {
            mEndUtilityBar.setVisibility(View.VISIBLE);
        }

        EndFragment current = pagerAdapter.getFragment(position);
        // Touches near the bottom of the page's players (their seek bars) do not turn the page.
        mViewPager.setPriorTouchView(current != null ? current.getTrackedViews() : null);
        if (current != null) {
            current.setVisibleToUser(true);
            current.refreshAdapter();
        }
        End end = current != null && current.getEnd() != null ? current.getEnd() : pagerAdapter.getEnd(position);
        onEndLoaded(end);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Called by the page on screen once its post has loaded, and on each page change.
     */
    public void onEndLoaded(End end) {
        if (end == null || tvNickName == null) {
            return;
        }
        currentEnd = end;
        mMainSplash.setVisibility(View.GONE);

        if (!end.success) {
            tvInavalidContents.setText(end.errorMessage);
            tvInavalidContents.setVisibility(View.VISIBLE);
            ivProfile.setVisibility(View.GONE);
            mBtnFollowing.setVisibility(View.GONE);
            mEndUtilityBar.setVisibility(View.GONE);
            return;
        }
        tvInavalidContents.setVisibility(View.GONE);
        ivProfile.setVisibility(View.VISIBLE);

        if (end.profile != null) {
            tvNickName.setText(end.profile.nickname);
            profileView.setImageResource(R.drawable.common_noneprofile_ss);
            if (StringUtils.isNotBlank(end.profile.imageUrl)) {
                ImageLoader.load(profileView, end.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.FOLLOW_ICON));
            }
            // No follow button on the member's own posts.
            boolean mine = end.memberNo == LoginSession.getInstance().getMemberNo();
            mBtnFollowing.setVisibility(mine ? View.GONE : View.VISIBLE);
            mBtnFollowing.setFollowDefault(end.profile.isFollowing);
        } else {
            tvNickName.setText(null);
            mBtnFollowing.setVisibility(View.GONE);
        }
        updateUtilityBar(end);
    }

    private void updateUtilityBar(End end) {
        if (likeButton == null || end == null) {
            return;
        }
        // Scrap and share are hidden for social reposts, posts with original page info and
        // penalized posts, as in the bar inside the page.
        if (end.repholType == End.TYPE_REPHOL_SOCIAL || end.originalPageInfo != null || end.penalty != null) {
            cvBtnScrap.setVisibility(View.GONE);
            tvBtnScrapCnt.setVisibility(View.GONE);
            ivBtnShare.setVisibility(View.GONE);
        } else {
            cvBtnScrap.setVisibility(View.VISIBLE);
            tvBtnScrapCnt.setVisibility(View.VISIBLE);
            ivBtnShare.setVisibility(View.VISIBLE);
        }
        likeButton.setLikeDefault(end.isLike);
        likeButton.setSelected(end.isLike);
        cvBtnScrap.setScrapDefault(end.isScrap);
        cvBtnScrap.setSelected(end.isScrap);
        setCount(tvLikeButtonCnt, end.likeCount);
        setCount(tvBtnCommentCnt, end.replyCount);
        setCount(tvBtnScrapCnt, end.scrapCount);
    }

    /**
     * A count of 0 shows as blank text.
     */
    private void setCount(TextView view, int count) {
        view.setText(count > 0 ? PostTextUtils.abbreviateCountMan(count) : null);
    }

    private EndFragment getCurrentPage() {
        return pagerAdapter != null && mViewPager != null ? pagerAdapter.getFragment(mViewPager.getCurrentItem()) : null;
    }

    @OnClick({R.id.prev, R.id.btnTopProfile, R.id.btnFollowing, R.id.end_utilbar_btnLike,
            R.id.end_utilbar_btnComment, R.id.end_utilbar_btnScrap, R.id.end_utilbar_btnShare})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev:
                activity.onBackPressed();
                break;
            case R.id.btnTopProfile:
                if (currentEnd != null) {
                    ScreenNavigator.openProfileDefault(activity, currentEnd.memberNo);
                }
                break;
            case R.id.btnFollowing:
                if (currentEnd != null && currentEnd.profile != null) {
                    boolean follow = !currentEnd.profile.isFollowing;
                    currentEnd.profile.isFollowing = follow;
                    if (follow) {
                        mBtnFollowing.setFollowOn(true);
                    } else {
                        mBtnFollowing.setFollowOff(true);
                    }
                    followRequester.followMember(currentEnd.memberNo, follow);
                }
                break;
            default: {
                final EndFragment page = getCurrentPage();
                if (page == null || page.getEnd() == null) {
                    return;
                }
                if (barController == null) {
                    barController = new EndFeedbackBarController(page, new ScrapManager(page, new LoadStateListener() {
                        @Override
                        public void onLoading(boolean loading) {
                            updateUtilityBar(page.getEnd());
                        }
                    }));
                }
                barController.onClick(v);
                updateUtilityBar(page.getEnd());
                break;
            }
        }
    }

    /**
     * Follows the bus events of the pages: the floating utility bar hides while the bar inside the
     * page is on screen, a share goes out for the post on screen, a tap on another post of the
     * album row opens it, like, scrap and follow changes reach the bars, and a scrap album made from the
     * bar's album picker takes the post.
     */
    @Override
    public void onEvent(Map<String, Object> event) {
        if (mEndUtilityBar == null) {
            return;
        }
        String eventName = (String) event.get("event");
        if ("eevs".equals(eventName)) {
            Object postNo = event.get("postno");
            if (postNo != null && currentEnd != null && ((Number) postNo).longValue() != currentEnd.postNo) {
                return;
            }
            Object visible = event.get("visible");
            if (visible instanceof Boolean) {
                mEndUtilityBar.setVisibility((Boolean) visible ? View.VISIBLE : View.GONE);
            }
        } else if (String.valueOf(R.id.end_utility_bar).equals(eventName)) {
            // A single picture of the page on screen keeps the bar inside the page in reach.
            Object postNo = event.get("postno");
            if (currentEnd != null && postNo instanceof Number && ((Number) postNo).longValue() == currentEnd.postNo) {
                mEndUtilityBar.setVisibility(View.GONE);
            }
        } else if (String.valueOf(R.id.end_utilbar_btnShare).equals(eventName)) {
            // Only the pager on top shares, once per tap.
            if (activity.getCurrentFragment() == this && currentEnd != null) {
                ShareHelper.shareUrlByIds(activity, currentEnd.memberNo, currentEnd.postNo);
            }
        } else if (String.valueOf(R.id.end_other_posting_root).equals(eventName)) {
            // A tap on another post of the album row opens that post ({postNo, memberNo, position}).
            if (activity.getCurrentFragment() == this) {
                long[] post = (long[]) event.get("tag");
                ScreenNavigator.openPostEnd(activity, post[0], post[1]);
            }
        } else if ("ecl".equals(eventName)) {
            Object postNo = event.get("postNo");
            if (currentEnd != null && postNo instanceof Number && ((Number) postNo).longValue() == currentEnd.postNo) {
                currentEnd.isLike = (boolean) event.get("isLike");
                currentEnd.likeCount = (int) event.get("likeCount");
                updateUtilityBar(currentEnd);
            }
        } else if ("ecs".equals(eventName)) {
            // The page's own bar has changed the scrap of this post (the same End).
            Object postNo = event.get("postNo");
            if (currentEnd != null && postNo instanceof Number && ((Number) postNo).longValue() == currentEnd.postNo) {
                updateUtilityBar(currentEnd);
            }
        } else if ("ecfu".equals(eventName)) {
            Object memberNo = event.get("memberNo");
            if (currentEnd != null && currentEnd.profile != null && memberNo instanceof Number
                    && ((Number) memberNo).longValue() == currentEnd.memberNo) {
                currentEnd.profile.isFollowing = (boolean) event.get("isFollow");
                mBtnFollowing.setFollowDefault(currentEnd.profile.isFollowing);
            }
        } else if ("eac".equals(eventName)) {
            // An album made from the bar's album picker takes the post the bar asked to scrap.
            if ((boolean) event.get("scrapAfterAlbumCreation") && barController != null) {
                barController.listener.retryScrap((long) event.get("albumNo"));
            }
        }
    }
}
