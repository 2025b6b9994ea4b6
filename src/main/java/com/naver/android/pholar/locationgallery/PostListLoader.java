/*
 * Loads pages of posts for a location, appends them to a PostAdapter and reports back to a
 * LocationGalleryPostingFragment. Paging uses a page counter plus two cursor values stored on that
 * fragment, lastClickTime and lastRefreshTime, which are taken from the last post of each response
 * and sent with the next request. loadPosts with true restarts at page 1 with both cursors at 0,
 * while false fetches the next page. Every non-null response ends with a call to onLoadFinished,
 * whose first argument is true once no more pages are expected.
 */
package com.naver.android.pholar.locationgallery;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListLoader
{
	private BaseActivity context;

	private PostAdapter adapter;
	/**
	 * Sent with every request and given to the adapter along with the page number.
	 */
	private int pageSize = LayoutDimensions.getMarginSmall();

    /**
     * Next page to request; it starts at 1 and is raised when a request is built, before its
     * response arrives.
     */
    private int page = 1;
    private boolean hasNextPage;

	private LocationGalleryPostingFragment pagingCursor;

	public PostListLoader(BaseActivity context, final PostAdapter adapter, LocationGalleryPostingFragment pagingCursor)
	{
		this.context = context;
		this.pagingCursor = pagingCursor;

		this.adapter = adapter;
	    // The adapter starts at page 1 and expects a next page until a response says otherwise.
	    this.adapter.setPaging(page, pageSize);
		this.adapter.setHasNextPage(true);
	}

	public void loadPosts(String locationCode, boolean useCacheFirst)
	{
		// true is treated as pull-to-refresh: the page and both cursor values are reset.
		boolean pullToRefresh = useCacheFirst;
		if (pullToRefresh) {
			page = 1;
			pagingCursor.lastClickTime = 0;
			pagingCursor.lastRefreshTime = 0;
		}

		// page++ sends the current page and leaves page one higher, so after the first request
		// page is 2 and the adapter is told that value.
		String url = PholarApiUrls.locationPostsUrl(locationCode, page++, pageSize, pagingCursor.lastClickTime, pagingCursor.lastRefreshTime);
        adapter.setPaging(page, pageSize);

		context.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (response == null) {
					return;
				}

				try {
					if ("success".equals(response.getString("resultStatus"))) {
						JSONObject resultObj = response.getJSONObject("result");
						JSONArray posts = resultObj.getJSONArray("postList");
						
						int totalCount = resultObj.getInt("totalCount");
						if (totalCount == 0) {
                            pagingCursor.showEmptyView();
                            pagingCursor.onLoadFinished(true, 0);
						}
						else {
	                        hasNextPage = resultObj.getBoolean("hasNextPage");
	                        // a first page with fewer than four posts and no next page shows the empty view
							if (page == 2 && posts.length() < 4 && !hasNextPage) {
								// page is already 2 here because it was raised when the request
								// was built; for example, a first page of 3 posts with no next
								// page shows the empty view, and those 3 posts are still added
								// below.
								pagingCursor.showEmptyView();
							}
							for (int i = 0; i < posts.length(); i++) {
	                            JSONObject postobj = (JSONObject)posts.get(i);
	                            Post post = context.getObjectMapper().
	                                readValue(postobj.toString(), Post.class);

	                            // While the keyword is still null, the first post checked supplies
	                            // its main image URL to updateKeyword.
	                            if (pagingCursor.getKeyword() == null) {
	                                pagingCursor.updateKeyword(post.majorPic.imageUrl);
	                            }

	                            adapter.add(post);
	                            // Only the last post of the page sets the cursor values sent with
	                            // the next request.
	                            if (i == posts.length() - 1) {
                                    // paging cursor
                                    pagingCursor.lastClickTime = post.profile.memberNo;
                                    pagingCursor.lastRefreshTime = post.postNo;
                                }
	                        }

							adapter.setHasNextPage(hasNextPage);
	                        // With more pages onLoadFinished gets (false, 0); on the last page it
	                        // gets (true, the number of posts in that page).
	                        if (hasNextPage)
	                            pagingCursor.onLoadFinished(false, 0);
	                        else
	                        	pagingCursor.onLoadFinished(true, posts.length());
						}
					} else {
						// A non-success status shows the empty view only while the adapter holds
						// fewer than 4 posts, so posts from earlier pages stay on screen.
						if (adapter.getCount() < 4) {
                        	pagingCursor.showEmptyView();
						}
						pagingCursor.onLoadFinished(true, 0);
					}
				} catch (Exception e) {
					// Any failure while reading the response ends loading with (true, 0), so no
					// further page is expected.
					e.printStackTrace();
					pagingCursor.onLoadFinished(true, 0);
				}
			}
		});
	}
}
