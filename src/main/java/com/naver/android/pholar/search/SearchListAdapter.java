/*
 * Renders the search screen's rows from the AlbumItem list it shares with SearchFragment and
 * SearchListLoader, choosing a layout from each item's position field. getView never reuses
 * convertView, so each notifyDataSetChanged inflates fresh rows. That includes the history strip,
 * which rereads the cache into a new horizontal RecyclerView each time. Album rows show the cover,
 * up to three tags and the owner's nickname, and open the album gallery when tapped.
 */
package com.naver.android.pholar.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumItem;
import com.naver.android.pholar.api.model.AlbumSummary;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheModel;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.EquitableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.search.history.SearchHistoryAdapter;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchListAdapter extends ArrayAdapter<AlbumItem> {
    private LayoutInflater inflater;
    private BaseActivity activity;
    private SearchFragment fragment;
    private SearchHistoryAdapter historyAdapter;
    private ArrayList<SearchHistoryCacheModel> historyModels;
    private SearchHistoryCacheWrapper historyCache;
    private ArrayList<AlbumItem> items;

    public SearchListAdapter(BaseActivity activity, SearchFragment fragment, ArrayList<AlbumItem> objects, SearchHistoryCacheWrapper historyCache) {
        // The layout id is only for ArrayAdapter's own view creation, which the getView override
        // replaces here.
        super(activity, Integer.MIN_VALUE, objects);
        this.fragment = fragment;
        // The same list that SearchFragment edits directly and SearchListLoader edits through
        // getItems.
        this.items = objects;
        this.activity = activity;
        this.historyCache = historyCache;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // item.position holds the row kind, not the row's index in the list.
        AlbumItem item = items.get(position);
        // Row kinds: 1 history list, 2 editor's pick title, 3 editor's pick album, anything else history title
        switch(item.position) {
            case 1:
                view = createHistoryView();
                break;
            case 2:
                view = createEditorsPickTitleView();
                break;
            case 3:
                view = createEditorsPickView(item);
                break;
            default:
                view = createHistoryTitleView();
                break;
        }
        return view;
    }

    private View createHistoryTitleView() {
        return inflater.inflate(R.layout.fragment_search_row_historytitle, null);
    }

    private View createHistoryView() {
        View view = inflater.inflate(R.layout.fragment_search_row_history, null);
        // Each build replaces historyModels and historyAdapter, so refreshHistory always updates
        // the most recently built strip.
        historyModels = historyCache.selectSearchHistory();
        historyAdapter = new SearchHistoryAdapter(activity, historyModels, historyCache, fragment);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fsr_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(historyAdapter);
        return view;
    }

    public void refreshHistory() {
        // Does nothing until a strip has been built. Otherwise the adapter's own list is refilled
        // from the cache and the adapter is notified.
        if(historyAdapter != null) {
            historyModels.clear();
            historyModels.addAll(historyCache.selectSearchHistory());
            historyAdapter.notifyDataSetChanged();
        }
    }

    private View createEditorsPickTitleView() {
        return inflater.inflate(R.layout.fragment_search_row_editorspicktitle, null);
    }

    private View createEditorsPickView(AlbumItem item) {
        View view = inflater.inflate(R.layout.fragment_search_row_editorspick, null);
        AlbumSummary album = item.albumSummary;
        View albumArea = view.findViewById(R.id.fsr_album_area);
        View noThumb = view.findViewById(R.id.fsr_album_nothumb);
        UrlSetableImageView albumThumb = (UrlSetableImageView) view.findViewById(R.id.fsr_album_thumb);
        TextView albumTitle = (TextView) view.findViewById(R.id.fsr_album_title);
        EquitableTextView albumTags = (EquitableTextView) view.findViewById(R.id.fsr_album_tags);
        TextView albumUser = (TextView) view.findViewById(R.id.fsr_album_user);

        if(album.albumCover != null && StringUtils.isNotBlank(album.albumCover.url)) {
            // The cover's colour fills the area behind the thumbnail. Without a non-blank cover
            // URL, the no-thumbnail view is shown instead.
            albumArea.setBackgroundColor(album.albumCover.getColorInt());
            String url = album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB);
            // Fade in only the first time a thumbnail URL is shown
            if(!MapLruCache.contains(url)) {
                // MapLruCache serves as a set of URLs already shown; the stored "Y" only marks
                // presence.
                MapLruCache.put(url, "Y");
                albumThumb.setImageAnimation(R.anim.bitmap_fade_in_100);
            } else {
                albumThumb.setImageAnimation(0);
            }
            albumThumb.setImageUrl(url);
        } else {
            noThumb.setVisibility(View.VISIBLE);
        }

        albumTitle.setText(album.title);

        if(album.hashTag != null && album.hashTag.size() > 0) {
            albumTags.setTextColorAndSize(Color.parseColor("#555555"), 12.5f);
            albumTags.setFontStyle(TextViewUtils.getRegularTypeface());
            albumTags.setMargin(9.0f);
            // Up to three tags are shown. Any '#' is stripped, one is put back in front, and
            // missing slots become empty strings: ["#sea", "sky"] gives "#sea", "#sky", "".
            String[] tagArr = new String[3];
            tagArr[0] = album.hashTag.size() >= 1
                    ? "#" + album.hashTag.get(0).replace("#", "")
                    : "";
            tagArr[1] = album.hashTag.size() >= 2
                    ? "#" + album.hashTag.get(1).replace("#", "")
                    : "";
            tagArr[2] = album.hashTag.size() >= 3
                    ? "#" + album.hashTag.get(2).replace("#", "")
                    : "";
            albumTags.setTexts(tagArr[0], tagArr[1], tagArr[2]);
            albumTags.setBottomPadding(3.0f);
            albumTags.setVisibility(View.VISIBLE);
        } else {
            albumTags.setVisibility(View.GONE);
        }

        // Without a profile, the user text keeps whatever the layout sets.
        if(album.profile != null) {
            albumUser.setText(album.profile.nickname);
        }

        view.setOnClickListener(createAlbumClickListener(album.memberNo, album.albumNo));

        return view;
    }

    public ArrayList<AlbumItem> getItems() {
        return items;
    }

    /**
     * The member and album numbers are captured when the row is built. A tap closes the keyboard,
     * then opens the album gallery.
     */
    private View.OnClickListener createAlbumClickListener(final long memberNo, final long albumNo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.hideKeyboard();
                ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, albumNo);
            }
        };
    }
}
