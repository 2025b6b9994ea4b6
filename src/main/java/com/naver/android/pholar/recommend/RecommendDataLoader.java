/*
 * Fetches the recommend screen's data as JSON and turns it into AlbumPageData rows in the
 * adapter's list, each row tagged by a pageIndex value that marks its kind. loadFirstPage builds
 * the whole screen from one response, loadMoreAlbums inserts album rows ahead of the row with
 * pageIndex 4, and loadMorePosts appends rows of three posts. All three requests reuse one random
 * seed and keep their own offsets, and post loads carry posts that do not fill a row of three over
 * to the next page. Each result is reported through the fragment's onLoadResult, which decides
 * whether scrolling may start another post load.
 */
package com.naver.android.pholar.recommend;

import android.os.Handler;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.api.model.Banner;
import com.naver.android.pholar.api.model.SimplePost;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDataLoader {

    private RecommendFragment fragment;
    private RecommendRowAdapter adapter;
    private BaseActivity activity;

    /**
     * Posts left over after the last full row of three; they are put in front of the next post
     * page so none is dropped or shown in a short row.
     */
    private JSONArray pendingPosts = new JSONArray();
    /**
     * Random value from 0 to 99 sent with every request, so album and post pages after the first
     * use the same seed as the first page.
     */
    private int seed = (int) (Math.random() * 100);
    /**
     * Offset for the next album request; set to 10 by the first page and advanced by 10 for each
     * album response.
     */
    private int albumOffset = 0;
    /**
     * Only set by loadMoreAlbums; the first page uses its own local hasNext flag instead.
     */
    private boolean albumHasNext = false;

    /**
     * Offset for the next post request; 30 after the first page, then advanced by 30 for every
     * post response, empty ones included.
     */
    private int postOffset = 0;
    private boolean postHasNext = false;

    public RecommendDataLoader(BaseActivity activity, RecommendRowAdapter adapter, RecommendFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * Appends rows for the whole screen to the adapter's list without clearing it, so a caller
     * that reloads must empty the list first, as the fragment's refresh task does. Passing true
     * draws a new seed; false keeps the current one.
     */
    public void loadFirstPage(boolean regeneratedSeed) {
        // Drops leftovers from an earlier load so they cannot be mixed into the new first page.
        pendingPosts = new JSONArray();
        if (regeneratedSeed) {
            seed = (int) (Math.random() * 100);
        }
        String url = PholarApiUrls.recommendHomeUrl(seed);
        // Copies the seed into the fragment so both hold the value used for this load.
        fragment.seed = seed;

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (json == null) { return; }
                try {
                    // Any other status adds no rows and ends scroll paging through
                    // onLoadResult(true, 0).
                    if ("success".equals(json.getString("resultStatus"))) {
                        JSONObject result = json.getJSONObject("result");
                        fragment.showList();

                        ArrayList<Banner> banners = new ArrayList<Banner>();
                        JSONArray bannerArray = result.getJSONArray("bannerList");
                        if (bannerArray.length() > 0) {
                            // At most five banners are read; the i != 5 test ends the loop at
                            // index 5.
                            for (int i = 0; i < bannerArray.length() && i != 5; i++) {
                                Banner banner = activity.getObjectMapper().readValue(bannerArray.get(i).toString(), Banner.class);
                                banners.add(banner);
                            }

                            // One row with pageIndex 0 carries all banners, and it is added only
                            // when at least one banner arrived.
                            AlbumPageData banner = new AlbumPageData();
                            banner.pageIndex = 0;
                            banner.banners = banners;
                            adapter.getItems().add(banner);
                        }

                        ArrayList<String> members = new ArrayList<String>();
                        JSONArray memberArray = result.getJSONObject("recommendMember").getJSONArray("recommendProfileList");
                        // At most four profile image URLs are kept, and the member row with
                        // pageIndex 1 is added even when that list is empty.
                        for (int i = 0; i < memberArray.length() && i != 4; i++) {
                            JSONObject memberObject = (JSONObject) memberArray.get(i);
                            String profile = memberObject.getString("imageUrl");
                            members.add(profile);
                        }
                        AlbumPageData memberData = new AlbumPageData();
                        memberData.pageIndex = 1;
                        memberData.tags = members;
                        adapter.getItems().add(memberData);

                        JSONArray array = result.getJSONObject("recommendAlbum").getJSONArray("albumSummaryList");
                        boolean hasNext = result.getJSONObject("recommendAlbum").getBoolean("hasNextPage");
                        // The album header (pageIndex 2), the album rows (pageIndex 3) and the
                        // more row (pageIndex 4) are added only when albums came back; the more
                        // row also needs hasNextPage.
                        if (array.length() > 0) {
                            AlbumPageData album = new AlbumPageData();
                            album.pageIndex = 2;
                            adapter.getItems().add(album);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                AlbumPageData ap = new AlbumPageData();
                                ap.pageIndex = 3;
                                ap.album = activity.getObjectMapper().readValue(obj.toString(), AlbumSummary.class);
                                adapter.getItems().add(ap);
                            }
                            // The next album request starts at 10 whatever the size of this list,
                            // matching the page size of 10 that loadMoreAlbums asks for.
                            albumOffset = 10;

                            // loadMoreAlbums later inserts new albums just before this row, and
                            // the fragment removes it once no album page is left.
                            if (hasNext) {
                                AlbumPageData more = new AlbumPageData();
                                more.pageIndex = 4;
                                adapter.getItems().add(more);
                            }
                        }

                        JSONArray postArray = result.getJSONObject("recommendPost").getJSONArray("simplePostList");
                        postHasNext = result.getJSONObject("recommendPost").getBoolean("hasNextPage");
                        if (postArray.length() > 0) {

                            // Posts are also collected in the adapter's flat post list, in the
                            // same order as they appear across the rows.
                            ArrayList<SimplePost> posts = adapter.getPosts();

                            AlbumPageData title = new AlbumPageData();
                            title.pageIndex = 5;
                            adapter.getItems().add(title);

                            // Integer division counts only full rows: 31 posts give 10 rows of
                            // three.
                            int rows = postArray.length() / 3;
                            JSONObject[][] postObjArray = new JSONObject[rows][3];

                            for (int i = 0; i < postArray.length(); i++) {
                                JSONObject curPostObj = (JSONObject) postArray.get(i);
                                // A post goes to the leftovers when its row number equals the
                                // count of full rows; with 31 posts, i = 30 gives 30 / 3 = 10, so
                                // that post goes to pendingPosts while indexes 0 to 29 fill the
                                // grid. With exactly 30 posts, none is left over.
                                if (i / 3 == (postArray.length() / 3)) {
                                    //최근 가져 온 글은 줄이 차지 않기때문에 따로 빼서 잡아 줍니다.
                                    pendingPosts.put(curPostObj);
                                } else {
                                    postObjArray[i / 3][i % 3] = curPostObj;
                                }
                            }

                            // Each full row becomes one pageIndex 6 row holding three SimplePost
                            // objects mapped by the activity's object mapper.
                            for (int i = 0; i < postObjArray.length; i++) {
                                ArrayList<SimplePost> crs = new ArrayList<SimplePost>();
                                for (int j = 0; j < 3; j++) {
                                    JSONObject curPostObj = postObjArray[i][j];
                                    SimplePost sp = activity.getObjectMapper().readValue(curPostObj.toString(), SimplePost.class);
                                    crs.add(sp);
                                    posts.add(sp);
                                }
                                AlbumPageData post = new AlbumPageData();
                                post.pageIndex = 6;
                                post.posts = crs;
                                adapter.getItems().add(post);
                            }

                            // Set to 30 even when fewer posts arrived; the next post request
                            // continues from there.
                            postOffset = 30;
                            adapter.setPagingState(seed, postOffset, 30, postHasNext);
                        }

                        adapter.notifyDataSetChanged();
                        // Passing false clears the fragment's isLoading flag, which lets the
                        // scroll listener request more posts.
                        fragment.onLoadResult(false, 0);

                    } else {
                        fragment.onLoadResult(true, 0);
                    }
                } catch (JSONException e) {
                    // A malformed response or a mapping failure replaces the list with the no-data
                    // view and stops the footer progress.
                    fragment.hideFooter();
                    fragment.showNoData();
                } catch (IOException e) {
                    fragment.hideFooter();
                    fragment.showNoData();
                }
            }
        });
    }

    /**
     * mode is only checked for the value 2, which gives the second new album a selectedIndex of 1;
     * the first new album always gets 0.
     */
    public void loadMoreAlbums(final int mode) {
        String url = PholarApiUrls.recommendAlbumUrl(seed, albumOffset, 10);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (json == null) { return; }
                try {
                    if ("success".equals(json.getString("resultStatus"))) {
                        JSONObject result = json.getJSONObject("result").getJSONObject("recommendAlbum");
                        albumHasNext = result.getBoolean("hasNextPage");
                        final JSONArray array = result.getJSONArray("albumSummaryList");
                        // The offset moves on before the empty check, so an empty page with
                        // hasNextPage true makes the recursive call ask for the following page
                        // rather than the same one; this repeats until a page is non-empty or
                        // hasNextPage is false.
                        albumOffset = albumOffset + 10;

                        if (array.length() == 0) {
                            if (albumHasNext) {
                                loadMoreAlbums(mode);
                                return;
                            } else {
                                // With no albums and no next page, the end is reported through
                                // onLoadResult(true, 0) and no rows are inserted.
                                fragment.onLoadResult(true, array.length());
                                return;
                            }
                        }

                        // New rows go before the more row so it stays after the albums; when that
                        // row is absent they are appended at the end of the list.
                        final int insertIndex = findMoreItemIndex();

                        AlbumPageData ap = new AlbumPageData();
                        ap.pageIndex = 3;
                        ap.album = activity.getObjectMapper().readValue(array.get(0).toString(), AlbumSummary.class);
                        ap.selectedIndex = 0;
                        adapter.getItems().add(insertIndex, ap);

                        if (array.length() > 1) {
                            AlbumPageData ap2 = new AlbumPageData();
                            ap2.pageIndex = 3;
                            ap2.album = activity.getObjectMapper().readValue(array.get(1).toString(), AlbumSummary.class);
                            if (mode == 2) {
                                ap2.selectedIndex = 1;
                            }
                            adapter.getItems().add(insertIndex + 1, ap2);
                        }

                        //두개만 먼저 추가되도록 하고 나머지는
                        //delay를 두어 로딩된 것처럼 추가합니다.
                        adapter.notifyDataSetChanged();
                        // Albums from index 2 on are inserted after a one-second delay at
                        // insertIndex + i, directly after the two rows already placed at
                        // insertIndex and insertIndex + 1, which keeps response order.
                        // adapter.loadingMore is cleared and hideProgress is called only after
                        // this delayed insert, or right away when two or fewer albums came back.
                        if (array.length() > 2) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 2; i < array.length(); i++) {
                                            AlbumPageData apn = new AlbumPageData();
                                            apn.pageIndex = 3;
                                            apn.album = activity.getObjectMapper().readValue(array.get(i).toString(), AlbumSummary.class);
                                            adapter.getItems().add(insertIndex + i, apn);
                                        }
                                        adapter.notifyDataSetChanged();
                                        adapter.loadingMore = false;
                                        adapter.hideProgress();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 1000);

                        }else {
                            adapter.loadingMore = false;
                            adapter.hideProgress();
                        }

                        // Counts every album in this response, including those still waiting for
                        // the delayed insert.
                        fragment.loadedCount += array.length();

                        // When no album page is left, the more row is removed; onLoadResult also
                        // sets the same isLoading flag that governs post paging.
                        if (albumHasNext) {
                            fragment.onLoadResult(false, 0);
                        } else {
                            fragment.onLoadResult(true, array.length());
                            fragment.removeMoreItem();
                        }
                    } else {
                        fragment.onLoadResult(true, 0);
                    }
                } catch (JSONException e) {
                    // Failures on this path are only printed; onLoadResult is not called.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the position of the first pageIndex 4 row, or the list size when there is none, so
     * an insert at that index becomes an append.
     */
    private int findMoreItemIndex() {
        for (int i = 0; i <adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).pageIndex == 4) {
                return i;
            }
        }

        //못찾아 줄 경우는 지워진후이므로 아이템의 끝 다음을 리턴합니다.
        return adapter.getItems().size();
    }


    /**
     * Requests the next 30 posts at postOffset, joins them after the previous page's leftovers and
     * appends full rows of three through adapter.add.
     */
    public void loadMorePosts() {
        String url = PholarApiUrls.recommendPostUrl(seed, postOffset, 30);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (json == null) { return; }
                try {
                    if ("success".equals(json.getString("resultStatus"))) {
                        JSONObject result = json.getJSONObject("result").getJSONObject("recommendPost");
                        postHasNext = result.getBoolean("hasNextPage");

                        if (result.getJSONArray("simplePostList").length() == 0) {
                            if (postHasNext) {
                                // An empty page with a next page skips ahead by 30 and requests
                                // again; an empty last page ends paging with onLoadResult(true,
                                // 0).
                                postOffset += 30;
                                loadMorePosts();
                                return;
                            } else {
                                fragment.onLoadResult(true, 0);
                                return;
                            }
                        }

                        int rows;
                        JSONObject[][] postObjArray;

                        JSONArray postArray = result.getJSONArray("simplePostList");
                        postOffset += 30;

                        // Leftovers come first so posts keep server order: 2 pending plus 30 new
                        // give 32 posts, which make 10 rows and 2 new leftovers.
                        postArray = concatArrays(pendingPosts, postArray);
                        // Reset before regrouping, because the loop below refills it with the new
                        // leftovers.
                        pendingPosts = new JSONArray();

                        rows = postArray.length() / 3;
                        postObjArray = new JSONObject[rows][3];

                        for (int i = 0; i < postArray.length(); i++) {
                            JSONObject curPostObj = (JSONObject) postArray.get(i);
                            if ((i / 3) == (postArray.length() / 3)) {
                                //최근 가져 온 글은 줄이 차지 않기때문에 따로 빼서 잡아 줍니다.
                                pendingPosts.put(curPostObj);
                            } else {
                                postObjArray[i / 3][i % 3] = curPostObj;
                            }
                        }

                        ArrayList<SimplePost> postList = adapter.getPosts();
                        for (int i = 0; i < postObjArray.length; i++) {
                            ArrayList<SimplePost> crs = new ArrayList<SimplePost>();
                            for (int j = 0; j < 3; j++) {
                                JSONObject curPostObj = postObjArray[i][j];
                                SimplePost sp = activity.getObjectMapper().readValue(curPostObj.toString(), SimplePost.class);
                                crs.add(sp);
                                postList.add(sp);
                            }
                            AlbumPageData post = new AlbumPageData();
                            post.pageIndex = 6;
                            post.posts = crs;
                            adapter.add(post);
                        }

                        // When no page is left, the number of rows added is passed as diffSize,
                        // which the fragment adds to its item count to set the bottom-bar
                        // threshold.
                        if (postHasNext) {
                            fragment.onLoadResult(false, 0);
                        } else {
                            fragment.onLoadResult(true, postObjArray.length);
                        }

                        // Gives the adapter the seed, the offset for the next request, the page
                        // size and whether more pages exist.
                        adapter.setPagingState(seed, postOffset, 30, postHasNext);

                    } else {
                        fragment.onLoadResult(true, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a new array holding every element of array1 followed by every element of array2;
     * neither input is modified.
     */
    private JSONArray concatArrays(JSONArray array1, JSONArray array2) throws JSONException {
        JSONArray concatedArray = new JSONArray();
        for (int i = 0; i < array1.length(); i++) {
            concatedArray.put(array1.get(i));
        }
        for (int i = 0; i < array2.length(); i++) {
            concatedArray.put(array2.get(i));
        }
        return concatedArray;
    }
}
