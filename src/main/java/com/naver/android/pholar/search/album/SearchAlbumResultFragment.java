/*
 * Screen showing album search results for the query passed in its arguments, with a count header,
 * the result list and a loading footer. onCreate makes the adapter and loader, onCreateView builds
 * the list with its header and footer, and onAnimationEnd2 sends the first page request. The
 * endReached flag is shared with the loader. It starts true, the loader clears it through
 * setEndReached(false) when more pages exist, and the scroll listener sets it back to true before
 * each next-page request. The loader also calls setResultCount and showNoData.
 */
package com.naver.android.pholar.search.album;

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
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;

public class SearchAlbumResultFragment extends BaseFragment {
    private final String logTag = "SearchAlbumResultFragment";
    private RelativeLayout rootLayout;
    private String query;
    private TextView queryText;

    private ArrayList<SimpleAlbum> albums;
    
    private AlbumSearchAdapter adapter;
    private AlbumSearchLoader dataLoader;
    private ListView listView;

    private View headerView;

    private LinearLayout progressBar;

    private ImageView symbolView;
    /**
     * This flag gates scroll loading, and true blocks new page requests. It starts true so nothing
     * loads before the first page answers.
     */
    private boolean endReached = true;

    private int[] symbolImages = {
            R.drawable.common_symbol_img1,
            R.drawable.common_symbol_img2,
            R.drawable.common_symbol_img3,
            R.drawable.common_symbol_img4,
            R.drawable.common_symbol_img5
    };

    public SearchAlbumResultFragment() {
        this.enabled = false;
        this.screenName = "SearchAlbumResultFragment";
    }

    /**
     * The footer's progress is an AnimationDrawable background, so it is started here and stopped
     * in hideFooterProgress alongside the visibility change.
     */
    private void showFooterProgress() {
        progressBar.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) progressBar.getBackground();
        animationDrawable.start();
    }

    private void hideFooterProgress() {
        AnimationDrawable animationDrawable = (AnimationDrawable) progressBar.getBackground();
        animationDrawable.stop();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called from the loader callback. It does nothing while the header view does not exist yet,
     * that is, before onCreateView.
     */
    public void setResultCount(int count) {
        if (headerView != null) {
            TextView titleText = (TextView) headerView.findViewById(R.id.fsr_title);
            String countDisplay = PostTextUtils.formatNumberWithCommas(count);
            titleText.setText(countDisplay + activity.getString(R.string.search_album_count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The arguments must carry the query, because getArguments() is used without a null check.
        query = bundle.getString("query");
        albums = new ArrayList<>();

        // The loader gets the adapter to fill and this fragment for its callbacks.
        adapter = new AlbumSearchAdapter(activity, albums);
		dataLoader = new AlbumSearchLoader(activity, adapter, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search_album_result, container, false);

        rootLayout.findViewById(R.id.fsr_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
                StatLogger.logClick(NClicks.SEARCH_RESULT_ALBUM_PRE);
            }
        });

        // Tapping the header bar scrolls the list back to the top.
        rootLayout.findViewById(R.id.fsr_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        queryText = (TextView) rootLayout.findViewById(R.id.fsr_text);
        queryText.setText(query);
        listView = (ListView) rootLayout.findViewById(R.id.fsr_listview);
        listView.setDividerHeight(0);

        // 헤더 달기
        headerView = inflater.inflate(R.layout.fragment_search_row_header_middle, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        View separator = headerView.findViewById(R.id.fsr_separator);
        separator.setVisibility(View.GONE);
        // The header and footer are added before setAdapter, because ListView on older Android
        // versions rejects addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);

        // 푸터 달기
        View footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable. It holds the progress animation and the end-of-results
        // symbol.
        listView.addFooterView(footerView, null, false);

        progressBar = (LinearLayout) footerView.findViewById(R.id.fcf_progressbar);
        symbolView = (ImageView) footerView.findViewById(R.id.fcf_symbol);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // reached end
                if (!endReached && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    endReached = true;
                    showFooterProgress();

                    dataLoader.requestAlbums(false, query);
                }
            }
        });

        // Progress is shown at once because the first request is only sent later, from
        // onAnimationEnd2.
        showFooterProgress();

        return rootLayout;
    }

    public void showNoData() {
        LinearLayout noDataLayout = (LinearLayout) rootLayout.findViewById(R.id.fsr_nodata);
        ImageView symbolImageView = (ImageView) noDataLayout.findViewById(R.id.fsr_nodata_image);

        // Math.random() returns a value in [0,1), so idx is 0 to 4, one of the five symbol images.
        int idx = (int) (Math.random() * 5);
        symbolImageView.setImageResource(symbolImages[idx]);

        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

	/**
	 * Both branches hide the progress. Only the end case shows the footer symbol, which stays
	 * visible afterwards.
	 */
	public void setEndReached(boolean flag){
		if (flag){
            endReached = true;
            hideFooterProgress();
            symbolView.setVisibility(View.VISIBLE);
		} else {
            endReached = false;
            hideFooterProgress();
		}
	}

	/**
	 * Sends the first page load with init true, which resets the loader to page 1.
	 */
	@Override
    protected void onAnimationEnd2(boolean firstCreate) {
		dataLoader.requestAlbums(true, query);
	}

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible)
            hideFooterProgress();
    }
}
