/*
 * Binds one feed post into a list row: a header with author, posting time, location, album and
 * follow button, a footer with like, comment, scrap and share counts, and a body text cut to three
 * lines with clickable hashtags, mentions and a "more" label. bindData stores the post, then fills
 * header, footer, body and the subclass's extra content in that order. Each user action becomes a
 * MyfeedClickEvent built from the post's numbers and posted on the shared event bus, mostly after
 * a click statistic is logged. Like toggles and confirmed unscraps change the shared PostFeed
 * object and the shown counts before the event is posted.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyFeedDefaults;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract row holder for post feeds; subclasses supply bindExtraContent and showLikeAnimation,
 * and may override extractPost and getContentPage to change which post is read and which page
 * count the end-pager event carries.
 */
public abstract class PostViewHolder extends FeedViewHolder {
    private final static String logTag = PostViewHolder.class.getSimpleName();

    /**
     * Alternatives are tried left to right: a hashtag ('#' plus 1 to 20 word characters, with a
     * lookahead needing a digit, letter or mark within the next 20 characters, so "#___" fails but
     * "#__a" matches), a mention ('@' plus 1 to 15 characters), or one of several fixed labels
     * that start with "...". Quantifiers are greedy but capped, so "@" followed by 17 letters
     * spans only the first 15; applyBodySpans tells the kinds apart by the first character.
     */
    private static final Pattern spanPattern =
            Pattern.compile("(#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uAC00-\uD7A3\u3131-\u314E\u314F-\u3163\u318D\u00B7\u30FB\u00E1\u00E9\u00ED\u00F3\u00FA\u00FC\u00F1\u00C1\u00C9\u00CD\u00D3\u00DA\u00DC\u00D1\u00E4\u00F6\u00DF\u00C4\u00D6\u00DF\u3041-\u3093\u30FC\u30A1-\u30F4\u30FC\u4E00-\u9FA0_\\p{L}]{1,20})|(@[a-zA-Z0-9\uAC00-\uD7A3\u3131-\u314E\u314F-\u3163\u318D\u00B7\u30FB\u00E1\u00E9\u00ED\u00F3\u00FA\u00FC\u00F1\u00C1\u00C9\u00CD\u00D3\u00DA\u00DC\u00D1\u00E4\u00F6\u00DF\u00C4\u00D6\u00DF\u3041-\u3093\u30FC\u30A1-\u30F4\u30FC\u4E00-\u9FA0_\\p{L}]{1,15})|(\\.\\.\\.\uB354\uBCF4\uAE30)|(\\.\\.\\.more)|(\\.\\.\\.más)|(\\.\\.\\.계속 보기)|(\\.\\.\\.continue)|(\\.\\.\\.continuar)");

    @BindView(R.id.layout_feed_post_header_iv_profile) UrlSetableRoundedImageView ivProfile;
    @BindView(R.id.layout_feed_post_header_tv_nickname) TextView tvNickname;
    @BindView(R.id.layout_feed_post_header_btn_follow) FollowButtonSmall btnFollow;
    @BindView(R.id.layout_feed_post_header_iv_location_dot) ImageView ivLocationDot;
    @BindView(R.id.layout_feed_post_header_tv_location) TextView tvLocation;
    @BindView(R.id.layout_feed_post_header_tv_album_title) TextView tvAlbumTitle;
    @BindView(R.id.layout_feed_post_header_tv_album) TextView tvAlbum;
    @BindView(R.id.layout_feed_post_header_tv_posting_time) TextView tvPostingTime;

    @BindView(R.id.layout_feed_post_footer_btn_like) LikeButton btnLike;
    @BindView(R.id.layout_feed_post_footer_tv_like_cnt) TextView tvLikeCnt;
    @BindView(R.id.layout_feed_post_footer_tv_comment_ctn) TextView tvCommentCnt;
    @BindView(R.id.layout_feed_post_footer_btn_scrap) ScrapButton btnScrap;
    @BindView(R.id.layout_feed_post_footer_tv_scrap_cnt) TextView tvScrapCnt;
    @BindView(R.id.layout_feed_post_footer_btn_share) ImageButton btnShare;

    @BindView(R.id.layout_feed_post_tv_body) TextView tvPostBody;

    /**
     * Per-holder debounce stamps in epoch milliseconds; 0 lets the very first click through, since
     * any current time minus 0 exceeds 700.
     */
    private long lastLikeClickTime = 0l;
    private long lastScrapClickTime = 0l;


    de.greenrobot.event.EventBus eventBus;
    /**
     * Set by bindData and read by every click handler, so those handlers rely on a bind having
     * happened first; like, follow and scrap handlers write back into this same object.
     */
    PostFeed postFeed;

    Context context;
    GestureDetector gestureDetector;

    PostViewHolder(Context context, View itemView) {
        super(itemView);
        // binding view
        ButterKnife.bind(this, itemView);
        this.context = context;

        // The listener only acts on confirmed single taps and double taps that are fed to this
        // detector.
        gestureDetector = new GestureDetector(context, new GestureListener());

        // All navigation and server-side actions leave this class only as events posted on this
        // shared bus.
        eventBus = EventBusHolder.getInstance().getBus();

        // Must run after ButterKnife.bind, because the listeners are attached to the bound views.
        setupLayoutListeners();
    }

    private void setupLayoutListeners() {
        // Re-checked on every layout pass: if the relative time no longer fits on its first line
        // (any ellipsis), it is hidden instead of shown truncated.
        tvPostingTime.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                Layout layout = tvPostingTime.getLayout();
                if (layout.getEllipsisCount(0) > 0) {
                    tvPostingTime.setVisibility(View.GONE);
                } else {
                    tvPostingTime.setVisibility(View.VISIBLE);
                }
            }
        });
        tvLocation.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                Layout layout = tvLocation.getLayout();
                // The location is hidden, together with its dot, only when the ellipsis starts at
                // character 0, 1 or 2, so at most two characters would remain; a name cut at
                // character 10 stays visible with its ellipsis.
                if (layout.getEllipsisCount(0) > 0 && layout.getEllipsisStart(0) <= 2) {
                    setLocationVisibility(View.GONE);
                } else {
                    setLocationVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps the location text and its separator dot in step so a dot never shows without a
     * location.
     */
    private void setLocationVisibility(int visibility) {
        tvLocation.setVisibility(visibility);
        ivLocationDot.setVisibility(visibility);
    }

    @Override
    public void bindData(Feed feed) {
        // Goes through the overridable hook so subclasses can bind a post taken from elsewhere in
        // the Feed.
        postFeed = extractPost(feed);

        // Body binding reads postFeed.isExpanded, and the extra content comes last so subclasses
        // see the post already stored.
        bindHeader();
        bindFooter();
        bindBody();
        bindExtraContent();
    }

    @Override
    public void recycle() {
        // Cancels any pending profile image load so a recycled row cannot receive the previous
        // post's image.
        Glide.clear(ivProfile);
    }

    /**
     * Default source of the post is the feed's postFeed field.
     */
    PostFeed extractPost(Feed feed) {
        return feed.postFeed;
    }

    private void bindHeader() {
        // The thumbnail suffix is appended straight to the profile image URL, so the URL must
        // accept it as a plain string suffix.
        ivProfile.setImageUrl(postFeed.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_USER_ICON));  // TODO adapt MEDIUM Thumb
        tvNickname.setText(postFeed.profile.nickname);

        // Traveler profiles get a badge to the right of the nickname; other profiles clear it, so
        // a recycled row does not keep a badge from an earlier post.
        if (postFeed.profile.profileManageType == ProfileManageType.TRAVELER) {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.traveler_badge_medium, 0);
        } else {
            tvNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        tvPostingTime.setText(DateUtils2.getRelativeTime(postFeed.regDate));
        // Reset to visible on every bind so the layout listener decides again; otherwise a row
        // that hid a long time string would stay hidden for a short one.
        tvPostingTime.setVisibility(View.VISIBLE);

        if (postFeed.location != null && !PostTextUtils.isEmptyString(postFeed.location.name)) {
            tvLocation.setText(postFeed.location.name);
            setLocationVisibility(View.VISIBLE);
        } else {
            // location tag 가 없는 경우 로케이션 텍스트 & 점을 감춘다.
            setLocationVisibility(View.GONE);
        }

        if (postFeed.hasAlbum) {
            tvAlbumTitle.setText(postFeed.albumTitle);
            tvAlbumTitle.setVisibility(View.VISIBLE);
            tvAlbum.setVisibility(View.VISIBLE);
        } else {
            // 앨범 포스트 형식일 때만 표시하고, 일반 포스트일 때는 표시하지 않는다.
            tvAlbumTitle.setVisibility(View.GONE);
            tvAlbum.setVisibility(View.GONE);
        }

        // The follow button only appears on recommended posts, starting from the profile's current
        // following state.
        if ("RECOMMEND".equals(postFeed.postType)) {
            btnFollow.setFollowDefault(postFeed.profile.isFollowing);
            btnFollow.setVisibility(View.VISIBLE);
        } else {
            btnFollow.setVisibility(View.GONE);
        }
    }

    void bindFooter() {
        btnLike.setLikeDefault(postFeed.isLike);
        // Zero counts render as empty text instead of "0"; the comment and scrap counts below
        // follow the same rule, as do the like and unscrap handlers.
        if (postFeed.likeCount > 0) {
            tvLikeCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.likeCount));
        } else {
            tvLikeCnt.setText(null);
        }

        if (postFeed.replyCount > 0) {
            tvCommentCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.replyCount));
        } else {
            tvCommentCnt.setText(null);
        }

        btnScrap.setVisibility(View.VISIBLE);
        btnScrap.setScrapDefault(postFeed.isScrap);
        // Stops any scrap animation left over from the row's previous binding.
        btnScrap.clearAnimation();
        if (postFeed.scrapCount > 0) {
            tvScrapCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.scrapCount));
        } else {
            tvScrapCnt.setText(null);
        }

        btnShare.setVisibility(View.VISIBLE);
    }

    void bindBody() {
        Logger.logVerbose(logTag, "bindBodyTextView()");
        // bindBody always passes true, so the "more" label expands the text in place; a caller
        // passing false makes the label open the end pager instead.
        bindBodyText(true, context.getString(R.string.show_more));
    }

    /**
     * Chooses the line limit from postFeed.isExpanded, not from the expanded argument, which only
     * decides what a later click on the "more" label does.
     */
    void bindBodyText(boolean expanded, @NonNull String label) {
        String ellipsizedBody;
        // A fresh map per bind; it goes to PostTextUtils with the body and is then read by
        // applyBodySpans to turn @names into member numbers.
        HashMap<String, Long> userInBodyMap = new HashMap<>();

        // 펼친 상태라면 별도 지정하지 않고, 그렇지 않다면 3줄로 제한둔다.
        if (postFeed.isExpanded) {
            // Expanded posts are laid out with no line limit and no label.
            ellipsizedBody = PostTextUtils.ellipsizeFeedBody(postFeed, tvPostBody, userInBodyMap, MyFeedDefaults.firstValue, Integer.MAX_VALUE);
        } else {
            int lines = 3;
            // Collapsed posts are cut to three lines with the given label appended, and that label
            // is what the span pattern later matches as the "more" link.
            ellipsizedBody = PostTextUtils.ellipsizeFeedBodyWithLabel(postFeed, tvPostBody, userInBodyMap, MyFeedDefaults.firstValue, lines, label);
        }

        // A blank or whitespace-only result hides the body view entirely rather than leaving an
        // empty gap.
        if (StringUtils.isNotBlank(ellipsizedBody)) {
            applyBodySpans(postFeed, ellipsizedBody, userInBodyMap, expanded);
            tvPostBody.setVisibility(View.VISIBLE);
        } else {
            tvPostBody.setVisibility(View.GONE);
        }
    }

    /**
     * HashTag/UserInBody span 적용하기
     *
     * @param post 현재 포스트
     * @param ellipsizedBody 앞부분만 잘라서 자신의 body text 얻어놓기 .. ellipsis 처리
     * @param userInBodyMap ellipsis 후 userInBody 추출하기
     * @param expanded true 면 더보기 클릭 시 본문 전체를 펼치고, false 면 END_PAGER 이벤트를 보낸다.
     */
    private void applyBodySpans(@NonNull final PostFeed post, @NonNull final String ellipsizedBody, @NonNull final HashMap<String, Long> userInBodyMap, final boolean expanded) {
        final Matcher matcher = spanPattern.matcher(ellipsizedBody);

        // find serves as a cheap test for any span at all; reset is needed so the loop below
        // starts again from the first match.
        if (matcher.find()) {
            matcher.reset();

            SpannableString ss = new SpannableString(ellipsizedBody);

            for (int i = 0; i < matcher.groupCount(); i++) {
                while (matcher.find()) {
                    // Bounds come from group i; for i = 0 they cover the whole match, and a group
                    // that took no part reports start and end of -1, which the equality check
                    // skips.
                    final int start = matcher.start(i);
                    final int end = matcher.end(i);
                    if (start == end) continue;

                    final String spanText = ellipsizedBody.substring(start, end);

                    // Hashtags are always clickable; the keyword sent drops the '#', so "#seoul"
                    // sends "seoul".
                    if (spanText.startsWith("#")) {
                        ss.setSpan(new ClickableSpan() {
                            public void onClick(View view) {
                                String keyword = spanText.substring(1);
                                onTagClick(keyword);
                            }

                            public void updateDrawState(TextPaint tp) {
                                tp.setTypeface(TextViewUtils.getBoldTypeface());
                                tp.setUnderlineText(false);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (spanText.startsWith("@")) {
                        // A mention becomes a link only when the ellipsize step put its name,
                        // without '@', into the map; other @words stay plain text.
                        if (userInBodyMap.containsKey(spanText.substring(1))) {
                            ss.setSpan(new ClickableSpan() {
                                public void onClick(View view) {
                                    // The map is captured by the span, so the lookup runs against
                                    // its contents at click time.
                                    long memberNo = userInBodyMap.get(spanText.substring(1));
                                    onProfileClick(memberNo);
                                }

                                public void updateDrawState(TextPaint tp) {
                                    tp.setTypeface(TextViewUtils.getBoldTypeface());
                                    tp.setUnderlineText(false);
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (spanText.startsWith(".")) {
                        ss.setSpan(new ClickableSpan() {
                            public void onClick(View view) {
                                // In-place expansion sets isExpanded on the shared post, so a
                                // later rebind of this post keeps it expanded, then redraws with
                                // no line limit and new spans while reusing the same mention map.
                                if (expanded) {
                                    StatLogger.logClick(NClicks.MYFEED_CONTENT_VIEW);
                                    post.isExpanded = true;
                                    String ellipsizedBody = PostTextUtils.ellipsizeFeedBody(post, tvPostBody, userInBodyMap, MyFeedDefaults.firstValue, Integer.MAX_VALUE);
                                    applyBodySpans(post, ellipsizedBody, userInBodyMap, true);
                                } else {
                                    // Non-expanding labels open the end pager and also record a
                                    // page click for the author and post.
                                    StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP_CONTINUE);
                                    onEndPagerClick();

                                    EventReporter.addPageClick(post.profile.memberNo, post.postNo);
                                }
                            }

                            public void updateDrawState(TextPaint tp) {
                                // The label is painted gray without underline; hashtag and mention
                                // spans are bold instead.
                                int color = ContextCompat.getColor(context, R.color.gray_C2);
                                tp.setColor(color);
                                tp.setUnderlineText(false);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            tvPostBody.setText(ss);
            // ClickableSpan receives taps only when the TextView has a link movement method.
            tvPostBody.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With no span matches the plain text is shown and the movement method is left as it
            // already was.
            tvPostBody.setText(ellipsizedBody);
        }
    }

    /**
     * Subclass hook for whatever the row shows beyond header, footer and body; called last in
     * bindData.
     */
    abstract void bindExtraContent();

    /**
     * Page count carried by the end-pager event; the default is 0.
     */
    int getContentPage() {
        return 0;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Logger.logVerbose(logTag, "onSingleTapConfirmed");

            // The statistic depends on whether this is a recommended post; either way the tap
            // opens the end pager.
            if ("RECOMMEND".equals(postFeed.postType)) {
                StatLogger.logClick(NClicks.MYFEED_RECOMMENDED_POST_THUMB);
            } else {
                StatLogger.logClick(NClicks.MYFEED_CONTENT_IMAGE_THUMB);
            }
            onEndPagerClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Logger.logVerbose(logTag, "onDoubleTap");

            // A double tap never unlikes: on a liked post it only replays the animation.
            if (!postFeed.isLike) {
                onLikeClick();
            } else {
                showLikeAnimation();
            }

            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // butter knife listener (header)
    ///////////////////////////////////////////////////////////////////////////

    @OnClick({
            R.id.layout_feed_post_header_iv_profile,
            R.id.layout_feed_post_header_tv_nickname,
            R.id.layout_feed_post_header_btn_follow,
            R.id.layout_feed_post_header_btn_more,
            R.id.layout_feed_post_header_tv_album,
            R.id.layout_feed_post_header_tv_album_title,
            R.id.layout_feed_post_header_tv_location })
    void onClickHeader(View view) {
        // The profile image and nickname both open the author's profile, and the album label and
        // album title both open the album.
        switch (view.getId()) {
            case R.id.layout_feed_post_header_iv_profile:
            case R.id.layout_feed_post_header_tv_nickname:
                onProfileClick(postFeed.profile.memberNo);
             break;
            case R.id.layout_feed_post_header_btn_follow: onFollowClick(); break;
            case R.id.layout_feed_post_header_btn_more: onMoreClick(); break;
            case R.id.layout_feed_post_header_tv_album:
            case R.id.layout_feed_post_header_tv_album_title: onAlbumClick(postFeed.profile.memberNo, postFeed.albumNo); break;
            case R.id.layout_feed_post_header_tv_location: onLocationClick(); break;
            default: break;
        }
    }

    /**
     * Shared by the header and by mention spans, so the statistic follows the row's post type even
     * when a mentioned user is clicked.
     */
    private void onProfileClick(long memberNo) {
        Logger.logVerbose(logTag, "onClick profile");

        if ("RECOMMEND".equals(postFeed.postType)) {
            StatLogger.logClick(NClicks.MYFEED_RECOMMENDED_POST_PROFILE);
        } else {
            StatLogger.logClick(NClicks.MYFEED_PROFILE);
        }

        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.PROFILE)
                .setMemberNo(memberNo)
                .build();
        eventBus.post(event);
    }

    private void onAlbumClick(long memberNo, long albumNo) {
        Logger.logVerbose(logTag, "onClick album");
        StatLogger.logClick(NClicks.MYFEED_CONTENT_ALBUM);

        // Carries both the author and the album number, since an album is identified within its
        // owner.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.ALBUM)
                .setMemberNo(memberNo)
                .setAlbumNo(albumNo)
                .build();
        eventBus.post(event);
    }

    private void onLocationClick() {
        Logger.logVerbose(logTag, "onClick location");
        StatLogger.logClick(NClicks.MYFEED_CONTENT_LOCATION);

        // Sends the whole location object rather than only its name.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.LOCATION)
                .setLocation(postFeed.location)
                .build();
        eventBus.post(event);
    }

    void onFollowClick() {
        Logger.logVerbose(logTag, "onClick Follow");

        Profile profile = postFeed.profile;

        // Only following the author of a recommended post logs the follow statistic and records
        // the author as a recent favorite; every other case logs the unfollow statistic.
        if ("RECOMMEND".equals(postFeed.postType) && !profile.isFollowing) {
            StatLogger.logClick(NClicks.MYFEED_RECOMMENDED_POST_FOLLOW);

            EventReporter.addRecentFavorite(profile.memberNo);
        } else {
            StatLogger.logClick(NClicks.MYFEED_RECOMMENDED_POST_UNFOLLOW);
        }

        // Flips the current state: a followed author is unfollowed and the other way round.
        setFollowState(profile.memberNo, !profile.isFollowing);
    }

    void setFollowState(long memberNo, boolean isFollow) {
        Logger.logVerbose(logTag, "onClick Follow");

        Profile profile = postFeed.profile;
        // The shared profile is changed before the button so a rebind of the same post shows the
        // new state.
        profile.isFollowing = isFollow;

        if (profile.isFollowing) {
            btnFollow.setFollowOn(true);
        } else {
            btnFollow.setFollowOff(true);
        }


        // The event carries the new state so the receiver can follow or unfollow.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.FOLLOW_USER)
                .setMemberNo(memberNo)
                .setFollowed(profile.isFollowing)
                .build();
        eventBus.post(event);
    }

    private void onMoreClick() {
        Logger.logVerbose(logTag, "onClick More");
        StatLogger.logClick(NClicks.MYFEED_OPTION);

        // The adapter position lets the receiver find this row when handling the options menu.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.MORE_POST)
                .setPostFeed(postFeed)
                .setPosition(getAdapterPosition())
                .build();
        eventBus.post(event);
    }

    ///////////////////////////////////////////////////////////////////////////
    // butter knife listener (footer) (> 좋아요, 스크랩, 공유, 댓글 등..)
    ///////////////////////////////////////////////////////////////////////////

    private void onTagClick(String tag) {
        // Posts the tag name without '#', as cut by the hashtag span.
        Logger.logVerbose(logTag, "onClick Tag");
        StatLogger.logClick(NClicks.MYFEED_TAGLIST);
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.TAG).setTagName(tag).build();
        eventBus.post(event);
    }

    /**
     * Called by onLikeClick on a new like and by a double tap on a post already liked.
     */
    abstract void showLikeAnimation();

    void onEndPagerClick() {
        Logger.logVerbose(logTag, "onClickEnd");
        Logger.logVerbose(logTag, "getContentPage = " + getContentPage());

        // Carries post, author, adapter position and getContentPage, so subclasses that override
        // the page count change this event.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.END_PAGER)
                .setPostNo(postFeed.postNo)
                .setMemberNo(postFeed.profile.memberNo)
                .setPosition(getAdapterPosition())
                .setCount(getContentPage())
                .build();
        eventBus.post(event);
    }

    @OnClick({
            R.id.layout_feed_post_footer_btn_share,
            R.id.layout_feed_post_footer_btn_like,
            R.id.layout_feed_post_footer_tv_like_cnt,
            R.id.layout_feed_post_footer_btn_comment,
            R.id.layout_feed_post_footer_tv_comment_ctn,
            R.id.layout_feed_post_footer_btn_scrap,
            R.id.layout_feed_post_footer_tv_scrap_cnt
    }
    )
    void onClickFooter(View view) {
        // Each count label acts like its button, so a tap on the like count toggles the like.
        switch (view.getId()) {
            case R.id.layout_feed_post_footer_tv_like_cnt:
            case R.id.layout_feed_post_footer_btn_like:
                onLikeClick(); break;
            case R.id.layout_feed_post_footer_tv_comment_ctn:
            case R.id.layout_feed_post_footer_btn_comment:
                onCommentClick(); break;
            case R.id.layout_feed_post_footer_tv_scrap_cnt:
            case R.id.layout_feed_post_footer_btn_scrap:
                onScrapClick(); break;
            case R.id.layout_feed_post_footer_btn_share:
                onShareClick(); break;
            default:break;
        }
    }

    void onLikeClick() {
        Logger.logVerbose(logTag, "onClickLike()");

        long curTimeMillis = System.currentTimeMillis();
        // Clicks within 700 ms of the last accepted one are dropped without moving the stamp;
        // clicks at 1000 and 1500 ms keep only the first, and one at 1750 ms passes.
        if (curTimeMillis - lastLikeClickTime < 700) {
            Logger.logVerbose(logTag, "onClickLike(), skip");
            return;
        }
        lastLikeClickTime = curTimeMillis;

        if (postFeed.isLike) {
            postFeed.isLike = false;
            --postFeed.likeCount;
            // The count is clamped so an unlike on a stale count of 0 shows nothing rather than
            // -1.
            if (postFeed.likeCount < 0) {
                postFeed.likeCount = 0;
            }

            // Both branches animate the button toggle; only a new like also plays the holder's
            // like animation.
            btnLike.toggleLike(true);

            StatLogger.logClick(NClicks.MYFEED_UNGOOD);
        } else {
            postFeed.isLike = true;
            ++postFeed.likeCount;

            btnLike.toggleLike(true);
            showLikeAnimation();

            StatLogger.logClick(NClicks.MYFEED_GOOD);
        }

        if (postFeed.likeCount == 0) {
            tvLikeCnt.setText(null);
        } else {
            tvLikeCnt.setText(PostTextUtils.abbreviateCountMan(postFeed.likeCount));
        }

        // Posted after the local change, carrying the new liked state and count for the receiver
        // to send on.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.LIKE)
                .setPostNo(postFeed.postNo)
                .setMemberNo(postFeed.profile.memberNo)
                .setLiked(postFeed.isLike)
                .setLikeCount(postFeed.likeCount)
                .build();
        eventBus.post(event);
    }

    private void onCommentClick() {
        Logger.logVerbose(logTag, "onClickComment()");
        StatLogger.logClick(NClicks.MYFEED_COMMENT);

        // The reply count goes with the event so the comment screen can show it.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.COMMENT)
                .setPostNo(postFeed.postNo)
                .setMemberNo(postFeed.profile.memberNo)
                .setReplyCount(postFeed.replyCount)
                .build();
        eventBus.post(event);
    }

    // 스크랩 버튼을 클릭한 경우
    // 1. 이미 스크랩한 경우: 확인 다이얼로그 후 스크랩을 취소하고, 버튼 형태를 바로 바꾼다.
    // 2. 스크랩한 적이 없는 경우: 자신의 글이 아니면 스크랩 이벤트를 전송한다.
    private void onScrapClick() {
        Logger.logVerbose(logTag, "onClickScrap()");

        long curTimeMillis = System.currentTimeMillis();
        // Same 700 ms debounce as likes, applied before the confirmation dialog opens.
        if (curTimeMillis - lastScrapClickTime < 700) {
            Logger.logVerbose(logTag, "onClickScrap(), skip");
            return;
        }
        lastScrapClickTime = curTimeMillis;

        // Unscrapping waits for the positive dialog button; cancelling leaves the post, button and
        // count unchanged.
        if (postFeed.isScrap) {
            StatLogger.logClick(NClicks.MYFEED_CONTENT_UNSCRAP);

            new MaterialDialog.Builder(context)
                    .content(R.string.scrap_cancel_body)
                    .positiveText(R.string.scrap_cancel_unscrap)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // 스크랩 카운트가 0 밑으로 떨어지지 않게 한다.
                            int scrapCount = postFeed.scrapCount - 1;
                            if (scrapCount < 0) {
                                scrapCount = 0;
                            }
                            postFeed.isScrap = false;
                            postFeed.scrapCount = scrapCount;

                            // Button and count change at confirmation time, before the event is
                            // posted.
                            btnScrap.setScrapOff(true);
                            if (scrapCount == 0) {
                                tvScrapCnt.setText(null);
                            } else {
                                tvScrapCnt.setText(PostTextUtils.abbreviateCountMan(scrapCount));
                            }

                            // The event sends the whole post, already marked unscrapped, with this
                            // row's adapter position.
                            MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.SCRAP)
                                    .setPostFeed(postFeed)
                                    .setScrapped(postFeed.isScrap)
                                    .setPosition(getAdapterPosition())
                                    .build();
                            eventBus.post(event);
                        }
                    })
                    .show();
        } else {
            // Scrapping one's own post only shows a toast; nothing is logged or posted.
            if (postFeed.profile.memberNo == LoginSession.getInstance().getMemberNo()) {
                Toast.makeText(context, context.getString(R.string.alert_scrap_mypost), Toast.LENGTH_SHORT).show();
                return;
            } else {
                StatLogger.logClick(NClicks.MYFEED_CONTENT_SCRAP);
            }
            // For a new scrap the post object and button are left as they are; only the event says
            // scrapped.
            MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.SCRAP)
                    .setPostFeed(postFeed)
                    .setScrapped(true)
                    .setPosition(getAdapterPosition())
                    .build();
            eventBus.post(event);
        }
    }

    private void onShareClick() {
        Logger.logVerbose(logTag, "onClickShare()");
        StatLogger.logClick(NClicks.MYFEED_CONTENT_SHARE);

        // The share event sends the whole post so the receiver can build the share content.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.SHARE)
                .setPostFeed(postFeed)
                .build();
        eventBus.post(event);
    }


    ///////////////////////////////////////////////////////////////////////////
    // span listener
    ///////////////////////////////////////////////////////////////////////////

    void onUrlClick(String url) {
        Logger.logVerbose(logTag, "onClickUrl()");

        // The URL travels as the event's label.
        MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.URL)
                .setLabel(url)
                .build();
        eventBus.post(event);
    }

}
