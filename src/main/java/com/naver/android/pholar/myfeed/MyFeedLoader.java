/*
 * Loads feed items page by page into a list shared with the fragment, then mixes in a contents
 * banner and recommended users, posts and albums at computed positions. loadFeeds sends a request
 * keyed by the last seen feed id. Its response handler maps each feed to a Feed with a view type,
 * appends it, and inserts the extra items. Recommendation data is parsed only on a refresh and
 * kept in fields, so later pages draw further posts and albums from the same objects.
 * loadPostDetails separately refetches one post and copies its body, mentions and attachments onto
 * given PostFeed objects.
 */
package com.naver.android.pholar.myfeed;

import com.android.volley.Response;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.ContentsBanner;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.api.model.RecommendAlbum;
import com.naver.android.pholar.api.model.RecommendMember;
import com.naver.android.pholar.api.model.RecommendPost;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.LayoutDimensions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedLoader {

    private static final String TAG = "e";

    /**
     * Fragment that is told when to show the empty view or the list, when items were appended, and
     * when post details changed.
     */
    private MyfeedFragment callback;

    /**
     * Sends the JSON requests and supplies the Jackson ObjectMapper that turns each JSON object
     * into a model.
     */
    private BaseActivity networkClient;

    /**
     * List passed in by the caller and changed in place, so every append and insert here is
     * visible to whoever else holds it.
     */
    private ArrayList<Feed> feeds;

    /**
     * Paging cursor holding the id of the last feed parsed, which is sent with the next request; 0
     * means start from the top.
     */
    private long lastFeedId = 0;

    /**
     * Page size sent with each request and also multiplied by pageIndex to place recommendations;
     * it is read once, when the loader is created.
     */
    private int pageStride = LayoutDimensions.getMarginLarge();

    /**
     * Number of successful responses handled since the last refresh; recommendations are inserted
     * only while it is below 3.
     */
    private int pageIndex = 0;

    /**
     * Slots taken by recommendations on earlier pages, added to later insertion positions: 3 after
     * a full first page, then 2 more for each of the next two pages.
     */
    private int positionOffset = 0;

    private boolean hasNextPage;

    /**
     * Set when a request starts and cleared only in notifyFeedsLoaded; callers read it through
     * isLoading.
     */
    private boolean loading;

    /**
     * Recommendation objects parsed on a refresh; the post and album lists shrink as later pages
     * take batches from them.
     */
    private RecommendPost recommendPost;

    private RecommendMember recommendMember;

    private RecommendAlbum recommendAlbum;

    public MyFeedLoader(BaseActivity client, ArrayList<Feed> feeds, MyfeedFragment callback) {
        networkClient = client;
        this.callback = callback;
        this.feeds = feeds;
        loading = false;
    }

    /**
     * 정해진 크기만큼 피드를 불러온다.
     *
     * @param refresh 처음 페이지부터 다시 불러온다
     */
    public synchronized void loadFeeds(boolean refresh) {
        loading = true;

        // A refresh rewinds the cursor and page counters but does not clear the feeds list itself.
        if (refresh) {
            lastFeedId = 0L;
            pageIndex = 0;
            positionOffset = 0;
        }

        // Asks for pageStride feeds after lastFeedId; the response arrives later in the listener
        // below, which reads and updates the loader's fields.
        String requestUrl = PholarApiUrls.myFeedsUrl(lastFeedId, pageStride);
        networkClient.requestJson(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    Logger.logError(TAG, "response is null");
                    return;
                }

                try {
                    String resultStatus = jsonObject.getString("resultStatus");
                    if ("success".equals(resultStatus)) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (lastFeedId == 0L && result == null) {
                            callback.showEmptyView();
                            return;
                        } else {
                            // The list view is shown before parsing, so it becomes visible even if
                            // parsing later fails.
                            callback.showFeeds();
                        }

                        // 1. 피드 목록들을 추가한다.
                        JSONArray feedsArray = result.getJSONArray("feeds");

                        // Recorded before the loop so that a refresh which returned no feeds can
                        // add the empty-description item.
                        boolean isFeedExist = feedsArray.length() != 0;

                        // Index of the last item before this page, or -1 on an empty list;
                        // together with itemEndIndex it brackets the appended feeds for the
                        // fragment.
                        int itemStartIndex = feeds.size() - 1;

                        for (int i = 0; i < feedsArray.length(); i++) {
                            JSONObject object = (JSONObject) feedsArray.get(i);

                            // Each element is turned back into a string and mapped by Jackson; a
                            // mapping failure aborts the rest of the page through the catch below.
                            Feed myfeed = networkClient.getObjectMapper().readValue(object.toString(), Feed.class);
                            // Updated for every parsed feed, including ones whose type matches no
                            // branch and is not added, so the next request continues after the
                            // last feed in the response.
                            lastFeedId = myfeed.feedId;

                            // POST인 경우
                            if (myfeed.feedType.charAt(0) == 'P') {
                                if (myfeed.postFeed.postType.equals("SHARE")) {
                                    myfeed.viewType = Feed.ViewType.POST_SHARE;
                                    feeds.add(myfeed);
                                } else {
                                    myfeed.viewType = Feed.ViewType.POST_NORMAL;
                                    feeds.add(myfeed);
                                }
                            } else if (myfeed.feedType.charAt(0) == 'S') {
                                myfeed.viewType = Feed.ViewType.POST_SCRAP;
                                feeds.add(myfeed);
                            } else if (myfeed.feedType.charAt(0) == 'N') {
                                myfeed.viewType = Feed.ViewType.NEW_ALBUM;
                                feeds.add(myfeed);
                            }
                        }

                        // Taken before banners and recommendations are inserted, so the range
                        // covers only the feeds from this page.
                        int itemEndIndex = feeds.size();

                        // 2. 콘텐츠 배너를 추가한다. 콘텐츠 배너는 최상단 로딩에서만 추가한다.
                        if (refresh) {
                            if (result.has("contentsBanner")) {
                                addContentsBanners(result.getJSONArray("contentsBanner"));
                            }

                            if (!isFeedExist) {
                                addEmptyDescription();
                            }

                            // Recommendation objects are replaced only on a refresh; the pages
                            // after it reuse and consume them.
                            applyRecommendations(result);
                        }

                        // 추천 피드는 처음 세 페이지에만 삽입한다.
                        if (pageIndex < 3) {
                            // A first page with fewer than 20 feeds uses the true variants, which
                            // append each recommended post as its own item; a full page gets
                            // batches of up to 10 posts and albums.
                            if (pageIndex == 0) {
                                if (feedsArray.length() < 20) {
                                    addRecommendUsers(true);
                                    addRecommendPosts(true);
                                    addRecommendAlbums(true);
                                } else {
                                    addRecommendPosts(false);
                                    addRecommendUsers(false);
                                    addRecommendAlbums(false);
                                    // Counts all three insert calls whether or not each added an
                                    // item, so positions on later pages shift by 3.
                                    positionOffset += 3;
                                }
                            } else {
                                addRecommendPosts(false);
                                addRecommendAlbums(false);
                                // Adds 2 for the two insert calls on this page, again whether or
                                // not they added anything.
                                positionOffset += 2;
                            }
                        }
                        // Incremented once per successful page, so pageStride * pageIndex in the
                        // position math points into the next page.
                        pageIndex++;

                        // 3. 다음 피드가 존재하는지 확인한다.
                        hasNextPage = result.getBoolean("hasNextPage");
                        if (hasNextPage) {
                            notifyFeedsLoaded(true, itemStartIndex, itemEndIndex, 0);
                        } else {
                            // On the last page the current list size goes to the fragment as the
                            // removed-count argument.
                            notifyFeedsLoaded(false, itemStartIndex, itemEndIndex, feeds.size());
                        }
                    } else {
                        // A non-success status reports an empty range and no next page, which also
                        // clears loading.
                        notifyFeedsLoaded(false, 0, 0, 0);
                    }

                } catch (JsonParseException | JSONException | JsonMappingException e) {
                    Logger.logError(TAG, "json exception error = " + e.getMessage());
                    notifyFeedsLoaded(false, 0, 0, 0);
                } catch (IOException e) {
                    Logger.logError(TAG, "io exception error = " + e.getMessage());
                    notifyFeedsLoaded(false, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Calls the fragment first and clears loading afterwards, so isLoading still returns true
     * during appendFeeds.
     */
    private void notifyFeedsLoaded(boolean hasNextPage, int itemStartIndex, int itemEndIndex, int itemRemovedCount) {
        callback.appendFeeds(hasNextPage, itemStartIndex, itemEndIndex, itemRemovedCount);
        loading = false;
    }

    /**
     * potion 간격으로 삽입할 추천피드를 파스해둔다.
     */
    private void applyRecommendations(JSONObject result) throws IOException, JSONException {
        // Each key is optional; an absent key leaves the previous object in place rather than
        // clearing it.
        if (result.has("recommendUser")) {
            JSONObject object = result.getJSONObject("recommendUser");
            recommendMember = networkClient.getObjectMapper().readValue(object.toString(), RecommendMember.class);
        }
        if (result.has("recommendPost")) {
            JSONObject object = result.getJSONObject("recommendPost");
            recommendPost = networkClient.getObjectMapper().readValue(object.toString(), RecommendPost.class);
        }
        if (result.has("recommendAlbum")) {
            JSONObject object = result.getJSONObject("recommendAlbum");
            recommendAlbum = networkClient.getObjectMapper().readValue(object.toString(), RecommendAlbum.class);
        }
    }

    /**
     * Removes up to 10 posts from the front of the stored list, so successive calls hand out the
     * next batch; 25 posts give 10, 10, then 5. Callers check that recommendPost is non-null
     * first.
     */
    private List<PostFeed> takeRecommendPosts() {
        List<PostFeed> recommendList = new ArrayList<>();
        while (recommendList.size() < 10 && recommendPost.postList.size() > 0) {
            PostFeed post = recommendPost.postList.remove(0);
            recommendList.add(post);
        }
        return recommendList;
    }

    /**
     * Same batching as takeRecommendPosts, applied to the album list.
     */
    private List<AlbumSummary> takeRecommendAlbums() {
        List<AlbumSummary> recommendList = new ArrayList<>();
        while (recommendList.size() < 10 && recommendAlbum.albumSummaryList.size() > 0) {
            AlbumSummary album = recommendAlbum.albumSummaryList.remove(0);
            recommendList.add(album);
        }
        return recommendList;
    }

    /**
     * All banners go into one item at index 2, or at the end when the list holds fewer than two
     * items. A null or empty array adds nothing.
     */
    private void addContentsBanners(JSONArray contensBaners) throws IOException, JSONException {
        if (contensBaners == null)
            return;

        List<ContentsBanner> contentsBanners = new ArrayList<>();

        if (contensBaners.length() > 0) {
            Logger.logVerbose(TAG, "addContentsBanner(), " + contensBaners.length());
            for (int i = 0; i < contensBaners.length(); i++) {
                JSONObject object = (JSONObject) contensBaners.get(i);
                contentsBanners.add(networkClient.getObjectMapper().readValue(object.toString(), ContentsBanner.class));
            }
            // All banners share one synthetic item that carries the CONTENTS_BANNER view type.
            Feed contentsFeed = new Feed();
            contentsFeed.viewType = Feed.ViewType.CONTENTS_BANNER;
            contentsFeed.contentsBanners = contentsBanners;

            feeds.add(Math.min(2, feeds.size()), contentsFeed);
        }
    }

    /**
     * Appended after this page's feeds and any banner; loadFeeds calls it only on a refresh whose
     * response had no feeds.
     */
    private void addEmptyDescription() {
        Feed feed = new Feed();
        feed.viewType = Feed.ViewType.EMPTY_DESC;
        feeds.add(feed);
    }

    /**
     * Does nothing without recommended posts, which also stops batch insertion once
     * takeRecommendPosts has emptied the list.
     */
    private void addRecommendPosts(boolean useRecommendPost) {
        if (recommendPost == null || recommendPost.postList == null || recommendPost.postList.size() <= 0)
            return;

        // The true variant appends every post as a normal post marked RECOMMEND and leaves the
        // stored list unchanged.
        if (useRecommendPost) {
            for (PostFeed postFeed : recommendPost.postList) {
                postFeed.postType = "RECOMMEND";
                Feed newFeed = new Feed();
                newFeed.viewType = Feed.ViewType.POST_NORMAL;
                newFeed.postFeed = postFeed;
                feeds.add(newFeed);
            }
            return;
        }

        Feed pholarposts = new Feed();
        pholarposts.viewType = Feed.ViewType.RECOMMEND_POST;

        pholarposts.recommendPost = new RecommendPost();
        // The false variant wraps the next batch of up to 10 posts in a single RECOMMEND_POST
        // item.
        pholarposts.recommendPost.postList = takeRecommendPosts();

        // potion 배치
        int recommendFeedPosition = recommendPost.feedPosition + 3 + pageStride * pageIndex + positionOffset;

        if (feeds.size() >= recommendFeedPosition) {
            feeds.add(--recommendFeedPosition, pholarposts);
        } else {
            feeds.add(pholarposts);
        }
    }

    private void addRecommendUsers(boolean usePageInsert) {
        if (recommendMember == null || recommendMember.recommendProfileList == null || recommendMember.recommendProfileList.size() <= 0)
            return;

        Feed phlarusers = new Feed();
        phlarusers.viewType = Feed.ViewType.RECOMMEND_USER;
        // The item shares the whole recommendMember object rather than a batch.
        phlarusers.recommendUser = recommendMember;

        // potion 배치
        int recommendFeedPosition;
        // The position ignores the page: feedPosition 5 gives 7 in the true variant and 8
        // otherwise, that is index 6 or 7 after the decrement.
        if (usePageInsert)
            recommendFeedPosition = recommendMember.feedPosition + 3 - 1;
        else
            recommendFeedPosition = recommendMember.feedPosition + 3;

        if (feeds.size() >= recommendFeedPosition) {
            feeds.add(--recommendFeedPosition, phlarusers);
        } else {
            feeds.add(phlarusers);
        }
    }

    private void addRecommendAlbums(boolean usePageInsert) {
        if (recommendAlbum == null || recommendAlbum.albumSummaryList == null || recommendAlbum.albumSummaryList.size() <= 0)
            return;

        Feed phlaralbums = new Feed();
        phlaralbums.viewType = Feed.ViewType.RECOMMEND_ALBUM;

        // The true variant shares the full album object; the false variant takes the next batch of
        // up to 10.
        if (usePageInsert) {
            phlaralbums.recommendAlbum = recommendAlbum;
        } else {
            phlaralbums.recommendAlbum = new RecommendAlbum();
            phlaralbums.recommendAlbum.albumSummaryList = takeRecommendAlbums();
        }

        // potion 배치
        int recommendFeedPosition = recommendAlbum.feedPosition + 3 + pageStride * pageIndex + positionOffset;
        // On later pages moves back by the gap between album and user positions, e.g. 8 and 5 give
        // 3. It is skipped when recommendMember is null.
        if (pageIndex != 0 && recommendMember != null)
            recommendFeedPosition -= Math.abs(recommendAlbum.feedPosition - recommendMember.feedPosition);

        // Unlike posts and users, an album item whose position is past the end is appended only
        // when the list already holds 30 or more items; otherwise it is dropped.
        if (feeds.size() >= recommendFeedPosition)
            feeds.add(--recommendFeedPosition, phlaralbums);
        else if(feeds.size() >= 30)
            feeds.add(phlaralbums);
    }

    public void loadPostDetails(long albumNo, long postNo, final List<PostFeed> affectedPost) {
        String requestUrl = PholarApiUrls.postDetailUrl(postNo, albumNo, networkClient);
        networkClient.requestJson(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null response or a non-success status is ignored without notifying the
                // fragment.
                if (jsonObject == null)
                    return;
                try {
                    String resultStatus = jsonObject.getString("resultStatus");
                    if ("success".equals(resultStatus)) {
                        JSONObject result = jsonObject.getJSONObject("result");

                        // All three fields are parsed before any post is changed, so a missing key
                        // or a mapping error leaves affectedPost untouched.
                        String body = result.getString("body");

                        JSONArray mentionedUsersArray = result.getJSONArray("mentionedUsers");
                        ArrayList<MentionedUser> mentionedUsers = new ArrayList<>();
                        for (int i = 0; i < mentionedUsersArray.length(); i++) {
                            JSONObject object = (JSONObject) mentionedUsersArray.get(i);

                            MentionedUser mentionedUser = networkClient.getObjectMapper().readValue(object.toString(), MentionedUser.class);
                            mentionedUsers.add(mentionedUser);
                        }

                        JSONArray attachmentArray = result.getJSONArray("attachments");
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        for (int i = 0; i < attachmentArray.length(); i++) {
                            JSONObject object = (JSONObject) attachmentArray.get(i);

                            Attachment attachment = networkClient.getObjectMapper().readValue(object.toString(), Attachment.class);
                            attachments.add(attachment);
                        }

                        // Every post in the list receives the same mentionedUsers and attachments
                        // list objects, and viewPagerIndex is reset to 0 along with the new
                        // attachments.
                        for (PostFeed post : affectedPost) {
                            post.body = body;
                            post.mentionedUsers = mentionedUsers;
                            post.attachments = attachments;
                            post.attachmentCount = attachments.size();
                            post.viewPagerIndex = 0;
                        }

                        // Asks the fragment to redraw only after all posts are updated.
                        callback.refreshVisibleItems();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
