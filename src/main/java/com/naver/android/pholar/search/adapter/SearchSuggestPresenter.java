/*
 * Runs one typed query against three suggestion endpoints (keywords, posts, users) and merges the
 * answers into a single list for the result adapter. search() throttles rapid calls, empties the
 * four section lists and the response counter, then sends the three requests. Each response
 * callback drops answers for a query the fragment no longer shows, fills its own section list and
 * bumps the shared counter. The response that finds the counter already at 2 calls publishResults.
 * publishResults copies the sections into the adapter in a fixed order and appends a closing row.
 */
package com.naver.android.pholar.search.adapter;

import android.os.Handler;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.SearchResultItem;
import com.naver.android.pholar.search.SearchFragment;
import com.naver.android.pholar.search.album.SearchAlbumRecord;
import com.naver.android.pholar.search.tag.LabelCount;
import com.naver.android.pholar.search.user.SearchUserModel;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSuggestPresenter {
    private BaseActivity activity;
    private SearchResultAdapter resultAdapter;
    private SearchFragment searchController;

    /**
     * Caps on parsed entries per section. Each loop stops adding once its counter reaches the cap,
     * counted across all groups in one response.
     */
    private int keywordLimit = 3;
    private int postLimit = 3;
    private int userLimit = 3;
    /**
     * Starts at construction time, so a search issued within 100 ms of creating the presenter is
     * deferred like a rapid repeat.
     */
    private long lastSearchTime = System.currentTimeMillis();
    /**
     * Section buffers filled by the response callbacks and emptied at the start of every search
     * round; publishResults concatenates them.
     */
    private ArrayList<SearchResultItem> keywordItems = new ArrayList<>();
    private ArrayList<SearchResultItem> postItems = new ArrayList<>();
    private ArrayList<SearchResultItem> userItems = new ArrayList<>();
    private ArrayList<SearchResultItem> keywordDetailItems = new ArrayList<SearchResultItem>();
    /**
     * Number of responses already merged in the current round. The synchronized accessors guard it
     * because several callbacks read and bump it.
     */
    private int pendingRequests = 0;

    public SearchSuggestPresenter(BaseActivity activity, SearchResultAdapter resultAdapter, SearchFragment searchController) {
        this.activity = activity;
        this.searchController = searchController;
        this.resultAdapter = resultAdapter;
    }

    public synchronized void resetPendingRequests() {
        pendingRequests = 0;
    }

    public synchronized void incrementPendingRequests() {
        pendingRequests++;
    }

    public synchronized int getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Empties only the adapter's list and the counter; the section buffers keep their contents
     * until the next search clears them.
     */
    public void clearResults() {
        resetPendingRequests();
        resultAdapter.getItems().clear();
        resultAdapter.notifyDataSetChanged();
    }

    public void search(String query) {

        // Calls arriving within 100 ms of the last search are retried after a delay instead
        final long time = System.currentTimeMillis();
        if (time - lastSearchTime < 100) {
            // new Handler() binds to the calling thread's Looper, so search must be called on a
            // thread that has one, and the task later runs on that same thread.
            Handler h = new Handler();
            h.postDelayed(new DelayedSearchTask(query), 360);
            return;
        }

        // Only direct searches move lastSearchTime; the deferred task measures against this value
        // when it fires.
        lastSearchTime = time;

        // The reset has to come before sending. A leftover count of 2 from the previous round
        // would make the first new response publish alone.
        resetPendingRequests();
        keywordItems.clear();
        postItems.clear();
        userItems.clear();
        keywordDetailItems.clear();

        // The three requests answer independently and in any order; none of them publishes until
        // it sees the other two already counted.
        requestKeywords(query);
        requestPosts(query);
        requestUsers(query);
    }

    /**
     * Replays a search that arrived too soon after the previous one, unless something newer has
     * superseded it.
     */
    private class DelayedSearchTask implements Runnable {

        private String query;

        public DelayedSearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Worked example: a search at t=0 runs, and a call at t=50 posts this task for about
            // t=410. There the gap is 410 > 360, so it proceeds. If another direct search ran at
            // t=200, the gap is 210 and the replay is skipped.
            if (System.currentTimeMillis() - lastSearchTime > 360) {
                // Also skipped when the fragment's query has changed since; the comparison ignores
                // case, like the checks in the response callbacks.
                if (searchController.getQuery().equalsIgnoreCase(query)) {
                    resetPendingRequests();
                    keywordItems.clear();
                    postItems.clear();
                    userItems.clear();
                    keywordDetailItems.clear();

                    requestKeywords(query);
                    requestPosts(query);
                    requestUsers(query);
                }
            }
        }
    }

    /**
     * Rebuilds the adapter list from scratch in section order: keyword rows, then the post block,
     * the user block and the keyword-detail block.
     */
    private void publishResults() {
        resultAdapter.getItems().clear();
        resultAdapter.getItems().addAll(keywordItems);
        resultAdapter.getItems().addAll(postItems);
        resultAdapter.getItems().addAll(userItems);
        resultAdapter.getItems().addAll(keywordDetailItems);

        // Headers are added only for responses with a non-empty items array, so size is zero only
        // when no merged response had one.
        int size = resultAdapter.getItems().size();

        if (size == 0) {
            searchController.showNoDataAuto();
        }
        else {
            searchController.hideNoDataAuto();
            // Type 11 is the trailing row appended after all sections whenever there is at least
            // one row.
            SearchResultItem footerItem = new SearchResultItem();
            footerItem.type = 11;
            resultAdapter.getItems().add(footerItem);
        }

        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Requests keyword suggestions. Each parsed entry yields two rows: a type 1 row for the top
     * section and a type 9 row for the detail block.
     */
    private void requestKeywords(final String query) {

        // A blank query sends nothing, so no callback runs and this section never advances the
        // counter for the round.
        if (StringUtils.isBlank(query)) {
            return;
        }

        String url = PholarApiUrls.searchSuggestUrl(query);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                if (jsonObject == null) {
                    return;
                }

                try {
                    // The server echoes the query as the first element of "query". Comparing it
                    // with the fragment's current text discards answers to older queries, and a
                    // discarded response leaves the counter untouched.
                    JSONArray jsonArray = jsonObject.getJSONArray("query");
                    String keyword = jsonArray.get(0).toString();

                    if (!searchController.getQuery().equalsIgnoreCase(keyword)) {
                        return;
                    }

                    jsonArray = jsonObject.getJSONArray("items");

                    // The last of the three responses publishes the combined results
                    if (jsonArray.length() == 0) {
                        // Example: keywords answer first and move the counter 0 to 1, and users
                        // move it 1 to 2. Posts arrive last, see 2 and publish. An empty answer
                        // still counts so the round can finish.
                        if (getPendingRequests() == 2) {
                            publishResults();
                        } else {
                            incrementPendingRequests();
                        }

                        return;
                    }

                    int itemCount = 0;

                    // Type 8 opens the detail block and the type 10 row below closes it; both are
                    // added whenever items is non-empty, even if every entry fails to parse.
                    SearchResultItem detailHeader = new SearchResultItem();
                    detailHeader.type = 8;
                    keywordDetailItems.add(detailHeader);

                    // items is a list of groups, each a list of entries, and each entry has the
                    // shape [[label], [count as string]].
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray keywordArray = (JSONArray) jsonArray.get(i);

                        for (int j = 0; j < keywordArray.length(); j++) {
                            // The break leaves only the inner loop, but later groups break at
                            // their first entry, so the cap of 3 holds overall. Example: groups of
                            // 2 and 2 entries give 2 from the first and 1 from the second.
                            if (itemCount == keywordLimit) {
                                break;
                            }

                            // A malformed entry (a wrong element type or a non-numeric count) is
                            // logged and skipped without advancing itemCount, so a later valid
                            // entry takes its slot.
                            try {
                                JSONArray itemArray = (JSONArray) keywordArray.get(j);
                                JSONArray keywordJA = (JSONArray) (itemArray.get(0));
                                JSONArray countJA = (JSONArray) (itemArray.get(1));

                                SearchResultItem item = new SearchResultItem();
                                item.type = 1;
                                item.keyword = keyword;
                                item.primaryModel = new LabelCount(
                                        (String) (keywordJA.get(0)),
                                        Integer.parseInt((String) (countJA.get(0))));

                                keywordItems.add(item);


                                SearchResultItem keywordItem = new SearchResultItem();
                                keywordItem.type = 9;
                                keywordItem.keyword = keyword;
                                keywordItem.secondaryModel = new LabelCount(
                                        (String) (keywordJA.get(0)),
                                        Integer.parseInt((String) (countJA.get(0))));

                                keywordDetailItems.add(keywordItem);

                                itemCount++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    SearchResultItem footerItem = new SearchResultItem();
                    footerItem.type = 10;
                    // Unlike the header, the closing row carries the echoed keyword.
                    footerItem.keyword = keyword;
                    keywordDetailItems.add(footerItem);

                    if (getPendingRequests() == 2) {
                        publishResults();
                    } else {
                        incrementPendingRequests();
                    }
                } catch (JSONException ex) {
                    // A JSON error in the envelope ends the callback with the counter unchanged.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests post suggestions and turns up to 3 entries into type 3 rows holding a
     * SearchAlbumRecord, between a type 2 header and a type 4 closing row.
     */
    private void requestPosts(final String query) {

        if (StringUtils.isBlank(query)) {
            return;
        }

        String url = PholarApiUrls.searchSuggestJsonUrl(query);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("query");
                    String keyword = jsonArray.get(0).toString();

                    if (!searchController.getQuery().equalsIgnoreCase(keyword)) {
                        return;
                    }

                    jsonArray = jsonObject.getJSONArray("items");
                    if (jsonArray.length() == 0) {
                        if (getPendingRequests() == 2) {
                            publishResults();
                        } else {
                            incrementPendingRequests();
                        }

                        return;
                    }

                    SearchResultItem headerItem = new SearchResultItem();
                    headerItem.type = 2;
                    postItems.add(headerItem);

                    int loopCn = 0;

                    JSONArray itemArray = null;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemArray = (JSONArray) jsonArray.get(i);

                        for (int j = 0; j < itemArray.length(); j++) {
                            if (loopCn == postLimit) {
                                break;
                            }

                            // Any failure inside an entry skips it silently, with no log, and does
                            // not advance loopCn.
                            try {
                                // Each entry is an array of single-element arrays. Positions read:
                                // 0 title, 2 insertedAt, 3 memberNo, 4 to 6 tags, 7 albumId, 8
                                // albumNo.
                                JSONArray objectArray = (JSONArray) (itemArray.get(j));

                                SearchResultItem item = new SearchResultItem();

                                SearchAlbumRecord searchAlbumRecord = new SearchAlbumRecord();
                                searchAlbumRecord.insertedAt = ((JSONArray) (objectArray.get(2))).getLong(0);
                                searchAlbumRecord.title = ((JSONArray) (objectArray.get(0))).getString(0);
                                searchAlbumRecord.memberNo = ((JSONArray) (objectArray.get(3))).getString(0);

                                // The three tags are joined as hashtags into thumbUrl, dropping
                                // blank ones. Example: "sea", "", "sky" gives "#sea #sky", while a
                                // blank first tag followed by "sky" gives " #sky" with a leading
                                // space.
                                StringBuilder builder = new StringBuilder();
                                String tag = ((JSONArray) (objectArray.get(4))).getString(0);
                                if (StringUtils.isNotBlank(tag)) {
                                    builder.append("#" + tag);
                                }

                                tag = ((JSONArray) (objectArray.get(5))).getString(0);
                                if (StringUtils.isNotBlank(tag)) {
                                    builder.append(" #" + tag);
                                }

                                tag = ((JSONArray) (objectArray.get(6))).getString(0);
                                if (StringUtils.isNotBlank(tag)) {
                                    builder.append(" #" + tag);
                                }

                                searchAlbumRecord.thumbUrl = builder.toString();

                                searchAlbumRecord.albumId = ((JSONArray) (objectArray.get(7))).getLong(0);
                                searchAlbumRecord.albumNo = ((JSONArray) (objectArray.get(8))).getString(0);

                                item.type = 3;
                                item.keyword = keyword;
                                item.categoryModel = searchAlbumRecord;
                                postItems.add(item);

                                loopCn++;
                            } catch (Exception e) {
                            }
                        }
                    }

                    SearchResultItem footerItem = new SearchResultItem();
                    footerItem.type = 4;
                    footerItem.keyword = keyword;
                    postItems.add(footerItem);

                    if (getPendingRequests() == 2) {
                        publishResults();
                    } else {
                        incrementPendingRequests();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests user suggestions and maps up to 3 entries to type 6 rows with a SearchUserModel,
     * between a type 5 header and a type 7 closing row.
     */
    private void requestUsers(final String query) {

        if (StringUtils.isBlank(query)) {
            return;
        }

        String url = PholarApiUrls.searchSuggestEngUrl(query);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }

                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("query");
                    String keyword = jsonArray.get(0).toString();

                    if (!searchController.getQuery().equalsIgnoreCase(keyword)) {
                        return;
                    }

                    jsonArray = jsonObject.getJSONArray("items");
                    if (jsonArray.length() == 0) {
                        if (getPendingRequests() == 2) {
                            publishResults();
                        } else {
                            incrementPendingRequests();
                        }

                        return;
                    }

                    int loopCount = 0;
                    JSONArray itemArray;

                    SearchResultItem headerItem = new SearchResultItem();
                    headerItem.type = 5;
                    userItems.add(headerItem);



                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemArray = (JSONArray) jsonArray.get(i);

                        for (int j = 0; j < itemArray.length(); j++) {
                            if (loopCount == userLimit) {
                                break;
                            }

                            try {
                                JSONArray objectArray = (JSONArray) (itemArray.get(j));

                                // Positions 0, 1, 2, 4, 6 and 7 of each entry are read; positions
                                // 3 and 5 are not used.
                                String memberNoStr = ((JSONArray)(objectArray.get(0))).getString(0);
                                String albumCountStr = ((JSONArray)(objectArray.get(1))).getString(0);
                                String followerCountStr = ((JSONArray)(objectArray.get(2))).getString(0);
                                String nickNameStr = ((JSONArray)(objectArray.get(4))).getString(0);
                                String spPhotoStr = ((JSONArray)(objectArray.get(6))).getString(0);
                                String userType = ((JSONArray)(objectArray.get(7))).getString(0);

                                // Blank strings default to 0 instead of being parsed. A
                                // non-numeric value throws, and the whole entry is skipped by the
                                // catch below.
                                long memberNo = 0L;

                                // The number parsed from position 2 is what fills the first
                                // SearchUserModel argument below.
                                if (StringUtils.isNotBlank(followerCountStr)) {
                                    memberNo = Long.parseLong(followerCountStr);
                                }

                                int albumCount = 0;

                                if (StringUtils.isNotBlank(albumCountStr)) {
                                    albumCount = Integer.parseInt(albumCountStr);
                                }

                                // A blank user type, or any value other than the three matched
                                // below, stays NONE.
                                ProfileManageType manageType = ProfileManageType.NONE;

                                if (StringUtils.isNotBlank(userType)) {
                                    int userTypeInt = Integer.parseInt(userType);

                                    if (userTypeInt == ProfileManageType.OFFICIAL.getType()) {
                                        manageType = ProfileManageType.OFFICIAL;
                                    }
                                    else if (userTypeInt == ProfileManageType.PHOLARGRAPHER.getType()) {
                                        manageType = ProfileManageType.PHOLARGRAPHER;
                                    }
                                    else if (userTypeInt == ProfileManageType.TRAVELER.getType()) {
                                        manageType = ProfileManageType.TRAVELER;
                                    }
                                }



                                SearchResultItem item = new SearchResultItem();
                                item.type = 6;
                                item.keyword = keyword;
                                // Argument order: the position-2 number, nickname, the position-0
                                // string, the position-6 string, manage type, album count.
                                item.userModel = new SearchUserModel(memberNo, nickNameStr, memberNoStr, spPhotoStr, manageType, albumCount);
                                userItems.add(item);
                                loopCount++;
                            } catch (Exception e) {
                            }
                        }
                    }

                    SearchResultItem footerItem = new SearchResultItem();
                    footerItem.type = 7;
                    footerItem.keyword = keyword;
                    userItems.add(footerItem);

                    if (getPendingRequests() == 2) {
                        publishResults();
                    } else {
                        incrementPendingRequests();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
