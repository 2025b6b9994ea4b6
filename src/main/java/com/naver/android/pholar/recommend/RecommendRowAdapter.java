/*
 * Builds each row of the recommend list from an AlbumPageData item and picks the layout by its
 * pageIndex: 1 user suggestions, 2 album header, 3 album, 4 load-more button, 5 post header, 6 a
 * row of post thumbnails, anything else the banner carousel. Every call builds a new view and
 * ignores convertView. Some rows leave state in the adapter that later calls rely on. The banner
 * row keeps its pager and indicators for updateBannerIndicators, and the more row keeps its button
 * and spinner for showProgress and hideProgress. The post header records its position so that post
 * rows can compute a flat index into posts. The owning RecommendFragment supplies paging values
 * through setPagingState and receives load-more requests from the more button.
 */
package com.naver.android.pholar.recommend;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.PostProfile;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.AlbumLayout;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.friends.FindFriendsFragment;
import com.naver.android.pholar.recommend.banner.BannerPageTransformer;
import com.naver.android.pholar.recommend.banner.BannerPagerAdapter;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RecommendRowAdapter extends ArrayAdapter<AlbumPageData> {

    /**
     * Receives loadMoreAlbums calls and supplies the seed handed to the friend finder.
     */
    private RecommendFragment listener;
    private BaseActivity activity;
    private FollowRequester dataLoader;
    private LayoutInflater inflater;
    /**
     * The same list given to ArrayAdapter; getView reads it directly by position.
     */
    private ArrayList<AlbumPageData> items;
    /**
     * Flat list of all posts, turned into the end-page list when a thumbnail is opened.
     */
    private ArrayList<SimplePost> posts;
    /**
     * Keys of the form memberNo_albumNo, so each album's view is reported once until
     * clearViewedAlbums empties the list.
     */
    private ArrayList<String> viewedAlbumKeys = new ArrayList<String>();
    /**
     * seed, pageSize, postOffset and hasNextPage are set only through setPagingState and are
     * copied into the end-page arguments.
     */
    private int seed;
    private int pageSize = 30;
    private boolean hasNextPage;
    private int postOffset;

    /**
     * The banner fields describe only the banner row built most recently.
     */
    private int bannerCount = 0;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;
    private ViewPager bannerPager;

    /**
     * Point at the views of the most recent more row and stay null until one is built, which is
     * why showProgress and hideProgress check them.
     */
    private View moreButton = null;
    private View progressBar = null;
    private View footerView = null;
    /**
     * Set on a more-button click to block repeat loads; nothing in this class sets it back to
     * false.
     */
    public boolean loadingMore = false;

    /**
     * Reused buffer for getLocationInWindow; index 1 receives the y coordinate.
     */
    private int[] clickLocation = new int[] {0, 0};

    /**
     * Position of the post header row, recorded when that row is built; the end-page index of each
     * post row is counted from it.
     */
    private int lastRowPosition;

    public RecommendRowAdapter(BaseActivity activity,
                               ArrayList<AlbumPageData> items,
                               ArrayList<SimplePost> posts,
                               RecommendFragment listener) {
        // The layout id given here is never used, because getView is overridden and builds its own
        // views.
        super(activity, Integer.MIN_VALUE, items);
        this.listener = listener;
        this.items = items;
        this.posts = posts;

        this.activity = activity;
        this.dataLoader = new FollowRequester(activity);
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the list passed to the constructor in place, so the caller's reference sees it empty
     * as well.
     */
    public void clearPosts() {
        this.posts.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumPageData item = items.get(position);
        switch(item.pageIndex) {
            case 1:
                return createUserRow(item);
            case 2:
                return createAlbumHeaderRow();
            case 3:
                return createAlbumRow(item);
            case 4:
                return createMoreRow();
            case 5:
                // Recorded here so that post rows below can turn their list position into a post
                // index.
                lastRowPosition = position;
                return createPostHeaderRow();
            case 6:
                return createPostRow(item, position);
            default:
                return createBannerRow(position, item);
        }
    }


    private View createBannerRow(final int position, AlbumPageData item) {
        final View banner = inflater.inflate(R.layout.fragment_recommend_row_banner, null);

        // item.banners sets how many indicators stay visible.
        bannerCount = item.banners.size();
        indicator1 = (ImageView) banner.findViewById(R.id.frr_indicator_01);
        indicator2 = (ImageView) banner.findViewById(R.id.frr_indicator_02);
        indicator3 = (ImageView) banner.findViewById(R.id.frr_indicator_03);
        indicator4 = (ImageView) banner.findViewById(R.id.frr_indicator_04);
        indicator5 = (ImageView) banner.findViewById(R.id.frr_indicator_05);
        hideUnusedIndicators();

        bannerPager = (ViewPager) banner.findViewById(R.id.frr_viewpager);
        bannerPager.setAdapter(new BannerPagerAdapter(activity, item.banners));
        // An offscreen limit of count minus one keeps every banner page attached.
        bannerPager.setOffscreenPageLimit(bannerCount-1);
        bannerPager.setCurrentItem((int)(Math.random() * bannerCount));

        // For banner items pageSize holds the last selected page, written in onPageSelected. This
        // call comes last, so that stored page is the one shown when the row is rebuilt.
        bannerPager.setCurrentItem(item.pageSize);
        bannerPager.setPageTransformer(false, new BannerPageTransformer());
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // Refreshing the indicators also logs the banner stat for the new page.
                updateBannerIndicators();
                // remember the banner page on the row item
                items.get(position).pageSize = bannerPager.getCurrentItem();
            }
        });
        // Run once at creation so the indicators match the starting page; this also logs that
        // page's stat.
        updateBannerIndicators();
        return banner;
    }

    /**
     * Hides the indicators after bannerCount. For a single banner all five are hidden. For
     * example, 3 banners hide indicators 4 and 5, while a count of 0 or of 5 or more hides none.
     */
    private void hideUnusedIndicators() {
        switch(bannerCount) {
            case 1:
                indicator1.setVisibility(View.GONE);
                indicator2.setVisibility(View.GONE);
                indicator3.setVisibility(View.GONE);
                indicator4.setVisibility(View.GONE);
                indicator5.setVisibility(View.GONE);
                break;
            case 2:
                indicator3.setVisibility(View.GONE);
                indicator4.setVisibility(View.GONE);
                indicator5.setVisibility(View.GONE);
                break;
            case 3:
                indicator4.setVisibility(View.GONE);
                indicator5.setVisibility(View.GONE);
                break;
            case 4:
                indicator5.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Slot i of each id array belongs to the i-th tag or post of a row; user rows have four slots
     * and post rows three.
     */
    private static final int[] userIconIds = {
            R.id.frr_icon_1, R.id.frr_icon_2, R.id.frr_icon_3, R.id.frr_icon_4
    };
    private static final int[] postThumbIds = {
        R.id.frr_thumb_1, R.id.frr_thumb_2, R.id.frr_thumb_3
    };
    private static final int[] postNoThumbIds = {
        R.id.frr_nothumb_1, R.id.frr_nothumb_2, R.id.frr_nothumb_3
    };
    private static final int[] gifIconIds = {
            R.id.frr_play_gif_1, R.id.frr_play_gif_2, R.id.frr_play_gif_3
    };
    private static final int[] videoIconIds = {
            R.id.frr_play_video_1, R.id.frr_play_video_2, R.id.frr_play_video_3
    };
    private static final int[] thumbAreaIds = {
            R.id.frr_thumb_area_1, R.id.frr_thumb_area_2, R.id.frr_thumb_area_3
    };
    private static final int[] multiPostIds = {
            R.id.frr_multi_post_1, R.id.frr_multi_post_2, R.id.frr_multi_post_3
    };
    private static final int[] multiPostCountIds = {
            R.id.frr_multi_post_count_1, R.id.frr_multi_post_count_2, R.id.frr_multi_post_count_3
    };

    private long memberNo = MainApplication.getLoginManager().getMemberNo();

    /**
     * Lights the indicator for the current page, dims the other four and logs that page's
     * event-banner stat. Pages past index 4 change nothing and log nothing.
     */
    private void updateBannerIndicators() {
        switch (bannerPager.getCurrentItem()) {
            case 0:
                indicator1.setImageResource(R.drawable.home_banner_page_on);
                indicator2.setImageResource(R.drawable.home_banner_page_off);
                indicator3.setImageResource(R.drawable.home_banner_page_off);
                indicator4.setImageResource(R.drawable.home_banner_page_off);
                indicator5.setImageResource(R.drawable.home_banner_page_off);
                StatLogger.logClick(NClicks.RECOMMEND_TOP_EVENTBANNER1);
                break;
            case 1:
                indicator1.setImageResource(R.drawable.home_banner_page_off);
                indicator2.setImageResource(R.drawable.home_banner_page_on);
                indicator3.setImageResource(R.drawable.home_banner_page_off);
                indicator4.setImageResource(R.drawable.home_banner_page_off);
                indicator5.setImageResource(R.drawable.home_banner_page_off);
                StatLogger.logClick(NClicks.RECOMMEND_TOP_EVENTBANNER2);
                break;
            case 2:
                indicator1.setImageResource(R.drawable.home_banner_page_off);
                indicator2.setImageResource(R.drawable.home_banner_page_off);
                indicator3.setImageResource(R.drawable.home_banner_page_on);
                indicator4.setImageResource(R.drawable.home_banner_page_off);
                indicator5.setImageResource(R.drawable.home_banner_page_off);
                StatLogger.logClick(NClicks.RECOMMEND_TOP_EVENTBANNER3);
                break;
            case 3:
                indicator1.setImageResource(R.drawable.home_banner_page_off);
                indicator2.setImageResource(R.drawable.home_banner_page_off);
                indicator3.setImageResource(R.drawable.home_banner_page_off);
                indicator4.setImageResource(R.drawable.home_banner_page_on);
                indicator5.setImageResource(R.drawable.home_banner_page_off);
                StatLogger.logClick(NClicks.RECOMMEND_TOP_EVENTBANNER4);
                break;
            case 4:
                indicator1.setImageResource(R.drawable.home_banner_page_off);
                indicator2.setImageResource(R.drawable.home_banner_page_off);
                indicator3.setImageResource(R.drawable.home_banner_page_off);
                indicator4.setImageResource(R.drawable.home_banner_page_off);
                indicator5.setImageResource(R.drawable.home_banner_page_on);
                StatLogger.logClick(NClicks.RECOMMEND_TOP_EVENTBANNER5);
                break;
        }
    }

    private View createUserRow(AlbumPageData item) {
        final View row = inflater.inflate(R.layout.fragment_recommend_row_user, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindFriendsFragment fragment = new FindFriendsFragment();

                Bundle args = new Bundle();
                // The fragment's current seed is handed on as "firstSeed".
                args.putInt("firstSeed", listener.seed);
                fragment.setArguments(args);

                activity.showFragment(fragment);

                StatLogger.logClick(NClicks.RECOMMEND_MID_RECUSER);
            }
        });

        // For Spanish at most three icons show. A fourth tag is removed from the item itself, so
        // later rebuilds also see three, and the fourth slot and its margin are hidden.
        if("es".equalsIgnoreCase(LocaleSettings.getLanguageOrDefault())) {
            if(item.tags.size() == 4) {
                item.tags.remove(3);
            }
            row.findViewById(userIconIds[3]).setVisibility(View.GONE);
            row.findViewById(R.id.frr_icon_4_left_margin).setVisibility(View.GONE);
        }

        // Each tag is used as an image URL base, and the appended thumb suffix selects the
        // user-icon size.
        for(int i = 0; i < item.tags.size(); i++) {
            final UrlSetableRoundedImageView userIcon
                    = (UrlSetableRoundedImageView) row.findViewById(userIconIds[i]);
            userIcon.setImageUrl(item.tags.get(i) + ThumbUrlBuilder.getThumbUrl(Thumb.RECOMMEND_USER_ICON));
        }
        return row;
    }

    private View createAlbumHeaderRow() {
        return inflater.inflate(R.layout.fragment_recommend_row_albumheader, null);
    }

    private View createAlbumRow(AlbumPageData item) {
        final AlbumSummary album = item.album;
        PostProfile writer = album.profile;

        final AlbumLayout layout = new AlbumLayout(activity);
        layout.setType(34);
        layout.setAlbumInfo(album);
        layout.setAlbumLayoutClickListener(new AlbumLayout.AlbumClickListener() {
            @Override
            public void onPostClick(long ownerMemberNo, long albumNo, int seq) {
                ScreenNavigator.openAlbumGalleryAt(activity, ownerMemberNo, albumNo, seq);
                StatLogger.logClick(NClicks.RECOMMEND_LIST_THUMB);
            }

            @Override
            public void onAlbumClick(long ownerMemberNo, long albumNo) {
                ScreenNavigator.openAlbumGalleryDefault(activity, ownerMemberNo, albumNo);
                StatLogger.logClick(NClicks.RECOMMEND_LIST_ALBUM);
                EventReporter.addItemClick(ownerMemberNo, albumNo);
            }

            @Override
            public void onFollowChange(long ownerMemberNo, long albumNo, boolean isFollowing, int followerCount) {
                if(isFollowing) {
                    StatLogger.logClick(NClicks.RECOMMEND_ALBUM_FOLLOW);
                } else {
                    StatLogger.logClick(NClicks.RECOMMEND_ALBUM_UNFOLLOW);
                }

                // The album model is updated before the request is sent, so rows rebuilt from this
                // item show the new follow state.
                album.isFollowing = isFollowing;
                album.followerCount = followerCount;
                dataLoader.followAlbum(ownerMemberNo, albumNo, isFollowing);
            }
        });

        // A selectedIndex of 0 or 1 plays the matching fade-in once; resetting it to -1 keeps the
        // animation from replaying when the row is rebuilt on scroll.
        if(item.selectedIndex == 0) {
            item.selectedIndex = -1;
            layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.recommend_fade_in_0));
        } else if(item.selectedIndex == 1) {
            item.selectedIndex = -1;
            layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.recommend_fade_in_1));
        }

        // Reports an album view only the first time its key is seen.
        if(!viewedAlbumKeys.contains(writer.memberNo + "_" + album.albumNo)) {
            viewedAlbumKeys.add(writer.memberNo + "_" + album.albumNo);
            EventReporter.addItemView(writer.memberNo, album.albumNo);
        }

        return layout;
    }

    private View createMoreRow() {
        View view = inflater.inflate(R.layout.fragment_recommend_row_albummore, null);
        progressBar = view.findViewById(R.id.frr_progressbar);
        moreButton = view.findViewById(R.id.frr_albummore);
        // A more row rebuilt during a load shows the spinner instead of the button.
        if(loadingMore) {
            showProgress();
            moreButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.GONE);
        }
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!loadingMore) { //중복
                    loadingMore = true;
                    showProgress();
                    view.getLocationInWindow(clickLocation);
                    // Picks the load mode from where the button sits: below two thirds of the
                    // screen height passes 1, otherwise 2. For example, on a 1920 px screen the
                    // limit is 1280, so a button at y = 1400 passes 1.
                    if(clickLocation[1] > ScreenUtils.getScreenHeight() * 2 / 3) {
                        // 하단에 위치
                        listener.loadMoreAlbums(1);
                    } else {
                        // 중상단에 위치
                        listener.loadMoreAlbums(2);
                    }
                }
                // Logged on every click, including clicks ignored while a load is running.
                StatLogger.logClick(NClicks.RECOMMEND_ALBUM_MORE);
            }
        });
        return view;
    }

    /**
     * The progress view's background must be an AnimationDrawable, because it is cast and started
     * here.
     */
    public void showProgress() {
        if(moreButton != null) {
            moreButton.setVisibility(View.INVISIBLE);
        }
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            ((AnimationDrawable)progressBar.getBackground()).start();
        }
    }

    /**
     * Reverses showProgress by stopping the animation before the spinner is hidden and the button
     * shown again.
     */
    public void hideProgress() {
        if(progressBar != null) {
            ((AnimationDrawable)progressBar.getBackground()).stop();
            progressBar.setVisibility(View.GONE);
        }
        if(moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    private View createPostHeaderRow() {
        return inflater.inflate(R.layout.fragment_recommend_row_postheader, null);
    }

    private View createPostRow(AlbumPageData item, final int position) {
        final View row = inflater.inflate(R.layout.fragment_recommend_row_post, null);
        // Post i fills slot i of the three-slot id arrays.
        for(int i = 0; i < item.posts.size(); i++) {
            final int index = i;
            SimplePost post = item.posts.get(i);
            // Animated GIFs and clips each show their own play icon; other file types show
            // neither.
            if("ANIGIF".equals(post.majorPic.fileType)) {
                row.findViewById(gifIconIds[i]).setVisibility(View.VISIBLE);
            } else if("CLIP".equals(post.majorPic.fileType)){
                row.findViewById(videoIconIds[i]).setVisibility(View.VISIBLE);
            }

            // Only posts with a non-blank image URL get a thumbnail and a click handler; other
            // posts keep the no-thumbnail placeholder.
            if(StringUtils.isNotBlank(post.majorPic.imageUrl)) {
                View postNoThumb = row.findViewById(postNoThumbIds[i]);
                postNoThumb.setVisibility(View.GONE);
                final View thumbArea = row.findViewById(thumbAreaIds[i]);
                thumbArea.setBackgroundColor(post.majorPic.getColorInt());

                UrlSetableImageView postThumb = (UrlSetableImageView)row.findViewById(postThumbIds[i]);
                String imgUrl = post.majorPic.imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.RECOMMEND_POST_THUMB, post.majorPic.imageUrl);

                // fade in only the first time an image is shown
                if(!MapLruCache.contains(imgUrl)) {
                    // MapLruCache serves here only as a record of URLs already seen; "Y" is just a
                    // marker value.
                    MapLruCache.put(imgUrl, "Y");
                    postThumb.setImageAnimation(R.anim.bitmap_fade_in_200);
                } else {
                    postThumb.setImageAnimation(0);
                }

                postThumb.setImageUrl(imgUrl);
                postThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putInt("size", pageSize);
                        args.putInt("seed", seed);
                        args.putInt("postOffset", postOffset);
                        // Flat index into posts: the number of post rows after the header, times
                        // three, plus the slot. For example, header at 10, this row at 12 and slot
                        // 1 give (12 - 10 - 1) * 3 + 1 = 4.
                        args.putInt("position",
                                (position - lastRowPosition - 1) * 3 + index);
                        args.putInt("from", 33);
                        args.putBoolean("hasNextPage", hasNextPage);
                        // The end page gets the whole posts list, not just this row, so the index
                        // above selects the post within it.
                        args.putSerializable("endArgs",
                                EndModelAdapter.makeEndListForSimplePost(posts));

                        EndViewPagerFragment fragment = new EndViewPagerFragment();
                        fragment.setArguments(args);

                        // End-page mode is switched on before the fragment is shown.
                        activity.setEndPageMode(true);
                        activity.showFragment(fragment);

                        StatLogger.logClick(NClicks.RECOMMEND_POST_THUMB);
                    }
                });
            }

            // An empty listener makes the area clickable, so taps that miss the thumbnail are
            // consumed here and don't reach the list row.
            row.findViewById(thumbAreaIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Shows how many more pictures the post has. For example, picCount 4 displays "+3".
            if(post.picCount > 1) {
                row.findViewById(multiPostIds[i]).setVisibility(View.VISIBLE);
                TextView multiPostCount = (TextView)row.findViewById(multiPostCountIds[i]);
                multiPostCount.setText("+" + (post.picCount-1));
            }
        }
        return row;
    }

    public ArrayList<AlbumPageData> getItems() {
        return items;
    }

    public ArrayList<SimplePost> getPosts() {
        return posts;
    }

    /**
     * Stores the paging values that post-thumbnail clicks pass on to the end page.
     */
    public void setPagingState(int seed, int pageSize, int postOffset, boolean hasNextPage) {
        this.seed = seed;
        this.pageSize = pageSize;
        this.postOffset = postOffset;
        this.hasNextPage = hasNextPage;
    }

    /**
     * Lets every album report a view again the next time its row is built.
     */
    public void clearViewedAlbums() {
        viewedAlbumKeys.clear();
    }
}
