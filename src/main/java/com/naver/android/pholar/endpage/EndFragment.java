/*
 * Shows one post's end page as a RecyclerView list inside a pager. onCreate must run before
 * onCreateView, because it creates the API helper and the tracked-view list that later steps use,
 * and it registers the fragment on the event bus. onCreateView reads the post and member numbers
 * from the arguments, or from a serialized End if one is passed, and then requests the post. The
 * response replaces endData, carries over its starting picture and its scroll flag, resolves a
 * link preview through OGTagCache, and either attaches the adapter or shows an invalid-content
 * layout. After that, event-bus maps keyed by "event" patch endData in place and redraw only the
 * affected rows. A scroll listener announces whether the utility bar should be shown.
 */
package com.naver.android.pholar.endpage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.endpage.ogtag.OGTag;
import com.naver.android.pholar.endpage.ogtag.OGTagCache;
import com.naver.android.pholar.util.PostTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * End Fragment for attachments list
 */
public class EndFragment extends BaseFragment {

    /**
     * The like animation that playLikeMotion starts. Its name is used as it stands in the binding
     * class.
     */
    @BindView(R.id.likeMotion)
    LikeMotion mLikeMotiion;

    /**
     * Set in onCreateView and used in onDestroyView. It stays null if no view was ever created.
     */
    Unbinder unbinder;

    protected View rootView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * A list of views with no duplicates, filled through addTrackedView and created in onCreate.
     */
    private ArrayList<View> trackedViews;

    private LinearLayoutManager layoutManager;

    private final String logTag = "EndFragment";
    protected ObjectMapper objectMapper;

    private EndApiHelper endRequester;
    /**
     * Null until a response is parsed, unless an End came in through the arguments. Every loadEnd
     * replaces it with a new object.
     */
    private End endData; // End
    private EndRecyclerViewAdapter adapter;
    private EndViewPagerFragment viewPagerFragment;
    /**
     * Gates two actions: the onEndLoaded callback to the pager, and scrolling to a picture on
     * "ecip" events.
     */
    private boolean visibleToUser = false;
    /**
     * Pixels scrolled since the last ACTION_DOWN, down positive, compared with the touch slop.
     */
    private int scrolledSinceDown = 0;

    private int position;

    public EndFragment() {
        enabled = false;
        screenName = "EndFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and app come from BaseFragment. The bus registration is matched by the
        // unregister in onDestroy.
        objectMapper = activity.getObjectMapper();
        app.getEventBus().register(this);
        endRequester = new EndApiHelper(activity);
        trackedViews = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops bus events from reaching a fragment that is being destroyed.
        // The adapter's web views are released as well.
        app.getEventBus().unregister(this);
        if (adapter != null) {
            adapter.destroyWebViews();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // unbind sets mRecyclerView and mLikeMotiion to null. That is why the scroll callback, the
        // delayed runnables and the event handlers all check mRecyclerView for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_end, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The adapter is built here, before the arguments are read. On a first view it gets
        // endData as null and only gets its data later through setEnd. On a recreated view it gets
        // the previous endData.
        setupRecyclerView();

        // Bundle.getLong returns 0 when the key is absent, so a missing postNo is requested as
        // post 0.
        long postNo = getArguments().getLong("postNo");
        long memberNo = getArguments().getLong("memberNo");
        this.position = getArguments().getInt("position");

        endData = (End) getArguments().getSerializable("endArg");

        // A passed End takes priority over the separate postNo and memberNo arguments.
        if (endData != null) {
            postNo = endData.postNo;
            memberNo = endData.memberNo;
        }

        // The request is asynchronous. The view is returned at once, and the list stays without an
        // adapter until the response arrives.
        loadEnd(postNo, memberNo);

        return rootView;
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new EndRecyclerViewAdapter(activity, endData, this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // After the view is unbound, mRecyclerView is null, so late scroll callbacks
                // return here.
                if (mRecyclerView == null || adapter == null) {
                    return;
                }

                Map<String, Object> event = new HashMap<String, Object>();
                event.put("event", "eevs");

                LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int lastVisibleItem = llm.findLastVisibleItemPosition();
                // The visibility events below are posted only when this position is above 0, that
                // is, when a utility bar row exists past the first item.
                int utilBarPosition = adapter.getUtilBarPosition();

                int slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
                // Distance scrolled since the finger went down, in either direction.
                scrolledSinceDown += dy;
                // Example: with a slop of 24 px, scrolls of dy 10 and then dy 20 give 30 > 24, so
                // the direction of the latest dy decides. A later dy of -40 in the same gesture
                // brings the total to -10, which is back inside the slop.
                float diffY = Math.abs(scrolledSinceDown);

               // Past the slop, this posts on every onScrolled call, not once per gesture. Moving
               // down with the bar at or above the last visible row hides it. Moving up while the
               // last visible row is at or before the bar shows it.
               if (diffY > slop) {
                   if (dy > 0) {
                       if (utilBarPosition > 0 && lastVisibleItem >= utilBarPosition) {
                           event.put("visible", false);
                           app.getEventBus().post(event);
                       }
                   } else {
                       if (utilBarPosition > 0 && lastVisibleItem <= utilBarPosition) {
                           event.put("visible", true);
                           app.getEventBus().post(event);
                       }
                   }
               } else if (endData.attachments.size() < 2) {
                   event = new HashMap<>();
                   event.put("event", String.valueOf(R.id.end_utility_bar));
                   event.put("postno", endData.postNo);
                   app.getEventBus().post(event);
               }
            }
        });

        // The listener only watches touch-downs to reset the scroll total. It returns false, so
        // the RecyclerView keeps handling every touch itself.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                final int action = MotionEventCompat.getActionMasked(e);
                if (action == MotionEvent.ACTION_DOWN) {
                    final int index = MotionEventCompat.findPointerIndex(e,
                            MotionEventCompat.getPointerId(e, 0));

                    // A negative pointer index gives -1, and so does a touch exactly at y = -1. In
                    // both cases the total is not reset.
                    final float y = index < 0 ? -1 : MotionEventCompat.getY(e, index);
                    if (y == -1) {
                        return false;
                    }
                    scrolledSinceDown = 0;
                }
                return false;
            }

            @Override
            public void onTouchEvent (RecyclerView rv, MotionEvent event){
                // Nothing to do for now
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow){
                // nothing to do for now
            }
        });
    }

    public End getEnd() {
        return endData;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    private void loadEnd(final long postNo, final long authMemberNo) {
        endRequester.requestPost(postNo, authMemberNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // parseEnd builds a new End, so these two values are read from the old object
                // first and copied back after parsing. Without that, a reload would lose the
                // requested starting picture and the scroll flag.
                int position = 0;
                boolean scrollToTheLast = false;
                if (endData != null) {
                    position = endData.startingPicPos; //기존 위치값 보존
                }
                if (endData != null) {
                    scrollToTheLast = endData.scrollToTheLast; //기존 scrollToTheLast 보존
                }
                // If parsing yields null, or the view was destroyed while the request was in
                // flight, the rest of the response is ignored.
                endData = endRequester.parseEnd(response);
                if (endData != null && mRecyclerView != null) {
                    Logger.logVerbose(logTag, " >>requestEnd postNo = " + postNo + " / SelectPage PostNo = " + endData.postNo + " >> Like/Reply/Scrap = " + endData.likeCount + "/" + endData.replyCount +"/"+endData.scrapCount);

                    endData.startingPicPos = position;
                    endData.scrollToTheLast = scrollToTheLast; // 기존 scrollToTheLast 보존
                    // Only the body's first link gets a preview. On a cache miss, the preview is
                    // fetched asynchronously. A cached tag with neither an image nor a title
                    // counts as having no preview.
                    String firstLink = PostTextUtils.extractFirstLink(endData.body);
                    if (StringUtils.isNotBlank(firstLink)) {
                        OGTag cache = OGTagCache.getInstance().getOGTag(firstLink);
                        if (cache == null) {
                            requestOgTag(firstLink);
                        } else {
                            if (StringUtils.isBlank(cache.ogImageUrl) && StringUtils.isBlank(cache.ogTitle)) {
                                endData.ogTag = null;
                            } else {
                                endData.ogTag = cache;
                            }
                        }
                    }

                    // The adapter is attached only after setEnd, so the list never draws before
                    // the data arrives. A failed response shows the server's errorMessage instead.
                    if (endData.success) {
                        adapter.setEnd(endData);
                        mRecyclerView.setAdapter(adapter);
                        adapter.preLoadAlbums();

                        updateBackgroundColor();

                    } else {
                        showInvalidContent();
                    }

                    // Example: startingPicPos 3 scrolls after 200 ms to the adapter row that
                    // toAdapterPosition maps picture 3 to. The value is then reset to 0, so a
                    // later reload does not scroll again.
                    if (endData.startingPicPos > 0) {
                        // scroll to the starting picture after a short delay
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been destroyed during the 200 ms delay.
                                if (mRecyclerView != null) {
                                    mRecyclerView.smoothScrollToPosition(adapter.toAdapterPosition(endData.startingPicPos));
                                    endData.startingPicPos = 0;
                                }
                            }
                        }, 200);
                    }

                    // viewPagerFragment must already be set through setViewPagerFragment, or this
                    // call on a visible page has no pager to reach.
                    if (visibleToUser) {
                        viewPagerFragment.onEndLoaded(endData);
                    }
                }
            }
        });
    }

    /**
     * The callback writes into whatever endData holds when it fires. Only a tag with an image or a
     * title gets a new row, which is inserted at the adapter's last text-menu position.
     */
    private void requestOgTag(final String firstLink) {
        OGTagCache.getInstance().fetchOGTag(firstLink, new OGTagCache.OnOGTagListener() {
            @Override
            public void onResult(OGTag ogTag) {
                if (ogTag == null) {
                    endData.ogTag = null;
                } else if (StringUtils.isBlank(ogTag.ogImageUrl) && StringUtils.isBlank(ogTag.ogTitle)) {
                    endData.ogTag = null;
                } else {
                    endData.ogTag = ogTag;
                    adapter.notifyItemInserted(adapter.getLastTextMenuPosition());
                }
            }
        });
    }

    public void setViewPagerFragment(EndViewPagerFragment viewPagerFragment) {
        this.viewPagerFragment = viewPagerFragment;
    }

    /**
     * Like
     */
    public void playLikeMotion() {
        mLikeMotiion.startLikeAnimation();
    }


    /**
     * Event bus listener
     * Notify end page to refresh a changed post.
     * @param event event map
     */
    @Override
    public void onEvent(Map<String, Object> event) {
        // Only one branch of the following chain runs. The end_other_album_more check after the
        // chain is separate and runs as well.
        final String eventName = (String) event.get("event");

        // A member follow change updates the author's profile when the member is the author. It
        // also updates the album, and redraws the album info, when the member owns the album. The
        // profile change is not redrawn here.
        if ("ecfu".equals(eventName) && endData != null) {
            // Update follow status
            boolean isFollow = (boolean) event.get("isFollow");
            long memberNo = (long) event.get("memberNo");
            if (endData.memberNo == memberNo) {
                endData.profile.isFollowing = isFollow;
            }
            if (endData.album != null && endData.album.memberNo == memberNo) {
                endData.album.isFollowing = isFollow;
                adapter.notifyAlbumInfoChanged();
            }
        } else if ("ecfa".equals(eventName) && endData != null) {
            // Update follow status
            boolean isFollow = (boolean) event.get("isFollow");
            long memberNo = (long) event.get("memberNo");
            long albumNo = (long) event.get("albumNo");

            // The album is updated only when both the album number and the owner match. Example:
            // with the album at row 5 and rows 3 to 7 fully visible, it is redrawn. At row 9 only
            // the data changes.
            SimpleAlbum album = endData.album;
            if (album != null && album.albumNo == albumNo && album.memberNo == memberNo) {
                endData.album.isFollowing = isFollow;

                int albumPosition = adapter.getAlbumPosition();
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (albumPosition >= firstVisibleItemPosition && albumPosition <= lastVisibleItemPosition) {
                    adapter.notifyAlbumInfoChanged();
                }
            }
        } else if ("ecl".equals(eventName)) {
            // Like changes only affect the background color, which depends on the like and reply
            // counts.
            updateBackgroundColor();

        } else if ("ecip".equals(eventName)) {
            // Only the page the user sees follows picture-position events. Hidden pages ignore
            // them.
            if (!visibleToUser || mRecyclerView == null) {
                return;
            }

            int position = (int) event.get("position");
            mRecyclerView.smoothScrollToPosition(adapter.toAdapterPosition(position));

        } else if ("emp".equals(eventName) && endData != null) {
            long postNo = (long) event.get("postNo");
            long authorNo = (long) event.get("memberNo");

            // Reloads the post only when both the post number and the author match this page.
            if (endData.postNo == postNo && endData.memberNo == authorNo) {
                loadEnd(postNo, authorNo);
            }
        } else if ("eccy".equals(eventName) && endData != null) {
            long postNo = (long)event.get("postNo");
            // The last item is the one redrawn to show the new reply count. An event for another
            // post is only logged.
            if (postNo == endData.postNo) {
                Logger.logError(logTag, " >> Diff PostNo = " + endData.postNo + " / postNo ="+ postNo + " / Before Rep count = "+endData.replyCount);
                endData.replyCount = (int) event.get("replyCount");
                Logger.logError(logTag, " >> Diff PostNo = " + endData.postNo + " / postNo ="+ postNo + " / update Rep count = "+endData.replyCount);

                adapter.notifyItemChanged(adapter.getLastItemPosition());
            } else {
                Logger.logError(logTag, " >> Diff PostNo = " + endData.postNo + " / postNo ="+ postNo);
            }
        } else if ("eac".equals(eventName) && (boolean) event.get("scrapAfterAlbumCreation") && mRecyclerView != null) {
            // An album made from the page bar's album picker takes the post the bar asked to scrap.
            RecyclerView.ViewHolder bar = mRecyclerView.findViewHolderForAdapterPosition(adapter.getUtilBarPosition());
            // findViewHolderForAdapterPosition returns null for a bar that is not laid out. Then
            // the instanceof check fails and no retry happens.
            ScrapManager scrapManager = bar instanceof EndRecyclerViewAdapter.EndCommonUtilBarViewHolder
                    ? ((EndRecyclerViewAdapter.EndCommonUtilBarViewHolder) bar).buttonHelper : null;
            if (scrapManager != null) {
                scrapManager.retryScrap((long) event.get("albumNo"));
            }
        }

        // Example: with the row before "more" 200 px tall and the "more" row 80 px, the list
        // scrolls 200 × 3 + 80 = 680 px after 100 ms. If either row is not bound, it scrolls to
        // the last item instead.
        if (String.valueOf(R.id.end_other_album_more).equals(eventName) && mRecyclerView != null) {
            final RecyclerView.ViewHolder beforeHolder = mRecyclerView.findViewHolderForAdapterPosition(adapter.getMorePosition() - 1);
            final RecyclerView.ViewHolder afterHolder = mRecyclerView.findViewHolderForAdapterPosition(adapter.getMorePosition());

            if (beforeHolder != null && afterHolder != null) {
                beforeHolder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) {
                            int height = beforeHolder.itemView.getHeight() * 3 + afterHolder.itemView.getHeight();
                            mRecyclerView.smoothScrollBy(0, height);
                        }
                    }
                }, 100);

            } else {
                Logger.logError(logTag, " >>null smoothScrollToPosition");
                mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Resume the adapter
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    /**
     * Pause the adapter
     */
    public void refreshAdapterItems() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    /**
     * Show invalid content
     */
    private void showInvalidContent() {
        // These views are looked up in rootView on each call, since they are not bound fields. The
        // home button is hidden on this screen.
        View invalidLayout = rootView.findViewById(R.id.invalidContentsBody);
        invalidLayout.setVisibility(View.VISIBLE);

        View btnHome = invalidLayout.findViewById(R.id.btnHome);
        btnHome.setVisibility(View.GONE);

        TextView tv = (TextView) invalidLayout.findViewById(R.id.invalidContentsDescEnd);
        tv.setText(endData.errorMessage);
    }

    /**
     * Update end background color
     */
    public void updateBackgroundColor() {
        if (mRecyclerView != null && endData != null) {
            // A post with no likes and no replies gets white. Any like or reply switches the list
            // to the opaque ARGB color 0xfff9f9f9.
            if (endData.likeCount == 0 && endData.replyCount == 0) {
                mRecyclerView.setBackgroundColor(Color.WHITE);
            } else {
                mRecyclerView.setBackgroundColor(0xfff9f9f9);
            }
        }
    }

    /**
     * Add a view to the tracked view list.
     * @param view view to track
     */
    public void addTrackedView(View view) {
        // List.contains uses equals, which for views is identity, so adding the same view again
        // changes nothing. The lookup scans the whole list.
        if (!trackedViews.contains(view)) {
            trackedViews.add(view);
        }
    }

    /**
     * Return the tracked views
     */
    public ArrayList<View> getTrackedViews() {
        // The list itself is returned, so a caller's changes affect what this fragment tracks.
        return trackedViews;
    }

    /**
     * Get visible flag which is true if current fragment is visible to user
     */
    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    private RecyclerView.ViewHolder getViewHolder(int position) {
        // Position 0 and negative positions give null, so the first row is never returned.
        if (position > 0) {
            return mRecyclerView.findViewHolderForAdapterPosition(position);
        } else {
            return null;
        }
    }

    /**
     * Return the utility bar position
     */
    public int getAdapterItemCount() {
        return adapter.getUtilBarPosition();
    }

    /**
     * Return Comment insert position
     */
    public int getCommentPosition() {
        return adapter.getLastItemPosition();
    }

    /**
     * Partial range update
     */
    public void notifyRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    /**
     * Return the last visible item position, or -1 without a recycler view
     */
    public int getLastVisiblePosition() {
        // Returns -1 after the view has been destroyed.
        if (mRecyclerView != null) {
            return ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     *  scollbBy height of Item
     */
    public void scrollByItemHeight() {
        // Scrolls at once, without animation, by the height of the utility bar row. Nothing
        // happens when the bar is at position 0 or below, or is not bound.
        int position = adapter.getUtilBarPosition();
        RecyclerView.ViewHolder viewHolder = getViewHolder(position);
        if (viewHolder != null) {
            mRecyclerView.scrollBy(0, viewHolder.itemView.getHeight());
        }
    }
}
