/*
 * Runs the combined search: four requests for albums, users, tags and posts go out through the
 * activity's requestJson, and each listener parses its JSON result into SearchEntry rows in its
 * own list. A shared finishedRequests counter decides which listener finishes last, and that
 * listener calls publishResults. publishResults copies the four lists into the adapter in a fixed
 * order, or tells the fragment there is no data. The post search also hands paging state to the
 * adapter and tells the fragment whether more pages exist; loadMorePosts then appends later pages
 * straight into the adapter. searchAll must run first, because it resets the lists, the counter
 * and the page number.
 */
package com.naver.android.pholar.search.result;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.SearchAlbum;
import com.naver.android.pholar.api.model.SearchEntry;
import com.naver.android.pholar.api.model.SearchTag;
import com.naver.android.pholar.api.model.SearchUser;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.LayoutDimensions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 검색 결과 로딩
 */
public class SearchLoader {

    private BaseActivity client;
    private SearchResultAdapter adapter;
    private SearchResultFragment resultView;
    /**
     * Counts the search listeners that have finished without publishing; the fourth listener to
     * finish reads 3 and publishes instead of incrementing.
     */
    private int finishedRequests;
    /**
     * Page number that loadMorePosts asks for next; searchPosts always fetches page 1, so this
     * starts at 2 and searchAll resets it to 2.
     */
    private int nextPage = 2;
    /**
     * Posts per page, used for the first post page and for every later one.
     */
    private int pageSize = LayoutDimensions.getMarginSmall();

    /**
     * Rows gathered per category until publishResults merges them; only searchAll clears these
     * lists.
     */
    private ArrayList<SearchEntry> albums = new ArrayList<SearchEntry>();
    private ArrayList<SearchEntry> users = new ArrayList<SearchEntry>();
    private ArrayList<SearchEntry> tags = new ArrayList<SearchEntry>();
    private ArrayList<SearchEntry> posts = new ArrayList<SearchEntry>();

    public SearchLoader(BaseActivity client, SearchResultAdapter adapter, SearchResultFragment resultView) {
        this.client = client;
        this.adapter = adapter;
        this.resultView = resultView;
    }

    /**
     * Synchronized together with getFinishedRequests, so the counter is read and written under the
     * loader's lock.
     */
    public synchronized void markRequestDone() {
        finishedRequests++;
    }

    public synchronized int getFinishedRequests() {
        return finishedRequests;
    }

    /**
     * 모든 검색 액션 한번에 실행
     */
    public void searchAll(String query) {
        // Four requests in flight at once; results show only when all four have answered with a
        // success status, in any order. Each search starts afresh: a fragment shown again searches again.
        albums.clear();
        users.clear();
        tags.clear();
        posts.clear();
        // Reset before any request goes out, because counts left over from an earlier search would
        // let the wrong listener publish.
        finishedRequests = 0;
        // Paging restarts, so the next loadMorePosts asks for page 2 of the new query.
        nextPage = 2;
        searchAlbums(query);
        searchUsers(query);
        searchTags(query);
        searchPosts(query);
    }

    /**
     * Rebuilds the adapter's list from scratch in the fixed order albums, users, tags, posts,
     * whatever order the responses arrived in. When all four lists are empty, the no-data view is
     * shown and the adapter is not notified.
     */
    private void publishResults() {
        adapter.getItems().clear();
        adapter.getItems().addAll(albums);
        adapter.getItems().addAll(users);
        adapter.getItems().addAll(tags);
        adapter.getItems().addAll(posts);

        if(adapter.getItems().size() == 0) {
            resultView.showNoData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 앨범 검색
     */
    public void searchAlbums(final String query) {
        // Only the first 3 albums are fetched (page 1, size 3); the full count reaches the screen
        // through totalCount on the show-all row.
        String url = PholarApiUrls.searchAlbumsUrl(query, 1, 3);

        client.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null) {
                    return;
                }

                try {
                    if(!"success".equals(response.getString("resultStatus"))) {
                        return;
                    }

                    JSONObject res = response.getJSONObject("result");
                    // The whole result object is mapped to SearchAlbum through the activity's
                    // object mapper, and its searchAlbums list supplies the rows.
                    SearchAlbum searchAlbum = client.getObjectMapper().readValue(res.toString(), SearchAlbum.class);

                    // With no albums, neither album rows nor a show-all row are added, but this
                    // request still counts as finished so the last one can publish.
                    if(searchAlbum.searchAlbums.size() == 0) {
                        // Check-then-increment: if three listeners finished earlier, the counter
                        // reads 3 and this one publishes; otherwise it only counts itself.
                        // Example: users, tags and posts answer first and raise the counter to 1,
                        // 2 and 3, then albums reads 3 and publishes.
                        if(getFinishedRequests() == 3) {
                            publishResults();
                        } else {
                            markRequestDone();
                        }
                        return;
                    }

                    for(int i=0; i<searchAlbum.searchAlbums.size(); i++) {
                        SearchEntry entry = new SearchEntry();
                        // Type 0 marks an album row; the show-all row below uses type 1.
                        entry.type = 0;
                        entry.album = searchAlbum.searchAlbums.get(i);
                        albums.add(entry);
                    }

                    // One show-all row follows the album rows and carries the query and the
                    // server's totalCount.
                    SearchEntry showAllEntry = new SearchEntry();
                    showAllEntry.type = 1;
                    showAllEntry.text = query;
                    showAllEntry.count = res.getInt("totalCount");
                    albums.add(showAllEntry);

                    if(getFinishedRequests() == 3) {
                        publishResults();
                    } else {
                        markRequestDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 멤버 검색
     */
    public void searchUsers(final String query) {
        // Users are fetched 3 at a time like albums, but each array element is mapped to
        // SearchUser on its own.
        String url = PholarApiUrls.searchMemberUrl(query, 1, 3);

        client.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null) {
                    return;
                }

                try {
                    if(!"success".equals(response.getString("resultStatus"))) {
                        return;
                    }

                    JSONObject res = response.getJSONObject("result");
                    JSONArray arr = res.getJSONArray("searchUsers");
                    if(arr.length() == 0) {
                        if(getFinishedRequests() == 3) {
                            publishResults();
                        } else {
                            markRequestDone();
                        }
                        return;
                    }

                    for(int i=0; i<arr.length(); i++) {
                        SearchEntry entry = new SearchEntry();
                        // Types 2 and 3 mark user rows and the users show-all row.
                        entry.type = 2;
                        entry.user = client.getObjectMapper().readValue(arr.get(i).toString(), SearchUser.class);
                        users.add(entry);
                    }

                    SearchEntry showAllEntry = new SearchEntry();
                    showAllEntry.type = 3;
                    showAllEntry.text = query;
                    showAllEntry.count = res.getInt("totalCount");
                    users.add(showAllEntry);

                    if(getFinishedRequests() == 3) {
                        publishResults();
                    } else {
                        markRequestDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 태그 검색
     */
    public void searchTags(final String query) {
        // Tags follow the same pattern, with types 4 and 5 and each element mapped to SearchTag.
        String url = PholarApiUrls.searchTagsUrl(query, 1, 3);

        client.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null) {
                    return;
                }

                try {
                    if(!"success".equals(response.getString("resultStatus"))) {
                        return;
                    }

                    JSONObject res = response.getJSONObject("result");
                    JSONArray arr = res.getJSONArray("searchTags");
                    if(arr.length() == 0) {
                        if(getFinishedRequests() == 3) {
                            publishResults();
                        } else {
                            markRequestDone();
                        }
                        return;
                    }

                    for(int i=0; i<arr.length(); i++) {
                        SearchEntry entry = new SearchEntry();
                        entry.type = 4;
                        entry.tag = client.getObjectMapper().readValue(arr.get(i).toString(), SearchTag.class);
                        tags.add(entry);
                    }

                    SearchEntry showAllEntry = new SearchEntry();
                    showAllEntry.type = 5;
                    showAllEntry.text = query;
                    showAllEntry.count = res.getInt("totalCount");
                    tags.add(showAllEntry);

                    if(getFinishedRequests() == 3) {
                        publishResults();
                    } else {
                        markRequestDone();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 포스트 검색
     */
    public void searchPosts(final String query) {
        // Unlike the other three, posts fetch a full page of pageSize and carry paging state;
        // hasNextPage drives the footer and further loading.
        String url = PholarApiUrls.searchPostsUrl(query, 1, pageSize);

        client.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null) {
                    return;
                }

                try {
                    if(!"success".equals(response.getString("resultStatus"))) {
                        return;
                    }

                    JSONObject res = response.getJSONObject("result");
                    // Read before the empty check, so the loading state is still set when page 1
                    // has no posts.
                    boolean hasNext = res.getBoolean("hasNextPage");

                    JSONArray arr = res.getJSONArray("postList");
                    if(arr.length() == 0) {
                        if(getFinishedRequests() == 3) {
                            publishResults();
                        } else {
                            markRequestDone();
                        }

                        // setLoading(false) lets scrolling request the next page; setLoading(true)
                        // marks the end and shows the footer symbol.
                        if(hasNext) {
                            resultView.setLoading(false);
                        } else {
                            resultView.setLoading(true);
                        }

                        return;
                    }

                    for(int i=0; i<arr.length(); i++) {
                        SearchEntry entry = new SearchEntry();
                        // Type 6 marks a post row; posts get no show-all row.
                        entry.type = 6;
                        entry.post = client.getObjectMapper().readValue(arr.get(i).toString(), Post.class);
                        posts.add(entry);
                    }

                    if(getFinishedRequests() == 3) {
                        publishResults();
                    } else {
                        markRequestDone();
                    }

                    // Hands the adapter the query, the current nextPage, the page size and whether
                    // more pages exist.
                    adapter.setSearchParams(query, nextPage, pageSize, hasNext);
                    if(hasNext) {
                        resultView.setLoading(false);
                    } else {
                        resultView.setLoading(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure ends paging, so the scroll listener stops asking for more.
                    resultView.setLoading(true);
                }
            }
        });
    }

    /**
     * 포스트 다음 페이지 로딩
     */
    public void loadMorePosts(final String query) {
        // Post-increment: the URL uses the current page and the field moves on at once. The first
        // call therefore fetches page 2 and leaves nextPage at 3 before any response arrives.
        String url = PholarApiUrls.searchPostsUrl(query, nextPage++, pageSize);

        Logger.logVerbose("##", "url = " + url);

        client.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response == null) {
                    return;
                }

                Logger.logVerbose("##", "response = " + response.toString());

                try {

                    if(!"success".equals(response.getString("resultStatus"))) {
                        return;
                    }

                    JSONObject res = response.getJSONObject("result");
                    JSONArray arr = res.getJSONArray("postList");
                    // Later pages bypass the per-category lists and go straight into the adapter
                    // through add.
                    for(int i=0; i<arr.length(); i++) {
                        JSONObject jo = (JSONObject)arr.get(i);

                        SearchEntry entry = new SearchEntry();
                        entry.type = 6;
                        entry.post = client.getObjectMapper().readValue(jo.toString(), Post.class);
                        adapter.add(entry);
                    }

                    boolean hasNext = res.getBoolean("hasNextPage");
                    // The adapter receives nextPage after it has already advanced, for example 3
                    // after page 2 was requested.
                    adapter.setSearchParams(query, nextPage, pageSize, hasNext);

                    if(hasNext) {
                        resultView.setLoading(false);
                    } else {
                        resultView.setLoading(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultView.setLoading(true);
                }

            }
        });
    }
}
