/*
 * Shows the combined search results for the query passed in the fragment's arguments. onCreate
 * builds the entry list, the adapter and a SearchLoader. onCreateView builds a ListView with a
 * header row and a footer holding the progress animation and an end symbol, while the search
 * itself starts only in onAnimationEnd2. The loading flag, set by the loader through setLoading,
 * gates the scroll listener, so a new next-page request starts only after a response re-enables
 * it. Events from the app's event bus change the like, reply, scrap and follow state of post rows
 * in place, redrawing only when a changed row is on screen.
 */
package com.naver.android.pholar.search.result;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.SearchEntry;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.Map;

/** 통합 검색 결과 화면 */
public class SearchResultFragment extends BaseFragment {

    // 변수들
    private final String tag = "SearchResultFragment";

    private String query;
    /**
     * Starts true, so scrolling cannot request more pages before the first post response calls
     * setLoading(false).
     */
    private boolean loading = true;

    private RelativeLayout rootView;
    private TextView queryText;
    private ListView resultList;
    private SearchResultAdapter adapter;
    private ArrayList<SearchEntry> items;
    private LinearLayout progressLayout;
    private ImageView symbolImage;
    /**
     * Five images, one of which showNoData picks at random.
     */
    private int[] symbolImages = {
            R.drawable.common_symbol_img1, R.drawable.common_symbol_img2, R.drawable.common_symbol_img3,
            R.drawable.common_symbol_img4, R.drawable.common_symbol_img5
    };

    private SearchLoader loader;

    public SearchResultFragment() {
        this.enabled = false;
        this.screenName = "SearchResultFragment";
    }

    private void showProgress() {
        // progressLayout exists only after onCreateView, so calls before then do nothing; its
        // background must be an AnimationDrawable or the cast throws.
        if (progressLayout == null) return;

        progressLayout.setVisibility(View.VISIBLE);
        AnimationDrawable pdAd = (AnimationDrawable) progressLayout.getBackground();
        pdAd.start();
    }

    private void hideProgress() {
        if (progressLayout == null) return;

        AnimationDrawable pdAd = (AnimationDrawable) progressLayout.getBackground();
        pdAd.stop();
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with a "query" argument, since getArguments() is used
        // without a null check.
        this.query = this.getArguments().getString("query");
        this.items = new ArrayList<SearchEntry>();
        // items is handed to the adapter, and the update methods below read and change rows
        // through this same reference.
        this.adapter = new SearchResultAdapter(activity, items, this);
        this.loader = new SearchLoader(activity, adapter, this);

        // Pairs with the unregister call in onDestroy, so onEvent receives bus events for the
        // fragment's lifetime.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_search_result, container, false);

        rootView.findViewById(R.id.fsr_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
                StatLogger.logClick(NClicks.SEARCH_RESULT_KEYWORD_PRE);
            }
        });
        rootView.findViewById(R.id.fsr_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // header 클릭 시 목록 맨 위로 이동
                resultList.setSelection(0);
            }
        });

        queryText = (TextView)rootView.findViewById(R.id.fsr_text);
        queryText.setText(query);
        resultList = (ListView)rootView.findViewById(R.id.fsr_listview);
        resultList.setDividerHeight(0);

        View listHeader = inflater.inflate(R.layout.fragment_search_result_header, container, false);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        listHeader.setLayoutParams(headerParams);
        // The header takes ListView position 0, so entry i of items sits at list position i + 1;
        // the update methods below rely on this offset.
        resultList.addHeaderView(listHeader);

        View footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(footerParams);
        // The footer is not selectable; it holds the progress animation and the end-of-results
        // symbol.
        resultList.addFooterView(footerView, null, false);
        progressLayout = (LinearLayout)footerView.findViewById(R.id.fcf_progressbar);
        symbolImage = (ImageView)footerView.findViewById(R.id.fcf_symbol);

        resultList.setAdapter(adapter);

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // loading is true while a request is pending and after the last page, so onScroll
                // does nothing in those states.
                if(loading) return;

                // True once the last rows are on screen. Example: with 22 rows (header, 20
                // entries, footer) and 6 visible, it fires when the first visible position reaches
                // 16.
                if(firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {

                    // 추가 데이터 로딩
                    loading = true;
                    showProgress();

                    // loading was set true just above, so further onScroll calls during this
                    // request do nothing.
                    loader.loadMorePosts(query);
                }
            }
        });

        // The spinner runs from view creation until the first post response calls setLoading.
        showProgress();

        return rootView;
    }

    public void showNoData() {
        View noDataView = rootView.findViewById(R.id.fsr_nodata);
        ImageView nodataImage = (ImageView)noDataView.findViewById(R.id.fsr_nodata_image);
        // Math.random() is below 1, so the index always falls in 0..4.
        nodataImage.setImageResource(symbolImages[(int)(Math.random()*5)]);
        noDataView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }

    /**
     * isEnd true means no more pages: loading stays true to block the scroll listener, and the
     * footer symbol is shown. false re-enables loading more; both cases hide the spinner.
     */
    public void setLoading(boolean isEnd) {
        if(isEnd) {
            loading = true;
            hideProgress();
            symbolImage.setVisibility(View.VISIBLE);
        } else {
            loading = false;
            hideProgress();
        }
    }

    @Override
    protected void onAnimationEnd2(boolean isOpenAnimation) {
        // The four searches start only when the animation ends, whatever the value of
        // isOpenAnimation.
        loader.searchAll(query);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if(!isVisible) {
            // Stops the footer animation whenever the fragment is hidden.
            hideProgress();
        }
    }

    @Override
    public void onEvent(Map<String, Object> data) {
        // Event values are unboxed by casts, so each event must carry its keys with exactly these
        // boxed types.
        if("ecl".equals(data.get("event"))) { // 좋아요 업데이트

            updateLike((Long)data.get("postNo"), (Boolean)data.get("isLike"), (Integer)data.get("likeCount"));

        } else if ("eccy".equals(data.get("event"))) { // 댓글 수 업데이트

            updateReplyCount((Long)data.get("postNo"), (Integer)data.get("replyCount"));

        } else if("ecs".equals(data.get("event"))) { // 스크랩 업데이트

            updateScrap((Long)data.get("postNo"), (Boolean)data.get("isScrap"));

        } else if("eac".equals(data.get("event"))) {

            // Acts only when scrapAfterAlbumCreation is set, and forwards albumNo to the adapter's
            // onScrapAlbumChosen.
            if((Boolean)data.get("scrapAfterAlbumCreation")) {
                removeByMember((Long)data.get("albumNo"));
            }
        }

        // This is a separate if rather than an else-if, but the event matches at most one string,
        // so the effect is the same.
        if("ecfu".equals(data.get("event"))) {
            updateFollowState((Long)data.get("memberNo"), (Boolean)data.get("isFollow"));
        }
    }

    private void updateFollowState(long memberNo, boolean isFollow) {
        ArrayList<Integer> positions = findMemberPositions(memberNo);
        boolean visible = false;
        for(int i : positions) {
            if(isFollow == items.get(i).post.profile.isFollowing) continue; // state is the same

            items.get(i).post.profile.isFollowing = isFollow;

            // Every changed row is updated, but the list redraws once, and only if some changed
            // row (list position i + 1 after the header) is on screen.
            if(!visible) {
                int first = resultList.getFirstVisiblePosition();
                int last = resultList.getLastVisiblePosition();
                int visiblePos = i + 1;
                if(visiblePos >= first && visiblePos <= last) {
                    visible = true;
                }
            }
        }

        if(visible) {
            adapter.notifyDataSetChanged();
        }
    }

    /** 해당 회원의 포스트 위치를 모두 반환 */
    private ArrayList<Integer> findMemberPositions(long memberNo) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for(int i=0; i<items.size(); i++) {
            SearchEntry entry = items.get(i);
            // The type check comes first, so entry.post is read only on post rows (type 6).
            if(entry.type == 6 && memberNo == entry.post.profile.memberNo) {
                positions.add(i);
            }
        }

        return positions;
    }

    private void removeByMember(long memberNo) {
        adapter.onScrapAlbumChosen(memberNo);
    }

    /**
     * Returns the first matching post row or -1; callers add 1 for the header, so -1 becomes 0 and
     * fails their i > 0 check.
     */
    private int findPostPosition(long postNo) {
        for(int i=0; i<items.size(); i++) {
            if(items.get(i).type == 6 && items.get(i).post.postNo == postNo) {
                return i;
            }
        }

        return -1;
    }

    public void updateLike(long postNo, boolean isLike, int likeCount) {
        int i = findPostPosition(postNo) + 1;
        if(i > 0) {
            // An unchanged like state returns early, so likeCount is written only together with a
            // change of isLike.
            if(isLike == items.get(i-1).post.isLike) return;

            items.get(i-1).post.isLike = isLike;
            items.get(i-1).post.likeCount = likeCount;

            int first = resultList.getFirstVisiblePosition();
            int last = resultList.getLastVisiblePosition();
            if(i >= first && i <= last) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateReplyCount(long postNo, int replyCount) {
        int i = findPostPosition(postNo) + 1;
        if(i > 0) {
            // The reply count is written with no check for an unchanged value.
            items.get(i-1).post.replyCount = replyCount;

            int first = resultList.getFirstVisiblePosition();
            int last = resultList.getLastVisiblePosition();
            if(i >= first && i <= last) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateScrap(long postNo, boolean isScrap) {

        int i = findPostPosition(postNo) + 1;
        if(i > 0) {
            if(items.get(i-1).post.isScrap == isScrap) return;

            int count = items.get(i-1).post.scrapCount;
            if(isScrap) {
                count++;
            } else {
                // Unscrapping never drives the count below 0: a count of 0 becomes -1 and is then
                // clamped back to 0.
                if(--count < 0) count = 0;
            }

            items.get(i-1).post.isScrap = isScrap;
            items.get(i-1).post.scrapCount = count;

            int first = resultList.getFirstVisiblePosition();
            int last = resultList.getLastVisiblePosition();
            if(i >= first && i <= last) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void openProfile(Post post) {
        // Passes the post's member number and post number to ShareHelper.shareUrlByIds.
        ShareHelper.shareUrlByIds(activity, post.profile.memberNo, post.postNo);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

}
