/*
 * Shows a paged feed of post, share, scrap, new-album and recommendation rows in a RecyclerView
 * inside a swipe-to-refresh layout, with a header that hides on scroll and an upload status bar
 * above the list. One ArrayList of rows is built in onCreate and passed to both FeedAdapter and
 * MyFeedLoader. Scrolling asks the loader for further pages, and appendFeeds then re-opens or
 * stops paging and notifies the inserted range. Event-bus maps arriving in onEvent patch like,
 * reply, scrap and follow state in that list, or remove rows, then notify only the touched
 * positions or refresh a recommendation row through its holder. Upload events set the bar's
 * thumbnail, message, buttons and looping progress animation per status code. The fields loading5
 * and visibleThreshold are shared by the scroll listener, appendFeeds and both refresh paths, and
 * they gate paging and header visibility.
 */
package com.naver.android.pholar.myfeed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.Feed.ViewType;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.RecommendAlbum;
import com.naver.android.pholar.api.model.RecommendMember;
import com.naver.android.pholar.api.model.RecommendPost;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.ViewPagerIncludeRecyclerView;
import com.naver.android.pholar.custom.ViewPagerIncludeSwipeRefreshLayout;
import com.naver.android.pholar.myfeed.holder.RecommendAlbumViewHolder;
import com.naver.android.pholar.myfeed.holder.RecommendPostViewHolder;
import com.naver.android.pholar.myfeed.holder.RecommendUserViewHolder;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;
import com.nhncorp.nelo2.android.NeloLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyfeedFragment extends BaseFragment {

    private final String logTag = MyfeedFragment.class.getSimpleName();

    /**
     * Rows in display order. The lookups below turn positions in this list into adapter notify
     * calls and findViewHolderForAdapterPosition arguments as they are, with no offset.
     */
    private ArrayList<Feed> feeds;
    private FeedAdapter adapter;
    private MyFeedLoader loader;

    private RelativeLayout noDataView;
    private ViewPagerIncludeRecyclerView recyclerView;
    private ViewPagerIncludeSwipeRefreshLayout swipeRefreshLayout;
    private View headerView;
    private RelativeLayout rootView;

    /**
     * While true, the scroll listener never requests another page. It starts true and is set true
     * again on every refresh and whenever a page is requested. Only appendFeeds with isEmptyFeeds
     * true sets it false.
     */
    private boolean loading5 = true;
    /**
     * Adapter item count seen by the latest scroll callback. appendFeeds adds the last page size
     * to it to place visibleThreshold.
     */
    private int lastItemCount = 0;
    /**
     * Position, measured as first visible plus attached children, from which the header and bottom
     * bar are forced visible and no longer hidden on downward scrolls. 999999 keeps that point out
     * of reach until appendFeeds sets a real value.
     */
    private int visibleThreshold = 999999;

    private View uploadingView;
    private View closeUploadingButton;
    private View retryUploadingButton;
    private View uploadingProgressBar;
    private FontSettableTextView uploadingMessageView;
    /**
     * Both are non-null exactly while a loop built by startProgressAnimation exists.
     * stopProgressAnimation nulls them again.
     */
    private ObjectAnimator expandAnimator, shrinkAnimator;

    private ArrayList<PholarVideoPlayer> videoPlayers = new ArrayList<PholarVideoPlayer>();

    {
        // Runs during construction, before onCreate, setting the inherited screenName field.
        screenName = "MyfeedFragment";
    }

    /**
     * Holds the state that showHeader and hideHeader last applied, so that repeated scroll
     * callbacks do not restart the header animation.
     */
    private boolean headerVisible = true;

    /**
     * Builds the row list, adapter and loader once per fragment instance, before any view exists,
     * so they outlive view recreation and onCreateView only rebinds them. The event-bus
     * registration made here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feeds = new ArrayList<Feed>();
        // The adapter's share callback lands in openPost.
        adapter = new FeedAdapter(activity, feeds, new FeedAdapter.ShareListener() {
            @Override
            public void onShare(PostFeed postFeed) {
                openPost(postFeed);
            }
        });
        loader = new MyFeedLoader(activity, feeds, this);
        app.getEventBus().register(this);
    }

    /**
     * Stores the view's laid-out width in the static MyFeedDefaults.firstValue. Global layout can
     * fire before the view has a size, so the listener stays attached and overwrites the value on
     * each pass until it reads a width above zero, then removes itself. Below Jelly Bean only the
     * older removeGlobalOnLayoutListener exists, hence the version check.
     */
    private void observeFirstWidth(final View tv) {
        ViewTreeObserver observer = tv.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                MyFeedDefaults.firstValue = tv.getWidth();
                if (MyFeedDefaults.firstValue > 0) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Same as observeFirstWidth but for the scrap text view, writing MyFeedDefaults.secondValue. A
     * separate listener lets each one remove itself as soon as its own view has a width.
     */
    private void observeSecondWidth(final View tv) {
        ViewTreeObserver observer = tv.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                MyFeedDefaults.secondValue = tv.getWidth();
                if (MyFeedDefaults.secondValue > 0) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Each resume jumps the list back to the first row.
     */
    @Override
    public void onResumeHook() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_myfeed, container, false);
        // The widths are static, so the measuring listeners are attached only while a value is
        // still 0. Once both are measured in the process, later views skip this step.
        if (MyFeedDefaults.firstValue == 0) {
            observeFirstWidth(rootView.findViewById(R.id.fm_myfeed_textview));
        }
        if (MyFeedDefaults.secondValue == 0) {
            observeSecondWidth(rootView.findViewById(R.id.fm_myfeed_textview_for_scrap));
        }

        headerView = rootView.findViewById(R.id.fm_header);
        // findViewById on a view returns that view itself when its id matches, so this listener is
        // set on the header. A tap jumps to the first row.
        headerView.findViewById(R.id.fm_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.scrollToPosition(0);
                }
            }
        );

        swipeRefreshLayout = (ViewPagerIncludeSwipeRefreshLayout) rootView.findViewById(R.id.fm_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setProgressViewOffset(false, LayoutConstants.PADDING_TINY, LayoutConstants.PADDING_SMALL);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while the loader is busy is dropped and the spinner cleared at once, so a
                // pull does not start a second load while one runs. Otherwise RefreshTask waits
                // 700 ms off the main thread before resetting the list.
                if (loader.isLoading()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                new RefreshTask().execute();
            }
        });

        // The header row is added before the adapter is attached. The refresh paths add it again
        // after clearing feeds.
        adapter.addHeader();

        recyclerView = (ViewPagerIncludeRecyclerView) rootView.findViewById(R.id.fm_recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // First visible position from the previous callback. Comparing the new position
            // against it gives the scroll direction.
            int lastFirstPosition = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts the attached row views, partly visible ones included, not
                // adapter items.
                final int itemCount = recyclerView.getChildCount();
                final int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // This is -1 when nothing is laid out. The check further down keeps that value out
                // of lastFirstPosition.
                final int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Moving down hides the header and bottom bar only while first plus children is
                // still below visibleThreshold. Example with threshold 35: first 28 and 5 children
                // gives 33, which hides them. First 31 gives 36, which instead reaches the last
                // branch below and shows them.
                if (firstVisibleItem > lastFirstPosition && (firstVisibleItem+itemCount < visibleThreshold)) {
                    hideHeader();
                    activity.setBottomBarVisible(false);

                } else if (firstVisibleItem < lastFirstPosition) {
                    showHeader();
                    activity.setBottomBarVisible(true);
                }
                if(firstVisibleItem >= 0) {
                    lastFirstPosition = firstVisibleItem;
                }

                // Requests the next page when paging is allowed and the first visible row has
                // reached the last screenful. Example: 40 items and 6 children trigger once first
                // visible reaches 34. loading5 turns true before the call so that the following
                // scroll callbacks do not request again, and the footer row is added ahead of the
                // load.
                if (!loading5 && firstVisibleItem >= totalItemCount - itemCount && totalItemCount > 0) {
                    loading5 = true;
                    adapter.addFooter();
                    loader.loadFeeds(false);
                    StatLogger.logClick(NClicks.MYFEED_FEED_MORE);
                }

                // Kept for appendFeeds, which places visibleThreshold from this count.
                lastItemCount = totalItemCount;

                // Past the threshold this overrides any earlier decision in the same callback, so
                // the header and bar stay shown even on downward scrolls.
                if (firstVisibleItem + itemCount >= visibleThreshold) {
                    showHeader();
                    activity.setBottomBarVisible(true);
                }
            }
        });

        noDataView = (RelativeLayout) rootView.findViewById(R.id.fm_nodata);
        uploadingView = rootView.findViewById(R.id.fm_uploading);
        uploadingMessageView = (FontSettableTextView) uploadingView.findViewById(R.id.fm_uploading_message);
        closeUploadingButton = uploadingView.findViewById(R.id.fm_close_uploading_status_bar);
        retryUploadingButton = uploadingView.findViewById(R.id.fm_retry_uploading);
        uploadingProgressBar = uploadingView.findViewById(R.id.fm_uploading_progressbar);

        // Close is made visible only for statuses 2, 4 and 6. It hides the bar without animation
        // and calls release on the shared PostInfoManager.
        closeUploadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUploadingBar(false);
                PostInfoManager.getInstance().release();
            }
        });
        // Retry is made visible only for status 2, and it calls upload on the shared
        // PostInfoManager.
        retryUploadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostInfoManager.getInstance().upload();
            }
        });

        // Starts the first page. For a new instance loading5 is still true, so the scroll listener
        // cannot request a page until appendFeeds allows it. The footer row is added after the
        // call is issued.
        loader.loadFeeds(true);
        adapter.addFooter();
        activity.setBottomBarVisible(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.unregister();
        }
    }

    /**
     * Takes the row count before a load (itemCount) and after it (listSize). With isEmptyFeeds
     * true, loading5 is cleared so the scroll listener may request another page. With false,
     * paging stays blocked and visibleThreshold moves to lastItemCount + lastFeedSize, e.g. 30 +
     * 12 = 42. The same flag goes to setPagingEnabled. The footer is removed first, then the new
     * rows are reported as one range, e.g. before 20 and after 32 inserts 12 rows at position 20.
     */
    public void appendFeeds(boolean isEmptyFeeds, int itemCount, int listSize, int lastFeedSize) {
        Logger.logVerbose(logTag, "before = " + itemCount + ", after = " + listSize);

        adapter.setPagingEnabled(isEmptyFeeds);
        if (!isEmptyFeeds) {
            loading5 = true;
            visibleThreshold = lastItemCount + lastFeedSize;

        } else {
            loading5 = false;
        }
        adapter.removeFooter();
        adapter.notifyItemRangeInserted(itemCount, listSize - itemCount);
    }

    /**
     * Despite the name, this starts a share of the post's URL, built from the author's member
     * number and the post number.
     */
    public void openPost(PostFeed postFeed) {
        ShareHelper.shareUrlByIds(activity, postFeed.profile.memberNo, postFeed.postNo);
    }

    /**
     * Returns early when the empty view is already gone, so the list is made visible only when
     * switching back from the empty state.
     */
    public void showFeeds() {
        if (noDataView.getVisibility() == View.GONE) {
            return;
        }
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * The guard keeps the fade-in from replaying on repeat calls. The footer is dropped and the
     * list hidden before the empty view appears, and its button opens a random seed photo.
     */
    public void showEmptyView() {
        if (noDataView.getVisibility() == View.VISIBLE) {
            return;
        }
        adapter.removeFooter();
        swipeRefreshLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noDataView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
        noDataView.findViewById(R.id.fm_go_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openRandomSeedPhoto(activity);
            }
        });
    }

    /**
     * Dispatches on the map's "event" value, and unknown values are ignored. Each value read in a
     * branch is cast and unboxed, so those keys must be present with the exact boxed type, e.g.
     * postNo as Long and not Integer. Otherwise a ClassCastException or NullPointerException is
     * thrown.
     */
    @Override
    public void onEvent(Map<String, Object> event) {

        if ("ebu".equals(event.get("event"))) {
            int status = (Integer) event.get("status");
            String fileType = (String) event.get("fileType");
            String originalPath = (String) event.get("originalPath");
            onUploadStatusChanged(status, fileType, originalPath);

        } else if ("ecl".equals(event.get("event"))) {
            long postNo = (Long) event.get("postNo");
            boolean isLike = (Boolean) event.get("isLike");
            int likeCount = (Integer) event.get("likeCount");
            updateLikeState(postNo, isLike, likeCount);

        } else if ("eccy".equals(event.get("event"))) {
            long postNo = (Long) event.get("postNo");
            int replyCount = (Integer) event.get("replyCount");
            updateReplyCount(postNo, replyCount);

        } else if ("ecs".equals(event.get("event"))) {
            long postNo = (Long) event.get("postNo");
            boolean isScrap = (Boolean) event.get("isScrap");
            updateScrapState(postNo, isScrap, (Long) event.get("albumNo"));

        } else if ("edp".equals(event.get("event"))) {
            long postNo = (Long) event.get("postNo");
            removePostFeeds(postNo);

        } else if ("emp".equals(event.get("event"))) {
            long memberNo = (Long) event.get("memberNo");
            long postNo = (Long) event.get("postNo");
            notifyPostScrapped(memberNo, postNo);

        } else if ("enp".equals(event.get("event"))) {
            // The reload from scratch runs 1200 ms later, through a Handler bound to the looper of
            // the thread that delivers the event.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh2();
                }
            }, 1200);

        } else if ("ead".equals(event.get("event"))) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh2();
                }
            }, 1200);

        } else if ("eac".equals(event.get("event"))) {
            // Acts only when the flag is true, and then albumNo, memberNo and postNo must all be
            // present as well.
            boolean scrapAfterAlbumCreation = (Boolean) event.get("scrapAfterAlbumCreation");
            if (scrapAfterAlbumCreation) {
                long albumNo = (Long) event.get("albumNo");
                long memberNo = (Long) event.get("memberNo");
                long postNo = (Long) event.get("postNo");

                updateScrapAfterAlbum(albumNo, memberNo, postNo);
            }
        } else if ("ecfu".equals(event.get("event"))) {
            long memberNo = (Long) event.get("memberNo");
            boolean isFollow = (Boolean) event.get("isFollow");
            updateFollowState(memberNo, isFollow);

        } else if ("ecfa".equals(event.get("event"))) {
            long albumNo = (Long) event.get("albumNo");
            boolean isFollow = (Boolean) event.get("isFollow");
            updateAlbumFollowState(albumNo, isFollow);
        } else if ("ebm".equals(event.get("event"))) {
            long memberNo = (Long) event.get("memberNo");
            removeMemberFeeds(memberNo);
        }
    }

    private void updateScrapAfterAlbum(long albumNo, long memberNo, long postNo) {
        adapter.scrapToNewAlbum(albumNo, memberNo, postNo);
    }

    /**
     * Adds a fixed 700 ms pause before a pull-to-refresh resets the list. doInBackground only
     * sleeps off the main thread, and onPostExecute, back on the main thread, repeats the steps of
     * onRefresh2. An interrupt just ends the wait early and is printed.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(700);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            loading5 = true;
            visibleThreshold = 999999;
            feeds.clear();
            adapter.notifyDataSetChanged();
            adapter.addHeader();
            adapter.addFooter();
            loader.loadFeeds(true);
            swipeRefreshLayout.setRefreshing(false);

            activity.setBottomBarVisible(true);
        }
    }

    /**
     * Resets the paging state before the list. loading5 set to true blocks scroll-triggered paging
     * until appendFeeds runs, and visibleThreshold returns to its out-of-reach default. feeds is
     * emptied and notifyDataSetChanged sent before the header and footer are re-added and the
     * first page is requested, so old rows leave the adapter before new ones arrive.
     */
    @Override
    public void onRefresh2() {
        loading5 = true;
        visibleThreshold = 999999;
        feeds.clear();
        adapter.notifyDataSetChanged();
        adapter.addHeader();
        adapter.addFooter();
        loader.loadFeeds(true);
        swipeRefreshLayout.setRefreshing(false);

        activity.setBottomBarVisible(true);
    }

    /**
     * Collects, in ascending order, every row that shows the given post: normal and share rows by
     * their own postNo, scrap rows by the postNo of the post they wrap. One post can match several
     * rows, e.g. its own row at 3 and a scrap of it at 9 give [3, 9]. Other row types never match.
     */
    private List<Integer> findPositionsByPostNo(long postNo) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i= 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if ((feed.viewType == ViewType.POST_NORMAL || feed.viewType == ViewType.POST_SHARE) && feed.postFeed.postNo == postNo) {
                positions.add(i);

            } else
            if ((feed.viewType == ViewType.POST_SCRAP && feed.scrapFeed.originalPost.postNo == postNo)) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Same scan keyed on the author: post and share rows by their profile's memberNo, scrap rows
     * by the original post's author, not by the member who scrapped it.
     */
    private List<Integer> findPositionsByMemberNo(long memberNo) {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i= 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if ((feed.viewType == ViewType.POST_NORMAL || feed.viewType == ViewType.POST_SHARE) && feed.postFeed.profile.memberNo == memberNo) {
                positions.add(i);

            } else
            if ((feed.viewType == ViewType.POST_SCRAP && feed.scrapFeed.originalPost.profile.memberNo == memberNo)) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Each position gets its own notify, so the list may be unsorted or have gaps.
     */
    private void notifyPositions(List<Integer> positions) {
        for (Integer position : positions) {
            // Rows off screen are notified too: the list keeps a row it has just scrolled away in
            // its cache and shows it again unbound.
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Sets the like flag and copies the event's likeCount as given, without counting. A row whose
     * flag already equals isLike hits continue and is neither changed nor notified, so a repeated
     * event changes nothing.
     */
    private void updateLikeState(long postNo, boolean isLike, int likeCount) {
        List<Integer> positions = findPositionsByPostNo(postNo); // 좋아요 갯수를 바꿔야하는 position list (자기자신 및 공유된 포스트)
        List<Integer> notifyPositions = new ArrayList<Integer>();
        for (Integer position : positions) {
            Feed feed = feeds.get(position);
            switch (feed.viewType) {
                case POST_NORMAL:
                case POST_SHARE:
                    if (feed.postFeed.isLike == isLike) {
                        continue;
                    } else {
                        feed.postFeed.isLike = isLike;
                        feed.postFeed.likeCount = likeCount;
                        notifyPositions.add(position);
                    }
                    break;
                case POST_SCRAP:
                    if (feed.scrapFeed.originalPost.isLike == isLike) {
                        continue;
                    } else {
                        feed.scrapFeed.originalPost.isLike = isLike;
                        feed.scrapFeed.originalPost.likeCount = likeCount;
                        notifyPositions.add(position);
                    }
                    break;
                default:
                    // The lookup returns only post, share and scrap rows, so this branch only
                    // logs.
                    Logger.logError(logTag, "no such view type for feed = " + feed.viewType.name());
                    break;
            }
        }

        if (!notifyPositions.isEmpty()) {
            notifyPositions(notifyPositions);
        }

        // 추천포스트 좋아요 상태 알리기
        List<Integer> orderedPositions = new ArrayList<Integer>();
        // Every RECOMMEND_POST row is scanned, not just the first.
        for (int i = 0; i<feeds.size(); i++) {
            ViewType viewType = feeds.get(i).viewType;
            if (viewType == ViewType.RECOMMEND_POST) {
                orderedPositions.add(i);
            }
        }
        // Recommended posts sit inside a single row, so the changed item is refreshed through its
        // holder rather than the whole row. The holder is null when the row is off screen; then
        // the row is notified, as notifyPositions does. Each row stops after its first match.
        if (!orderedPositions.isEmpty()) {
            for (Integer i : orderedPositions) {
                RecommendPost feed = feeds.get(i).recommendPost;
                for (int j = 0; j<feed.postList.size(); j++) {
                    PostFeed postFeed = feed.postList.get(j);
                    if (postFeed.postNo != postNo) {
                        continue;
                    }

                    if (postFeed.isLike == isLike) {
                        continue;

                    } else {
                        postFeed.isLike = isLike;
                        postFeed.likeCount = likeCount;
                        RecommendPostViewHolder holder = (RecommendPostViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) {
                            holder.onItemChanged(j);
                        } else {
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same pattern as updateLikeState with an absolute replyCount. Recommendation rows are not
     * touched.
     */
    private void updateReplyCount(long postNo, int replyCount) {
        List<Integer> positions = findPositionsByPostNo(postNo); // 댓글개수를 바꿔야하는 position List(자기자신 및 공유된 포스트)
        List<Integer> notifyPositions = new ArrayList<Integer>();
        for (Integer position : positions) {
            Feed feed = feeds.get(position);
            switch (feed.viewType) {
                case POST_NORMAL:
                case POST_SHARE:
                    if (feed.postFeed.replyCount == replyCount) {
                        continue;
                    } else {
                        feed.postFeed.replyCount = replyCount;
                        notifyPositions.add(position);
                    }
                    break;
                case POST_SCRAP:
                    if (feed.scrapFeed.originalPost.replyCount == replyCount) {
                        continue;
                    } else {
                        feed.scrapFeed.originalPost.replyCount = replyCount;
                        notifyPositions.add(position);
                    }
                    break;
                default:
                    Logger.logError(logTag, "no such view type for feed = " + feed.viewType.name());
                    break;
            }

        }

        if (!notifyPositions.isEmpty()) {
            notifyPositions(notifyPositions);
        }
    }

    /**
     * Flips the stored state only when it differs, and only then moves scrapCount by one, so a
     * repeated event does not count twice: a count of 4 with isScrap true over false gives 5.
     * albumNo is stored on both scrap and unscrap. POST_SHARE rows returned by the lookup fall to
     * the default branch, are logged and left as they are.
     */
    private void updateScrapState(long postNo, boolean isScrap, long albumNo) {
        List<Integer> positions = findPositionsByPostNo(postNo); // 스크랩개수와 스크랩상태를 바꿔야하는 position List(자기자신)
        List<Integer> notifyPositions = new ArrayList<Integer>();
        for (Integer position : positions) {
            Feed feed = feeds.get(position);
            switch (feed.viewType) {
                case POST_NORMAL:
                    if (feed.postFeed.isScrap != isScrap) {
                        feed.postFeed.isScrap = isScrap;
                        feed.postFeed.scrapAlbumNo = albumNo;
                        if (isScrap) {
                            feed.postFeed.scrapCount += 1;
                        } else {
                            feed.postFeed.scrapCount -= 1;
                        }
                        notifyPositions.add(position);
                    }
                    break;
                case POST_SCRAP:
                    if (feed.scrapFeed.originalPost.isScrap != isScrap) {
                        feed.scrapFeed.originalPost.isScrap = isScrap;
                        feed.scrapFeed.originalPost.scrapAlbumNo = albumNo;
                        if (isScrap) {
                            feed.scrapFeed.originalPost.scrapCount += 1;
                        } else {
                            feed.scrapFeed.originalPost.scrapCount -= 1;
                        }
                        notifyPositions.add(position);
                    }
                    break;
                default:
                    Logger.logError(logTag, "no such view type for feed = " + feed.viewType.name());
                    break;
            }

        }

        if (!notifyPositions.isEmpty()) {
            notifyPositions(notifyPositions);
        }
    }

    /**
     * Removes every normal, share or scrap row for the post. The i-- after each removal makes the
     * next pass look at the row that slid into the same index; without it, a match right after
     * another match would be skipped. One notifyDataSetChanged follows when anything was removed.
     */
    private void removePostFeeds(long postNo) {
        boolean removed = false;
        for (int i= 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if ((feed.viewType == ViewType.POST_NORMAL || feed.viewType == ViewType.POST_SHARE) && feed.postFeed.postNo == postNo) {
                feeds.remove(i--);
                removed = true;

            } else if ((feed.viewType == ViewType.POST_SCRAP && feed.scrapFeed.originalPost.postNo == postNo)) {
                feeds.remove(i--);
                removed = true;
            }
        }
        if (removed) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gathers the PostFeed objects of every matching row, with scrap rows giving their wrapped
     * original, and passes them with the member and post numbers to loader.loadPostDetails. The
     * local list named feeds shadows the field, hence this.feeds for the rows. Nothing happens
     * when no row shows the post.
     */
    private void notifyPostScrapped(long memberNo, long postNo) {
        List<Integer> positions = findPositionsByPostNo(postNo);
        if (positions.isEmpty()) {
            return;
        }

        List<PostFeed> feeds = new ArrayList<PostFeed>();
        for (Integer position : positions) {
            Feed feed = this.feeds.get(position);
            switch (feed.viewType) {
                case POST_NORMAL:
                case POST_SHARE:
                    feeds.add(feed.postFeed);
                    break;
                case POST_SCRAP:
                    feeds.add(feed.scrapFeed.originalPost);
                    break;
                default:
                    break;
            }
        }

        loader.loadPostDetails(memberNo, postNo, feeds);
    }

    /**
     * Rebinds the laid-out range. The count is last - first + 1, e.g. positions 3 to 7 give 5 rows
     * from position 3.
     */
    public void refreshVisibleItems() {

        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = layout.findFirstVisibleItemPosition();
        int lastVisiblePosition = layout.findLastVisibleItemPosition();

        adapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
    }

    /**
     * Matches rows by post author. Normal and scrap rows are flipped and notified only when the
     * follow flag differs, while share rows reach the default branch and are only logged.
     * Afterwards only the first RECOMMEND_USER row is searched for the member.
     */
    private void updateFollowState(long memberNo, boolean isFollow) {
        List<Integer> positions = findPositionsByMemberNo(memberNo);
        List<Integer> notifyPositions = new ArrayList<Integer>();
        for (Integer position : positions) {
            Feed feed = feeds.get(position);
            switch (feed.viewType) {
                case POST_NORMAL:
                    if (feed.postFeed.profile.isFollowing == isFollow) {
                        continue;
                    } else {
                        feed.postFeed.profile.isFollowing = isFollow;
                        notifyPositions.add(position);
                    }
                    break;
                case POST_SCRAP:
                    if (feed.scrapFeed.originalPost.profile.isFollowing == isFollow) {
                        continue;
                    } else {
                        feed.scrapFeed.originalPost.profile.isFollowing = isFollow;
                        notifyPositions.add(position);
                    }
                    break;
                default:
                    Logger.logError(logTag, "no such view type for feed = " + feed.viewType.name());
                    break;
            }
        }

        if (!notifyPositions.isEmpty()) {
            notifyPositions(notifyPositions);
        }

        // 추천유저피드 팔로우 상태 알리기
        int recommendPosition = -1;
        Feed recommendFeed = null;
        for (int i = 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if (feed.viewType == ViewType.RECOMMEND_USER) {
                recommendPosition = i;
                recommendFeed = feed;
                break;
            }
        }

        if (recommendFeed != null) {
            RecommendMember feed = recommendFeed.recommendUser;
            for (int i = 0; i<feed.recommendProfileList.size(); i++) {
                RecommendProfile profile = feed.recommendProfileList.get(i);
                if (profile.memberNo != memberNo) {
                    continue;
                }

                if (profile.isFollowing != isFollow) {
                    profile.isFollowing = isFollow;
                    RecommendUserViewHolder holder = (RecommendUserViewHolder) recyclerView.findViewHolderForAdapterPosition(recommendPosition);
                    if (holder != null) {
                        holder.onItemChanged(i);
                    } else {
                        adapter.notifyItemChanged(recommendPosition);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The first loop updates the first NEW_ALBUM row for the album whose follow flag differs, then
     * stops; rows already in that state are passed over. Then every RECOMMEND_ALBUM row is
     * searched, each stopping after the first summary it changes. That summary is refreshed
     * through refreshItem when its holder is laid out, and otherwise the whole row is notified.
     */
    private void updateAlbumFollowState(long albumNo, boolean isFollow) {
        for (int i = 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if (feed.viewType == ViewType.NEW_ALBUM) {
                if (feed.albumFeed.albumNo != albumNo) {
                    continue;

                } else {
                    if (feed.albumFeed.isFollowing != isFollow) {
                        feed.albumFeed.isFollowing = isFollow;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }

        List<Integer> recommendPositions = new ArrayList<Integer>();
        for (int i = 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if (feed.viewType == ViewType.RECOMMEND_ALBUM) {
                recommendPositions.add(i);
            }
        }

        if (!recommendPositions.isEmpty()) {
            for (Integer position : recommendPositions) {
                Feed feed = feeds.get(position);
                RecommendAlbum recommendAlbum = feed.recommendAlbum;
                for (int i=0; i<recommendAlbum.albumSummaryList.size(); i++) {
                    AlbumSummary summary = recommendAlbum.albumSummaryList.get(i);
                    if (summary.albumNo != albumNo) {
                        continue;
                    }

                    if (summary.isFollowing != isFollow) {
                        summary.isFollowing = isFollow;
                        RecommendAlbumViewHolder holder = (RecommendAlbumViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            holder.refreshItem(i);
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes rows owned by the member: album rows by the album feed's profile, post and share
     * rows by the author, and scrap rows by the member who scrapped, unlike
     * findPositionsByMemberNo. Other types get -1 and match only a memberNo of -1. Each removal is
     * notified at its index, then i-- rechecks that index. With matches at 2 and 3, old row 3
     * becomes 2 after the first removal and is checked next.
     */
    private void removeMemberFeeds(long memberNo) {
        for (int i = 0; i<feeds.size(); i++) {
            Feed feed = feeds.get(i);
            long targetMemberNo;
            switch (feed.viewType) {
                case NEW_ALBUM:
                    targetMemberNo = feed.albumFeed.profile.memberNo;
                    break;
                case POST_NORMAL:
                case POST_SHARE:
                    targetMemberNo = feed.postFeed.profile.memberNo;
                    break;
                case POST_SCRAP:
                    targetMemberNo = feed.scrapFeed.scrapMemberProfile.memberNo;
                    break;
                default:
                    targetMemberNo = -1;
                    break;
            }
            if (targetMemberNo != memberNo) {
                continue;
            }
            feeds.remove(i);
            adapter.notifyItemRemoved(i--);
        }
    }

    /**
     * After the normal detach, reflection sets the support Fragment's private
     * mChildFragmentManager field to null on this instance. If the Fragment class has no such
     * field or access is refused, the checked exception is rethrown unchecked and the detach
     * fails.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register in onCreate, so no bus
        // events reach this instance afterwards.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns when the bar is missing or already showing, so only the first status event of an
     * upload draws it. The check runs before the 600 ms delay, so two calls inside that window
     * both schedule a draw. If both strings are blank, that is logged and ignored. Otherwise the
     * bar appears, with a thumbnail only when fileType is PIC, ANIGIF or CLIP and filePath is not
     * blank.
     */
    public void showUploadingStatus(final String fileType, final String filePath) {
        Logger.logVerbose("##", "fileType = " + fileType);
        Logger.logVerbose("##", "filePath = " + filePath);
        if (uploadingView == null || uploadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (StringUtils.isBlank(fileType) && StringUtils.isBlank(filePath)) {
            NeloLog.error("myfeed", "fail to show uploading-status-bar", "fileType = " + fileType + " / filePath = " + filePath);
            return;
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() { // 업로드가 시작되고돠 0.6초후에 바를 그린다.
                    @Override
                    public void run() {
                        UrlSetableImageView thumbImage = (UrlSetableImageView) uploadingView.findViewById(R.id.fm_thumb);
                        thumbImage.setImageDrawable(null);
                        // Local images are decoded downsampled to a 39 dp square. A path the
                        // scheme router supports is loaded as a URL with the progress-thumb suffix
                        // appended. PIC and ANIGIF take the same route and hide the video icon.
                        int thumbSize = DisplayUtil.dpToPx(39);
                        if ("PIC".equals(fileType)) {
                            if (StringUtils.isNotBlank(filePath)) {
                                uploadingView.findViewById(R.id.fm_vid_icon).setVisibility(View.GONE);

                                if (SchemeRouter.isSupportedUrl(filePath)) {
                                    thumbImage.setImageUrl(filePath + ThumbUrlBuilder.getThumbUrlForHost(Thumb.MYFEED_PROGRESS_THUMB, filePath));

                                } else {
                                    Bitmap bitmap = DisplayUtil.decodeSampledBitmap(filePath, thumbSize, thumbSize);
                                    thumbImage.setImageBitmap(bitmap);
                                }
                            }

                        } else if ("ANIGIF".equals(fileType)) {
                            if (StringUtils.isNotBlank(filePath)) {
                                uploadingView.findViewById(R.id.fm_vid_icon).setVisibility(View.GONE);

                                if (SchemeRouter.isSupportedUrl(filePath)) {
                                    thumbImage.setImageUrl(filePath + ThumbUrlBuilder.getThumbUrlForHost(Thumb.MYFEED_PROGRESS_THUMB, filePath));

                                } else {
                                    Bitmap bitmap = DisplayUtil.decodeSampledBitmap(filePath, thumbSize, thumbSize);
                                    thumbImage.setImageBitmap(bitmap);
                                }
                            }

                        } else if ("CLIP".equals(fileType)) {
                            if (StringUtils.isNotBlank(filePath)) {
                                uploadingView.findViewById(R.id.fm_vid_icon).setVisibility(View.VISIBLE);

                                if (SchemeRouter.isSupportedUrl(filePath)) {
                                    thumbImage.setImageUrl(filePath + ThumbUrlBuilder.getThumbUrlForHost(Thumb.MYFEED_PROGRESS_THUMB, filePath));

                                } else {
                                    // Local clips get a frame from ThumbnailUtils, which can
                                    // return null. In that case the image stays empty, since it
                                    // was cleared above.
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap != null) {
                                        thumbImage.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }

                        uploadingView.setVisibility(View.VISIBLE);

                        // A single-value ofFloat animates from the current value, so the bar
                        // slides from wherever hideUploadingBar left it (-53 dp after an animated
                        // hide) back to 0, while fading from 0.5 to 1 over 300 ms.
                        ObjectAnimator translation = ObjectAnimator.ofFloat(uploadingView, "translationY", 0f);

                        ObjectAnimator fade = ObjectAnimator.ofFloat(uploadingView, "alpha", 0.5f, 1f);

                        AnimatorSet animation = new AnimatorSet();
                        animation.setDuration(300);
                        animation.play(translation).with(fade);
                        animation.start();
                    }
                }, 600);
        }
    }

    /**
     * Builds a ping-pong loop on the bar's horizontal scale. Expand grows from 0 to 1 over 1000 ms
     * pinned at the left edge, then shrink goes from 1 to 0 over 700 ms pinned at the right edge.
     * Each animator's end listener starts the other one while that field is non-null. The early
     * return keeps a second call from building a second loop.
     */
    private void startProgressAnimation() {
        if (expandAnimator != null || shrinkAnimator != null) {
            return;
        }

        shrinkAnimator = ObjectAnimator.ofFloat(uploadingProgressBar, "scaleX", 1f, 0f);
        shrinkAnimator.setDuration(700);
        shrinkAnimator.setInterpolator(new LinearInterpolator());

        expandAnimator = ObjectAnimator.ofFloat(uploadingProgressBar, "scaleX", 0f, 1f);
        expandAnimator.setDuration(1000);
        expandAnimator.setInterpolator(new LinearInterpolator());

        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                uploadingProgressBar.setPivotX(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (shrinkAnimator != null) {
                    shrinkAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                uploadingProgressBar.setPivotX(uploadingProgressBar.getWidth());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (expandAnimator != null) {
                    expandAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        expandAnimator.start();
    }

    /**
     * Cancels both animators and nulls the fields. The end listeners check these fields before
     * restarting the partner, and the nulls let the next startProgressAnimation build a fresh
     * pair.
     */
    private void stopProgressAnimation() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (shrinkAnimator != null) {
            shrinkAnimator.cancel();
        }
        expandAnimator = shrinkAnimator = null;
    }

    private void setUploadingMessage(String message) {
        if (uploadingMessageView != null) {
            uploadingMessageView.setText(message);
        }
    }

    /**
     * Posting to the UI thread lets callers on other threads report a status. -1 hides the bar at
     * once and skips showUploadingStatus. For any other value the bar is shown first, then the
     * buttons, message, bar colour and loop are set per code: retry only for 2, close for 2, 4 and
     * 6. Code 5 only hides the buttons and starts the loop, keeping the previous message and
     * colour. Codes outside -1 to 6 only show the bar.
     */
    public void onUploadStatusChanged(final int status, final String fileType, final String originalPath) {

        MyfeedFragment.this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (status == -1) { // no upload
                    hideUploadingBar(false);
                    return;
                }

                showUploadingStatus(fileType, originalPath);

                switch (status) {
                    case 0: // uploading
                        hideCloseButton();
                        hideRetryButton();
                        uploadingProgressBar.setBackgroundResource(R.drawable.progressbar_processing);
                        setUploadingMessage(getString(R.string.uploading));
                        startProgressAnimation();
                        break;

                    case 2: // upload failed
                        showCloseButton();
                        showRetryButton();
                        stopProgressAnimation();
                        setUploadingMessage(getString(R.string.uploading_failed));
                        uploadingProgressBar.setBackgroundColor(Color.parseColor("#f54655")); // red color
                        break;

                    case 1: // upload complete
                        hideCloseButton();
                        hideRetryButton();
                        stopProgressAnimation();
                        setUploadingMessage(getString(R.string.uploading_complete));
                        uploadingProgressBar.setBackgroundColor(Color.parseColor("#4b60ea")); // blue color
                        // After the bar is painted, the animated hide starts 1800 ms later.
                        hideUploadingBar(true);
                        break;


                    case 3: // processing
                        hideCloseButton();
                        hideRetryButton();
                        setUploadingMessage(getString(R.string.processing));
                        uploadingProgressBar.setBackgroundResource(R.drawable.progressbar_processing);
                        startProgressAnimation();
                        break;

                    case 4: // processing failed
                        showCloseButton();
                        hideRetryButton();
                        stopProgressAnimation();
                        setUploadingMessage(getString(R.string.processing_failed));
                        uploadingProgressBar.setBackgroundColor(Color.parseColor("#f54655")); // red color
                        break;

                    case 6: // processing failed, invalid video
                        showCloseButton();
                        hideRetryButton();
                        stopProgressAnimation();
                        setUploadingMessage(getString(R.string.processing_failed_invalid_video));
                        uploadingProgressBar.setBackgroundColor(Color.parseColor("#f54655")); // red color
                        break;

                    case 5:
                        hideCloseButton();
                        hideRetryButton();
                        startProgressAnimation();
                        break;
                }
            }
        });
    }

    private void hideCloseButton() {
        closeUploadingButton.setVisibility(View.GONE);
    }

    private void hideRetryButton() {
        retryUploadingButton.setVisibility(View.GONE);
    }

    private void showCloseButton() {
        closeUploadingButton.setVisibility(View.VISIBLE);
    }

    private void showRetryButton() {
        retryUploadingButton.setVisibility(View.VISIBLE);
    }

    /**
     * With animation, this waits 1800 ms, then slides the bar up 53 dp and fades it to 0.5 over
     * 300 ms before hiding the bar and its video icon. showUploadingStatus animates back from
     * exactly these values. Without animation the bar is hidden at once, and translation and alpha
     * are left as they were.
     */
    public void hideUploadingBar(boolean isAnimation) {
        if (uploadingView == null) {
            return;
        }
        if (isAnimation) {

            ObjectAnimator translation = ObjectAnimator.ofFloat(uploadingView, "translationY", -DisplayUtil.dpToPxFloat(53f));
            ObjectAnimator fade = ObjectAnimator.ofFloat(uploadingView, "alpha", 0.5f);
            final AnimatorSet animation = new AnimatorSet();
            animation.setDuration(300);
            animation.play(translation).with(fade);
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) { }

                @Override
                public void onAnimationEnd(Animator animator) {
                    uploadingView.findViewById(R.id.fm_vid_icon).setVisibility(View.GONE);
                    uploadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) { }

                @Override
                public void onAnimationRepeat(Animator animator) { }
            });

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            }, 1800);

        } else {
            uploadingView.findViewById(R.id.fm_vid_icon).setVisibility(View.GONE);
            uploadingView.setVisibility(View.GONE);
        }
    }

    /**
     * onSelectedRefresh has an empty body, so this callback changes nothing.
     */
    @Override
    public void onScrollToTop() {
        onSelectedRefresh();
    }

    public void onSelectedRefresh() {
    }

    /**
     * The guard matters because the scroll listener calls this on every upward step. Only the
     * first call after a hide replays the enter animation.
     */
    public void showHeader() {
        if (headerVisible) {
            return;
        }
        headerVisible = true;

        headerView.setVisibility(View.VISIBLE);
        headerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.myfeed_header_enter_to_bottom));
    }

    /**
     * Mirrors showHeader's guard. The exit animation is started, and the view is set to GONE in
     * the same call.
     */
    public void hideHeader() {
        if (!headerVisible) {
            return;
        }
        headerVisible = false;

        headerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.myfeed_header_exit_to_top));
        headerView.setVisibility(View.GONE);
    }
}
