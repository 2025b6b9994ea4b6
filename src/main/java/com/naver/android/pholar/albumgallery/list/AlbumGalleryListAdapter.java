/*
 * Builds the rows of an album story list from a shared list of Post models, choosing among four
 * row layouts: plain and shared-page rows for album lists, and single-picture and paged
 * multi-picture rows when the list type starts with 'S'. Each row wires its controls to listener
 * factories that change the Post in place first, then redraw the row's own views and send the
 * change through the requester objects. Scrapping takes two steps: a tap stores the row in adapter
 * fields and calls the scrap requester, and the ScrapListener callbacks later read those fields to
 * mark the row. Post bodies become clickable hashtag, mention and expand-label spans through one
 * regular expression. Page views are reported once per member and post key, and album rows fade
 * their pictures in only on the first build for each post number.
 */
package com.naver.android.pholar.albumgallery.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.LikeRequester;
import com.naver.android.pholar.api.MemberInfoRequester;
import com.naver.android.pholar.api.NoticeShareRequester;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.ScrapListener;
import com.naver.android.pholar.api.ScrapRequester;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.OriginalPageInfo;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.custom.CollageLayout;
import com.naver.android.pholar.custom.DoubleTabView;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.custom.SizeableRelativeLayout;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyFeedDefaults;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.ClipboardHelper;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.LayoutDimensions;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as both the list adapter and the ScrapListener given to its own ScrapRequester, so scrap
 * results come back to this instance and act on the row stored by the last scrap tap. getView is
 * overridden, so every row comes from the layouts inflated in the create methods and not from the
 * resource id handed to ArrayAdapter.
 */
public class AlbumGalleryListAdapter extends ArrayAdapter<Post> implements ScrapListener {
    /**
     * Group 1 is a hashtag: "#" plus 1 to 20 characters from the listed set. The lookahead needs a
     * letter, digit or combining mark within the next 20 characters. Group 2 is a mention: "@"
     * plus 1 to 15 characters. The other groups are the expand labels that end a collapsed body.
     * In those labels "..." is three literal dots.
     */
    private final Pattern linkPattern = Pattern.compile("(#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20})|(@[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,15})|(\\.\\.\\.\ub354\ubcf4\uae30)|(\\.\\.\\.more)|(\\.\\.\\.m\u00e1s)|(\\.\\.\\.\uacc4\uc18d \ubcf4\uae30)|(\\.\\.\\.continue)|(\\.\\.\\.continuar)");
    /**
     * Lines a collapsed body keeps before the expand label; the expanded case passes
     * Integer.MAX_VALUE instead, so the whole body is laid out.
     */
    private final int collapsedLineCount = 3;

    /**
     * Must hold a non-empty value before the first getView, which reads its first character: 'S'
     * selects scrap rows, anything else album rows.
     */
    private String listType;
    /**
     * Paging state copied into the end-page arguments and into each AlbumPagerAdapter, so the next
     * screen knows which page of the list this is and whether more follow.
     */
    private boolean hasNextPage;
    private int pageNo;
    private LayoutInflater inflater;
    /**
     * Used only by the delete option, which calls loadMemberInfo with the post number.
     */
    private MemberInfoRequester postOptionApi;
    private FollowRequester followApi;
    /**
     * Built with this adapter as its ScrapListener, so scrap results land in the callback methods
     * further down.
     */
    private ScrapRequester scrapApi;
    /**
     * Replaced on every tap of another member's post menu; the dialog and the alarm options opened
     * by that tap use the instance created then.
     */
    private AlarmStatusApi albumApi;
    private LikeRequester likeApi;
    /**
     * One transformer instance is shared by every multi-picture ViewPager this adapter builds.
     */
    private ParallaxPageTransformer pageTransformer;

    /**
     * Keys of the form memberNo_postNo whose page view was already reported; member 12 and post
     * 345 give "12_345". Only clearShownKeys empties it, so rebuilding a row does not report it
     * again.
     */
    private ArrayList<String> shownKeys = new ArrayList<>();
    /**
     * The same list object given to the superclass, so removing from it and then calling
     * notifyDataSetChanged drops the row. Listeners index into it by the position captured when
     * their row was built, which holds only while the list has not shifted since.
     */
    private ArrayList<Post> posts = new ArrayList<>();
    private BaseActivity activity;
    /**
     * Starts at 0 so the first like or scrap tap passes; the first accepted tap raises it to 700
     * ms for the rest of the adapter's life. Like and scrap share it with lastClickTime, so a like
     * accepted at 1000 ms blocks a scrap at 1500 ms (500 < 700) but not one at 1800 ms.
     */
    private long clickIntervalMs = 0L;
    /**
     * Time of the last accepted like or scrap tap, seeded at construction.
     */
    private long lastClickTime;
    /**
     * Pending-scrap state written by a scrap tap on an unscrapped post and read when the scrap
     * requester reports back. Only one scrap can be pending; a later tap overwrites all of these
     * fields.
     */
    private int scrapPosition = 0;
    /**
     * scrapPostNo and scrapMemberNo are what commitPendingScrap sends; 0 in either means nothing
     * is pending.
     */
    private long scrapPostNo = 0;
    private long scrapMemberNo = 0;
    /**
     * Sent as the "size" end-page argument and to each AlbumPagerAdapter; setThumbSize replaces
     * this default.
     */
    private int thumbSize = LayoutDimensions.getMarginMedium();
    private long sourceAlbumNo;
    /**
     * Read once at construction; rows compare each author with it to pick own-post options, hide
     * the follow button and refuse scrapping one's own post.
     */
    private long myMemberNo = LoginSession.getInstance().getMemberNo();

    /**
     * Its isScrapAlbum flag picks the statistics key of almost every action, isOwner picks the
     * unscrap behavior, and it performs sharing.
     */
    private AlbumGalleryFragment callback;
    /**
     * Post numbers whose album row has been built at least once; later builds of that post skip
     * the fade-in. Nothing in this class removes entries.
     */
    private ArrayList<Long> animatedPostNos = new ArrayList<>();
    /**
     * Views of the row with the pending scrap, kept so markScrapped can redraw that row after the
     * requester answers.
     */
    private ScrapButton scrapButton;
    private TextView scrapCountView;
    /**
     * Set by a double tap just before it fires the like control, so the resulting like is logged
     * under the tab key instead of the button key.
     */
    private boolean likeTabClicked = false;

    /**
     * Creates the requesters and stores the post list and the fragment; with lastClickTime at now
     * and clickIntervalMs at 0 the first tap is not throttled.
     */
    public AlbumGalleryListAdapter(final BaseActivity activity, ArrayList<Post> posts, AlbumGalleryFragment callback, long sourceAlbumNo) {
        // Integer.MIN_VALUE is only the resource id stored by ArrayAdapter; list rows never use it
        // because getView builds them here.
        super(activity, Integer.MIN_VALUE, posts);
        this.sourceAlbumNo = sourceAlbumNo;
        this.posts = posts;
        this.activity = activity;
        this.lastClickTime = System.currentTimeMillis();

        likeApi = new LikeRequester();
        postOptionApi = new MemberInfoRequester(activity);
        followApi = new FollowRequester(activity);
        // Passing this registers the adapter as the receiver of scrap results.
        scrapApi = new ScrapRequester(activity, this);
        this.callback = callback;
        pageTransformer = new ParallaxPageTransformer();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lets every post report a page view again the next time its row is built.
     */
    public void clearShownKeys() {
        shownKeys.clear();
    }

    /**
     * Takes effect for rows and taps after the call; pagers already built keep the size they were
     * given.
     */
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * Like setHasNextPage, read when rows are built and when the end page is opened, so it should
     * be updated before the list is redrawn.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setHasNextPage(boolean hsaNextPage) {
        this.hasNextPage = hsaNextPage;
    }

    /**
     * Picks a row builder from the first character of listType and from the post's own data. Each
     * call inflates a new row, so everything the row shows must come from the Post and the adapter
     * fields.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Post post = posts.get(position);

        View v = null;
        // Throws if listType is null or empty, so setListType must run before the list is shown.
        if (listType.charAt(0) != 'S') {
            v = createPostRow(position, post);
        } else {
            v = createScrapRow(position, post);
        }
        return v;
    }

    /**
     * A post with originalPageInfo is a shared web page and gets the share layout; every other
     * album post gets the picture collage layout.
     */
    private View createPostRow(int position, final Post post) {
        if (post.originalPageInfo != null) {
            return createSharedRow(position, post);
        } else {
            return createNormalRow(position, post);
        }
    }

    /**
     * Exactly one attachment gives the single-picture row; zero or several go to the paged row.
     */
    private View createScrapRow(int position, final Post post) {
        if (post.attachments.size() == 1) {
            return createScrapSingleRow(position, post);
        } else {
            return createScrapMultipleRow(position, post);
        }
    }

    /**
     * Shows the poster's own text above a card for the shared page: source line, page picture
     * sized to its original dimensions, title and link. The picture fades in only on the first
     * build for this post number, and a penalty replaces it with a thumbnail that still answers
     * taps.
     */
    public View createSharedRow(int position, final Post post) {

        final OriginalPageInfo originalPageInfo = post.originalPageInfo;

        View v = inflater.inflate(R.layout.fragment_album_gallery_list_row_normal_share, null);
        UrlSetableImageView imageView = (UrlSetableImageView) v.findViewById(R.id.fag_pic);
        View layout = v.findViewById(R.id.fag_like);
        // Read before the post number is added near the end of this method, so the first build
        // sees true and every later one false.
        boolean animateFadeIn = !animatedPostNos.contains(post.postNo);
        LikeButton likeButton = (LikeButton) v.findViewById(R.id.fag_like_button);
        LikeMotion likeMotion = (LikeMotion) v.findViewById(R.id.fag_like_motion);
        SizeableRelativeLayout picArea = (SizeableRelativeLayout) v.findViewById(R.id.fag_pic_area);
        DoubleTabView doubleTabView = (DoubleTabView) v.findViewById(R.id.fag_tab);
        TextView commentCount = (TextView) v.findViewById(R.id.fag_comment_count);
        TextView shareTitle = (TextView) v.findViewById(R.id.fag_share_title);
        TextView likeCount = (TextView) v.findViewById(R.id.fag_like_count);
        TextView myBody = (TextView) v.findViewById(R.id.fag_my_body);

        TextView body = (TextView) v.findViewById(R.id.fag_body);
        TextView link = (TextView) v.findViewById(R.id.fag_link);
        TextView ago = (TextView) v.findViewById(R.id.fag_ago);
        UrlSetableImageView penaltyThumb = (UrlSetableImageView) v.findViewById(R.id.fag_penalty_thumb);
        View penaltyLayout = v.findViewById(R.id.fag_penalty);
        View postOptionBtn = v.findViewById(R.id.fag_more_button);
        View noimage = v.findViewById(R.id.fag_noimage);
        View commentBtn = v.findViewById(R.id.fag_comment);

        ago.setText(DateUtils2.formatTimestamp(post.regDate));
        // Own posts open the edit and delete options; other authors' posts open the copy, report
        // and alarm menu.
        if (post.profile.memberNo == myMemberNo) {
            postOptionBtn.setOnClickListener(createPostOptionListener(myMemberNo, post, position));
        } else {
            postOptionBtn.setOnClickListener(createPostMenuListener(post, post.profile.memberNo, post.postNo));
        }
        String currBody = null;
        HashMap<String, Long> usernamesMap = new HashMap<String, Long>();

        // isExpanded lives on the Post, so a body opened with the expand label stays open when the
        // row is rebuilt.
        if (post.isExpanded) {
            // usernamesMap starts empty and is passed to ellipsizePostBody; afterwards
            // bindLinkedText links only mentions whose names are keys in it.
            currBody = PostTextUtils.ellipsizePostBody(post, myBody, usernamesMap, MyFeedDefaults.firstValue, Integer.MAX_VALUE);
        } else {
            currBody = PostTextUtils.ellipsizePostBody(post, myBody, usernamesMap, MyFeedDefaults.firstValue, collapsedLineCount);
        }

        // Blank text hides the view instead of leaving an empty line above the card.
        if (StringUtils.isNotBlank(currBody)) {
            myBody.setVisibility(View.VISIBLE);
            bindLinkedText(myBody, currBody, post, usernamesMap, true);
        } else {
            myBody.setVisibility(View.GONE);
        }
        String source = null;
        // A blank source name falls back to a fixed string resource.
        if (StringUtils.isBlank(originalPageInfo.originalPageSource)) {
            source = activity.getString(R.string.setting_item_naver);
        } else {
            source = originalPageInfo.originalPageSource;
        }

        // The source is formatted into the message, and the same string is then made bold where it
        // occurs.
        String message = String.format(activity.getString(R.string.share_source_from), source);
        shareTitle.setText(PostTextUtils.boldSubstring(message, source));

        // Sizes the picture area from the original page image; the returned map holds the "width"
        // and "height" keys read below.
        HashMap<String, Integer> dimension = LayoutSizeUtils.getTileFitSize(originalPageInfo.originalImageWidth, originalPageInfo.originalImageHeight);
        int width = dimension.get("width");
        int height = dimension.get("height");

        picArea.setSize(width, height);
        // Animates the whole picture area, not only the bitmap, and only on this post's first
        // album-row build.
        if (animateFadeIn) {
            picArea.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_collage_01));
        }

        // A penalised share hides the picture area and shows the penalty thumbnail from the same
        // page image.
        if (post.penalty != null) {
            picArea.setVisibility(View.GONE);
            penaltyLayout.setVisibility(View.VISIBLE);
            String url = "";
            // Data-saver value "Y" selects the low-resolution thumbnail suffix and any other value
            // the high one; for shared pages the suffix also depends on the image's host.
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                url = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_LOW, originalPageInfo.originalPageImage);
            } else {
                url = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_HIGH, originalPageInfo.originalPageImage);
            }

            // MapLruCache serves as a record of URLs already shown: the first showing stores the
            // URL and fades in, and later showings, while the URL is still in the cache, draw with
            // animation 0.
            if (!MapLruCache.contains(url)) {
                MapLruCache.put(url, "Y");
                penaltyThumb.setImageAnimation(R.anim.bitmap_fade_in_400);
            } else {
                penaltyThumb.setImageAnimation(0);
            }
            penaltyThumb.setImageUrl(url);
            DoubleTabView penaltyTab = (DoubleTabView) penaltyLayout.findViewById(R.id.fag_tab_penalty);
            // The penalty thumbnail keeps single tap to open the end page and double tap to like.
            penaltyTab.setTapListener(createTapListener(post, position, likeMotion, layout));

        } else {
            // With no page image the placeholder view is shown; the tap listener below is still
            // attached to the tab view.
            if (StringUtils.isBlank(originalPageInfo.originalPageImage)) {
                noimage.setVisibility(View.VISIBLE);
            } else {
                String url = "";
                if ("Y".equals(AppSettings.getDataSaveYn())) {
                    url = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_LOW, originalPageInfo.originalPageImage);
                } else {
                    url = originalPageInfo.originalPageImage + ThumbUrlBuilder.getThumbUrlForHost(Thumb.COMMON_ONE_COLUMN_HIGH, originalPageInfo.originalPageImage);
                }

                // Same first-showing check as the penalty branch, with a different fade animation.
                if (MapLruCache.get(url) == null) {
                    MapLruCache.put(url, "Y");
                    imageView.setImageAnimation(R.anim.bitmap_fade_in_collage_01);
                } else {
                    imageView.setImageAnimation(0);
                }
                imageView.setImageUrl(url);
            }
            doubleTabView.setTapListener(createTapListener(post, position, likeMotion, layout));
        }

        // Title and link views are hidden when blank instead of showing empty text.
        if (StringUtils.isNotBlank(originalPageInfo.unescapedPageTitle)) {
            body.setText(originalPageInfo.unescapedPageTitle);
        } else {
            body.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(originalPageInfo.originalPageUrl)) {
            link.setText(originalPageInfo.originalPageUrl);
            // The link opens the page URL itself rather than the post.
            link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openNotice(activity, originalPageInfo.originalPageUrl);
                    if (callback.isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_ORIGINSITE);
                    } else {
                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_ORIGINSITE);
                    }
                }
            });
        } else {
            link.setVisibility(View.GONE);
        }

        // Taps on the like area and double taps on the picture, which call performClick on it, run
        // the same like listener.
        layout.setOnClickListener(createLikeListener(position, likeMotion, likeButton, likeCount));

        likeButton.setLikeDefault(post.isLike);

        // Counts are written only when above zero, so a zero count leaves the view as the layout
        // defines it.
        if (post.likeCount > 0)
            likeCount.setText(PostTextUtils.abbreviateCountMan(post.likeCount));

        // Tapping the like count opens the list of members who liked the post.
        likeCount.setOnClickListener(createLikersListener(post));

        if (post.replyCount > 0) {
            commentCount.setText(PostTextUtils.abbreviateCountMan(post.replyCount));
        }
        commentBtn.setOnClickListener(createCommentListener(post));

        // Added after the fade-in check above, so this build still animated and the next one will
        // not.
        animatedPostNos.add(post.postNo);

        // Reports the page view once per member and post key until clearShownKeys runs.
        String key = post.profile.memberNo + "_" + post.postNo;
        if (!shownKeys.contains(key)) {
            shownKeys.add(post.profile.memberNo + "_" + post.postNo);
            EventReporter.addPageView(post.profile.memberNo, post.postNo);
        }

        return v;
    }

    /**
     * Builds the collage row for a post in an album: time, location, body, up to ten pictures and
     * the like, comment, scrap and share actions. Penalised posts show one thumbnail instead of
     * the collage and lose the scrap and share actions.
     */
    public View createNormalRow(final int position, final Post post) {
        View v = inflater.inflate(R.layout.fragment_album_gallery_list_row_normal_normal, null);

        // Read before the post number is recorded at the end of this method, so only the first
        // build of this post animates the collage.
        boolean animateFadeIn = !animatedPostNos.contains(post.postNo);

        LikeMotion collageLikeMotion = (LikeMotion) v.findViewById(R.id.fag_like_motion_collage);
        LikeButton likeButton = (LikeButton) v.findViewById(R.id.fag_like_button);
        ScrapButton scrapButton = (ScrapButton) v.findViewById(R.id.fag_scrap_button);
        TextView commentCount = (TextView) v.findViewById(R.id.fag_comment_count);
        TextView scrapCount = (TextView) v.findViewById(R.id.fag_scrap_count);
        TextView likeCount = (TextView) v.findViewById(R.id.fag_like_count);
        TextView body = (TextView) v.findViewById(R.id.fag_body);
        UrlSetableImageView penaltyThumb = (UrlSetableImageView) v.findViewById(R.id.fag_penalty_thumb);
        View penaltyLayout = v.findViewById(R.id.fag_penalty);
        View commentButton = v.findViewById(R.id.fag_comment);
        View scrapButtonLayout = v.findViewById(R.id.fag_scrap);
        View shareLayout = v.findViewById(R.id.fag_share);
        View likeLayout = v.findViewById(R.id.fag_like);
        TextView ago = (TextView) v.findViewById(R.id.fag_ago);

        ago.setText(DateUtils2.formatTimestamp(post.regDate));

        View locationLayout = v.findViewById(R.id.fag_location);
        TextView location = (TextView) locationLayout.findViewById(R.id.item_post_location_text);
        // A missing location or empty name uses INVISIBLE rather than GONE, so the row keeps the
        // space that view takes.
        if (post.location != null && !PostTextUtils.isEmptyString(post.location.name)) {
            location.setText(post.location.name);
            location.setOnClickListener(createLocationListener(post.location));
        } else {
            locationLayout.setVisibility(View.INVISIBLE);
        }

        View postOptionBtn = v.findViewById(R.id.fag_more_button);
        // Same own-post test as the shared row chooses between the edit and report menus.
        if (post.profile.memberNo == myMemberNo) {
            postOptionBtn.setOnClickListener(createPostOptionListener(myMemberNo, post, position));
        } else {
            postOptionBtn.setOnClickListener(createPostMenuListener(post, post.profile.memberNo, post.postNo));
        }

        String currBody = null;
        HashMap<String, Long> usernamesMap = new HashMap<String, Long>();

        // Expanded bodies get no line limit; collapsed ones keep collapsedLineCount lines plus the
        // expand label.
        if (post.isExpanded) {
            currBody = PostTextUtils.ellipsizePostBody(post, body, usernamesMap, MyFeedDefaults.firstValue, Integer.MAX_VALUE);
        } else {
            currBody = PostTextUtils.ellipsizePostBody(post, body, usernamesMap, MyFeedDefaults.firstValue, collapsedLineCount);
        }

        // A blank body hides its view; otherwise hashtags, mentions and the expand label become
        // links.
        if (StringUtils.isNotBlank(currBody)) {
            bindLinkedText(body, currBody, post, usernamesMap, true);
        } else {
            body.setVisibility(View.GONE);
        }

        if (post.penalty != null) {
            penaltyLayout.setVisibility(View.VISIBLE);
            // The penalty thumbnail is the first attachment, so a penalised post must carry at
            // least one.
            Attachment attachment = post.attachments.get(0);
            String url = "";
            // Unlike the shared row, the thumbnail suffix here does not depend on the image host.
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW);
            } else {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);
            }
            if (!MapLruCache.contains(url)) {
                MapLruCache.put(url, "Y");
                penaltyThumb.setImageAnimation(R.anim.bitmap_fade_in_400);
            } else {
                penaltyThumb.setImageAnimation(0);
            }
            penaltyThumb.setImageUrl(url);
            DoubleTabView penaltyTab = (DoubleTabView) penaltyLayout.findViewById(R.id.fag_tab_penalty);
            penaltyTab.setTapListener(createTapListener(post, position, collageLikeMotion, likeLayout));

        } else {
            // With no attachments the collage area keeps its default visibility and only an error
            // is logged.
            if (post.attachments.size() == 0) {
                // 포스트에 사진이 없음.
                Logger.logError("AlbumGalleryListAdapter", "No image in attachment, order = " + position);
            } else {
                // Trims the post's own attachment list in place, so the model keeps at most ten
                // pictures for every later use; 13 pictures lose index 10 three times over and
                // leave 10.
                while (post.attachments.size() > 10) {
                    post.attachments.remove(10);
                }
                View collageArea = v.findViewById(R.id.fag_collage);
                collageArea.setVisibility(View.VISIBLE);

                CollageLayout collagelayout = (CollageLayout) collageArea.findViewById(R.id.fag_collage_content);
                // The collage gets the fade flag and the same single and double tap behaviour the
                // penalty view would get.
                collagelayout.showAttachments(post.attachments, animateFadeIn, createTapListener(post, position, collageLikeMotion,
                        likeLayout));
            }
        }

        // The like animation plays on the collage, so likes from the button and from a double tap
        // look the same.
        likeLayout.setOnClickListener(createLikeListener(position, collageLikeMotion, likeButton, likeCount));

        likeButton.setLikeDefault(post.isLike);

        if (post.likeCount > 0)
            likeCount.setText(PostTextUtils.abbreviateCountMan(post.likeCount));

        likeCount.setOnClickListener(createLikersListener(post));

        // Reply count is shown only when above zero, like the like count.
        if (post.replyCount > 0) {
            commentCount.setText(PostTextUtils.abbreviateCountMan(post.replyCount));
        }
        commentButton.setOnClickListener(createCommentListener(post));

        // Penalised posts cannot be scrapped or shared, so both controls are hidden.
        if (post.penalty != null) {
            scrapButton.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {

            // Sets the scrap button state from the model without going through the tap listener.
            scrapButton.setScrapDefault(post.isScrap);

            if (post.scrapCount > 0)
                scrapCount.setText(PostTextUtils.abbreviateCountMan(post.scrapCount));

            // The whole scrap area takes the tap, and the listener is given this row's button and
            // count so it can redraw them.
            scrapButtonLayout.setOnClickListener(createScrapListener(position, post, scrapButton, scrapCount));

            shareLayout.setOnClickListener(createShareListener(post));
        }

        // Marks this post as animated so the next build of its row skips the fade-in.
        animatedPostNos.add(post.postNo);

        String key = post.profile.memberNo + "_" + post.postNo;
        if (!shownKeys.contains(key)) {
            shownKeys.add(post.profile.memberNo + "_" + post.postNo);
            EventReporter.addPageView(post.profile.memberNo, post.postNo);
        }
        return v;
    }

    /**
     * Builds a scrapped post with one picture: author header with follow button, source album,
     * body, the picture sized for clips or stills, and the action bar. Its time is the scrap date,
     * and its expand label opens the post page instead of expanding in place.
     */
    @SuppressWarnings("deprecation")
    private View createScrapSingleRow(final int position, final Post post) {
        // Reads the single attachment up front; createScrapRow only sends posts with exactly one
        // attachment here.
        Attachment attachment = post.attachments.get(0);
        View v = inflater.inflate(R.layout.fragment_album_gallery_list_row_scrap_single, null);
        HashMap<String, Integer> dimension = null;
        // Clips use the wide fit size and every other file type the standard fit; the map carries
        // "width" and "height".
        if ("CLIP".equalsIgnoreCase(attachment.fileType)) {
            dimension = LayoutSizeUtils.getWideFitSize(attachment.width, attachment.height);
        } else {
            dimension = LayoutSizeUtils.getStandardFitSize(attachment.width, attachment.height);
        }
        UrlSetableImageView imageView = (UrlSetableImageView) v.findViewById(R.id.fag_pic);
        UrlSetableRoundedImageView userIcon = (UrlSetableRoundedImageView) v.findViewById(R.id.fag_icon);
        UrlSetableImageView albumIcon = (UrlSetableImageView) v.findViewById(R.id.fag_album_thumb);
        SizeableRelativeLayout picArea = (SizeableRelativeLayout) v.findViewById(R.id.fag_pic_area);
        ScrapButton scrapButton = (ScrapButton) v.findViewById(R.id.fag_scrap_button);
        LikeButton likeButton = (LikeButton) v.findViewById(R.id.fag_like_button);
        LikeMotion likeMotion = (LikeMotion) v.findViewById(R.id.fag_like_motion);
        DoubleTabView doubleTabView = (DoubleTabView) v.findViewById(R.id.fag_tab);
        ImageView fileIcon = (ImageView) v.findViewById(R.id.fag_play_icon);
        FollowButtonSmall followBtn = (FollowButtonSmall) v.findViewById(R.id.fag_follow_button);
        TextView commentCount = (TextView) v.findViewById(R.id.fag_comment_count);
        TextView scrapCount = (TextView) v.findViewById(R.id.fag_scrap_count);
        TextView albumName = (TextView) v.findViewById(R.id.fag_album_name);
        TextView likeCount = (TextView) v.findViewById(R.id.fag_like_count);
        TextView scrap_ago = (TextView) v.findViewById(R.id.fag_scrap_ago);
        TextView body = (TextView) v.findViewById(R.id.fag_body);
        TextView userName = (TextView) v.findViewById(R.id.fag_name);
        View userNameLayout = v.findViewById(R.id.fag_name_area);
        UrlSetableImageView penaltyThumb = (UrlSetableImageView) v.findViewById(R.id.fag_penalty_thumb);
        View penaltyLayout = v.findViewById(R.id.fag_penalty);
        View moreBtn = v.findViewById(R.id.fag_more_button);
        View albumNameLayout = v.findViewById(R.id.fag_album);
        View albumNameLine = v.findViewById(R.id.fag_album_margin);
        View noimage = v.findViewById(R.id.fag_noimage);
        View commentButton = v.findViewById(R.id.fag_comment);
        View scrapBtnLayout = v.findViewById(R.id.fag_scrap);
        View shareLayout = v.findViewById(R.id.fag_share);
        View likeLayout = v.findViewById(R.id.fag_like);

        // Scrap rows show when the post was scrapped, not when it was posted.
        scrap_ago.setText(DateUtils2.formatTimestamp(post.scrapDate));

        // The icon and the name area both open the author's profile.
        userIcon.setImageUrl(post.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_USER_ICON));
        userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, post.profile.memberNo);
            }
        });

        userName.setText(post.profile.nickname);
        userNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, post.profile.memberNo);
            }
        });

        // The author's own posts show no follow button; others start from the model's isFollowing
        // flag.
        if (post.profile.memberNo == myMemberNo) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setFollowDefault(post.profile.isFollowing);
            followBtn.setOnClickListener(createFollowListener(position, post.profile.memberNo, followBtn));
        }

        // Own posts get the edit and delete options even when seen in a scrap list.
        if (post.profile.memberNo == myMemberNo) {
            moreBtn.setOnClickListener(createPostOptionListener(myMemberNo, post, position));
        } else {
            moreBtn.setOnClickListener(createPostMenuListener(post, post.profile.memberNo, post.postNo));
        }

        // A post without an album hides the album row; an album without a cover keeps its title
        // but sets no icon.
        if (post.album != null) {
            albumNameLayout.setOnClickListener(createAlbumClickListener(post.profile.memberNo, post.albumNo));
            if (post.album.albumCover != null) {
                albumIcon.setImageUrl(post.album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_ALBUM_ICON));
            }
            albumName.setText(post.album.title);
        } else {
            albumNameLayout.setVisibility(View.GONE);
        }

        String currBody = null;
        HashMap<String, Long> usernamesMap = new HashMap<String, Long>();

        // Scrap rows pass secondValue where album rows pass firstValue.
        if (post.isExpanded) {
            currBody = PostTextUtils.ellipsizePostBody(post, body, usernamesMap, MyFeedDefaults.secondValue, Integer.MAX_VALUE);
        } else {
            // Collapsed scrap bodies end with a label passed in from resources, which
            // bindLinkedText turns into a link when it matches one of the pattern's label groups.
            currBody = PostTextUtils.ellipsizePostBodyWithLabel(post, body, usernamesMap, MyFeedDefaults.secondValue, collapsedLineCount,
                    activity.getString(R.string.show_continue));
        }

        if (StringUtils.isNotBlank(currBody)) {
            // false makes a tap on the label open the post page instead of expanding the text
            // here.
            bindLinkedText(body, currBody, post, usernamesMap, false);
            body.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            body.setVisibility(View.GONE);
        }

        // The album divider line stays visible only when there is no album and the body is not
        // blank; every other case hides it.
        if (post.album == null) {
            if (StringUtils.isBlank(post.body)) {
                albumNameLine.setVisibility(View.GONE);
            }
        } else {
            albumNameLine.setVisibility(View.GONE);
        }

        // A penalised post hides the picture area and shows the penalty thumbnail of the same
        // attachment instead.
        if (post.penalty != null) {
            picArea.setVisibility(View.GONE);
            penaltyLayout.setVisibility(View.VISIBLE);

            String url = "";
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW);
            } else {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);
            }

            if (!MapLruCache.contains(url)) {
                MapLruCache.put(url, "Y");
                penaltyThumb.setImageAnimation(R.anim.bitmap_fade_in_400);
            } else {
                penaltyThumb.setImageAnimation(0);
            }

            penaltyThumb.setImageUrl(url);

            DoubleTabView penaltyTab = (DoubleTabView) penaltyLayout.findViewById(R.id.fag_tab_penalty);
            penaltyTab.setTapListener(createTapListener(post, position, likeMotion, likeLayout));

        } else {

            // Uses the size computed at the start of the method for clips or stills.
            picArea.setSize(dimension.get("width"), dimension.get("height"));
            // Paints the picture area with the attachment's colour behind the image.
            picArea.setBackgroundColor(attachment.getColorInt());

            // A blank image URL shows the placeholder view instead of loading.
            if (StringUtils.isBlank(attachment.imageUrl)) {
                noimage.setVisibility(View.VISIBLE);
            } else {
                String url = "";
                if ("Y".equals(AppSettings.getDataSaveYn())) {
                    url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW);
                } else {
                    url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);
                }

                // First showing of the URL fades in; a URL still in MapLruCache is drawn without
                // animation.
                if (!MapLruCache.contains(url)) {
                    MapLruCache.put(url, "Y");
                    imageView.setImageAnimation(R.anim.bitmap_fade_in_400);
                } else {
                    imageView.setImageAnimation(0);
                }

                imageView.setImageUrl(url);
            }

            doubleTabView.setTapListener(createTapListener(post, position, likeMotion, likeLayout));

            // Animated GIFs and clips get a badge icon; any other type leaves the icon as the
            // layout sets it.
            if ("ANIGIF".equalsIgnoreCase(attachment.fileType)) {
                fileIcon.setImageResource(R.drawable.gif_s);
                fileIcon.setVisibility(View.VISIBLE);
            } else if ("CLIP".equalsIgnoreCase(attachment.fileType)) {
                fileIcon.setImageResource(R.drawable.play_s);
                fileIcon.setVisibility(View.VISIBLE);
            }
        }

        // Like wiring matches the album rows, with the animation on this row's picture.
        likeLayout.setOnClickListener(createLikeListener(position, likeMotion, likeButton, likeCount));

        likeButton.setLikeDefault(post.isLike);
        if (post.likeCount > 0) {
            likeCount.setText(PostTextUtils.abbreviateCountMan(post.likeCount));
        }
        likeCount.setOnClickListener(createLikersListener(post));

        if (post.replyCount > 0) {
            commentCount.setText(PostTextUtils.abbreviateCountMan(post.replyCount));
        }

        commentButton.setOnClickListener(createCommentListener(post));

        // As in the album rows, penalised posts lose scrap and share.
        if (post.penalty != null) {
            scrapButton.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            scrapButton.setScrapDefault(post.isScrap);

            if (post.scrapCount > 0)
                scrapCount.setText(PostTextUtils.abbreviateCountMan(post.scrapCount));

            scrapBtnLayout.setOnClickListener(createScrapListener(position, post, scrapButton, scrapCount));

            shareLayout.setOnClickListener(createShareListener(post));
        }

        // Reports the page view once per member and post key; scrap rows do not touch
        // animatedPostNos.
        String key = post.profile.memberNo + "_" + post.postNo;
        if (!shownKeys.contains(key)) {
            shownKeys.add(post.profile.memberNo + "_" + post.postNo);
            EventReporter.addPageView(post.profile.memberNo, post.postNo);
        }

        return v;
    }

    /**
     * Builds a scrapped post with several pictures in a ViewPager with a page counter and an
     * underline indicator, plus the same header, album, body and action bar as the single row. The
     * page shown is kept in the Post's viewPagerIndex, so a rebuilt row reopens on it.
     */
    private View createScrapMultipleRow(final int position, final Post post) {

        View v = inflater.inflate(R.layout.fragment_album_gallery_list_row_scrap_multiple, null);

        UrlSetableRoundedImageView userIcon = (UrlSetableRoundedImageView) v.findViewById(R.id.fag_icon);
        UrlSetableImageView albumIcon = (UrlSetableImageView) v.findViewById(R.id.fag_album_thumb);
        ScrapButton scrapButton = (ScrapButton) v.findViewById(R.id.fag_scrap_button);
        LikeButton likeButton = (LikeButton) v.findViewById(R.id.fag_like_button);
        LikeMotion likeMotion = (LikeMotion) v.findViewById(R.id.fag_like_motion);
        FollowButtonSmall folowButton = (FollowButtonSmall) v.findViewById(R.id.fag_follow_button);
        TextView threadInfo = (TextView) v.findViewById(R.id.fag_posting_ratio);
        TextView scrapAgo = (TextView) v.findViewById(R.id.fag_scrap_ago);
        TextView commentCount = (TextView) v.findViewById(R.id.fag_comment_count);
        TextView scrapCount = (TextView) v.findViewById(R.id.fag_scrap_count);
        TextView albumName = (TextView) v.findViewById(R.id.fag_album_name);
        TextView likeCount = (TextView) v.findViewById(R.id.fag_like_count);
        TextView body = (TextView) v.findViewById(R.id.fag_body);
        TextView userName = (TextView) v.findViewById(R.id.fag_name);
        View userNameLayout = v.findViewById(R.id.fag_name_area);
        UrlSetableImageView penaltyThumb = (UrlSetableImageView) v.findViewById(R.id.fag_penalty_thumb);
        View penaltyLayout = v.findViewById(R.id.fag_penalty);
        View picArea = v.findViewById(R.id.fag_pic_area);

        View moreBtn = v.findViewById(R.id.fag_more_button);
        View commentButton = v.findViewById(R.id.fag_comment);

        View albumNameLayout = v.findViewById(R.id.fag_album);
        View albumNameLine = v.findViewById(R.id.fag_album_margin);

        View scrapBtnLayout = v.findViewById(R.id.fag_scrap);
        View shareLayout = v.findViewById(R.id.fag_share);
        View likeLayout = v.findViewById(R.id.fag_like);

        // Scrap rows show the scrap date, as in the single-picture row.
        scrapAgo.setText(DateUtils2.formatTimestamp(post.scrapDate));

        userIcon.setImageUrl(post.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_USER_ICON));
        userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, post.profile.memberNo);
            }
        });

        userName.setText(post.profile.nickname);

        userNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openProfileDefault(activity, post.profile.memberNo);
            }
        });
        // No follow button for the viewer's own posts.
        if (post.profile.memberNo == myMemberNo) {
            folowButton.setVisibility(View.GONE);
        } else {
            folowButton.setFollowDefault(post.profile.isFollowing);
            folowButton.setOnClickListener(createFollowListener(position, post.profile.memberNo, folowButton));
        }

        if (post.profile.memberNo == myMemberNo) {
            moreBtn.setOnClickListener(createPostOptionListener(myMemberNo, post, position));
        } else {
            moreBtn.setOnClickListener(createPostMenuListener(post, post.profile.memberNo, post.postNo));
        }

        // Album row rules match the single-picture scrap row.
        if (post.album != null) {
            albumNameLayout.setOnClickListener(createAlbumClickListener(post.profile.memberNo, post.albumNo));

            if (post.album.albumCover != null) {
                albumIcon.setImageUrl(post.album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_ALBUM_ICON));
            }
            albumName.setText(post.album.title);
        } else {
            albumNameLayout.setVisibility(View.GONE);
        }

        String currBody = null;
        HashMap<String, Long> usernamesMap = new HashMap<String, Long>();

        // Expansion rules match the single-picture scrap row, including the post-page label.
        if (post.isExpanded) {
            currBody = PostTextUtils.ellipsizePostBody(post, body, usernamesMap, MyFeedDefaults.secondValue, Integer.MAX_VALUE);
        } else {
            currBody = PostTextUtils.ellipsizePostBodyWithLabel(post, body, usernamesMap, MyFeedDefaults.secondValue, collapsedLineCount,
                    activity.getString(R.string.show_continue));
        }

        if (StringUtils.isNotBlank(currBody)) {
            bindLinkedText(body, currBody, post, usernamesMap, false);
            body.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            body.setVisibility(View.GONE);
        }

        // Divider shows only when there is no album and the body is not blank.
        if (post.album == null) {
            if (StringUtils.isBlank(post.body)) {
                albumNameLine.setVisibility(View.GONE);
            }
        } else {
            albumNameLine.setVisibility(View.GONE);
        }

        if (post.penalty != null) {
            picArea.setVisibility(View.GONE);
            penaltyLayout.setVisibility(View.VISIBLE);
            // get(0) means a penalised post reaching this row must still carry one attachment,
            // although it may have several.
            Attachment attachment = post.attachments.get(0);

            String url = "";
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW);
            } else {
                url = attachment.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);
            }

            if (!MapLruCache.contains(url)) {
                MapLruCache.put(url, "Y");
                penaltyThumb.setImageAnimation(R.anim.bitmap_fade_in_400);
            } else {
                penaltyThumb.setImageAnimation(0);
            }

            penaltyThumb.setImageUrl(url);

            DoubleTabView penaltyTab = (DoubleTabView) penaltyLayout.findViewById(R.id.fag_tab_penalty);
            penaltyTab.setTapListener(createTapListener(post, position, likeMotion, likeLayout));

        } else {

            // Same in-place trim to ten attachments as the collage row, done before the counter
            // and pager read the size.
            while (post.attachments.size() > 10) {
                post.attachments.remove(10);
            }

            StringBuilder sb = new StringBuilder();
            // The counter is one-based: viewPagerIndex 2 with 5 attachments shows "3/5".
            sb.append(post.viewPagerIndex + 1).append("/").append(post.attachments.size());
            threadInfo.setText(sb.toString());

            ViewPager viewPager = (ViewPager) v.findViewById(R.id.fag_viewpager);
            // The pager adapter receives the whole post list, this row's position and root view,
            // and the paging fields, so it can build the end page itself.
            AlbumPagerAdapter pagerAdapter = new AlbumPagerAdapter(activity, posts, position, post.attachments, v, thumbSize, pageNo,
                    hasNextPage);
            viewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            // Restores the last page seen for this post before the change listener is added, so
            // restoring does not log a move.
            viewPager.setCurrentItem(post.viewPagerIndex);
            viewPager.setPageTransformer(false, pageTransformer);

            // Final copies let the anonymous listener below reach the counter and the pager.
            final TextView ratioView = threadInfo;
            final ViewPager pageHolder = viewPager;
            viewPager.addOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    StringBuilder sb = new StringBuilder();
                    // Same one-based counter format as when the row was built.
                    sb.append(pageHolder.getCurrentItem() + 1).append("/").append(post.attachments.size());
                    ratioView.setText(sb.toString());

                    if (posts.get(position).viewPagerIndex > pageHolder.getCurrentItem()) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_THUMB_PRE);
                    } else if (posts.get(position).viewPagerIndex < pageHolder.getCurrentItem()) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_THUMB_NEXT);
                    }
                    // Saving the page on the model is what lets a rebuilt row open on it again.
                    posts.get(position).viewPagerIndex = pageHolder.getCurrentItem();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // The indicator follows the same pager as the counter and does not fade.
            UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) v.findViewById(R.id.fag_viewpager_indicator);
            titleIndicator.setViewPager(pageHolder);
            titleIndicator.setFades(false);
            titleIndicator.setBackgroundColor(Color.parseColor("#40FFFFFF"));
            titleIndicator.setSelectedColor(Color.parseColor("#FFFFFF"));

        }

        // Like wiring matches the other rows, with the animation over the pager.
        likeLayout.setOnClickListener(createLikeListener(position, likeMotion, likeButton, likeCount));

        likeButton.setLikeDefault(post.isLike);
        if (post.likeCount > 0) {
            likeCount.setText(PostTextUtils.abbreviateCountMan(post.likeCount));
        }
        likeCount.setOnClickListener(createLikersListener(post));

        if (post.replyCount > 0) {
            commentCount.setText(PostTextUtils.abbreviateCountMan(post.replyCount));
        }

        commentButton.setOnClickListener(createCommentListener(post));

        // Penalised posts lose scrap and share here too.
        if (post.penalty != null) {
            scrapButton.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        } else {
            scrapButton.setScrapDefault(post.isScrap);

            if (post.scrapCount > 0)
                scrapCount.setText(PostTextUtils.abbreviateCountMan(post.scrapCount));

            scrapBtnLayout.setOnClickListener(createScrapListener(position, post, scrapButton, scrapCount));

            shareLayout.setOnClickListener(createShareListener(post));
        }

        // Page view once per member and post key, as in every row builder.
        String key = post.profile.memberNo + "_" + post.postNo;
        if (!shownKeys.contains(key)) {
            shownKeys.add(post.profile.memberNo + "_" + post.postNo);
            EventReporter.addPageView(post.profile.memberNo, post.postNo);
        }

        return v;
    }

    /**
     * Toggles the like of the post at position with optimistic updates: the model and the count
     * text change first, then the request is sent with the new count. Taps within clickIntervalMs
     * of the last accepted like or scrap tap are dropped.
     */
    private OnClickListener createLikeListener(final int position, final LikeMotion collageLikeMotion, final LikeButton likeButton,
                                               final TextView likeCount) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttle check comes before any state change, so a dropped tap leaves model and
                // view untouched.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < clickIntervalMs) {
                    return;
                }

                lastClickTime = now;
                // Raising the interval on every accepted tap keeps it at 700 ms after the first
                // one.
                clickIntervalMs = 700L;

                // Reads the post at tap time, so position must still point to the row's post.
                final Post post = posts.get(position);
                if (post.isLike) {
                    // Unliking lowers the count but never below 0: 5 becomes 4, and 0 stays 0.
                    int tempLikeCount = post.likeCount - 1;
                    if (tempLikeCount < 0)
                        tempLikeCount = 0;
                    // The model is written through posts.get(position), so views rebuilt later
                    // show the new state.
                    posts.get(position).isLike = false;
                    posts.get(position).likeCount = tempLikeCount;

                    likeButton.toggleLike(true);
                    if (tempLikeCount == 0) {
                        // A zero count clears the text instead of showing 0, matching how rows are
                        // first drawn.
                        likeCount.setText("");
                    } else {
                        likeCount.setText(PostTextUtils.abbreviateCountMan(tempLikeCount));
                    }
                    // The request is sent after the model and views already show the change, with
                    // the new count included.
                    likeApi.likePost(post.profile.memberNo, post.postNo, false, tempLikeCount);
                    if (callback.isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_UNLIKE);
                    } else {
                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_UNLIKE);
                    }
                } else {
                    // Liking adds one and plays the like animation on the picture.
                    int tempLikeCount = post.likeCount + 1;

                    posts.get(position).isLike = true;
                    posts.get(position).likeCount = tempLikeCount;

                    likeButton.toggleLike(true);
                    collageLikeMotion.startLikeAnimation();

                    if (tempLikeCount == 0) {
                        likeCount.setText("");
                    } else {
                        likeCount.setText(PostTextUtils.abbreviateCountMan(tempLikeCount));
                    }
                    likeApi.likePost(post.profile.memberNo, post.postNo, true, tempLikeCount);
                    // Tells a like fired by a double tap apart from a button tap for the
                    // statistics.
                    if (likeTabClicked) {
                        if (callback.isScrapAlbum) {
                            StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_LIKE_TAB);
                        } else {
                            StatLogger.logClick(NClicks.ALBUM_STORYVIEW_LIKE_TAB);
                        }

                    } else {
                        if (callback.isScrapAlbum) {
                            StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_LIKE);
                        } else {
                            StatLogger.logClick(NClicks.ALBUM_STORYVIEW_LIKE);
                        }

                    }
                    // Cleared after each like so the next button tap is logged as a plain like.
                    likeTabClicked = false;

                }
            }
        };
    }

    /**
     * Single tap opens the end page for this row's post; double tap likes it through the like
     * control, or only replays the animation if the post is already liked, so a double tap does
     * not unlike.
     */
    private HeaderFooterSetter createTapListener(final Post post, final int position, final LikeMotion collageLikeMotion,
                                                 final View likeLayout) {
        return new HeaderFooterSetter() {

            @Override
            public void onSingleTap(View v) {
                Bundle args = new Bundle();
                // Arguments describe the current list so the end page can page through it:
                // thumbnail size, page number, tapped position, author, album and whether more
                // pages exist.
                args.putInt("size", thumbSize);
                args.putInt("page", pageNo);
                args.putInt("position", position);
                args.putLong("memberNo", post.profile.memberNo);
                args.putLong("albumNo", post.albumNo);
                // entry point code for the end page: 30 from a scrap album, 24 from an album gallery
                if (callback.isScrapAlbum) {
                    args.putInt("from", 30);
                } else {
                    args.putInt("from", 24);
                }
                // Lets the end page know whether it can ask for more posts after the last one.
                args.putBoolean("hasNextPage", hasNextPage);

                // The end list is built from every post in the list, and the tapped one is set to
                // start at its first picture.
                ArrayList<End> endList = EndModelAdapter.makeEndListForPost(posts);
                endList.get(position).startingPicPos = 0;

                args.putSerializable("endArgs", endList);

                EndViewPagerFragment endFragment = new EndViewPagerFragment();
                endFragment.setArguments(args);

                activity.setAddToBackStack(true);
                activity.showFragment(endFragment);

                // The thumbnail click is logged under the album key in both album and scrap lists.
                StatLogger.logClick(NClicks.ALBUM_STORYVIEW_THUMB);
                // Records the click for the same member and post pair the page view used.
                EventReporter.addPageClick(post.profile.memberNo, post.postNo);
            }

            @Override
            public void onDoubleTap(View v) {
                // Already liked: only the animation plays, so a double tap does not unlike.
                if (posts.get(position).isLike) {
                    collageLikeMotion.startLikeAnimation();
                } else {
                    likeTabClicked = true;
                    // performClick runs the like listener, including its throttle, so a double tap
                    // within 700 ms of another accepted like or scrap tap does nothing after
                    // setting the flag.
                    likeLayout.performClick();
                }
            }
        };
    }

    /**
     * Unscrap asks for confirmation first; scrap starts the asynchronous check and album choice.
     * Shares the throttle with the like listener.
     */
    private OnClickListener createScrapListener(final int position, final Post post, final ScrapButton scrapButton, final TextView scrapCount) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime < clickIntervalMs) {
                    return;
                }
                lastClickTime = now;
                clickIntervalMs = 700L;

                // Already scrapped: confirm before cancelling. The statistics below are logged
                // when the dialog opens, whether or not the user confirms.
                if (post.isScrap) {
                    new MaterialDialog.Builder(getContext()).content(R.string.scrap_cancel_body).positiveText(R.string.scrap_cancel_unscrap).negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The owner viewing their own scrap album loses the row
                                    // outright; every other case keeps the row and lowers its
                                    // scrap count.
                                    if (callback.isScrapAlbum) {
                                        if (callback.isOwner) {
                                            scrapApi.cancelScrap(post.scrapAlbumNo, post.postNo);
                                            // Removes by the position captured when the row was
                                            // built, then redraws the list without this post.
                                            posts.remove(position);
                                            notifyDataSetChanged();
                                        } else {
                                            // Count is clamped at 0: 1 becomes 0 and the count
                                            // text is cleared.
                                            int tempScrapCount = post.scrapCount - 1;
                                            if (tempScrapCount < 0) {
                                                tempScrapCount = 0;
                                            }
                                            posts.get(position).isScrap = false;
                                            posts.get(position).scrapCount = tempScrapCount;

                                            scrapButton.setScrapOff(true);
                                            if (tempScrapCount == 0) {
                                                scrapCount.setText("");
                                            } else {
                                                scrapCount.setText(PostTextUtils.abbreviateCountMan(tempScrapCount));
                                            }
                                            // scrapAlbumNo is the album the post was scrapped
                                            // into, set by markScrapped for scraps made in this
                                            // adapter.
                                            scrapApi.cancelScrap(post.scrapAlbumNo, post.postNo);
                                        }
                                    } else {

                                        if (callback.isOwner) {
                                            int tempScrapCount = post.scrapCount - 1;
                                            if (tempScrapCount < 0) {
                                                tempScrapCount = 0;
                                            }
                                            posts.get(position).isScrap = false;
                                            posts.get(position).scrapCount = tempScrapCount;

                                            scrapButton.setScrapOff(true);
                                            if (tempScrapCount == 0) {
                                                scrapCount.setText("");
                                            } else {
                                                scrapCount.setText(PostTextUtils.abbreviateCountMan(tempScrapCount));
                                            }
                                            scrapApi.cancelScrap(post.scrapAlbumNo, post.postNo);
                                        } else {
                                            int tempScrapCount = post.scrapCount - 1;
                                            if (tempScrapCount < 0) {
                                                tempScrapCount = 0;
                                            }

                                            posts.get(position).isScrap = false;
                                            posts.get(position).scrapCount = tempScrapCount;

                                            scrapButton.setScrapOff(true);
                                            if (tempScrapCount == 0) {
                                                scrapCount.setText("");
                                            } else {
                                                scrapCount.setText(PostTextUtils.abbreviateCountMan(tempScrapCount));
                                            }
                                            scrapApi.cancelScrap(post.scrapAlbumNo, post.postNo);

                                        }
                                    }
                                }
                            }).show();
                    if (callback.isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_UNSCRAP);
                    } else {
                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_UNSCRAP);
                    }
                } else {
                    // Scrapping one's own post is refused with a toast; the tap still counts for
                    // the throttle because the time was stored above.
                    if (post.profile.memberNo == myMemberNo) {
                        activity.makeToast(activity.getString(R.string.alert_scrap_mypost)).show();
                        return;
                    }

                    // Stores the row so the ScrapListener callbacks can update it; a second scrap
                    // tap before they arrive replaces it.
                    scrapPosition = position;
                    AlbumGalleryListAdapter.this.scrapButton = scrapButton;
                    scrapCountView = scrapCount;
                    scrapPostNo = post.postNo;
                    scrapMemberNo = post.profile.memberNo;

                    // The result arrives later through this adapter's ScrapListener methods, not
                    // as a return value.
                    scrapApi.checkScrapPost(myMemberNo, post);
                    if (callback.isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_SCRAP);
                    } else {
                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_SCRAP);
                    }
                }
            }
        };
    }

    /**
     * Lets the user choose the album to scrap into, then sends updateScrap with that album and the
     * given member and post. The row itself is marked only later, when onScrapAdded or
     * onScrapRemoved calls markScrapped.
     */
    @Override
    public void onPostScrapped(final long memberNo, final long postNo) {
        final AlbumDialog scrapDialog = new AlbumDialog(activity, "SCRAP", true);
        scrapDialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(long albumNo, String albumName) {
                scrapApi.updateScrap(albumNo, memberNo, postNo);
                // The dialog is closed as soon as an album is chosen, before any answer to
                // updateScrap.
                scrapDialog.cancel();
            }
        });
        scrapDialog.show();
    }

    /**
     * Formats count into the failure message and offers to open the viewer's own profile.
     */
    @Override
    public void onScrapLimitReached(int count) {
        new MaterialDialog.Builder(activity).title(R.string.scrap_failure_title)
                .content(String.format(activity.getString(R.string.scrap_failure_message), count)).positiveText(R.string.album_list)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The member number is read from the login session at tap time rather than
                        // from myMemberNo.
                        ScreenNavigator.openProfileDefault(activity, LoginSession.getInstance().getMemberNo());
                    }
                }).show();
    }

    /**
     * Shows the completion toast and marks the pending row as scrapped into albumNo.
     */
    @Override
    public void onScrapRemoved(long memberNo, long albumNo) {
        activity.makeToast(activity.getString(R.string.scrap_complete_toast)).show();
        markScrapped(albumNo);
    }

    /**
     * Offers to open the album the post went into, and marks the pending row at once without
     * waiting for the dialog.
     */
    @Override
    public void onScrapAdded(final long memberNo, final long albumNo) {
        new MaterialDialog.Builder(activity).content(R.string.scrap_complete_first_body).positiveText(R.string.album_view).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, albumNo);
                    }
                }).show();
        markScrapped(albumNo);
    }

    /**
     * Applies a finished scrap to the row stored by the last scrap tap: flag on, count plus one,
     * album number kept for a later unscrap. Needs scrapButton and scrapCountView from that tap,
     * and scrapPosition must still index the same post.
     */
    private void markScrapped(long scrapAlbumNo) {
        int tempScrapCount = posts.get(scrapPosition).scrapCount + 1;

        posts.get(scrapPosition).isScrap = true;
        posts.get(scrapPosition).scrapCount = tempScrapCount;
        // The unscrap path sends this album number to cancelScrap.
        posts.get(scrapPosition).scrapAlbumNo = scrapAlbumNo;

        // Animates the stored button on; the row redraws correctly only if it is still the one on
        // screen.
        scrapButton.setScrapOn(true);
        if (tempScrapCount == 0) {
            scrapCountView.setText("");
        } else {
            scrapCountView.setText(PostTextUtils.abbreviateCountMan(tempScrapCount));
        }
    }

    /**
     * Sends the pending scrap to albumNo when both a member and a post are stored, then clears
     * both, so a second call does nothing: member 7 and post 99 give updateScrap(albumNo, 7, 99)
     * once. scrapPosition and the stored views are left unchanged.
     */
    public void commitPendingScrap(long albumNo) {
        if (scrapMemberNo > 0 && scrapPostNo > 0) {
            scrapApi.updateScrap(albumNo, scrapMemberNo, scrapPostNo);
        }
        scrapMemberNo = 0;
        scrapPostNo = 0;
    }

    /**
     * Sets currBody on textView, turning pattern matches into clickable spans: hashtags open the
     * tag gallery, mentions found in usernamesMap open the profile, and expand labels either
     * expand in place or open the post page. Text with no match is set as plain text.
     */
    private void bindLinkedText(final TextView textView, final String currBody, final Post post, final HashMap<String, Long> usernamesMap,
                                final boolean expandable) {
        final Matcher m = linkPattern.matcher(currBody);
        // The first find only tests for any match; reset sends the matcher back to the start so
        // the loop sees every match.
        if (m.find()) {
            m.reset();
            final SpannableString spannableString = new SpannableString(currBody);
            for (int i = 0; i < m.groupCount(); i++) {
                while (m.find()) {
                    final int g = i;
                    int start = m.start(g);
                    int end = m.end(g);
                    if (start == end) {
                        continue;
                    }
                    // Spans cover the matched text, and its first character picks the link type;
                    // "#travel" opens the tag gallery for "travel".
                    final String token = currBody.substring(start, end);
                    if (token.startsWith("#")) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ScreenNavigator.openTagGallery(activity, token.substring(1));
                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_TAG);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_STORYVIEW_TAG);
                                }

                            }

                            // Draws hashtags bold with no underline instead of the default
                            // ClickableSpan look.
                            public void updateDrawState(TextPaint ds) {
                                ds.setTypeface(TextViewUtils.getBoldTypeface());
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (token.startsWith("@")) {
                        // Mentions whose name, without the "@", is not a key of usernamesMap stay
                        // plain text.
                        if (usernamesMap.containsKey(token.substring(1))) {
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // Looks the member number up at tap time from the same map the
                                    // body builder filled.
                                    long memberNo = usernamesMap.get(token.substring(1));
                                    ScreenNavigator.openProfileDefault(activity, memberNo);
                                    if (callback.isScrapAlbum) {
                                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_MENTION);
                                    } else {
                                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_MENTION);
                                    }
                                }

                                public void updateDrawState(TextPaint ds) {
                                    ds.setTypeface(TextViewUtils.getBoldTypeface());
                                    ds.setUnderlineText(false);
                                }
                            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (token.startsWith(".")) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Expanding sets isExpanded on the model and rebinds the same view
                                // with no line limit, so the body also stays open when the row is
                                // rebuilt.
                                if (expandable) {
                                    StatLogger.logClick(NClicks.ALBUM_STORYVIEW_VIEW);
                                    post.isExpanded = true;

                                    // Expansion uses firstValue, the value the album rows pass;
                                    // only those rows call with expandable true.
                                    String currBody = PostTextUtils.ellipsizePostBody(post, textView, usernamesMap, MyFeedDefaults.firstValue,
                                            Integer.MAX_VALUE);
                                    bindLinkedText(textView, currBody, post, usernamesMap, true);

                                } else {
                                    // Rows that do not expand open the post page and report a page
                                    // click for it.
                                    StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_CONTINUE);
                                    ScreenNavigator.openPostEnd(activity, post.postNo, post.profile.memberNo);
                                    EventReporter.addPageClick(post.profile.memberNo, post.postNo);
                                }
                            }

                            // Expand labels are drawn in a fixed colour without underline, apart
                            // from the bold links.
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#B9B9B9"));
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // LinkMovementMethod is what lets taps reach the ClickableSpans; the plain-text branch
            // does not set it.
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(currBody);
        }

    }

    /**
     * Options for the viewer's own post: 0 copies the post URL, 1 starts editing, 2 deletes.
     * Penalised posts get only the delete option.
     */
    private OnClickListener createPostOptionListener(final long memberNo, final Post post, final int position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumOptionsDialog dialog = new MyAlbumOptionsDialog(activity);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setListener(new MyAlbumOptionsDialog.OptionListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        switch (option) {
                            case 0: // copy url
                                // The URL is built from the memberNo passed in, which the rows set
                                // to myMemberNo.
                                ClipboardHelper.copy(activity, PholarApiUrls.postUrl(memberNo, post.postNo));
                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_URLCOPY);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_URLCOPY);
                                }
                                break;
                            case 1: // modify
                                // Editing starts only when the post manager is idle or done; it is
                                // released before the edit data is loaded, and otherwise a toast
                                // is shown and nothing is loaded.
                                if (PostInfoManager.getInstance().isIdleOrDone()) {
                                    PostInfoManager.getInstance().release();

                                    String albumTitle = null;
                                    if (post.album != null) {
                                        albumTitle = post.album.title;
                                    }

                                    // The edit data carries attachments, body, album, location,
                                    // album title and mentioned users, so the editor opens with
                                    // the post as it is.
                                    PostInfoManager.getInstance().setEditData(activity, post.attachments, post.body, post.postNo, post.albumNo,
                                            post.location, albumTitle, post.mentionedUsers);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.camera_start_fail_during_sending_post),
                                            Toast.LENGTH_SHORT).show();
                                }

                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_MODIFY);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_MODIFY);
                                }
                                break;

                            case 2: // delete
                                postOptionApi.loadMemberInfo(post.postNo);

                                // The row is removed locally right after the request is made,
                                // without waiting for its result, using the position captured at
                                // bind time.
                                posts.remove(position);
                                notifyDataSetChanged();

                                // The attrs map goes to the app's event bus, whose post lists drop the post.
                                Map<String, Object> attrs = new HashMap<>();
                                attrs.put("event", "edp");
                                attrs.put("albumNo", post.albumNo);
                                attrs.put("postNo", post.postNo);
                                activity.getApp().getEventBus().post(attrs);

                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_DELETE);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_DELETE);
                                }

                                break;

                            default:
                                break;
                        }
                    }
                });
                // Called before show so the dialog opens with only the delete option.
                if (post.penalty != null) {
                    dialog.showDeleteOnly();
                }
                dialog.show();

                // The option-button tap itself is logged each time the dialog opens.
                if (callback.isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_OPTION_POST);
                } else {
                    StatLogger.logClick(NClicks.ALBUM_STORYVIEW_OPTION_POST);
                }
            }
        };
    }

    /**
     * Options for another member's post. Each tap builds a new AlarmStatusApi and keeps it in
     * albumApi; the options use the memberNo and postNo captured when the row was built.
     */
    private OnClickListener createPostMenuListener(final Post post, final long memberNo, final long postNo) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                albumApi = new AlarmStatusApi();
                OtherAlbumOptionsDialog dialog = new OtherAlbumOptionsDialog(activity, memberNo, postNo, albumApi);

                // A touch outside the dialog closes it without choosing an option.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setListener(new OtherAlbumOptionsDialog.OtherOptionListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        switch (option) {
                            case 0: // copy url
                                ClipboardHelper.copy(activity, PholarApiUrls.postUrl(memberNo, postNo));
                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_URLCOPY);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_URLCOPY);
                                }
                                break;
                            case 1: // report
                                // Hands the whole Post to NoticeShareRequester.
                                new NoticeShareRequester(activity).sharePostToNotice(post);
                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_REPORT);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_REPORT);
                                }
                                break;
                            case 2: // alarm off
                                // false turns alarms for this member and post off; the next case
                                // sends true.
                                albumApi.reportEcapEvent(memberNo, postNo, false);

                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_ALARM_OFF);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_ALARM_OFF);
                                }
                                break;
                            case 3: // alarm on
                                albumApi.reportEcapEvent(memberNo, postNo, true);
                                if (callback.isScrapAlbum) {
                                    StatLogger.logClick(NClicks.SCRAPALBUM_OPTION_POST_ALARM_ON);
                                } else {
                                    StatLogger.logClick(NClicks.ALBUM_OPTION_POST_ALARM_ON);
                                }
                                break;

                            default:
                                break;
                        }
                    }

                });

                dialog.show();
                StatLogger.logClick(NClicks.ALBUM_STORYVIEW_OPTION_POST);
            }
        };
    }

    /**
     * Opens the gallery of the album a scrapped post came from, using the author's member number
     * and the post's album number.
     */
    private OnClickListener createAlbumClickListener(final long memberNo, final long albumNo) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, albumNo);
            }
        };
    }

    /**
     * Flips the author's follow flag on the model, sends the new state and animates the button.
     * There is no throttle, so each tap sends a request.
     */
    private OnClickListener createFollowListener(final int position, final long memberNo, final FollowButtonSmall followBtn) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag through posts.get(position) at tap time, so position must still
                // point to this row's post.
                if (posts.get(position).profile.isFollowing) {
                    posts.get(position).profile.isFollowing = false;
                    followApi.followMember(memberNo, false);
                    followBtn.setFollowOff(true);
                } else {
                    posts.get(position).profile.isFollowing = true;
                    followApi.followMember(memberNo, true);
                    followBtn.setFollowOn(true);
                }
            }

        };
    }

    /**
     * Sharing is handed to the fragment; nothing happens when callback is null.
     */
    private OnClickListener createShareListener(final Post post) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.sharePost(post);
                    if (callback.isScrapAlbum) {
                        StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_SHARE_POST);
                    } else {
                        StatLogger.logClick(NClicks.ALBUM_STORYVIEW_SHARE_POST);
                    }
                }

            }
        };
    }

    /**
     * Reads likeCount at tap time, so changes made by the like listener on the same Post are
     * passed on.
     */
    private OnClickListener createLikersListener(final Post post) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openLikeList(activity, post.profile.memberNo, post.postNo, post.likeCount);
            }
        };
    }

    private OnClickListener createCommentListener(final Post post) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comments with the current reply count and records a page click for the
                // post.
                ScreenNavigator.openEndComments(activity, post.postNo, post.profile.memberNo, post.replyCount);
                EventReporter.addPageClick(post.profile.memberNo, post.postNo);

                if (callback.isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_STORYVIEW_COMMENT);
                } else {
                    StatLogger.logClick(NClicks.ALBUM_STORYVIEW_COMMENT);
                }

            }
        };
    }

    /**
     * Opens the location gallery with the place's name, code and coordinates; the click is logged
     * under the album key in every list type.
     */
    private OnClickListener createLocationListener(final Location location) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.ALBUM_STORYVIEW_LOCATION);
                ScreenNavigator.openLocationGallery(activity, location.name, location.code, location.latitude, location.longitude, null, false, location.isNaverMap);
            }
        };
    }
}
