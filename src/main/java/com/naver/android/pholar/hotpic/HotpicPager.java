/*
 * Holds the fetched hot posts, splits them into fixed-size pages and feeds the pages to the
 * adapter one at a time. refresh requests the posts and shows the first page. loadNextPage shows
 * the page at the cursor and advances it. reset reshuffles the held posts and re-splits them.
 * items is also the list the adapter's taps page through, so its order matches the order in which
 * pages are added.
 */
package com.naver.android.pholar.hotpic;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.util.LayoutDimensions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotpicPager {

    private HotpicAdapter adapter;

    private ArrayList<SimplePost> items;

    /**
     * Maps a page number to the posts on that page; splitIntoPages rebuilds it.
     */
    private Map<Integer, ArrayList<SimplePost>> pageMap;

    private BaseActivity activity;
    
    /**
     * Cursor for the next page to show; loadNextPage shows page n and leaves the cursor at n + 1.
     */
    private int pageIndex;
    
    private HotpicFragment fragment;

    public HotpicPager(BaseActivity activity, HotpicAdapter adapter, ArrayList<SimplePost> items, HotpicFragment fragment) {
        pageMap = new HashMap<Integer, ArrayList<SimplePost>>();
        pageIndex = 0;
        
        this.adapter = adapter;
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    public void refresh() {
        requestHotPosts();
    }

    public void loadNextPage() {
        showPage(pageIndex++);
    }
    
    public void reset() {
        pageIndex = 0;
        pageMap.clear();
        // Shuffling the shared list reorders the pages and the list a tapped cell opens together,
        // so the two stay in step.
        Collections.shuffle(items, new Random());
        splitIntoPages(false);
    }

    private void requestHotPosts() {
        final String hotUrl = PholarApiUrls.hotPostsUrl();

        // A null response is ignored. A JSONException or IOException while reading falls back to
        // showParsedPosts.
        activity.requestJson(hotUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject json) {
                if(json == null) return;
                try {
                    if("success".equals(json.getString("resultStatus"))) {
                        JSONArray array = json.getJSONObject("result").getJSONArray("hotPosts");
                        // The answer replaces the posts already listed (the fragment refreshes at
                        // the end of both its enter and exit animations, and the answers overlap).
                        items.clear();
                        adapter.clear();
                        pageMap.clear();
                        pageIndex = 0;

                        // With no posts, the empty view shows and parsing stops. With fewer than
                        // four, the empty view shows and the posts are still listed.
                        if (array.length() == 0) {
                            fragment.showEmpty();
                            return;
                        } else if (array.length() < 4) {
                            fragment.showEmpty();
                        }

                        for(int i = 0; i < array.length(); i++) {
                            JSONObject jsonPost = (JSONObject) array.get(i);
                            // Each post is turned back into a string and mapped into a SimplePost
                            // by the activity's ObjectMapper, which throws IOException on bad
                            // input.
                            SimplePost post = activity.getObjectMapper().readValue(jsonPost.toString(), SimplePost.class);
                            // Posts parsed before a JSON or IO error stay in items and are still
                            // shown; the error is logged.
                            items.add(post);
                        }
                        splitIntoPages(true);
                        showPage(pageIndex++);
                    } else {
                        // A non-success status leaves the held posts as they are. The empty view
                        // shows if fewer than four are held, and loading stops.
                        if (items.size() < 4) {
                            fragment.showEmpty();
                        }
                        fragment.setHasMore(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showParsedPosts();
                } catch (IOException e) {
                    e.printStackTrace();
                    showParsedPosts();
                }
            }
        });
    }
    
    /**
     * The page size is LayoutDimensions.getMarginSmall(), which must be positive because i % 0
     * throws. At most 1000 posts are split. With a size of 20 and 45 posts, pages 0 and 1 hold 20
     * each and page 2 holds 5. The local pageIndex shadows the field, so the paging cursor is
     * untouched.
     */
    private void splitIntoPages(boolean show) {
        ArrayList<SimplePost> pagePosts = new ArrayList<SimplePost>();
        int pageIndex = 0;
        for(int i=0;i<getItemLimit();i++) {
            if(i > 0 && i%LayoutDimensions.getMarginSmall() == 0) {
                pageMap.put(pageIndex, new ArrayList<SimplePost>(pagePosts));
                pagePosts.clear();
                pageIndex++;
            }
            SimplePost post = items.get(i);
            pagePosts.add(post);
        }
        // The last, partial page is stored only if it holds posts, so an empty list yields no
        // pages.
        if (pagePosts.size() > 0) {
        	pageMap.put(pageIndex, pagePosts);
        }
    }

    /**
     * With pages 0 to 2, showing page 2 still calls setHasMore(false), so the grid asks once more.
     * Page 3 then adds nothing and calls setHasMore(true), which stops loading.
     */
    private void showPage(int pageIndex) {
        if(pageMap != null && pageMap.containsKey(pageIndex)) {
            for(SimplePost item : pageMap.get(pageIndex)) {
                adapter.add(item);
            }
        }
        if(pageMap.size() < pageIndex+1) {
            fragment.setHasMore(true);
        } else {
            fragment.setHasMore(false);
        }
    }

    /**
     * After a parse error, if no pages exist yet and some posts were parsed, those posts are split
     * and the first page is shown. Otherwise loading stops.
     */
    private void showParsedPosts() {
        if (pageMap.isEmpty() && !items.isEmpty()) {
            splitIntoPages(true);
            showPage(pageIndex++);
        } else {
            fragment.setHasMore(true);
        }
    }

    /**
     * Caps the number of posts split into pages at 1000.
     */
    private int getItemLimit() {
        if(items.size() < 1000) {
            return items.size();
        } else {
            return 1000;
        }
    }

}
