/*
 * Turns each SimpleAlbum in the list into a search result row showing the title, up to three
 * hashtags, the owner nickname and a cover thumbnail. getView builds every row from a fresh
 * inflation. A tap on a row opens that album's gallery, stores the album in the search history
 * cache, posts an event map on the app event bus and logs a click statistic. The list passed to
 * the constructor is the same instance the ArrayAdapter base holds, so rows added or cleared
 * through the adapter are what getView reads by position.
 */
package com.naver.android.pholar.search.album;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.SimpleAlbum;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.EquitableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.util.TextViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumSearchAdapter extends ArrayAdapter<SimpleAlbum> {

    private BaseActivity activity;
    private ArrayList<SimpleAlbum> albums;
    private SearchHistoryCacheWrapper searchHistoryCache;
    private LayoutInflater inflater;

    /**
     * Integer.MIN_VALUE goes to the base as the row resource. getView is overridden and inflates
     * its own layout, so the base never uses that id.
     */
    public AlbumSearchAdapter(BaseActivity activity, ArrayList<SimpleAlbum> albums) {
        super(activity, Integer.MIN_VALUE, albums);
        // This is the same list the base adapter holds. Calling add or clear on the adapter
        // changes what albums.get(position) returns below.
        this.albums = albums;
        this.activity = activity;

        searchHistoryCache = new SearchHistoryCacheWrapper(activity);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call with no parent, so each row's views and click
        // listener are set up from scratch.
        convertView = inflater.inflate(R.layout.fragment_search_row_album, null);
        final UrlSetableImageView thumbImageView = (UrlSetableImageView) convertView.findViewById(R.id.fsr_album_thumb);
        final EquitableTextView equitableTextView = (EquitableTextView) convertView.findViewById(R.id.fsr_album_tags);
        final TextView albumTitleTextView = (TextView) convertView.findViewById(R.id.fsr_album_title);
        final TextView userNickNameTextView = (TextView) convertView.findViewById(R.id.fsr_album_user);
        final SimpleAlbum album = albums.get(position);

        albumTitleTextView.setText(album.title);
        // The tag line is shown only when at least one tag exists. Otherwise it is hidden and
        // takes no space.
        if (album.hashTag != null && album.hashTag.size() > 0) {
            equitableTextView.setTextColorAndSize(Color.parseColor("#555555"), 12.5f);
            equitableTextView.setFontStyle(TextViewUtils.getRegularTypeface());
            equitableTextView.setMargin(9.0f);

            // Up to three tags are shown, and any missing ones stay empty strings. Every '#' is
            // stripped from a tag and one is put back in front, so "#sea" and "sea" both become
            // "#sea".
            String first = "";
            String second = "";
            String third = "";
            if (album.hashTag.size() >= 1) {
                String data = album.hashTag.get(0);
                data = data.replace("#","");
                first = "#" + data;
            }

            if (album.hashTag.size() >= 2) {
                String data = album.hashTag.get(1);
                data = data.replace("#","");
                second = "#" + data;
            }

            if (album.hashTag.size() >= 3) {
                String data = album.hashTag.get(2);
                data = data.replace("#","");
                third = "#" + data;
            }

            equitableTextView.setTexts(first, second, third);
            equitableTextView.setBottomPadding(3.0f);
            equitableTextView.setVisibility(View.VISIBLE);
        } else {
            equitableTextView.setVisibility(View.GONE);
        }


        // MapLruCache acts as a seen-set of thumbnail URLs. The first time a URL is bound it is
        // marked and its image fades in; later binds of the same URL show it without animation.
        String url = album.albumCover.url;
        String thumbUrl = url + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB);
        if(!MapLruCache.contains(thumbUrl)){
            MapLruCache.put(thumbUrl, "Y");
            thumbImageView.setImageAnimation(R.anim.bitmap_fade_in_100);
        } else{
            thumbImageView.setImageAnimation(0);
        }
        thumbImageView.setImageUrl(thumbUrl);

        userNickNameTextView.setText(album.profile.nickname);

        // The listener captures this row's album, so a tap acts on the album shown in this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openAlbumGalleryDefault(activity, album.memberNo, album.albumNo);
                // The history key joins the member and album numbers; for example, member 12 and
                // album 34 give "12_34".
                searchHistoryCache.insertSearchHistory(album.memberNo + "_" + album.albumNo, 0, album.title, album.memberNo, album.albumCover.url, album.albumNo, ProfileManageType.NONE.getType(), 0L);
                // A raw map carrying the event code is posted on the app event bus for its
                // subscribers.
                final Map eventParams = new HashMap();
                eventParams.put("event", "ecsh");
                activity.getApp().getEventBus().post(eventParams);

                StatLogger.logClick(NClicks.SEARCH_RESULT_ALBUM_ALBUM);
            }
        });

        return convertView;
    }
}
