/*
 * Drives a RecyclerView of search suggestions from one flat list of SearchResultItem, where each
 * item's integer type picks both the row layout and the view holder class. getItemViewType hands
 * that type to onCreateViewHolder, and the framework's onBindViewHolder downcasts to
 * BaseViewHolder so each holder's bind can fill its row from the item at the same index. Taps on
 * rows report back through the SearchFragment listener (saving history, hiding the keyboard,
 * starting a search) and open screens through the activity, logging a click statistic each time.
 * The list is kept by reference, so the adapter always reads whatever the caller's list currently
 * holds.
 */
package com.naver.android.pholar.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.SearchResultItem;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.EquitableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.search.SearchFragment;
import com.naver.android.pholar.search.album.SearchAlbumRecord;
import com.naver.android.pholar.search.album.SearchAlbumResultFragment;
import com.naver.android.pholar.search.tag.LabelCount;
import com.naver.android.pholar.search.tag.TagResultFragment;
import com.naver.android.pholar.search.user.SearchUserModel;
import com.naver.android.pholar.search.user.UserResultFragment;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * RecyclerView.setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) 파라미터의 제네릭 타입은 RecyclerView.ViewHolder를 상속받은 것이어야 합니다.
 * BaseViewHolder로 생성했지만, 다운캐스트를 강제로 하도록 합니다.
 */
public class SearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Host activity, used for string resources, the inflater, showFragment and as the context for
     * ScreenNavigator calls.
     */
    private BaseActivity activity;
    /**
     * Receives every row tap: saveHistory, hideKeyboard, startSearch and refreshHistoryItems are
     * all called on it.
     */
    private SearchFragment listener;
    /**
     * The same list object passed to the constructor and returned by getItems; positions index
     * into it directly.
     */
    private ArrayList<SearchResultItem> items;
    private LayoutInflater inflater;
    /**
     * Read only in the album row's click handler, to check the history count after a save.
     */
    private SearchHistoryCacheWrapper historyCache;

    public SearchResultAdapter(BaseActivity activity, ArrayList<SearchResultItem> items, SearchFragment listener, SearchHistoryCacheWrapper searchHistoryCache) {
        this.listener = listener;
        this.items = items;
        this.activity = activity;
        this.historyCache = searchHistoryCache;
        // Fetched once here and reused for every row created in onCreateViewHolder.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live list rather than a copy, so edits through it change what the adapter binds.
     */
    public ArrayList<SearchResultItem> getItems() {
        return items;
    }

    /**
     * Framework entry point; every holder that onCreateViewHolder builds extends BaseViewHolder,
     * so the downcast holds for the types it handles.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * The position indexes items directly, so a holder always binds the item at the same index.
     */
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Types 0 to 11 each choose a layout and holder; several types share a holder class, and that
     * holder's bind checks item.type again to pick its text or target.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0: // keyword header
                // Type 0 uses a holder whose bind does nothing, so the row is purely its inflated
                // layout.
                holder = new HeaderSmallViewHolder(inflater.inflate(R.layout.fragment_search_row_header_small, parent, false));
                break;
            case 1: // keyword
                // Keyword rows reuse the tag row layout, but KeywordViewHolder reads primaryModel
                // and starts a new search instead of opening a gallery.
                holder = new KeywordViewHolder(inflater.inflate(R.layout.fragment_search_row_tag, parent, false));
                break;
            case 2: // album header
                // Album (2) and user (5) headers share the middle header layout; the tag header
                // (8) uses the big one with the same holder class.
                holder = new HeaderViewHolder(inflater.inflate(R.layout.fragment_search_row_header_middle, parent, false));
                break;
            case 3: // album
                holder = new AlbumViewHolder(inflater.inflate(R.layout.fragment_search_row_album, parent, false));
                break;
            case 4: // album footer
                // Types 4, 7 and 10 all use FooterViewHolder2; its bind picks which result screen
                // the footer opens.
                holder = new FooterViewHolder2(inflater.inflate(R.layout.fragment_search_row_footer_middle, parent, false));
                break;
            case 5: // user header
                holder = new HeaderViewHolder(inflater.inflate(R.layout.fragment_search_row_header_middle, parent, false));
                break;
            case 6: // user
                holder = new UserViewHolder(inflater.inflate(R.layout.fragment_search_row_user, parent, false));
                break;
            case 7: // user footer
                holder = new FooterViewHolder2(inflater.inflate(R.layout.fragment_search_row_footer_middle, parent, false));
                break;
            case 8: // tag header
                holder = new HeaderViewHolder(inflater.inflate(R.layout.fragment_search_row_header_big, parent, false));
                break;
            case 9: // tag
                holder = new TagViewHolder(inflater.inflate(R.layout.fragment_search_row_tag, parent, false));
                break;
            case 10: // tag footer
                holder = new FooterViewHolder2(inflater.inflate(R.layout.fragment_search_row_footer_big, parent, false));
                break;
            case 11: // small footer
                holder = new SmallFooterViewHolder(inflater.inflate(R.layout.fragment_search_row_footer_small, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The view type is the raw item.type, so the numbers stored in items must match the cases in
     * onCreateViewHolder and in the holders' binds.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * 모든 view holder 가 bind 라는 method 를 override 한다.
     */
    public interface ItemBinder {
        /**
         * Called on each bind with the item at that position; since holders are recycled,
         * implementations reset any view state they change.
         */
        void bind(SearchResultItem item, int position);
    }

    /**
     * Declared as an inner (non-static) class so every holder can reach the adapter's activity,
     * listener, items and historyCache.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements ItemBinder {

        public BaseViewHolder(View v) {
            super(v);
        }
    }

    /**
     * 작은 헤더:
     * 1. 최초 헤더 제목이 없다.
     */
    public class HeaderSmallViewHolder extends BaseViewHolder {

        public HeaderSmallViewHolder(View v) {
            super(v);
        }

        /**
         * A small header has no text or listener to set.
         */
        @Override
        public void bind(SearchResultItem item, int position) {

        }
    }

    /**
     * 큰 루프의 헤더:
     * 1. 헤더의 전체 UX가 cell 과 같이 터치되지 않는다.
     */
    public class HeaderViewHolder extends BaseViewHolder {

        public TextView title;

        public HeaderViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.fsr_title);
        }

        /**
         * Type 2 shows the album title, 5 the user title, and 8 or any other type falls to the tag
         * title.
         */
        @Override
        public void bind(SearchResultItem item, int position) {
            String strTitle;
            switch (item.type) {
                case 2:
                    strTitle = activity.getString(R.string.album);
                    break;
                case 5:
                    strTitle = activity.getString(R.string.user);
                    break;
                case 8:
                    strTitle = activity.getString(R.string.tag);
                    break;
                default:
                    strTitle = activity.getString(R.string.tag);
                    break;
            }
            title.setText(strTitle);
        }
    }

    /**
     * 작은 푸터
     */
    public class SmallFooterViewHolder extends BaseViewHolder {

        public SmallFooterViewHolder(View v) {
            super(v);
        }

        /**
         * A small footer has no text or listener to set.
         */
        @Override
        public void bind(SearchResultItem item, int position) {

        }
    }

    /**
     * 큰 루프의 더보기 푸터:
     * 1. 푸터 전체가 클릭된다.
     */
    public class FooterViewHolder2 extends BaseViewHolder {

        public View footer;
        public TextView message;

        public FooterViewHolder2(View v) {
            super(v);
            footer = v.findViewById(R.id.fsr_footer);
            message = (TextView) v.findViewById(R.id.fsr_message);
        }

        /**
         * Each footer type installs a fresh click listener on every bind, which replaces the one
         * left by the previous item on a recycled view; a type other than 4, 7 or 10 sets nothing.
         */
        @Override
        public void bind(final SearchResultItem item, int position) {

            switch (item.type) {
                case 4:
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyboard is hidden first, then a results fragment is shown with
                            // the keyword under the "query" argument.
                            listener.hideKeyboard();
                            Bundle bundle = new Bundle();
                            bundle.putString("query", item.keyword);
                            SearchAlbumResultFragment searchAlbumResultFragment = new SearchAlbumResultFragment();
                            searchAlbumResultFragment.setArguments(bundle);
                            activity.showFragment(searchAlbumResultFragment);
                            StatLogger.logClick(NClicks.SEARCH_PREDIC_ALBUM_MORE);
                        }
                    });
                    // The keyword is shortened by PostTextUtils.ellipsize with a limit of 7,
                    // wrapped in double quotes, placed into the string resource's format slot, and
                    // the result is parsed as HTML for display.
                    message.setText(Html.fromHtml(String.format(activity.getString(R.string.search_auto_more_album), "\"" + PostTextUtils.ellipsize(item.keyword, 7) + "\"")));
                    break;

                case 7:
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.hideKeyboard();
                            Bundle bundle = new Bundle();
                            bundle.putString("query", item.keyword);
                            UserResultFragment userResultFragment = new UserResultFragment();
                            userResultFragment.setArguments(bundle);
                            activity.showFragment(userResultFragment);
                            StatLogger.logClick(NClicks.SEARCH_PREDIC_USER_MORE);
                        }
                    });
                    // Same as the album footer, but opens UserResultFragment and uses the user
                    // "more" string.
                    message.setText(Html.fromHtml(String.format(activity.getString(R.string.search_auto_more_user), "\"" + PostTextUtils.ellipsize(item.keyword, 7) + "\"")));
                    break;

                case 10:
                    footer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.hideKeyboard();
                            Bundle bundle = new Bundle();
                            bundle.putString("query", item.keyword);
                            TagResultFragment tagResultFragment = new TagResultFragment();
                            tagResultFragment.setArguments(bundle);
                            activity.showFragment(tagResultFragment);
                            StatLogger.logClick(NClicks.SEARCH_PREDIC_TAG_MORE);
                        }
                    });
                    // Same as the album footer, but opens TagResultFragment and uses the tag
                    // "more" string.
                    message.setText(Html.fromHtml(String.format(activity.getString(R.string.search_auto_more_tag), "\"" + PostTextUtils.ellipsize(item.keyword, 7) + "\"")));
                    break;
            }

        }
    }

    /**
     * 키워드
     */
    public class KeywordViewHolder extends BaseViewHolder {

        public View tagButton;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;

        public KeywordViewHolder(View v) {
            super(v);
            tagButton = v.findViewById(R.id.fsr_tag_button);
            tag1 = (TextView) v.findViewById(R.id.fsr_tag_1);
            tag2 = (TextView) v.findViewById(R.id.fsr_tag_2);
            tag3 = (TextView) v.findViewById(R.id.fsr_tag_3);
        }

        @Override
        public void bind(final SearchResultItem item, int position) {

            // The label is captured as final so the click handler searches with the label's own
            // text, not the typed keyword.
            final LabelCount label = item.primaryModel;
            tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the history as a tag, as saveHistory does for type 1.
                    listener.saveHistory(item);
                    // Starts a new search with the suggested label text, replacing the partial
                    // keyword the user typed.
                    listener.startSearch(label.text);
                    StatLogger.logClick(NClicks.SEARCH_PREDIC_KEYWORD);
                }
            });

            // The code reads indices 0 to 2 and places them in tag1 to tag3 in order, so the split
            // must return at least three strings.
            String ss[] = PostTextUtils.splitAroundIgnoreCase(label.text, item.keyword);

            tag1.setText(ss[0]);
            tag2.setText(ss[1]);
            tag3.setText(ss[2]);

        }

    }

    /**
     * 추천태그
     */
    public class TagViewHolder extends BaseViewHolder {

        public View tagButton;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;

        public TagViewHolder(View v) {
            super(v);
            tagButton = v.findViewById(R.id.fsr_tag_button);
            tag1 = (TextView) v.findViewById(R.id.fsr_tag_1);
            tag2 = (TextView) v.findViewById(R.id.fsr_tag_2);
            tag3 = (TextView) v.findViewById(R.id.fsr_tag_3);
        }

        @Override
        public void bind(final SearchResultItem item, int position) {

            // Tag rows read secondaryModel, whereas keyword rows read primaryModel.
            final LabelCount label = item.secondaryModel;

            tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves history, opens the tag gallery for the label text, then hides the
                    // keyboard, in that order.
                    listener.saveHistory(item);
                    ScreenNavigator.openTagGallery(activity, label.text);
                    listener.hideKeyboard();
                    StatLogger.logClick(NClicks.SEARCH_PREDIC_TAG);
                }
            });

            String ss[] = PostTextUtils.splitAroundIgnoreCase(label.text, item.keyword);

            // Only the first part gets the "#" prefix, so the three TextViews together read as one
            // hashtag.
            tag1.setText("#" + ss[0]);
            tag2.setText(ss[1]);
            tag3.setText(ss[2]);
        }

    }

    /**
     * 앨범 결과
     */
    public class AlbumViewHolder extends BaseViewHolder {

        public AlbumViewHolder(View v) {
            super(v);
            albumArea = v.findViewById(R.id.fsr_album_area);
            noThumbView = v.findViewById(R.id.fsr_album_nothumb);
            thumb = (UrlSetableImageView) v.findViewById(R.id.fsr_album_thumb);
            title = (TextView) v.findViewById(R.id.fsr_album_title);
            tags = (EquitableTextView) v.findViewById(R.id.fsr_album_tags);
            user = (TextView) v.findViewById(R.id.fsr_album_user);
            separator = v.findViewById(R.id.fsr_separator);
        }

        public View albumArea;
        public View noThumbView;
        public UrlSetableImageView thumb;
        public TextView title;
        public EquitableTextView tags;
        public TextView user;
        public View separator;

        @Override
        public void bind(final SearchResultItem item, final int position) {

            // The album record is captured as final so the click handler uses the album bound here
            // even after the holder is rebound.
            final SearchAlbumRecord album = item.categoryModel;

            albumArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.saveHistory(item);
                    // The history list is refreshed only when the cache reports exactly one entry
                    // after this save; at any other count the listener is not asked to refresh.
                    if (historyCache.selectSearchHistoryCount() == 1) {
                        listener.refreshHistoryItems();
                    }
                    // Opens the album gallery using both the album id and its insertedAt value.
                    ScreenNavigator.openAlbumGalleryDefault(activity, album.albumId, album.insertedAt);
                    listener.hideKeyboard();
                    StatLogger.logClick(NClicks.SEARCH_PREDIC_ALBUM);
                }
            });

            // Colors the keyword inside the title with opaque ARGB 0xFF5A56EC; the leading FF byte
            // is full alpha.
            title.setText(PostTextUtils.colorizeSubstring(album.title, 0xFF5A56EC, item.keyword));

            //apt album 에 tag 가 있는지 검사

            if (StringUtils.isNotBlank(album.thumbUrl)) {
                // Tag styling is reapplied on every bind because a recycled row may have had the
                // tags view hidden.
                tags.setTextColorAndSize(Color.parseColor("#555555"), 12.5f);
                tags.setFontStyle(TextViewUtils.getRegularTypeface());
                tags.setMargin(9);

                String text1 = "";
                String text2 = "";
                String text3 = "";

                // The trimmed thumbUrl is split on single spaces and at most its first three
                // pieces are used; each has every '#' removed and then one '#' prepended. For
                // "#sea sky" this gives "#sea", "#sky" and an empty third text.
                String array[] = album.thumbUrl.trim().split(" ");
                if (array.length >= 1) {
                    text1 = "#" + array[0].replace("#", "");
                }
                if (array.length >= 2) {
                    text2 = "#" + array[1].replace("#", "");
                }
                if (array.length >= 3) {
                    text3 = "#" + array[2].replace("#", "");
                }

                // Unused slots stay as empty strings, so all three texts are always passed.
                tags.setTexts(text1, text2, text3);
                tags.setBottomPadding(3);
                tags.setVisibility(View.VISIBLE);
            } else {
                // Hidden rather than cleared when thumbUrl is blank, so a recycled row never keeps
                // another album's tags.
                tags.setVisibility(View.GONE);
            }

            if (StringUtils.isNotBlank(album.memberNo)) {

                // The image URL is memberNo followed by the search-row thumbnail suffix from
                // ThumbUrlBuilder.
                String remoteUrl = album.memberNo + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB);
                // MapLruCache acts as a set of URLs already shown: the first bind of a URL fades
                // the image in and records it with "Y", later binds load it with no animation so
                // rows scrolling back into view do not flash.
                if (!MapLruCache.contains(remoteUrl)) {
                    MapLruCache.put(remoteUrl, "Y");
                    thumb.setImageAnimation(R.anim.bitmap_fade_in_100);
                } else {
                    thumb.setImageAnimation(0);
                }

                thumb.setImageUrl(remoteUrl);

            } else {
                // Clears the image so a recycled row does not keep the previous album's thumbnail.
                thumb.setImageDrawable(null);
            }

            // A single leading space is put before albumNo in the user text.
            user.setText(" " + album.albumNo);

            // The separator is hidden only under the last album row before the album footer;
            // isLastAlbumPosition scans the whole list on each album bind.
            if (isLastAlbumPosition(position)) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 유저 결과
     */
    public class UserViewHolder extends BaseViewHolder {

        public View userArea;
        public UrlSetableRoundedImageView icon;
        public TextView name1;
        public TextView name2;
        public TextView name3;
        public TextView intro;

        public View travelerBadge;
        public View pholargrapherBadge;
        public View officialBadge;

        public UserViewHolder(View v) {
            super(v);
            userArea = v.findViewById(R.id.fsr_user_area);
            icon = (UrlSetableRoundedImageView) v.findViewById(R.id.fsr_icon);
            name1 = (TextView) v.findViewById(R.id.fsr_name_1);
            name2 = (TextView) v.findViewById(R.id.fsr_name_2);
            name3 = (TextView) v.findViewById(R.id.fsr_name_3);
            intro = (TextView) v.findViewById(R.id.fsr_intro);

            officialBadge = v.findViewById(R.id.fsr_official);
            pholargrapherBadge = v.findViewById(R.id.fsr_pholargrapher);
            travelerBadge = v.findViewById(R.id.fsr_user_traveler);
        }

        @Override
        public void bind(final SearchResultItem item, int position) {

            // Captured as final so the click handler opens the profile of the user bound here.
            final SearchUserModel userModel = item.userModel;

            userArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.saveHistory(item);
                    // Saves history, opens the profile by memberNo, then hides the keyboard.
                    ScreenNavigator.openProfileDefault(activity, userModel.memberNo);
                    listener.hideKeyboard();
                    StatLogger.logClick(NClicks.SEARCH_PREDIC_USER);
                }
            });

            // Reset to the default icon before any load so a recycled row does not show the
            // previous user's picture, and so it stays when iconUrl is blank.
            icon.setImageResource(R.drawable.common_noneprofile_ss);//기본 이미지로 변경
            if (StringUtils.isNotBlank(userModel.iconUrl)) {
                // The icon URL is iconUrl followed by the search-row icon suffix.
                icon.setImageUrl(userModel.iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_ICON));
            }

            // Same three-part split as tag rows, filling name1 to name3 in order.
            String ss[] = PostTextUtils.splitAroundIgnoreCase(userModel.name, item.keyword);

            name1.setText(ss[0]);
            name2.setText(ss[1]);
            name3.setText(ss[2]);

            // All badges are hidden first, so at most one is shown and any other profileManageType
            // shows none.
            officialBadge.setVisibility(View.GONE);
            pholargrapherBadge.setVisibility(View.GONE);
            travelerBadge.setVisibility(View.GONE);

            switch (userModel.profileManageType) {
                case TRAVELER:
                    travelerBadge.setVisibility(View.VISIBLE);
                    break;
                case OFFICIAL:
                    officialBadge.setVisibility(View.VISIBLE);
                    break;
                case PHOLARGRAPHER:
                    pholargrapherBadge.setVisibility(View.VISIBLE);
                    break;
            }

            // A blank intro hides the view entirely instead of leaving an empty line.
            if (StringUtils.isNotBlank(userModel.intro)) {
                intro.setVisibility(View.VISIBLE);
                intro.setText(userModel.intro);
            } else {
                intro.setVisibility(View.GONE);
            }

        }
    }

    // true if position is the last album row before the album footer
    private boolean isLastAlbumPosition(int position) {
        // Starts at -1, which never equals a valid position, so with no album rows the method
        // returns false. Each type 3 item overwrites lastAlbum, and the scan stops at the first
        // type 4 footer. For types [0, 1, 2, 3, 3, 4, 5], lastAlbum ends at 4, so only position 4
        // returns true.
        int lastAlbum = -1;
        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            if (item.type == 3) {
                lastAlbum = i;
            } else {
                // Items of other types are skipped without stopping the scan; only the album
                // footer type ends it.
                if (item.type == 4) {
                    break;
                }
            }
        }

        return lastAlbum == position;
    }
}
