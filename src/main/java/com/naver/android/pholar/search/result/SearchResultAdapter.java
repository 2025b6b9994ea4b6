/*
 * Turns a flat list of search entries into list rows: album, user, tag and post rows plus "see
 * more" footers, picked in getView by each entry's type code. Each row is inflated fresh and wired
 * with click listeners that navigate through ScreenNavigator, record a search-history entry, post
 * an event map to the app event bus and log a click statistic. Post rows add body text with
 * clickable tags, mentions and "more" markers, plus like, scrap, follow and share actions that
 * update the shared items list before the matching requester is called. Adding a scrap is
 * asynchronous: the adapter stores the row being scrapped in fields, and the ScrapListener
 * callbacks read those fields to update that row. Like and scrap clicks share one 700 ms debounce
 * window.
 */
package com.naver.android.pholar.search.result;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.LikeRequester;
import com.naver.android.pholar.api.ScrapListener;
import com.naver.android.pholar.api.ScrapRequester;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.SearchEntry;
import com.naver.android.pholar.api.model.SearchTag;
import com.naver.android.pholar.api.model.SearchUser;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.custom.CollageLayout;
import com.naver.android.pholar.custom.DoubleTabView;
import com.naver.android.pholar.custom.EquitableTextView;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyFeedDefaults;
import com.naver.android.pholar.search.album.SearchAlbumResultFragment;
import com.naver.android.pholar.search.tag.TagResultFragment;
import com.naver.android.pholar.search.user.UserResultFragment;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.AttachmentUtils;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.EventReporter;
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

public class SearchResultAdapter extends ArrayAdapter<SearchEntry> implements ScrapListener {

    /**
     * Host activity used for navigation, strings, toasts, showing fragments and reaching the app
     * event bus; it is also the adapter's Context.
     */
    private BaseActivity activity;

    /**
     * Pending-scrap state, set when a scrap is started on a post that is not yet scrapped and read
     * by the ScrapListener callbacks to update that row's model and views. A scrapPostNo and
     * scrapMemberNo of 0 mean nothing is pending for onScrapAlbumChosen.
     */
    private ScrapButton scrapButton;
    private TextView scrapCountView;
    private int scrapPosition;
    private long scrapPostNo;
    private long scrapMemberNo;

    /**
     * Stores tapped results as recent-search history; each row kind writes its own key format and
     * kind code.
     */
    private SearchHistoryCacheWrapper searchHistoryCache;

    /**
     * Group 1 is a '#' tag of 1 to 20 listed characters, which must contain a letter, digit or
     * mark within its first 20 characters. Group 2 is an '@' mention of 1 to 15 characters, and
     * the other groups are "more" markers. In those markers "..." is three literal dots before
     * the word.
     */
    private final Pattern hashtagPattern =
            Pattern.compile("(#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df" +
                    "\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20})|(@[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df" +
                    "\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,15})|(\\.\\.\\.\ub354\ubcf4\uae30)|(\\.\\.\\.more)|(\\.\\.\\.m\u00e1s)|(\\.\\.\\.\uacc4\uc18d \ubcf4\uae30)|(\\.\\.\\.continue)|" +
                    "(\\.\\.\\.continuar)");

    /**
     * Same list handed to the ArrayAdapter superclass. Listeners read and change entries by the
     * position captured at bind time, so that position must still point at the same entry when
     * they run.
     */
    private ArrayList<SearchEntry> items;
    private final int viewTypeCount = 2;
    private LayoutInflater inflater;

    /**
     * Keys of the form memberNo_postNo for posts whose page view has already been reported, so
     * rebuilding a row does not report it again.
     */
    private ArrayList<String> loggedPostKeys = new ArrayList<String>();

    /**
     * Read once when the adapter is created; compared with post authors to hide the follow button
     * and to block scrapping one's own post.
     */
    private long myMemberNo = LoginSession.getInstance().getMemberNo();

    private FollowRequester followService;
    private ScrapRequester scrapService;
    private LikeRequester likeService;
    /**
     * Debounce state shared by like and scrap clicks. The interval starts at 0 so the first click
     * always passes, and each accepted click sets it to 700 ms.
     */
    private long clickIntervalMs;
    private long lastClickTime;

    /**
     * Search context forwarded to the end page when a post is tapped; set through setSearchParams,
     * otherwise null, 0, 0 and false.
     */
    private String query;
    private int page;
    private int size;
    private boolean hasNextPage;
    /**
     * Receives the share button's post through openProfile; when null, share clicks do nothing.
     */
    private SearchResultFragment postClickListener;

    /**
     * Set just before a double tap triggers the like view's click, and cleared again when that
     * click performs a like.
     */
    private boolean likeByDoubleTap;

    /**
     * Returns the live backing list, so changes through it affect what the adapter shows.
     */
    public ArrayList<SearchEntry> getItems() {
        return items;
    }

    public SearchResultAdapter(BaseActivity activity,
                               ArrayList<SearchEntry> items, SearchResultFragment postClickListener) {

        // getView is overridden and inflates its own layouts, so this resource id is not used on
        // that path.
        super(activity, Integer.MIN_VALUE, items);

        // 클릭 중복 방지 변수 초기화
        clickIntervalMs = 0;
        // With clickIntervalMs at 0 the check now - lastClickTime < 0 is false, so the first like
        // or scrap click is accepted.
        lastClickTime = System.currentTimeMillis();

        // 스크랩 관련 변수 초기화
        this.scrapPosition = 0;
        this.scrapPostNo = 0l;
        this.scrapMemberNo = 0l;

        // 좋아요 관련 변수 초기화
        likeByDoubleTap = false;

        this.postClickListener = postClickListener;
        this.items = items;

        this.activity = activity;

        // This adapter is passed to the scrap requester as its ScrapListener; those callbacks
        // depend on the pending-scrap fields.
        this.likeService = new LikeRequester();
        this.followService = new FollowRequester(activity);
        this.scrapService = new ScrapRequester(activity, this);

        this.searchHistoryCache = new SearchHistoryCacheWrapper(activity);

        // Shared by every create*View method; each row is inflated with a null parent.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Dispatches on entry.type: codes 2, 4 and 6 build user, tag and post rows, odd codes 1, 3, 5
     * and 7 build footers, and 0 or any other value builds an album row. convertView is not used,
     * so every call inflates a new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        final SearchEntry entry = items.get(position);

        // 0: 앨범, 1: 앨범 푸터, 2: 유저, 3: 유저 푸터, 4: 태그, 5: 태그 푸터, 6: 포스트, 7: 포스트 푸터
        switch (entry.type) {
            case 2:
                view = createUserView(position, entry.user);
                break;
            case 4:
                view = createTagView(position, entry.tag);
                break;
            case 6:
                view = createPostView(position, entry.post);
                break;
            case 1:
            case 3:
            case 5:
            case 7:
                view = createFooterView(entry);
                break;
            default:
                view = createAlbumView(position, entry.album);
                break;
        }

        return view;
    }

    /**
     * Builds the footer that follows a section. For albums, users and tags it shows entry.count
     * followed by a localized suffix, and a click opens the full result fragment for entry.text.
     * Type 7 matches no case, so its footer keeps the inflated layout with no text and no click
     * listener.
     */
    public View createFooterView(final SearchEntry entry) {
        View view = inflater.inflate(R.layout.fragment_search_row_footer_result, null);
        TextView message = (TextView) view.findViewById(R.id.fsr_message);

        switch (entry.type) {
            case 3:
                // The count is concatenated in front of the string resource, so a count of 12
                // shows 12 followed directly by the resource text.
                message.setText(entry.count + activity.getString(R.string.search_user_count));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle args = new Bundle();
                        // The result fragments read the search term from the "query" argument.
                        args.putString("query", entry.text);

                        UserResultFragment postfrag = new UserResultFragment();
                        postfrag.setArguments(args);

                        activity.showFragment(postfrag);

                        StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_USER_MORE);
                    }
                });
                break;
            case 5:
                message.setText(entry.count + activity.getString(R.string.search_tag_count));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Bundle args = new Bundle();
                        args.putString("query", entry.text);

                        TagResultFragment postfrag = new TagResultFragment();
                        postfrag.setArguments(args);

                        activity.showFragment(postfrag);

                        StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_TAG_MORE);
                    }
                });
                break;
            case 1:
                message.setText(entry.count + activity.getString(R.string.search_album_count));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putString("query", entry.text);

                        SearchAlbumResultFragment deptfrag = new SearchAlbumResultFragment();
                        deptfrag.setArguments(args);

                        activity.showFragment(deptfrag);
                        StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_ALBUM_MORE);
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Builds an album row with title, up to three hashtags, cover thumbnail and owner nickname; a
     * tap opens the album gallery and records the album in search history.
     */
    public View createAlbumView(final int position, final SimpleAlbum album){
        View view = inflater.inflate(R.layout.fragment_search_row_album, null);
        UrlSetableImageView icon = (UrlSetableImageView) view.findViewById(R.id.fsr_album_thumb);
        TextView title = (TextView) view.findViewById(R.id.fsr_album_title);
        EquitableTextView tags = (EquitableTextView)view.findViewById(R.id.fsr_album_tags);
        TextView userNickName = (TextView)view.findViewById(R.id.fsr_album_user);
        View separator = view.findViewById(R.id.fsr_separator);

        title.setText(album.title);

        // Tags show only when the list is non-null and non-empty; otherwise the tag view is
        // removed from layout.
        if(album.hashTag != null && album.hashTag.size() > 0){
            tags.setTextColorAndSize(Color.parseColor("#555555"), 12.5f);
            tags.setFontStyle(TextViewUtils.getRegularTypeface());
            tags.setMargin(9.0f);

            String emptyString = "";

            // Every '#' is stripped before a single '#' is prefixed, so "#trip" and "trip" both
            // show as "#trip". Missing slots become empty strings, so two tags a and b give ("#a",
            // "#b", "").
            String tag1 = album.hashTag.size() >= 1 ? "#" + album.hashTag.get(0).replace("#", "") : emptyString ;
            String tag2 = album.hashTag.size() >= 2 ? "#" + album.hashTag.get(1).replace("#", "") : emptyString;
            String tag3 = album.hashTag.size() >= 3 ? "#" + album.hashTag.get(2).replace("#", "") : emptyString;

            tags.setTexts(tag1,tag2,tag3);
            tags.setBottomPadding(3.0f);
            tags.setVisibility(View.VISIBLE);
        } else {
            tags.setVisibility(View.GONE);
        }

        // Thumbnail URL is the cover URL plus the suffix for the search-row thumbnail size.
        String url = album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB);

        // MapLruCache serves as a seen-set here: the first bind of a URL records it and fades the
        // image in, while later binds of a URL still in the cache show it without animation.
        if (!MapLruCache.contains(url)) {
            MapLruCache.put(url, "Y");
            icon.setImageAnimation(R.anim.bitmap_fade_in_100);
        } else {
            icon.setImageAnimation(0);
        }

        icon.setImageUrl(url);
        userNickName.setText(album.profile.nickname);

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 앨범 갤러리 이동
                ScreenNavigator.openAlbumGalleryDefault(activity, album.memberNo, album.albumNo);

                // History key is memberNo_albumNo, so member 7 with album 3 gives "7_3". The kind
                // code here is 0, against 3 for users, 2 for tags and 1 for posts elsewhere in
                // this adapter.
                searchHistoryCache.insertSearchHistory(
                        album.memberNo + "_" + album.albumNo,
                        0,
                        album.title,
                        album.memberNo,
                        album.albumCover.url,
                        album.albumNo,
                        ProfileManageType.NONE.getType(),
                        0);

                // Each history insert is followed by the same "event" map posted to the app event
                // bus, in every row kind.
                Map<String, String> params = new HashMap<String, String>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_ALBUM);
            }
        });
        // The last album row before the album footer drops its separator, so no divider line sits
        // above the footer.
        if(isLastHeaderPosition(position)){
            separator.setVisibility(View.GONE);
        }
        return  view;
    }

    // 앨범 푸터 직전의 마지막 앨범 행인지 확인한다.
    private boolean isLastHeaderPosition(int position){
        // Starts at -1, so when there are no album entries no valid row position matches.
        int headerPosCnt = -1;

        // Remembers the index of each type-0 entry and stops at the first type-1 footer. With
        // types [0, 0, 0, 1, 2] the result is 2, so only position 2 returns true; album rows after
        // a footer are never considered.
        for(int i = 0; i< this.items.size(); i++) {
            final SearchEntry entry = items.get(i);
            if(entry.type == 0) {
                headerPosCnt = i;
            } else if(entry.type == 1){
                break;
            }
        }

        return headerPosCnt == position;
    }

    /**
     * Builds a user row with avatar, nickname, at most one badge chosen by profileManageType, and
     * the introduction area when there is text. Only the nickname click records search history;
     * the avatar click just opens the profile.
     */
    public View createUserView(final int position, final SearchUser user){

        View view = inflater.inflate(R.layout.fragment_search_user_result_row, null);

        UrlSetableRoundedImageView icon = (UrlSetableRoundedImageView) view.findViewById(R.id.fsr_icon);
        View nickname = view.findViewById(R.id.fsr_name_button);
        TextView name = (TextView) view.findViewById(R.id.fsr_name);
        View offical = view.findViewById(R.id.fsr_official);
        View pholargrapher = view.findViewById(R.id.fsr_pholargrapher);
        View traveler = view.findViewById(R.id.fsr_user_result_traveler);
        TextView userIntroduce = (TextView) view.findViewById(R.id.fsr_intro);
        LinearLayout introduceArea = (LinearLayout) view.findViewById(R.id.fsr_intro_area);

        // A blank imageUrl leaves the avatar as inflated, with no URL set.
        if (StringUtils.isNotBlank(user.imageUrl)) {
            icon.setImageUrl(user.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_ICON));
        }

        icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 프로파일로 이동
                ScreenNavigator.openProfileDefault(activity, user.memberNo);
            }

        });

        name.setText(user.nickname);
        // All three badges are hidden first and at most one is then shown, so any other profile
        // type shows none.
        offical.setVisibility(View.GONE);
        pholargrapher.setVisibility(View.GONE);
        traveler.setVisibility(View.GONE);

        switch (user.profileManageType) {
            case OFFICIAL:
                offical.setVisibility(View.VISIBLE);
                break;
            case PHOLARGRAPHER:
                pholargrapher.setVisibility(View.VISIBLE);
                break;
            case TRAVELER:
                traveler.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        nickname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 프로파일로 이동
                ScreenNavigator.openProfileDefault(activity, user.memberNo);

                searchHistoryCache.insertSearchHistory(
                        user.memberNo+ "",
                        3,
                        user.nickname,
                        user.memberNo,
                        user.imageUrl,
                        0,
                        user.profileManageType.getType(),
                        0);

                Map<String, String> params = new HashMap<String, String>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_USER);
            }
        });

        // isNotEmpty rather than isNotBlank, so an introduction made only of spaces still shows
        // the area.
        if (StringUtils.isNotEmpty(user.introduceDesc)) {
            userIntroduce.setText(user.introduceDesc);
            introduceArea.setVisibility(View.VISIBLE);
        } else {
            introduceArea.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Builds a tag row showing the tag with a '#' prefix; the count view is always hidden and the
     * right margin always shown. A tap opens the tag gallery and stores the tag as both key and
     * title with kind code 2.
     */
    public View createTagView(final int position, final SearchTag searchTag) {

        View view = inflater.inflate(R.layout.fragment_search_tag_result_row, null);
        View tagButton = view.findViewById(R.id.fsr_tag_button);
        TextView tagText = (TextView) view.findViewById(R.id.fsr_tag);
        TextView tagCount = (TextView) view.findViewById(R.id.fsr_tag_count);
        View rightMagin = view.findViewById(R.id.fsr_right_margin);

        tagText.setText("#" + searchTag.tag);

        tagButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                ScreenNavigator.openTagGallery(activity, searchTag.tag);

                searchHistoryCache.insertSearchHistory(
                        searchTag.tag,
                        2,
                        searchTag.tag,
                        0,
                        "",
                        0,
                        ProfileManageType.NONE.getType(),
                        0);

                Map<String, String> params = new HashMap<String, String>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_TAG);
            }

        });

        tagCount.setVisibility(View.GONE);
        rightMagin.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Builds a post row in stages: header (avatar, nickname, relative time, location, follow
     * button, album), body text with clickable spans, either the penalty image or the attachment
     * collage, the action bar, and a page-view report sent once per post. The like and follow
     * listeners read the post again by position in items when clicked.
     */
    public View createPostView(final int position, final Post post) {
        View rowView = inflater.inflate(R.layout.fragment_search_post_result_row, null);

        View collage = null;

        View like = rowView.findViewById(R.id.fsr_like);

        // Text
        TextView text_reply =  (TextView) rowView.findViewById(R.id.fsr_comment_count);     // 덧글 수(텍스트)
        TextView text_share =  (TextView) rowView.findViewById(R.id.fsr_scrap_count);       // 스크랩 수(텍스트)
        TextView text_like = (TextView) rowView.findViewById(R.id.fsr_like_count);           // 좋아요 수(텍스트)
        TextView time = (TextView) rowView.findViewById(R.id.fsr_ago);                  // 등록 시간

        View comment = rowView.findViewById(R.id.fsr_comment);
        View share = rowView.findViewById(R.id.fsr_scrap);                             // 스크랩 아이콘
        View shareButton = rowView.findViewById(R.id.fsr_share);                       // 공유 아이콘

        LikeMotion collageLike = (LikeMotion) rowView.findViewById(R.id.fsr_like_motion_collage);

        // Like, 컬라지, 이미지 , 닉네임, 이미지
        LikeButton item_post_actionbar_like = (LikeButton) rowView.findViewById(R.id.fsr_like_button);
        ScrapButton item_post_actionbar_share = (ScrapButton) rowView.findViewById(R.id.fsr_scrap_button);
        UrlSetableRoundedImageView thumb = (UrlSetableRoundedImageView) rowView.findViewById(R.id.fsr_icon);
        TextView title_name = (TextView) rowView.findViewById(R.id.fsr_name);
        FollowButtonSmall item_post_actionbar_follow = (FollowButtonSmall) rowView.findViewById(R.id.fsr_follow);

        // Location
        View location = rowView.findViewById(R.id.fsr_location);
        TextView locationText = (TextView)location.findViewById(R.id.item_post_location_text);

        // Album
        View album = rowView.findViewById(R.id.fsr_album);
        TextView postAlbum = (TextView) rowView.findViewById(R.id.fsr_album_name);
        UrlSetableImageView albumIcon = (UrlSetableImageView) rowView.findViewById(R.id.fsr_album_thumb);
        View albumMargin = rowView.findViewById(R.id.fsr_album_margin);


        // 제제 컨텐츠
        View postPenalty = rowView.findViewById(R.id.fsr_penalty);
        UrlSetableImageView postPenaltyImageView= (UrlSetableImageView) rowView.findViewById(R.id.fsr_penalty_thumb);

        /* 포스트 상단 영역 설정 */
        thumb.setImageUrl(post.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_USER_ICON));
        // Avatar and nickname open the same profile but log different click statistics.
        thumb.setOnClickListener(createThumbClickListener(post.profile.memberNo));

        title_name.setText(post.profile.nickname);
        title_name.setOnClickListener(createProfileClickListener(post.profile.memberNo));

        // regDate is shown as a time relative to now.
        time.setText(DateUtils2.getRelativeTime(post.regDate));


        /* 포스트 상단 정보 설정 */
        if (post.location != null && !PostTextUtils.isEmptyString(post.location.name)) {
            locationText.setText(post.location.name);
            locationText.setOnClickListener(createLocationClickListener(post.location));
        } else {
            // INVISIBLE rather than GONE keeps the location slot's space, so the header layout
            // does not shift for posts without a place.
            location.setVisibility(View.INVISIBLE);
        }

        // Authorship is compared by member number against the value read when the adapter was
        // created.
        if (post.profile.memberNo == myMemberNo) {
            // 나의 포스트일 경우 팔로우 버튼을 미노출 처리
            item_post_actionbar_follow.setVisibility(View.GONE);
        } else {
            // 나의 포스트가 아니면 팔로우 기능 사용 가능

            item_post_actionbar_follow.setFollowDefault(post.profile.isFollowing);
            // The listener reads the follow flag by position at click time, so it sees the change
            // made by an earlier click on the same row.
            item_post_actionbar_follow.setOnClickListener(createFollowClickListener(position, post.profile.memberNo, item_post_actionbar_follow));
        }

        SimpleAlbum postAlbumItem = post.album;
        // Without an album, the album block is removed and a spacer view is shown in its place.
        if (postAlbumItem != null) {
            album.setOnClickListener(createAlbumClickListener(post.profile.memberNo, post.albumNo));

            albumIcon.setImageUrl(postAlbumItem.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_ALBUM_ICON));
            postAlbum.setText(postAlbumItem.title);
        } else {
            albumMargin.setVisibility(View.VISIBLE);
            album.setVisibility(View.GONE);
        }


        /* 포스트 본문 형태소 설정, 미리보기 생성 */
        final TextView textViewForHashTag = (TextView) rowView.findViewById(R.id.fsr_body);
        // Passed empty into ellipsizePostBody together with the body view; applyHashtagSpans later
        // looks up mention names in it, and an @token missing from the map gets no link.
        final HashMap<String, Long> mentionMap = new HashMap<String, Long>();
        String bodyText;
        // Collapsed posts pass 2 as the last argument to ellipsizePostBody. Once a "more" click
        // sets isExpanded on the model, Integer.MAX_VALUE is passed instead, so a rebuilt row
        // stays expanded.
        if(post.isExpanded) {
            bodyText = PostTextUtils.ellipsizePostBody(post, textViewForHashTag, mentionMap,
                    MyFeedDefaults.firstValue, Integer.MAX_VALUE);
        } else {
            bodyText = PostTextUtils.ellipsizePostBody(post, textViewForHashTag, mentionMap,
                    MyFeedDefaults.firstValue, 2);
        }
        // 본문이 없을 경우 뷰 자체를 Gone으로 설정
        if (StringUtils.isNotBlank(bodyText)) {
            applyHashtagSpans(textViewForHashTag, bodyText, post, mentionMap, true);
        } else {
            textViewForHashTag.setVisibility(View.GONE);
        }

        // 게시물이 징계된 게시물일 경우 처리
        if (post.penalty != null) {
            // A penalized post shows only its first attachment as the penalty image, so its
            // attachment list must hold at least one entry; no collage is built.
            postPenalty.setVisibility(View.VISIBLE);
            Attachment attch = post.attachments.get(0);

            String penaltyUrl;

            // A data-saver setting of "Y" picks the low-quality one-column thumbnail; any other
            // value, null included, picks the high-quality one.
            if ("Y".equals(AppSettings.getDataSaveYn())) {
                penaltyUrl = attch.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_LOW);
            } else {
                penaltyUrl = attch.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.COMMON_ONE_COLUMN_HIGH);
            }

            // Same seen-set check as the album covers, but with the 400 ms fade.
            if (!MapLruCache.contains(penaltyUrl)) {
                MapLruCache.put(penaltyUrl, "Y");
                postPenaltyImageView.setImageAnimation(R.anim.bitmap_fade_in_400);
            } else {
                postPenaltyImageView.setImageAnimation(0);
            }

            postPenaltyImageView.setImageUrl(penaltyUrl);

            // 징계 이미지 클릭시 엔드페이지로 이동
            DoubleTabView pentalyEndLayout = (DoubleTabView) postPenalty.findViewById(R.id.fsr_tab_penalty);
            // The penalty image uses the same tap handling as a collage: a single tap opens the
            // end page and a double tap likes.
            pentalyEndLayout.setTapListener(createEndPageListener(post, position, collageLike, like));
        } else {
            // True when AttachmentUtils reports no attachments; then only an error is logged and
            // no collage is set up.
            boolean singleImageUrl = AttachmentUtils.isEmpty(post.attachments);
            if (singleImageUrl) {
                // 이미지가 부착되지 않은 경우에 예외처리.
                Logger.logError("SearchResultAdapter", "No image in attachment, order = " + position);
            } else {

                // 게시물이 컬라지 게시물일 경우 처리와 1장일 경우 처리.
                // 1장일 경우도 같이 처리한다.

                while (post.attachments.size() > 10) {
                    // Trims the post's own attachment list in place to its first ten, one removal
                    // per pass: 13 attachments lose indexes 10, 11 and 12. The trim stays on the
                    // model for later binds and for the end page, which uses the same Post
                    // objects.
                    post.attachments.remove(10);
                }

                collage = rowView.findViewById(R.id.fsr_collage);
                collage.setVisibility(View.VISIBLE);
                CollageLayout collageLayout = (CollageLayout) collage.findViewById(R.id.fsr_collage_content);
                // One attachment or many, all go through CollageLayout, which receives the single
                // and double tap listener.
                collageLayout.showAttachments(post.attachments, true, createEndPageListener(post, position, collageLike, like));
            }
        }


        /* 포스트 액션바 설정 */
        like.setOnClickListener(createLikeClickListener(position, collageLike, item_post_actionbar_like, text_like));

        // 좋아요 버튼 셋팅
        item_post_actionbar_like.setLikeDefault(post.isLike);

        // A zero count leaves the text as inflated; positive counts are shown in the abbreviated
        // form from PostTextUtils.
        if (post.likeCount > 0) {
            text_like.setText(PostTextUtils.abbreviateCountMan(post.likeCount));
        }
        // Tapping the like count opens the list of likers and passes likeCount as it is at click
        // time.
        text_like.setOnClickListener(createLikeListClickListener(post));

        if (post.replyCount > 0) {
            text_reply.setText(PostTextUtils.abbreviateCountMan(post.replyCount));
        }
        comment.setOnClickListener(createCommentClickListener(post));


        // Penalized posts get no scrap or share action; their scrap count text and scrap listener
        // are never set.
        if (post.penalty != null) {
            item_post_actionbar_share.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {

            item_post_actionbar_share.setScrapDefault(post.isScrap);

            if (post.scrapCount > 0) {
                text_share.setText(PostTextUtils.abbreviateCountMan(post.scrapCount));
            }
            // The scrap listener receives both the button and the count view so it can update
            // them, or store them for the asynchronous callbacks.
            share.setOnClickListener(createScrapClickListener(position, post, item_post_actionbar_share, text_share));

            shareButton.setOnClickListener(createShareClickListener(post));
        }

        // 포스트별로 한 번만 페이지뷰 전송
        if(!this.loggedPostKeys.contains(post.profile.memberNo + "_" + post.postNo)) {
            // The key is added before reporting, so member 7 with post 42 gives "7_42" and that
            // page view is sent once per adapter, however many times the row is rebuilt.
            this.loggedPostKeys.add(post.profile.memberNo + "_" + post.postNo);
            EventReporter.addPageView(post.profile.memberNo, post.postNo);
        }
        return rowView;
    }

    /**
     * Sets bodyText on the view, wrapping each '#' tag, each '@' mention found in mentionMap and
     * each "more" marker in a ClickableSpan, or plain text when nothing matches. A "more" click
     * expands the post and calls this method again with the full body, replacing the view's text
     * in place. applyEllipsize gates that expansion, and callers here always pass true.
     */
    private void applyHashtagSpans(final TextView textViewHashTag, final String bodyText, final Post post,
                                   final HashMap<String, Long> mentionMap, final boolean applyEllipsize) {

        final Matcher matcher = this.hashtagPattern.matcher(bodyText);

        // The first find only tests whether anything matches; reset then rewinds the matcher so
        // the loop below starts from the beginning of the text.
        if (matcher.find()) {
            // reset the Matcher
            matcher.reset();

            // All spans go onto one SpannableString copy of the text, which is set on the view
            // once every match is processed.
            final SpannableString spannableString = new SpannableString(bodyText);

            // Loop over the groups
            for (int group = 0; group < matcher.groupCount(); group++) {
                // Loop over the matches for each group
                while (matcher.find()) {
                    // Java reports -1 for both start and end of a group that took no part in a
                    // match, so the start == end test also skips those.
                    final int start = matcher.start(group);
                    final int end = matcher.end(group);
                    if (start == end) {
                        continue;
                    }
                    // The first character of the matched text decides its handling: '#' for a tag,
                    // '@' for a mention, '.' for one of the "more" markers.
                    final String token = bodyText.substring(start, end);

                    // 해시태그 부분을 clickable하게 처리한다
                    if (token.startsWith("#")) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {

                                // substring(1) drops the '#', so "#trip" opens the gallery for
                                // "trip".
                                ScreenNavigator.openTagGallery(activity, token.substring(1));

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Overriding without calling super leaves out the default link
                                // color and underline, so tags keep the text color and are drawn
                                // bold.
                                ds.setTypeface(TextViewUtils.getBoldTypeface());
                                ds.setUnderlineText(false);
                            }
                        }, start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 멘션 부분을 clickable 처리한다.
                    } else if (token.startsWith("@")) {
                        // A mention becomes a link only when the name after '@' is a key in
                        // mentionMap; the map value is the member number whose profile opens on
                        // click.
                        if(mentionMap.containsKey(token.substring(1))) {
                            spannableString.setSpan(new ClickableSpan() {

                                @Override
                                public void onClick(View v) {

                                    ScreenNavigator.openProfileDefault(activity, mentionMap.get(token.substring(1)));
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setTypeface(TextViewUtils.getBoldTypeface());
                                    ds.setUnderlineText(false);
                                }
                            }, start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // 미리보기 글자수 제한으로 인해 생성된 말줄임표 글자를 clickable 처리한다.
                    } else if (token.startsWith(".")) {
                        // The marker is drawn in a light grey with no underline and no bold face.
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                // On click the post is marked expanded, its body is rebuilt with
                                // Integer.MAX_VALUE and this method runs again on the same view,
                                // so the full text replaces the preview; the flag also keeps the
                                // post expanded when its row is rebuilt.
                                if(applyEllipsize) {
                                    StatLogger.logClick(NClicks.SEARCH_RESULT_POST_VIEW);
                                    post.isExpanded = true;
                                    String result = PostTextUtils.ellipsizePostBody(post, textViewHashTag, mentionMap,
                                            MyFeedDefaults.firstValue, Integer.MAX_VALUE);
                                    applyHashtagSpans(textViewHashTag, result, post, mentionMap, true);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#B9B9B9"));
                                ds.setUnderlineText(false);
                            }
                        }, start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // 정규식 형태소 처리된 텍스트를 문장에 적용한다.
            textViewHashTag.setText(spannableString);
            // 텍스트뷰에 텍스트 클릭 이벤트를 연결한다.
            textViewHashTag.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Nothing matched, so the text is set unstyled and the movement method is left
            // unchanged.
            textViewHashTag.setText(bodyText);
        }
    }

    // 한 번 탭하면 검색 결과의 포스트 목록과 함께 엔드페이지로 이동하고, 두 번 탭하면 좋아요 처리한다.
    private HeaderFooterSetter createEndPageListener(final Post post, final int position, final  LikeMotion collageLike, final View like){
        // post is the bound object that the single tap finds by identity; position is the entry
        // whose current like state the double tap reads again.
        return new HeaderFooterSetter() {
            @Override
            public void onSingleTap(View view) {
                // Collects every post entry (type 6) in list order. posidx is read from
                // posts.size() before the matching entry is added, so it becomes that post's
                // index: with entries [user, footer, post A, post B], a tap on B gives 1. If no
                // entry holds this exact object, posidx stays 0.
                ArrayList<Post> posts = new ArrayList<Post>();
                int posidx = 0;
                for(int i=0; i<items.size(); i++) {
                    final SearchEntry entry = items.get(i);
                    if(post == entry.post)
                        posidx = posts.size();

                    if(entry.type == 6) {
                        posts.add(entry.post);
                    }

                }

                final Bundle args = new Bundle();

                // The end page receives the search context stored by setSearchParams, along with
                // the index of the tapped post in the collected list.
                args.putInt("size", size);
                args.putInt("page", page);
                args.putInt("position", posidx);
                args.putLong("memberNo", post.profile.memberNo);
                args.putLong("albumNo", post.albumNo);
                args.putString("query", query);
                args.putInt("from", 32);
                args.putBoolean("hasNextPage", hasNextPage);

                // End models are built for every collected post, and the tapped one is set to
                // start at its first picture.
                final ArrayList<End> endArgs = EndModelAdapter.makeEndListForPost(posts);
                args.putSerializable("endArgs", endArgs);
                endArgs.get(posidx).startingPicPos = 0;


                final EndViewPagerFragment end = new EndViewPagerFragment();
                end.setArguments(args);

                activity.setEndPageMode(true);
                activity.showFragment(end);

                // History is written after navigation inside a try block, so a failure here, such
                // as a null body or an empty attachment list, only skips the history entry.
                try {
                    String searchTitle = post.body;

                    // 검색 타이틀이 너무 길 경우 20자 까지만 타이틀로 지정
                    if (searchTitle.length() > 20) {
                        // Bodies longer than 20 characters keep their first 20, so a 35-character
                        // body becomes a 20-character title.
                        searchTitle = searchTitle.substring(0, 20);
                    }

                    // Kind code 1 with the post number as the last argument; the key is
                    // memberNo_postNo and the first attachment's URL is the history image.
                    searchHistoryCache.insertSearchHistory(
                            post.profile.memberNo + "_" + post.postNo,
                            1,
                            searchTitle,
                            post.profile.memberNo,
                            post.attachments.get(0).imageUrl,
                            0,
                            0,
                            post.postNo);
                } catch (Exception e) {

                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                // Counts a page click for the post in addition to the click statistic.
                EventReporter.addPageClick(post.profile.memberNo, post.postNo);

                StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_POST);
            }

            @Override
            public void onDoubleTap(View view) {
                // The like state is read through items at tap time, so a post that is already
                // liked only replays the animation. Otherwise the flag is set and the like view's
                // click listener does the work, its debounce included.
                if(items.get(position).post.isLike) {
                    collageLike.startLikeAnimation();
                } else {
                    likeByDoubleTap = true;
                    like.performClick();
                }
            }
        };
    }

    /**
     * Toggles the like for the post at position: updates isLike and likeCount in items, refreshes
     * the button and count text, then sends the new state and count to LikeRequester. Unliking at
     * a count of 0 clamps -1 to 0 and blanks the text; liking at 4 gives 5 and also plays the
     * collage animation.
     */
    private View.OnClickListener createLikeClickListener(final int position, final LikeMotion collageLike, final LikeButton likeButtonView, final TextView likeCountView){
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();

                // With lastClickTime 1000 and an interval of 700, a click at 1500 (500 ms later)
                // is dropped and one at 1800 (800 ms later) is accepted. The scrap listener uses
                // the same fields, so a like blocks a scrap inside the window and the other way
                // round.
                if (currentTime - lastClickTime < clickIntervalMs) {
                    return;
                }

                lastClickTime = currentTime;
                clickIntervalMs = 700;

                final Post post = items.get(position).post;

                if (post.isLike) {
                    int lCount = post.likeCount;

                    lCount--;

                    if (lCount < 0) {
                        lCount = 0;
                    }

                    items.get(position).post.isLike = false;
                    items.get(position).post.likeCount = lCount;

                    likeButtonView.toggleLike(true);
                    if (lCount == 0) {
                        likeCountView.setText("");
                    } else {
                        likeCountView.setText(PostTextUtils.abbreviateCountMan(lCount));
                    }

                    // The request carries the count already applied on screen.
                    likeService.likePost(post.profile.memberNo, post.postNo, false, lCount);
                } else {
                    int lCount = post.likeCount;

                    lCount++;

                    items.get(position).post.isLike = true;
                    items.get(position).post.likeCount = lCount;

                    likeButtonView.toggleLike(true);
                    collageLike.startLikeAnimation();
                    if (lCount == 0) {
                        likeCountView.setText("");
                    } else {
                        likeCountView.setText(PostTextUtils.abbreviateCountMan(lCount));
                    }

                    likeService.likePost(post.profile.memberNo, post.postNo, true, lCount);

                    if (likeByDoubleTap) {
                        likeByDoubleTap = false;
                    }
                }
            }
        };
    }

    private View.OnClickListener createLikeListClickListener(final Post post){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of likers for this post.
                ScreenNavigator.openLikeList(activity, post.profile.memberNo, post.postNo, post.likeCount);
            }
        };
    }

    private View.OnClickListener createCommentClickListener(final Post post){
        return new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the comments screen and reports a page click for the post.
                ScreenNavigator.openEndComments(activity, post.postNo, post.profile.memberNo, post.replyCount);

                EventReporter.addPageClick(post.profile.memberNo, post.postNo);
            }
        };
    }

    /**
     * After the shared debounce, the author's own post only shows a toast. An already scrapped
     * post asks for confirmation, then cancels the scrap in album scrapAlbumNo with the count
     * floored at 0. Any other post is stored in the pending-scrap fields and checkScrapPost starts
     * the add, whose outcome comes back through the ScrapListener methods below.
     */
    private View.OnClickListener createScrapClickListener(final int position, final Post post, final ScrapButton scrapButtonView,
                                                          final TextView scrapCountView){
        return new OnClickListener() {

            @Override
            public void onClick(View v) {

                long currentTime = System.currentTimeMillis();

                if (currentTime - lastClickTime < clickIntervalMs) {
                    return;
                }

                lastClickTime = currentTime;
                clickIntervalMs = 700;


                // The check uses the member number read when the adapter was created.
                if(post.profile.memberNo == myMemberNo) {
                    activity.makeToast
                            (activity.getString(R.string.alert_scrap_mypost)).show();

                } else {
                    if(post.isScrap) {
                        //스크랩 취소 시 Dialog 노출
                        new MaterialDialog.Builder(getContext())
                                .content(R.string.scrap_cancel_body)
                                .positiveText(R.string.scrap_cancel_unscrap)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if(post.profile.memberNo == myMemberNo) {
                                            int sCount = post.scrapCount;
                                            sCount--;
                                            if(sCount < 0) {
                                                sCount = 0;
                                            }
                                            // Model and views are updated before the cancel
                                            // request is sent, so a count of 1 becomes 0 and the
                                            // text is blanked.
                                            items.get(position).post.isScrap = false;
                                            items.get(position).post.scrapCount = sCount;
                                            scrapButtonView.setScrapOff(true);

                                            if(sCount == 0) {
                                                scrapCountView.setText("");
                                            } else {
                                                scrapCountView.setText(PostTextUtils.abbreviateCountMan(sCount));
                                            }

                                            scrapService.cancelScrap(post.scrapAlbumNo, post.postNo);

                                        } else {
                                            int sCount = post.scrapCount;
                                            sCount--;
                                            if(sCount < 0) {
                                                sCount = 0;
                                            }
                                            items.get(position).post.isScrap = false;
                                            items.get(position).post.scrapCount = sCount;
                                            scrapButtonView.setScrapOff(true);
                                            if(sCount == 0) {
                                                scrapCountView.setText("");
                                            } else {
                                                scrapCountView.setText(PostTextUtils.abbreviateCountMan(sCount));
                                            }

                                            scrapService.cancelScrap(post.scrapAlbumNo, post.postNo);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // Only one scrap can be pending: starting another before the callbacks
                        // arrive overwrites these fields, and the callbacks then update the newer
                        // row.
                        scrapPosition = position;
                        scrapButton = scrapButtonView;
                        SearchResultAdapter.this.scrapCountView = scrapCountView;
                        scrapPostNo = post.postNo;
                        scrapMemberNo = post.profile.memberNo;

                        scrapService.checkScrapPost(myMemberNo, post);                        // 스크랩 가능 유무 확인
                    }
                }

            }
        };
    }


    /**
     * Hands the post to the fragment's openProfile; this is the only use of postClickListener in
     * this adapter.
     */
    private View.OnClickListener createShareClickListener(final Post post){
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(postClickListener != null) {
                    postClickListener.openProfile(post);
                }
            }
        };
    }

    /**
     * Stores the query and paging state that a post tap forwards to the end page; values stay
     * until the next call.
     */
    public void setSearchParams(String query, int page, int size, boolean hasNextPage) {
        this.query = query;
        this.page = page;
        this.size = size;
        this.hasNextPage = hasNextPage;
    }

    /**
     * Shows an album picker; choosing an album sends updateScrap for the given member and post
     * into that album.
     */
    @Override
    public void onPostScrapped(final long memberNo, final long postNo) {

        final AlbumDialog albumDialog = new AlbumDialog(activity, "SCRAP", true);
        albumDialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {

            @Override
            public void onAlbumSelected(long albumNo, String albumName) {
                scrapService.updateScrap(albumNo, memberNo, postNo);
                // The dialog is closed right after the request is sent, without waiting for its
                // result.
                albumDialog.cancel();

            }
        });
        albumDialog.show();

    }

    /**
     * The failure message is formatted with maxAlbums, and its positive button opens the current
     * user's profile.
     */
    @Override
    public void onScrapLimitReached(int maxAlbums) {
        new MaterialDialog.Builder(activity)
                .title(R.string.scrap_failure_title)
                .content(String.format(activity.getString(R.string.scrap_failure_message), maxAlbums))
                .positiveText(R.string.album_list)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The member number is read from the session at click time, not taken from
                        // myMemberNo.
                        ScreenNavigator.openProfileDefault(activity, LoginSession.getInstance().getMemberNo());
                    }
                })
                .show();

    }

    /**
     * Shows the completion toast and applies updateScrapState to the row stored in the
     * pending-scrap fields.
     */
    @Override
    public void onScrapRemoved(long memberNo, long albumNo) {

        activity.makeToast
                (activity.getString(R.string.scrap_complete_toast)).show();
        updateScrapState(albumNo);

    }

    /**
     * Offers to open the album given by memberNo and albumNo, and marks the pending row as
     * scrapped without waiting for the dialog.
     */
    @Override
    public void onScrapAdded(final long memberNo, final long albumNo) {

        new MaterialDialog.Builder(activity)
                .content(R.string.scrap_complete_first_body)
                .positiveText(R.string.album_view)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, albumNo);
                    }
                })
                .show();

        updateScrapState(albumNo);

    }

    /**
     * Marks the post at scrapPosition as scrapped into albumNo, adds one to its count and updates
     * the stored button and count view. A scrap click must have set scrapPosition, scrapButton and
     * scrapCountView first; a count of 2 becomes 3 and the text shows that count abbreviated.
     */
    private void updateScrapState(final long albumNo) {

        int sCount = items.get(scrapPosition).post.scrapCount;
        sCount++;

        items.get(scrapPosition).post.isScrap = true;
        items.get(scrapPosition).post.scrapCount = sCount;
        items.get(scrapPosition).post.scrapAlbumNo = albumNo;
        scrapButton.setScrapOn(true);

        if (sCount == 0) {
            scrapCountView.setText("");
        } else {
            scrapCountView.setText(PostTextUtils.abbreviateCountMan(sCount));
        }

    }

    /**
     * Sends updateScrap only when an author and a post are pending, both numbers above 0, then
     * clears them so a second call without a new scrap click does nothing; scrapPosition is left
     * as it was.
     */
    public void onScrapAlbumChosen(long albumNo) {

        if (scrapMemberNo > 0 && scrapPostNo > 0) {
            scrapService.updateScrap(albumNo, scrapMemberNo, scrapPostNo);
        }

        scrapMemberNo = 0l;
        scrapPostNo = 0l;

    }

    private View.OnClickListener createThumbClickListener(final long memberNo){
        return new OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatLogger.logClick(NClicks.SEARCH_RESULT_POST_THUMB);
                ScreenNavigator.openProfileDefault(activity, memberNo);
            }
        };
    }


    private View.OnClickListener createProfileClickListener(final long memberNo){

        return new OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatLogger.logClick(NClicks.SEARCH_RESULT_POST_PROFILE);
                ScreenNavigator.openProfileDefault(activity, memberNo);
            }
        };

    }


    private View.OnClickListener createAlbumClickListener(final long memberNo, final long albumNo){

        return new OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatLogger.logClick(NClicks.SEARCH_RESULT_POST_ALBUM);
                ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, albumNo);
            }
        };

    }

    /**
     * Flips the follow flag stored in items, sends the request and updates the button in one step,
     * with no debounce; memberNo and buttonView are fixed at bind time.
     */
    private View.OnClickListener createFollowClickListener(final int position, final long memberNo, final FollowButtonSmall buttonView){

        return new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (items.get(position).post.profile.isFollowing) {
                    StatLogger.logClick(NClicks.SEARCH_RESULT_POST_UNFOLLOW);

                    // 언팔로우 진행
                    items.get(position).post.profile.isFollowing = false;
                    followService.followMember(memberNo, false);
                    buttonView.setFollowOff(true);
                } else {
                    StatLogger.logClick(NClicks.SEARCH_RESULT_POST_FOLLOW);

                    // 팔로우 진행
                    items.get(position).post.profile.isFollowing = true;
                    followService.followMember(memberNo, true);
                    buttonView.setFollowOn(true);
                }
            }
        };

    }


    private View.OnClickListener createLocationClickListener(final Location location){

        return new OnClickListener() {
            @Override
            public void onClick(final View view) {
                StatLogger.logClick(NClicks.SEARCH_RESULT_POST_LOCATION);
                // The location's name, code, coordinates and map flag are read from the captured
                // Location when the click happens.
                ScreenNavigator.openLocationGallery(activity, location.name,
                        location.code, location.latitude, location.longitude, null, false, location.isNaverMap);
            }
        };

    }
}
