/*
 * Shows the paged user results for one query in a ListView. The list's header shows the total
 * count, and its footer holds a progress animation and an end-of-list symbol. onCreate builds the
 * shared list, adapter and UserSearchLoader; the first page is requested with reset when
 * onAnimationEnd2 runs, and later pages are requested when scrolling reaches the end. The loader
 * calls back into setTotalCount, showNoData and setLoadingFinished, and the loading flag gates
 * scroll loads so only one page request is pending from scrolling.
 */
package com.naver.android.pholar.search.user;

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
import com.naver.android.pholar.api.model.SearchUser;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;

public class UserResultFragment extends BaseFragment {
    private final String tag = "SearchUserResultFragment";

    private UserResultAdapter adapter;
    private UserSearchLoader loader;
    private ArrayList<SearchUser> users;
	private String query;
    private ListView listView;

    private RelativeLayout rootLayout;

    private View headerView;
    private LinearLayout progressLayout;
    private ImageView symbolImage;
    private TextView queryText;

    /**
     * Starts true so scrolling cannot request a page before the first reset load answers. It is
     * false only between a non-empty page and the next scroll trigger.
     */
    private boolean loading = true;

    /**
     * Five images; showNoData picks one of them at random.
     */
    private int[] noDataImages = {
            R.drawable.common_symbol_img1,
            R.drawable.common_symbol_img2,
            R.drawable.common_symbol_img3,
            R.drawable.common_symbol_img4,
            R.drawable.common_symbol_img5,
    };

    public UserResultFragment() {
        this.enabled = false;
        this.screenName = tag;
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // The footer's progress background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable anim = (AnimationDrawable) progressLayout.getBackground();
        anim.start();
    }

    private void hideProgress() {
        AnimationDrawable anim = (AnimationDrawable) progressLayout.getBackground();
        anim.stop();
        progressLayout.setVisibility(View.GONE);
    }

    public void setTotalCount(int totalCount) {
        // headerView is null until onCreateView inflates it, so a count that arrives earlier is
        // dropped.
        if (headerView != null) {
            TextView titleView = (TextView) headerView.findViewById(R.id.fsr_title);
            titleView.setText(PostTextUtils.formatNumberWithCommas(totalCount)+activity.getString(R.string.search_user_count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments. The query stored here is sent with every
        // page request.
        query = getArguments().getString("query");

        users = new ArrayList<>();
        adapter = new UserResultAdapter(activity, users);
        loader = new UserSearchLoader(activity, adapter, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search_user_result, container, false);
        rootLayout.findViewById(R.id.fsur_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
                StatLogger.logClick(NClicks.SEARCH_RESULT_USER_PRE);
            }
        });
        rootLayout.findViewById(R.id.fsur_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the list back to its first item, which is the header.
                listView.setSelection(0);
            }
        });
        queryText = (TextView) rootLayout.findViewById(R.id.fsur_text);
        queryText.setText(query);

        listView = (ListView) rootLayout.findViewById(R.id.fsur_listview);
        listView.setDividerHeight(0);

        headerView = inflater.inflate(R.layout.fragment_search_row_header_middle, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.findViewById(R.id.fsr_separator).setVisibility(View.GONE);
        // The header takes list position 0, so the adapter's rows start at list position 1.
        listView.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added as not selectable. It holds the progress animation and the symbol shown after the
        // last page.
        listView.addFooterView(footerView, null, false);

        progressLayout = (LinearLayout) footerView.findViewById(R.id.fcf_progressbar);
        symbolImage = (ImageView) footerView.findViewById(R.id.fcf_symbol);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item, counting header and footer, is visible. For example,
                // 12 items (header, 10 rows, footer) with 6 visible trigger once firstVisibleItem
                // reaches 6. loading is set true before the request, so further scroll events do
                // not send a second one.
                if (loading == false && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    loading = true;
                    showProgress();
                    loader.loadUsers(false, query);
                }
            }
        });

        // The progress runs from creation until the first load reports back.
        showProgress();

        return rootLayout;
    }

    public void showNoData() {
        LinearLayout noDataLayout = (LinearLayout) rootLayout.findViewById(R.id.fsur_nodata);
        ImageView noDataImage = (ImageView) noDataLayout.findViewById(R.id.fsur_nodata_image);
        // Math.random is below 1, so the index is 0 to 4. For example, 0.41 gives 2.05, which
        // casts to 2, the third image.
        int randomIndex = (int)(Math.random() * 5);
        noDataImage.setImageResource(noDataImages[randomIndex]);
        noDataLayout.setVisibility(View.VISIBLE);
        // The footer is inside the list, so hiding the list also hides the progress. loading stays
        // true, so no more pages are requested.
        listView.setVisibility(View.GONE);
    }

    public void setLoadingFinished(boolean flag) {
        // true keeps scroll loads blocked and shows the end symbol. false re-enables the next
        // scroll-triggered load.
        if (flag) {
            loading = true;  //마지막이면 더이상로딩하지 않음
            hideProgress();
            symbolImage.setVisibility(View.VISIBLE);
        }
        else {
            loading = false;
            hideProgress();
        }
    }

    @Override
    protected void onAnimationEnd2(boolean isOpen) {
        // Each call restarts at page 1 with the same query, and the loader clears the current rows
        // when that answer arrives.
        loader.loadUsers(true, query);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only the animation is stopped; the loading flag is left unchanged.
        if (visible == false) {
            hideProgress();
        }
    }

}
