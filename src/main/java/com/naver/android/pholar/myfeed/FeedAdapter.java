/*
 * Drives a RecyclerView feed over a caller-supplied List<Feed>. Each row's layout id is also its
 * view type, so creation inflates that id and picks a holder from the matching Feed.ViewType, and
 * each bind also records a page view once per post. Clicks inside rows arrive as MyfeedClickEvent
 * on the EventBusHolder bus between register() and unregister(). onEvent routes them to screens,
 * server requesters or option dialogs. Scrapping takes several steps: a SCRAP click stores the row
 * in scrapPosition, ScrapRequester callbacks open an album picker or a confirmation, and
 * markScrapped then updates that row's counts and clears the position. Deletes and hides remove
 * rows from the list right after their requests are issued.
 */
package com.naver.android.pholar.myfeed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.api.FollowRequester;
import com.naver.android.pholar.api.LikeRequester;
import com.naver.android.pholar.api.MemberInfoRequester;
import com.naver.android.pholar.api.MemberRequester;
import com.naver.android.pholar.api.NoticeShareRequester;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.ScrapListener;
import com.naver.android.pholar.api.ScrapRequester;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.holder.ContentsBannerViewHolder;
import com.naver.android.pholar.myfeed.holder.FooterViewHolder;
import com.naver.android.pholar.myfeed.holder.GenericViewHolder;
import com.naver.android.pholar.myfeed.holder.NewAlbumViewHolder;
import com.naver.android.pholar.myfeed.holder.NoopViewHolder;
import com.naver.android.pholar.myfeed.holder.NormalPostViewHolder;
import com.naver.android.pholar.myfeed.holder.PlaceholderViewHolder;
import com.naver.android.pholar.myfeed.holder.RecommendAlbumViewHolder;
import com.naver.android.pholar.myfeed.holder.RecommendPostViewHolder;
import com.naver.android.pholar.myfeed.holder.RecommendUserViewHolder;
import com.naver.android.pholar.myfeed.holder.ScrapPostViewHolder;
import com.naver.android.pholar.myfeed.holder.SharePostViewHolder;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.ClipboardHelper;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Receives the post of a SHARE click; the adapter does no sharing itself.
     */
    interface ShareListener {
        void onShare(PostFeed post);
    }

    private static final String TAG = "a";

    private BaseActivity activity;

    /**
     * Same object as activity, kept under its Context type for inflating views and reading
     * strings.
     */
    private Context context;

    /**
     * The caller's list, held by reference and not copied: header, footer, delete and hide changes
     * made here alter it in place, and row positions index straight into it.
     */
    private List<Feed> feeds;

    private ShareListener shareListener;

    private FollowRequester followApi;

    private MemberInfoRequester deleteApi;

    private AlarmStatusApi alarmApi;

    private MemberRequester hideApi;

    private NoticeShareRequester reportApi;

    private LikeRequester likeApi;

    /**
     * Keys of posts already reported as viewed, in the memberNo_postNo form built by logFeedView;
     * it is never cleared, so each post is reported at most once per adapter.
     */
    private Set<String> viewedPosts;

    private ScrapRequester scrapApi;

    /**
     * Row index of the scrap in progress, or -1 when none. It is set on a SCRAP click, read by the
     * scrap callbacks, and reset to -1 by an unscrap, a closed album picker and markScrapped.
     */
    private int scrapPosition = -1;
    /** The post the row's album picker was opened for; a new album made for it takes the scrap. */
    private long scrapMemberNo;
    /**
     * Post number paired with scrapMemberNo; both are taken from onPostScrapped and compared by
     * scrapToNewAlbum.
     */
    private long scrapPostNo;

    /**
     * Passed to openEndPager when a picture opens the end pager; setPagingEnabled changes it.
     */
    private boolean pagingEnabled = true;

    /**
     * The requesters and viewedPosts are built once here, and initScrapManager must run before any
     * SCRAP event because onEvent calls scrapApi.
     */
    FeedAdapter(BaseActivity activity, List<Feed> feeds, ShareListener shareListener) {
        this.activity = activity;
        this.context = activity;
        this.feeds = feeds;
        this.shareListener = shareListener;
        followApi = new FollowRequester(activity);
        deleteApi = new MemberInfoRequester(activity);
        alarmApi = new AlarmStatusApi();
        hideApi = new MemberRequester(activity);
        reportApi = new NoticeShareRequester(activity);
        likeApi = new LikeRequester();
        viewedPosts = new HashSet<>();

        initScrapManager();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GenericViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedViewHolder(parent, viewType);
    }

    /**
     * getItemViewType returns the row's layout id, so viewType is both the layout to inflate and,
     * through Feed.ViewType.valueOf, the key that picks the holder class; a type with no case here
     * yields null.
     */
    public GenericViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        Feed.ViewType type = Feed.ViewType.valueOf(viewType);
        Logger.logVerbose(TAG, "onCreateViewHolder(), type = " + type.name());

        // LayoutId별 ViewHolder 생성
        switch (type) {
            case HEADER:
                return new NoopViewHolder(view);
            case FOOTER:
                return new FooterViewHolder(view);
            case POST_NORMAL:
                return new NormalPostViewHolder(context, view);
            case POST_SHARE:
                return new SharePostViewHolder(context, view);
            case POST_SCRAP:
                return new ScrapPostViewHolder(context, view);
            case NEW_ALBUM:
                return new NewAlbumViewHolder(context, view);
            case RECOMMEND_POST:
                return new RecommendPostViewHolder(context, view);
            case RECOMMEND_ALBUM:
                return new RecommendAlbumViewHolder(context, view);
            case RECOMMEND_USER:
                return new RecommendUserViewHolder(context, view);
            case CONTENTS_BANNER:
                return new ContentsBannerViewHolder(context, view);
            case EMPTY_DESC:
                return new PlaceholderViewHolder(view);
            default:
                break;
        }
        return null;
    }

    /**
     * Every bind, including rebinds after scrolling, goes through logFeedView, which drops repeat
     * views itself.
     */
    public void bindViewHolder(GenericViewHolder holder, int position) {
        holder.bindData(feeds.get(position));
        logFeedView(feeds.get(position));
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return feeds.get(position).viewType.getLayoutId();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((GenericViewHolder) holder);
    }

    /**
     * Lets the holder release its own state before its view is reused for another row.
     */
    public void recycleViewHolder(GenericViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    /**
     * greenrobot EventBus finds onEvent by its name and parameter type, so MyfeedClickEvent
     * reaches this adapter only between register and unregister.
     */
    public void register() {
        EventBusHolder.getInstance().getBus().register(this);
    }

    public void unregister() {
        EventBusHolder.getInstance().getBus().unregister(this);
    }

    /**
     * Dispatches on the click kind. The event's post feed is read only by MORE_POST, SCRAP and
     * SHARE; the other kinds use the ids, label, tag or location carried by the event.
     */
    public void onEvent(MyfeedClickEvent event) {
        PostFeed feed = event.getPostFeed();
        switch (event.getClick()) {
            case PROFILE:
                ScreenNavigator.openProfileDefault(activity, (event.getMemberNo()));
                EventReporter.addRecentClick(event.getMemberNo());
                break;
            case ALBUM:
                // A position of -1 means no particular picture, so the gallery opens at its
                // default place.
                if (event.getPosition() == -1) {
                    ScreenNavigator.openAlbumGalleryDefault(activity, event.getMemberNo(), event.getAlbumNo());
                } else {
                    ScreenNavigator.openAlbumGalleryAt(activity, event.getMemberNo(), event.getAlbumNo(), event.getPosition());
                }
                EventReporter.addItemClick(event.getMemberNo(), event.getAlbumNo());
                break;
            case END:
                ScreenNavigator.openPostEndAt(activity, event.getPostNo(), event.getMemberNo(), event.getCount());
                EventReporter.addPageClick(event.getMemberNo(), event.getPostNo());
                break;
            case END_PAGER: {
                // The last row's feedId is passed to the pager as fid, so feeds must not be empty
                // here.
                List<Feed> currentFeeds = feeds;
                long fid = currentFeeds.get(currentFeeds.size() - 1).feedId;

                ArrayList<End> ends = new ArrayList<>();
                // makeEndListForFeedPic fills ends from the feed list and returns the index of the
                // clicked item. That entry then starts at the picture given by the event's count.
                // For example, if position 4 maps to index 2 and the count is 3, the pager opens
                // on ends[2] at picture 3.
                int position = EndModelAdapter.makeEndListForFeedPic(event.getPosition(), feeds, ends);
                ends.get(position).startingPicPos = event.getCount();
                ScreenNavigator.openEndPager(activity, ends, position, fid, pagingEnabled, 2);
                EventReporter.addPageClick(event.getMemberNo(), event.getPostNo());
                break;
            }
            case LOCATION:
                Location location = event.getLocation();
                ScreenNavigator.openLocationGallery(activity, location.name,
                        location.code, location.latitude, location.longitude, null, false, location.isNaverMap);
                break;
            case TAG:
                ScreenNavigator.openTagGallery(activity, event.getTagName());
                break;
            case FOLLOW_USER:
                followApi.followMember(event.getMemberNo(), event.isFollowed());
                EventReporter.addRecentFavorite(event.getMemberNo());
                break;
            case FOLLOW_ALBUM:
                followApi.followAlbum(event.getMemberNo(), event.getAlbumNo(), event.isFollowed());
                EventReporter.addItemFavorite(event.getMemberNo(), event.getAlbumNo());
                break;
            case MORE_POST: {
                int pos = event.getPosition();
                // A post counts as the user's own when its author matches the logged-in member
                // number; own posts get copy, edit and delete, and other posts get the others'
                // dialog.
                if (feed.profile.memberNo == LoginSession.getInstance().getMemberNo()) {
                    showPostOptions(feed, pos);
                } else {
                    showRecommendOptions(feed, pos);
                }
                break;
            }
            case MORE_ALBUM:
                showAlbumOptions(event.getMemberNo(), event.getAlbumNo(), event.getTitle());
                break;
            case LIKE:
                // The like state and count from the event go to likeApi unchanged; the row itself
                // is not updated here.
                likeApi.likePost(event.getMemberNo(), event.getPostNo(), event.isLiked(), event.getLikeCount());
                break;
            case COMMENT:
                ScreenNavigator.openEndComments(activity, event.getPostNo(), event.getMemberNo(), event.getReplyCount());
                break;
            case SCRAP:
                // Only a scrap records the row for the later markScrapped. An unscrap clears it
                // and sends the post's scrapAlbumNo and postNo to cancelScrap.
                scrapPosition = event.isScrapped() ? event.getPosition() : -1;
                if (event.isScrapped()) {
                    scrapApi.checkScrapFeed(LoginSession.getInstance().getMemberNo(), feed);
                } else {
                    scrapApi.cancelScrap(feed.scrapAlbumNo, feed.postNo);
                }
                break;
            case SHARE:
                shareListener.onShare(feed);
                break;
            case URL:
                ScreenNavigator.openNotice(activity, event.getLabel());
                break;
            case FIND_FRIENDS:
                ScreenNavigator.openRandomSeedPhoto(activity);
                break;
            case GO_DEST:
                SchemeRouter.route(activity, event.getLabel());
                break;
        }
    }

    /**
     * Options from MyPostDialog: 0 copies the post URL, 1 edits and 2 deletes, and each also logs
     * its click.
     */
    private void showPostOptions(final PostFeed post, final int position) {
        MyPostDialog dialog = new MyPostDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setActionListener(new MyPostDialog.PostActionListener() {
            @Override
            public void onAction(int option) {
                switch (option) {
                    case 0:
                        ClipboardHelper.copy(activity, PholarApiUrls.postUrl(post.profile.memberNo, post.postNo));
                        StatLogger.logClick(NClicks.MYFEED_OPTION_URLCOPY);
                        break;
                    case 1:
                        // SHARE posts are edited as text in the write screen, with their album,
                        // original page info and a new list of the mentioned users. Other posts
                        // load their attachments into PostInfoManager.
                        if ("SHARE".equals(post.postType)) {
                            SimpleAlbum album = new SimpleAlbum();
                            album.albumNo = post.albumNo;
                            album.title = post.albumTitle;
                            ScreenNavigator.openPostWrite(activity, post.profile.memberNo, post.postNo, post.body, album, post.originalPageInfo, new ArrayList<MentionedUser>(post.mentionedUsers));
                        } else {
                            // PostInfoManager holds one post at a time, so editing starts only
                            // when it is idle or done, after release clears the previous data.
                            // While a post is still sending, a toast is shown instead.
                            if (PostInfoManager.getInstance().isIdleOrDone()) {
                                PostInfoManager.getInstance().release();
                                PostInfoManager.getInstance().setEditData(activity, post.attachments, post.body, post.postNo, post.albumNo, post.location, post.albumTitle, post.mentionedUsers);
                            } else {
                                Toast.makeText(activity, context.getString(R.string.camera_start_fail_during_sending_post), Toast.LENGTH_SHORT).show();
                            }
                        }
                        StatLogger.logClick(NClicks.MYFEED_OPTION_MODIFY);
                        break;
                    case 2:
                        deleteApi.loadMemberInfo(post.postNo);
                        // The row is removed right after the delete request is issued, and only
                        // when position still lies inside the list and holds a feed.
                        if (!feeds.isEmpty() && feeds.size() > position && feeds.get(position) != null) {
                            feeds.remove(position);
                            notifyItemRemoved(position);
                        }
                        StatLogger.logClick(NClicks.MYFEED_OPTION_DELETE);
                        break;
                }
            }
        });
        dialog.show();

    }

    /**
     * Options from OthersPostDialog: 0 copies the URL, 1 hides, 2 reports, and 3 and 4 turn alarms
     * on and off. The last constructor argument tells the dialog whether the post is a RECOMMEND
     * one.
     */
    private void showRecommendOptions(final PostFeed post, int position) {
        final OthersPostDialog dialog = new OthersPostDialog(context, post.profile.memberNo, post.postNo, alarmApi, "RECOMMEND".equals(post.postType));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setActionListener(new OthersPostDialog.OthersActionListener() {
            @Override
            public void onAction(int what) {
                // albumId holds the post number; the hide, report and alarm requests receive that
                // value.
                long albumId = post.postNo;
                long memberNo = post.profile.memberNo;
                switch (what) {
                    case 0:
                        ClipboardHelper.copy(activity, PholarApiUrls.postUrl(post.profile.memberNo, post.postNo));
                        StatLogger.logClick(NClicks.MYFEED_OPTION_URLCOPY);
                        break;
                    case 1: {
                        hideApi.checkAlbumAccess(memberNo, albumId);
                        // Remove on UI
                        feeds.remove(position);
                        notifyItemRemoved(position);
                        // Other listeners on the application bus learn of the hidden post through
                        // this map, keyed by event, picNo and from.
                        Map<String, Object> th = new HashMap<>();
                        th.put("event", "ehp");
                        th.put("picNo", albumId);
                        th.put("from", "myfeedList");
                        MainApplication.getInstance().getEventBus().post(th);
                        StatLogger.logClick(NClicks.MYFEED_OPTION_HIDE);
                        break;
                    }
                    case 2:
                        reportApi.shareAlbumToNotice(albumId, memberNo, post.modifyDate);
                        StatLogger.logClick(NClicks.MYFEED_OPTION_REPORT);
                        break;
                    case 3:
                        alarmApi.reportEcapEvent(memberNo, albumId, true);
                        StatLogger.logClick(NClicks.MYFEED_OPTION_ALARM_ON);
                        break;
                    case 4:
                        alarmApi.reportEcapEvent(memberNo, albumId, false);
                        StatLogger.logClick(NClicks.MYFEED_OPTION_ALARM_OFF);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Option 0 copies the album URL and option 1 opens the album gallery; title goes only to the
     * dialog constructor.
     */
    private void showAlbumOptions(final long memberNo, final long albumNo, String title) {
        AlbumOptionDialog dialog = new AlbumOptionDialog(activity, title);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new AlbumOptionDialog.OptionListener() {
            @Override
            public void onOptionSelected(int option) {
                switch (option) {
                    case 0:
                        ClipboardHelper.copy(activity, PholarApiUrls.albumUrl(memberNo, albumNo));
                        StatLogger.logClick(NClicks.MYFEED_OPTION_URLCOPY);
                        break;
                    case 1:
                        ScreenNavigator.openAlbumGallery(activity, memberNo, albumNo);
                        StatLogger.logClick(NClicks.MYFEED_OPTION_REPORT_ALBUM);
                        break;
                }
            }
        });
    }

    /**
     * Runs the scrap flow that onEvent starts. ScrapRequester answers checkScrapFeed through these
     * callbacks, and markScrapped ends the flow on the row held in scrapPosition.
     */
    private void initScrapManager() {
        scrapApi = new ScrapRequester(activity, new ScrapListener() {
            @Override
            public void onPostScrapped(final long targetNo, final long targetSubNo) {
                // Kept so scrapToNewAlbum can tell whether a newly made album belongs to this
                // scrap.
                scrapMemberNo = targetNo;
                scrapPostNo = targetSubNo;
                final AlbumDialog dialog = new AlbumDialog(context, "SCRAP", true, targetNo, targetSubNo);
                dialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
                    @Override
                    public void onAlbumSelected(long folderNo, String folderName) {
                        Logger.logVerbose(TAG, "ScrapManagerListener.onAlbumSelected(), album = " + folderName);
                        // The row stays for the reply, though the dialog cancels after a pick.
                        dialog.setOnCancelListener(null);
                        scrapApi.updateScrap(folderNo, targetNo, targetSubNo);
                    }
                });
                // Closed without a pick: a new album made later elsewhere is not this row's.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        scrapPosition = -1;
                    }
                });
                dialog.show();
            }

            @Override
            public void onScrapRemoved(long postNo, long albumNo) {
                // Shows the completion toast and marks the held row as scrapped into albumNo.
                Toast.makeText(activity, context.getString(R.string.scrap_complete_toast), Toast.LENGTH_LONG).show();
                markScrapped(albumNo);
            }

            @Override
            public void onScrapLimitReached(int maximumCount) {
                // maximumCount is formatted into the failure message; the positive button opens
                // the logged-in member's own profile.
                new MaterialDialog.Builder(context)
                        .title(R.string.scrap_failure_title)
                        .content(String.format(context.getString(R.string.scrap_failure_message), maximumCount))
                        .positiveText(R.string.album_list)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                // 앨범 목록 열기
                                ScreenNavigator.openProfileDefault(activity, LoginSession.getInstance().getMemberNo());
                            }
                        })
                        .show();
            }

            @Override
            public void onScrapAdded(final long postNo, final long targetNo2) {
                // The row is marked scrapped at once, whatever the user picks; the dialog only
                // offers to open the album, with postNo and targetNo2 passed as the member and
                // album numbers.
                new MaterialDialog.Builder(activity)
                        .content(R.string.scrap_complete_first_body)
                        .positiveText(R.string.album_view)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                // 앨범 열기
                                ScreenNavigator.openAlbumGalleryDefault(activity, postNo, targetNo2);
                            }
                        })
                        .show();
                markScrapped(targetNo2);
            }
        });
    }

    /**
     * Requires scrapPosition to point at a row, since feeds.get(-1) throws. Scrap rows keep the
     * scrapped post inside scrapFeed, so the flag, count and album go there; other rows update
     * postFeed. For example, a count of 4 becomes 5.
     */
    private void markScrapped(long scrapAlbumNo) {
        Feed feed = feeds.get(scrapPosition);
        if (feed.viewType == Feed.ViewType.POST_SCRAP) {
            feed.scrapFeed.originalPost.isScrap = true;
            feed.scrapFeed.originalPost.scrapCount++;
            feed.scrapFeed.originalPost.scrapAlbumNo = scrapAlbumNo;
        } else {
            feed.postFeed.isScrap = true;
            feed.postFeed.scrapCount++;
            feed.postFeed.scrapAlbumNo = scrapAlbumNo;
        }
        // Rebinding the row makes its holder show the new scrap state before the position is
        // cleared.
        notifyItemChanged(scrapPosition);

        scrapPosition = -1;
    }

    /**
     * Example: a SCRAP click on row 3 opens a picker for member 7 and post 30. A new album 55 made
     * for 7 and 30 then sends updateScrap(55, 7, 30). If the picker was cancelled, scrapPosition
     * is already -1 and the call is skipped.
     */
    void scrapToNewAlbum(long albumNo, long memberNo, long postNo) {
        Logger.logVerbose(TAG, "scrapToNewAlbum()");
        // Ignored unless the album was made for the post of this row's scrap in progress.
        if (scrapPosition != -1 && memberNo == scrapMemberNo && postNo == scrapPostNo)
            scrapApi.updateScrap(albumNo, memberNo, postNo);
    }

    /**
     * Inserts at index 0 with no change notification, shifting every later row's position by one.
     */
    void addHeader() {
        Feed feed = new Feed();
        feed.viewType = Feed.ViewType.HEADER;
        feeds.add(0, feed);
    }

    /**
     * The footer always goes last and is announced at its new index.
     */
    void addFooter() {
        Feed feed = new Feed();
        feed.viewType = Feed.ViewType.FOOTER;
        feeds.add(feed);
        notifyItemInserted(feeds.size() - 1);
    }

    void removeFooter() {
        // Removes only the first FOOTER row found and announces its index; a list without one is
        // left unchanged.
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).viewType == Feed.ViewType.FOOTER) {
                feeds.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    // 게시물 조회 로깅
    private void logFeedView(Feed feed) {
        PostFeed postFeed;
        // Only post rows are logged: a scrap row counts as a view of the post it scrapped, and
        // other types return without logging.
        switch (feed.viewType) {
            case POST_NORMAL:
            case POST_SHARE:
                postFeed = feed.postFeed;
                break;
            case POST_SCRAP:
                postFeed = feed.scrapFeed.originalPost;
                break;
            default:
                return;
        }

        // 같은 id의 조회 로깅 방지
        if (viewedPosts.add(postFeed.profile.memberNo + "_" + postFeed.postNo)) {
            EventReporter.addPageView(postFeed.profile.memberNo, postFeed.postNo);
        }
    }
}
