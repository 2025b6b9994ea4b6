/*
 * Shows one tag's gallery screen. At the top is a collapsible header with the tag title, picture
 * and album counts, and related tags. Below it is a two-page pager with an album tab and a post
 * tab. onCreate reads the arguments and onCreateView passes them to the pager adapter.
 * onCreateView then asks TagInfoLoader for the tag's info, and the loader calls back showTagInfo
 * to fill the counts, the background image and the related tags. Switching tabs keeps the content
 * pager, a dummy indicator pager, the tab views and the adapter's page visibility in step. Tab and
 * related-tag taps are ignored unless the header is close to fully expanded.
 */
package com.naver.android.pholar.taggallery;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.IndicatorPagerAdapter;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TagGalleryFragment extends BaseFragment {

    private RelativeLayout rootView;

    /**
     * Created in onCreate with this fragment as the callback target; its request is only fired at
     * the end of onCreateView, once every view that showTagInfo writes to is bound.
     */
    private TagInfoLoader tagInfoLoader;

    // 전체 뷰페이저
    private ViewPager contentPager;

    // 전체 인디케이터 뷰페이저 (더미 전체 페이지 인디케이터를 보여주는 역할)
    private ViewPager indicatorPager;

    /**
     * Null until onCreateView builds it, which is why onVisibilityChanged checks it before use.
     */
    private TagGalleryPagerAdapter pagerAdapter;

    /**
     * Comes from the "tag" argument. It is upper-cased for the title and fold labels and passed
     * unchanged to the adapter, the loader and the share helper.
     */
    private String tag;

    /**
     * Passed with referrerLog to both pages for their logging; onCreate substitutes a default when
     * the argument is blank.
     */
    private String fromLog;

    private String referrerLog;

    /**
     * Raw "tab" argument. "post" in any letter case opens the post tab, and null lets showTagInfo
     * switch to posts when the tag has no albums.
     */
    private String tab;

    private View albumTabView;

    private View postTabView;

    // 상단 헤더 전체
    private TagGalleryHeaderLayout headerLayout;

    private UrlSetableImageView headerImage;

    // 헤더 메인 타이틀. 타이틀이 길 경우 포매팅 때문에 항상 남겨둬야 한다.
    private TextView tagTitleView;

    // 타이틀 관련 포매팅을 위한 변수
    private boolean titleWrapped;
    private String bgImageUrl;
    private View relatedTagLayout;
    private FontSettableTextView relatedTag1View;
    private FontSettableTextView relatedTag2View;
    private FontSettableTextView relatedTag3View;
    private FontSettableTextView relatedTag4View;
    private FontSettableTextView relatedTag5View;

    private View relatedTagSeparator;
    private TextView postCountView;
    private TextView albumCountView;

    private final String logTag = "TagGalleryFragment";

    private int titleWidth = 0;
    /**
     * Last album count from showTagInfo, lowered locally by decrementAlbumCount and never taken
     * below zero.
     */
    private int albumCount;

    // 페이지 식별자
    private final int TAB_ALBUM = 0;
    /**
     * Both values double as pager positions: the adapter builds the album page at 0 and the post
     * page at 1.
     */
    private final int TAB_POST = 1;

    public TagGalleryFragment() {
        this.screenName = "TagGalleryFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag must be non-null, because onCreateView calls toUpperCase on it.
        tag = getArguments().getString("tag");

        // 로그용 경로, 태그 검색의 경우 로그를 위해 어디에서 선택됐는지 기록해야 함, 태그 페이지에서는 어디에서 접근하였는지 기록해야 함
        fromLog = StringUtils.defaultIfBlank(getArguments().getString("fromLog"), "etc");
        // A blank referrer becomes an empty string rather than null, so the pages always receive a
        // string.
        referrerLog = StringUtils.defaultIfBlank(getArguments().getString("referrerLog"), "");

        tab = getArguments().getString("tab");

        // 내부적으로 사용할 로더, 태그의 내부에 들어가면 해당 태그의 배경사진/관련태그 수 등을 불러와야 한다.
        this.tagInfoLoader = new TagInfoLoader(activity, this);

        // Paired with the unregister call in onDestroy; removing one without the other leaves this
        // fragment registered or unregisters it twice.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_taggallery, container, false);
        // Uses the child fragment manager, so the album and post page fragments belong to this
        // fragment rather than to the activity.
        pagerAdapter = new TagGalleryPagerAdapter(activity, this, getChildFragmentManager(), tag, fromLog, referrerLog);

        // 전체 페이지 뷰페이저
        contentPager = (ViewPager) rootView.findViewById(R.id.ft_viewpager);
        contentPager.setAdapter(pagerAdapter);

        // 전체 페이지 뷰페이저 더미 페이지 인디케이터
        indicatorPager = (ViewPager) rootView.findViewById(R.id.ft_indicator_viewpager);
        // This pager only drives the underline indicator; selectTab moves it together with
        // contentPager so the underline follows the real page.
        indicatorPager.setAdapter(new IndicatorPagerAdapter(activity));

        // 더미 인디케이터를 이용해 사용자용 인디케이터를 초기화
        UnderlinePageIndicator indicatorView = (UnderlinePageIndicator) rootView.findViewById(R.id.ft_viewpager_indicator);
        indicatorView.setViewPager(indicatorPager);
        indicatorView.setFades(false);
        // Converts 60dp to pixels for the underline bar width.
        indicatorView.setBarWidth(DisplayUtil.dpToPx(60f));
        indicatorView.setSelectedColor(Color.parseColor("#5A56EC"));

        // 탭
        albumTabView = rootView.findViewById(R.id.ft_album_view);
        postTabView = rootView.findViewById(R.id.ft_posting_view);

        // 접근 시 default view 는 탭의 첫번째 페이지이다
        albumTabView.setSelected(true);

        // 헤더 전체
        headerLayout = (TagGalleryHeaderLayout) rootView.findViewById(R.id.ft_header);

        // 헤더 접힌 상태에서 눌렀을 때
        rootView.findViewById(R.id.ft_header_fold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the folded header does the same as a resume: it refreshes the page
                // currently shown and expands the header to full banner height.
                onResumeHook();
            }
        });

        relatedTagLayout = rootView.findViewById(R.id.ft_related_tag);
        relatedTag1View = (FontSettableTextView)rootView.findViewById(R.id.ft_related_tag_01);
        relatedTag2View = (FontSettableTextView)rootView.findViewById(R.id.ft_related_tag_02);
        relatedTag3View = (FontSettableTextView)rootView.findViewById(R.id.ft_related_tag_03);
        relatedTag4View = (FontSettableTextView)rootView.findViewById(R.id.ft_related_tag_04);
        relatedTag5View = (FontSettableTextView)rootView.findViewById(R.id.ft_related_tag_05);

        relatedTagSeparator = rootView.findViewById(R.id.ft_floating_separator);
        postCountView = (TextView) rootView.findViewById(R.id.ft_posting_count);
        albumCountView = (TextView) rootView.findViewById(R.id.ft_album_count);

        headerImage = (UrlSetableImageView) rootView.findViewById(R.id.ft_header_image);

        tagTitleView = (TextView) rootView.findViewById(R.id.ft_tag);
        // layoutTitle delays setting the text until the title view has a measured width, so the
        // title can be split when it overflows.
        layoutTitle(tag.toUpperCase());

        TextView foldTagView = (TextView) rootView.findViewById(R.id.ft_tag_fold);
        // The folded label always shows the full tag on one line, without the splitting applied to
        // the main title.
        foldTagView.setText("#" + tag.toUpperCase());

        albumTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentHeight = getHeaderHeight();
                // A tap counts only when the header height is at least BANNER_HEIGHT - 30.
                // getHeaderHeight returns -1 when there is no header, which also fails this check.
                if (currentHeight < LayoutConstants.BANNER_HEIGHT - 30) {
                    // 헤더가 더 접힌 상태에서는 눌리지 않게 함
                    return;
                }
                // selectTab ignores the call when the album page is already current.
                selectTab(TAB_ALBUM);
                StatLogger.logClick(NClicks.TAG_GALLERY_TAB_ALBUMVIEW);
            }
        });
        postTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentHeight = getHeaderHeight();
                if (currentHeight < LayoutConstants.BANNER_HEIGHT - 30) {
                    // 헤더가 더 접힌 상태에서는 눌리지 않게 함
                    return;
                }
                selectTab(TAB_POST);
                StatLogger.logClick(NClicks.TAG_GALLERY_TAB_POSTVIEW);
            }
        });
        rootView.findViewById(R.id.ft_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatLogger.logClick(NClicks.TAG_PRE);
                activity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.ft_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatLogger.logClick(NClicks.TAG_SHARE);
                // Shares a URL built from the tag itself.
                ShareHelper.shareUrlByKey(activity, tag);
            }
        });

        // tab 이 post 일 경우 해당하는 부분을 보여주게 함
        if ("post".equalsIgnoreCase(tab)) {
            // Only an explicit "post" value switches the tab here; any other value keeps the
            // default album page.
            selectTab(TAB_POST);
        }

        // Issued last, so all views that showTagInfo writes to are already assigned when the
        // response is handled.
        tagInfoLoader.loadTagInfo(tag);
        return rootView;
    }

    /**
     * Reloads the album page once the screen's enter animation has finished; refreshAlbum does
     * nothing if the album fragment has not been created yet.
     */
    @Override
    protected void onAnimationEnd2(boolean enter) {
        // 화면 진입 후 앨범 뷰는 다시 로딩
        pagerAdapter.refreshAlbum();
    }

    /**
     * Refreshes only the page currently shown, then forces the header back to full banner height.
     * The folded-header tap calls it too.
     */
    @Override
    public void onResumeHook() {
        pagerAdapter.refreshTab(contentPager.getCurrentItem());
        headerLayout.expand();
    }

    public TagGalleryHeaderLayout getHeaderLayout() {
        return headerLayout;
    }

    public int getCurrentPage() {
        return contentPager.getCurrentItem();
    }

    /**
     * Does nothing when the requested index is already current. Otherwise contentPager jumps
     * without animation while indicatorPager animates, so only the underline slides. The adapter
     * fades the old page out and the new one in, and the new page scrolls to its first item.
     * setHeight(0) asks the header for its expanded height but is ignored while the header is
     * animating. Indexes other than 0 and 1 match no case and change nothing.
     */
    public void selectTab(int tab) {
        if (getCurrentPage() == tab) {
            return;
        }
        switch (tab) {
            case TAB_ALBUM:
                contentPager.setCurrentItem(TAB_ALBUM, false);
                indicatorPager.setCurrentItem(TAB_ALBUM, true);

                pagerAdapter.setPostTabVisible(false);
                pagerAdapter.setAlbumTabVisible(true);

                postTabView.setSelected(false);
                albumTabView.setSelected(true);

                pagerAdapter.setAlbumSelection(0);
                headerLayout.setHeight(0);
                break;
            case TAB_POST:
                contentPager.setCurrentItem(TAB_POST, false);
                indicatorPager.setCurrentItem(TAB_POST, true);

                pagerAdapter.setPostTabVisible(true);
                pagerAdapter.setAlbumTabVisible(false);

                postTabView.setSelected(true);
                albumTabView.setSelected(false);

                pagerAdapter.setPostSelection(0);
                headerLayout.setHeight(0);
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Visibility changes can arrive before onCreateView has built the adapter.
        if (pagerAdapter == null) return;
        pagerAdapter.setTabsAnimating(visible);
    }

    /**
     * 헤더가 충분히 펼쳐진 상태에서만 선택한 관련 태그의 갤러리를 연다
     */
    private void logTagClick(String currentTag) {
        // Uses the same expanded-header threshold as the tab taps, so related tags can't be opened
        // while the header is folded.
        int currentHeight = getHeaderHeight();
        if (currentHeight < LayoutConstants.BANNER_HEIGHT - 30) {
            // 헤더가 덜 펼쳐진 상태에서는 눌리지 않게 함
            return;
        }
        // JSONObject.quote escapes the tag and wraps it in quotes. For example, the tag a"b
        // becomes {"tagName":"a\"b"}.
        String referrerLog = "{\"tagName\":" + JSONObject.quote(currentTag) + "}";
        // Opens a new gallery for the related tag, with "tagPics" as its source and the JSON above
        // as its referrer.
        ScreenNavigator.openTagGalleryWithLog(activity, currentTag, "tagPics", referrerLog);
    }

    /**
     * Lowers the displayed album count by one and clamps at zero: from 1 it shows 0, and from 0 it
     * stays at 0.
     */
    public void decrementAlbumCount() {
        if (albumCount > 0) {
            albumCount--;
        } else {
            albumCount = 0;
        }
        albumCountView.setText(PostTextUtils.abbreviateCount(albumCount));
    }

    /**
     * TagInfoLoader calls this with the parsed tag info; it fills the counts, requests the header
     * background and lays out up to five related tags.
     */
    public void showTagInfo(String bgImageUrl, int picCount, int albumCount, ArrayList<String> tagList) {
        // Only applies when no tab argument was given: a tag with zero albums then opens on the
        // post tab.
        if (this.tab == null && albumCount == 0) {
            selectTab(TAB_POST);
        }

        this.albumCount = albumCount;

        // Both counts pass through PostTextUtils.abbreviateCount before display.
        postCountView.setText(PostTextUtils.abbreviateCount(picCount));
        albumCountView.setText(PostTextUtils.abbreviateCount(albumCount));

        // 앨범 배경이미지를 위해 이미지를 불러옵니다.
        this.bgImageUrl = bgImageUrl;

        // The request URL is the rewritten image URL with the tag-gallery header thumbnail suffix
        // appended. The listener sets and fades in the bitmap only when it is non-null, and both
        // callbacks return false. Any exception thrown while building the request is caught here,
        // so the counts and related tags below are still filled.
        try {
            // 배경을 가져오지만 가져오지 못하더라도 애니메이션 등에서 전혀 지장을 주지 않도록 한다
            Glide.with(activity)
                    .load(ServerHostRewriter.rewriteImageUrl(bgImageUrl) + ThumbUrlBuilder.getThumbUrl(Thumb.TAG_GALLERY_HEAD))
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource != null) {
                                headerImage.setImageBitmap(resource);
                                headerImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
                            }
                            return false;
                        }
                    }).preload();
        } catch (Exception e) {

        }

        // A null or empty list hides the whole related-tag block. Otherwise the first five entries
        // fill the five views in order, each with a "#" prefix and a tap that opens that tag's
        // gallery. Entries after the fifth are ignored; for example, three tags fill views 1 to 3
        // and leave views 4 and 5 unchanged.
        if (tagList == null || tagList.size() == 0) {
            relatedTagLayout.setVisibility(View.GONE);
        } else {
            if (tagList.size() > 0) {
                final String relatedTag = tagList.get(0);
                relatedTag1View.setVisibility(View.VISIBLE);
                relatedTag1View.setText("#" + relatedTag);
                relatedTag1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.TAG_TAGLIST);
                        logTagClick(relatedTag);
                    }
                });
            }
            if (tagList.size() > 1) {
                final String relatedTag = tagList.get(1);
                relatedTag2View.setVisibility(View.VISIBLE);
                relatedTag2View.setText("#" + relatedTag);
                relatedTag2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.TAG_TAGLIST);
                        logTagClick(relatedTag);
                    }
                });
            }
            if (tagList.size() > 2) {
                final String relatedTag = tagList.get(2);
                relatedTag3View.setVisibility(View.VISIBLE);
                relatedTag3View.setText("#" + relatedTag);
                relatedTag3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.TAG_TAGLIST);
                        logTagClick(relatedTag);
                    }
                });
            }
            if (tagList.size() > 3) {
                final String relatedTag = tagList.get(3);
                relatedTag4View.setVisibility(View.VISIBLE);
                relatedTag4View.setText("#" + relatedTag);
                relatedTag4View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.TAG_TAGLIST);
                        logTagClick(relatedTag);
                    }
                });
            }
            if (tagList.size() > 4) {
                final String relatedTag = tagList.get(4);
                relatedTag5View.setVisibility(View.VISIBLE);
                relatedTag5View.setText("#" + relatedTag);
                relatedTag5View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatLogger.logClick(NClicks.TAG_TAGLIST);
                        logTagClick(relatedTag);
                    }
                });
            }
        }
        // The separator is shown and faded in whether or not any related tags were present.
        relatedTagSeparator.setVisibility(View.VISIBLE);
        relatedTagSeparator.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.taggallery_separator_fade_in));
    }

    /**
     * Returns -1 when there is no header layout. That value is below the tap threshold, so every
     * gated tap is ignored.
     */
    private int getHeaderHeight() {
        if (headerLayout != null) {
            return headerLayout.getCurrentHeight();
        }
        return -1;
    }

    private void layoutTitle(final String title) {
        // The listener is never removed. Once a positive width has been stored, the titleWidth
        // guard makes every later layout pass return at once. If the first pass measures a width
        // of 0, the next pass tries again.
        tagTitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (titleWidth > 0) {
                    return;
                }
                titleWidth = tagTitleView.getWidth();

                // A title that overflows the measured width is split into two lines; otherwise it
                // is shown as is.
                if (PostTextUtils.isTextOverflowing(tagTitleView, titleWidth, title)) {
                    setTitleText(splitTitle(title), true);
                } else {
                    setTitleText(title, false);
                }
            }
        });
    }

    private void setTitleText(String text, boolean wrapped) {
        this.titleWrapped = wrapped;
        // The "#" is added after splitting, so only the first line carries it.
        tagTitleView.setText("#" + text);
    }

    private String splitTitle(String title) {
        // Breaks at the rounded-up midpoint, so an odd-length title puts the extra character on
        // the first line. For example, "ABCDE" gives middle 3 and "ABC\nDE".
        int middle = (title.length() + 1) / 2;
        return title.substring(0, middle) + "\n" + title.substring(middle);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the event bus before the base class tears down, to balance the
        // registration in onCreate.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }
}
