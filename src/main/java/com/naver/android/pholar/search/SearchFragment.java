/*
 * Drives the search screen: a list of history and recommended-album rows under a text field, and a
 * suggestion list that takes over while the field holds non-blank text. Keystrokes go through
 * showSuggest or hideSuggest to SearchSuggestPresenter, and submitting opens a
 * SearchResultFragment carrying the query. The list rows live in historyItems, which is shared
 * with SearchListAdapter and filled by SearchListLoader; AlbumItem.position marks each row's kind
 * (0 history title, 1 history strip, 2 pick title, 3 pick album). Delayed handlers flip
 * searchFocused and navigationPending, and these two flags decide whether a touch on either list
 * only dismisses the keyboard. The fragment listens on the app event bus from onCreate until
 * onDestroy.
 */
package com.naver.android.pholar.search;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumItem;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.SearchResultItem;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.custom.ViewPagerIncludeListView;
import com.naver.android.pholar.search.adapter.SearchResultAdapter;
import com.naver.android.pholar.search.adapter.SearchSuggestPresenter;
import com.naver.android.pholar.search.result.SearchResultFragment;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchFragment extends BaseFragment {
    private final String tag = "SearchFragment";

    private RelativeLayout rootLayout;
    private FontSettableEditText searchEditText;
    private View progressBar;
    private View progressSymbol;
    private SearchListLoader recommendLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPagerIncludeListView listView;
    private ArrayList<AlbumItem> historyItems;
    private ArrayList<SearchResultItem> suggestItems;
    private SearchListAdapter listAdapter;
    private SearchResultAdapter suggestAdapter;
    private SearchSuggestPresenter suggestPresenter;
    private RecyclerView suggestRecyclerView;
    private LinearLayout searchIconLayout;
    private LinearLayout removeButtonLayout;
    private View autoNoDataView;
    private ImageView autoNoDataImage;
    private View resultNoDataView;
    private ImageView resultNoDataImage;
    private SearchHistoryCacheWrapper historyCache;
    /**
     * Set by SearchListLoader to the number of albums in the last non-empty recommendation
     * response.
     */
    public int albumCount;

    /**
     * Pool for the random image in showNoDataAuto, whose index range is tied to these five
     * entries.
     */
    private int symbolImages[] = {
            R.drawable.common_symbol_img1,
            R.drawable.common_symbol_img2,
            R.drawable.common_symbol_img3,
            R.drawable.common_symbol_img4,
            R.drawable.common_symbol_img5
    };

    /**
     * True while the keyboard counts as open. The field's click and showKeyboard set it, and it
     * clears 300 ms after hideKeyboard. While it is true, touches on either list are consumed to
     * close the keyboard.
     */
    private boolean searchFocused = false;
    /**
     * Keeps hideKeyboardOnTouch from running again until ReenableTouchRunnable clears it 500 ms
     * later.
     */
    private boolean navigationPending = false;

    public SearchFragment() {
        super();
        this.enabled = false;
        this.screenName = "SearchFragment";
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Objects are built in dependency order. The history cache is shared by the list adapter,
        // the loader and the suggestion adapter, and the loader and the presenter each take the
        // adapter made just before them.
        this.historyItems = new ArrayList<AlbumItem>();
        this.historyCache = new SearchHistoryCacheWrapper(activity);
        this.listAdapter = new SearchListAdapter(activity, this, this.historyItems, historyCache);
        this.recommendLoader = new SearchListLoader(activity, this, this.listAdapter, historyCache);
        this.suggestItems = new ArrayList<SearchResultItem>();
        this.suggestAdapter = new SearchResultAdapter(activity, this.suggestItems, this, historyCache);
        this.suggestPresenter = new SearchSuggestPresenter(activity, this.suggestAdapter, this);
        // Paired with the unregister in onDestroy. onEvent reloads history when the "ecsh" event
        // arrives.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup parent, Bundle savedInstance) {
        this.rootLayout = (RelativeLayout)inflate.inflate(R.layout.fragment_search, parent, false);

        this.rootLayout.findViewById(R.id.fs_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the back press, so it does not stay open over the
                // previous screen.
                hideKeyboard();
                activity.onBackPressed();
                StatLogger.logClick(NClicks.SEARCH_PRE);
            }
        });

        this.searchEditText = (FontSettableEditText)this.rootLayout.findViewById(R.id.fs_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query = charSequence.toString();
                if(StringUtils.isNotBlank(query)) {
                    searchIconLayout.setVisibility(View.GONE);
                    removeButtonLayout.setVisibility(View.VISIBLE);
                    showSuggest();
                } else {
                    removeButtonLayout.setVisibility(View.GONE);
                    searchIconLayout.setVisibility(View.VISIBLE);
                    hideSuggest();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank query is ignored. Otherwise a search starts on IME Done or Next, or on
                // the Enter key's ACTION_DOWN only, so a physical Enter press (down then up)
                // searches once. Returning false leaves the event unconsumed in every case.
                String query = searchEditText.getText().toString();
                if(StringUtils.isBlank(query)) {
                    return false;
                }
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch(query);
                }
                return false;
            }
        });
        this.searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field marks the keyboard as open, so the next list touch closes it
                // instead of scrolling.
                searchFocused = true;
            }
        });

        this.searchIconLayout = (LinearLayout)this.rootLayout.findViewById(R.id.fs_search_icon);
        this.rootLayout.findViewById(R.id.fs_search_icon_origin).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.home_menubar_scale));

        this.removeButtonLayout = (LinearLayout)this.rootLayout.findViewById(R.id.fs_remove_button);
        this.removeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also runs the watcher's blank branch, which hides suggestions
                // and the auto no-data view. The result no-data view is hidden here because
                // hideSuggest does not touch it.
                StatLogger.logClick(NClicks.SEARCH_DELETE);
                searchEditText.setText("");
                removeButtonLayout.setVisibility(View.INVISIBLE);
                hideSuggest();
                hideNoDataAuto();
                hideNoDataResult();
            }
        });

        this.swipeRefreshLayout = (SwipeRefreshLayout)this.rootLayout.findViewById(R.id.fs_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setProgressViewOffset(false, LayoutConstants.OFFSET_START_NEG, LayoutConstants.OFFSET_START);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rebuilds the whole list through RefreshTask rather than loading
                // in place.
                new RefreshTask().execute();
            }
        });

        this.listView = (ViewPagerIncludeListView)this.rootLayout.findViewById(R.id.fs_listview);
        listView.setDividerHeight(0);
        // The footer holds the progress bar and symbol that showProgress and hideProgress swap. It
        // is added as a non-selectable footer, and -1/-2 are MATCH_PARENT and WRAP_CONTENT.
        View fragmentFooter = inflate.inflate(R.layout.fragment_common_footer, parent, false);
        fragmentFooter.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        listView.addFooterView(fragmentFooter, null, false);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While searchFocused is true the touch is consumed, so the first tap or drag only
                // closes the keyboard. Touches pass through again once hideKeyboard's 300 ms delay
                // clears the flag.
                if(searchFocused) {
                    hideKeyboardOnTouch();
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(listAdapter);

        this.suggestRecyclerView = (RecyclerView)this.rootLayout.findViewById(R.id.fs_recyclerview);
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        suggestRecyclerView.setAdapter(suggestAdapter);
        // Same keyboard-dismiss rule as the history list, applied to the suggestion list.
        suggestRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(searchFocused) {
                    hideKeyboardOnTouch();
                    return true;
                }
                return false;
            }
        });

        // These must be looked up from the footer just inflated. The progress bar's background
        // must be an AnimationDrawable, because showProgress and hideProgress cast it.
        this.progressBar = fragmentFooter.findViewById(R.id.fcf_progressbar);
        this.progressSymbol = fragmentFooter.findViewById(R.id.fcf_symbol);

        this.autoNoDataView = this.rootLayout.findViewById(R.id.fs_nodata_auto);
        this.autoNoDataImage = (ImageView)this.rootLayout.findViewById(R.id.fs_nodata_auto_image);

        this.resultNoDataView = this.rootLayout.findViewById(R.id.fs_nodata_result);
        this.resultNoDataImage = (ImageView)this.rootLayout.findViewById(R.id.fs_nodata_result_image);

        // Every view creation rebuilds the rows from the cache and starts a new recommendation
        // request.
        this.recommendLoader.refreshItems();

        showKeyboard();

        return this.rootLayout;
    }

    public void showProgress() {
        // Shows the animated progress bar in the footer in place of the static symbol;
        // hideProgress reverses this.
        progressBar.setVisibility(View.VISIBLE);
        ((AnimationDrawable)progressBar.getBackground()).start();
        progressSymbol.setVisibility(View.GONE);
    }

    public void hideProgress() {
        ((AnimationDrawable)progressBar.getBackground()).stop();
        progressBar.setVisibility(View.GONE);
        progressSymbol.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on pull-to-refresh: it sleeps off the main thread, then clears and reloads the list on
     * the main thread in onPostExecute.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Short pause so the refresh indicator stays visible
            try {
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // historyItems and the adapter hold the same rows. Both are emptied and the list is
            // invalidated before refreshItems adds the top rows again and fires a new album
            // request.
            historyItems.clear();
            listAdapter.clear();
            listAdapter.notifyDataSetInvalidated();

            showProgress();

            recommendLoader.refreshItems();

            // The runnable runs on a later pass of the main thread's queue. The swipe spinner
            // stops and the footer symbol returns without waiting for loadPopularAlbums' response,
            // which calls hideProgress again itself.
            listView.post(new Runnable() {
                @Override
                public void run() {
                swipeRefreshLayout.setRefreshing(false);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Closes the keyboard, then shows a new SearchResultFragment with the query stored under the
     * key "query".
     */
    public void startSearch(String query) {
        hideKeyboard();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        activity.showFragment(fragment);
    }

    /**
     * Called when the first history entry is saved, adding whichever history rows are missing. The
     * strip is inserted at index 0 first and the title after it. For example, [pickTitle, album]
     * becomes [strip, pickTitle, album] and then [title, strip, pickTitle, album], which matches
     * the order refreshItems builds.
     */
    public void refreshHistoryItems() {
        if(!hasHistorySection()) {
            AlbumItem historyItem = new AlbumItem();
            historyItem.position = 1;
            historyItems.add(0, historyItem);
        }
        if(!hasHeaderSection()) {
            AlbumItem historyTitleItem = new AlbumItem();
            historyTitleItem.position = 0;
            historyItems.add(0, historyTitleItem);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * A linear scan for a history-strip row (position 1) anywhere in the list.
     */
    private boolean hasHistorySection() {
        Iterator<AlbumItem> iterator = historyItems.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().position == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear scan for a history-title row (position 0) anywhere in the list.
     */
    private boolean hasHeaderSection() {
        Iterator<AlbumItem> iterator = historyItems.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().position == 0) {
                return true;
            }
        }
        return false;
    }

    public void removeHeaderItems() {
        // Assumes the list starts with the history title and strip, as refreshItems and
        // refreshHistoryItems place them. If the list holds fewer than two rows, remove(0) throws
        // IndexOutOfBoundsException.
        historyItems.remove(0);
        historyItems.remove(0);
        listAdapter.notifyDataSetChanged();
    }

    private void showSuggest() {
        // Only GONE is switched to VISIBLE; the current text is passed to the presenter on every
        // call.
        if(suggestRecyclerView.getVisibility() == View.GONE) {
            suggestRecyclerView.setVisibility(View.VISIBLE);
        }
        suggestPresenter.search(searchEditText.getText().toString());
    }

    private void hideSuggest() {
        // Hides the list, the auto no-data view and the presenter's results together, so nothing
        // stale shows when typing resumes.
        if(suggestRecyclerView.getVisibility() == View.VISIBLE) {
            suggestRecyclerView.setVisibility(View.GONE);
        }
        hideNoDataAuto();
        suggestPresenter.clearResults();
    }

    /**
     * Used when no recommended albums can be shown, to drop the lone pick title. A size of 3 means
     * [history title, strip, pick title], so index 2 is removed. A size of 1 means only the pick
     * title is left. After the first removal the size is 2, so the second check does not fire, and
     * any other size is left as it is.
     */
    public void removeEditorsPickItems() {
        if(historyItems.size() == 3) {
            historyItems.remove(2);
            listAdapter.notifyDataSetChanged();
        }
        if(historyItems.size() == 1) {
            historyItems.remove(0);
            listAdapter.notifyDataSetChanged();
        }
    }

    public void showNoDataAuto() {
        // The image is picked only on the GONE-to-VISIBLE change, so repeated calls while it is
        // shown keep the same symbol.
        if(autoNoDataView.getVisibility() == View.GONE) {
            autoNoDataView.setVisibility(View.VISIBLE);
            // Math.random() is in [0, 1), so the product is below 5 and the cast gives 0 to 4, one
            // index for each symbolImages entry.
            int randIndex = (int)(Math.random() * 5);
            autoNoDataImage.setImageResource(getSymbolImages()[randIndex]);
            hideNoDataResult();
        }
    }

    public void hideNoDataAuto() {
        if(autoNoDataView.getVisibility() == View.VISIBLE) {
            autoNoDataView.setVisibility(View.GONE);
        }
    }

    private void hideNoDataResult() {
        if(resultNoDataView.getVisibility() == View.VISIBLE) {
            resultNoDataView.setVisibility(View.GONE);
        }
    }

    public void saveHistory(SearchResultItem item) {
        // Maps each suggestion type to a cache row. Types 1 and 9 store their text as kind 2,
        // keyed by that text. Type 6 stores a user as kind 3, keyed by memberNo (member 42 gives
        // "42"), with its profile manage type. Type 12 stores a post as kind 1, keyed
        // "memberNo_postNo" (7 and 15 give "7_15"). Any other type inserts nothing, but the view
        // still refreshes.
        switch(item.type) {
            case 1:
                historyCache.insertSearchHistory(item.primaryModel.text, 2, item.primaryModel.text, 0L, "", 0L, ProfileManageType.NONE.getType(), 0L);
                break;
            case 3:
                // As SearchResultAdapter reads an album row: albumId is the memberNo, insertedAt the albumNo, memberNo the cover URL.
                historyCache.insertSearchHistory(item.categoryModel.albumId + "_" + item.categoryModel.insertedAt, 0, item.categoryModel.title, item.categoryModel.albumId, item.categoryModel.memberNo, item.categoryModel.insertedAt, ProfileManageType.NONE.getType(), 0L);
                break;
            case 6:
                historyCache.insertSearchHistory(item.userModel.memberNo + "", 3, item.userModel.name, item.userModel.memberNo, item.userModel.iconUrl, 0L, item.userModel.profileManageType.getType(), 0L);
                break;
            case 9:
                historyCache.insertSearchHistory(item.secondaryModel.text, 2, item.secondaryModel.text, 0L, "", 0L, ProfileManageType.NONE.getType(), 0L);
                break;
            case 12:
                historyCache.insertSearchHistory(item.postModel.memberNo + "_" + item.postModel.postNo, 1, item.postModel.title, item.postModel.memberNo, item.postModel.imageUrl, 0L, ProfileManageType.NONE.getType(), item.postModel.postNo);
                break;
        }

        refreshHistoryView();
    }

    private void refreshHistoryView() {
        // With 0 entries nothing changes. With exactly 1, the history rows may not exist yet, so
        // they are added, and notifyDataSetChanged makes getView rebuild the strip from the cache.
        // With more than 1, the existing strip's data is reloaded in place.
        int historyCount = historyCache.selectSearchHistoryCount();
        if(historyCount == 0) {
            return;
        } else if(historyCount == 1) {
            refreshHistoryItems();
        } else {
            listAdapter.refreshHistory();
        }
    }

    public String getQuery() {
        return searchEditText.getText().toString();
    }

    /**
     * Posted by hideKeyboardOnTouch to allow the next touch-driven dismissal after 500 ms.
     */
    private class ReenableTouchRunnable implements Runnable {
        @Override
        public void run() {
            navigationPending = false;
        }
    }

    public void showKeyboard() {
        // The flag is set at once, but the soft input is requested 500 ms later through a Handler
        // on the calling thread.
        searchFocused = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    public void hideKeyboard() {
        // The keyboard hides immediately, but searchFocused stays true for 300 ms, so list touches
        // in that window are still consumed.
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchFocused = false;
            }
        }, 300);
    }

    public void hideKeyboardOnTouch() {
        // Runs at most once per 500 ms. A touch at t=0 hides the keyboard and sets
        // navigationPending. searchFocused clears at 300 ms, so list touches pass through from
        // then on, and navigationPending clears at 500 ms.
        if(searchFocused && !navigationPending) {
            navigationPending = true;
            hideKeyboard();
            new Handler().postDelayed(new ReenableTouchRunnable(), 500);
        }
    }

    @Override
    public boolean canGoBack() {
        // Every back check closes the keyboard, and the method always answers false.
        hideKeyboard();
        return false;
    }

    @Override
    public void onPause2() {
        hideKeyboard();
    }

    public int[] getSymbolImages() {
        return symbolImages;
    }

    @Override
    public void onEvent(Map<String, Object> data) {
        // Comparing from the literal tolerates a missing or null "event" value, and any other
        // event is ignored.
        if("ecsh".equals(data.get("event"))) {
            refreshHistoryView();
        }
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }
}
