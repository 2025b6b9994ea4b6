/*
 * Shows saved search history as a row of cards in a RecyclerView, one card per cached model.
 * getItemViewType takes each model's history type, and onCreateViewHolder maps 0 to 3 onto album,
 * post, tag and user holders that all inflate the same column layout. Each holder's bind reveals
 * its own area, fills it and wires its clicks. Tapping a card opens the matching screen through
 * ScreenNavigator and asks the fragment to hide the keyboard. The delete button removes the entry
 * from both the cache and the list the adapter holds by reference from its constructor.
 */
package com.naver.android.pholar.search.history;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheModel;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.search.SearchFragment;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

    /**
     * Lets onBindViewHolder bind any holder without knowing its concrete type.
     */
    public interface HistoryBinder {
        void bind(SearchHistoryCacheModel historyCacheModel, int position);
    }

    public abstract class HistoryViewHolder extends RecyclerView.ViewHolder implements HistoryBinder {
        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Album card: thumbnail or placeholder plus body text; a tap opens the album gallery for the
     * model's member and album numbers.
     */
    public class AlbumHolder extends HistoryViewHolder {

        public View rootView;
        public TextView bodyText;
        public View deleteButton;
        public View albumArea;
        public View leftMargin;
        public View rightMargin;
        public View noThumbView;
        public UrlSetableImageView thumbImage;

        public AlbumHolder(View root) {
            super(root);

            rootView = root;
            deleteButton = root.findViewById(R.id.fsr_delete_history);
            leftMargin = root.findViewById(R.id.fsr_left_margin);
            rightMargin = root.findViewById(R.id.fsr_right_margin);
            bodyText = (TextView) root.findViewById(R.id.fsr_body);

            albumArea = root.findViewById(R.id.fsr_album_area);
            noThumbView = root.findViewById(R.id.fsr_album_nothumb);
            thumbImage = (UrlSetableImageView) root.findViewById(R.id.fsr_album_thumb);
        }

        @Override
        public void bind(final SearchHistoryCacheModel model, int index) {
            // All four holders share one layout, so each makes only its own area visible.
            // RecyclerView reuses holders only within the same view type, so a holder never has to
            // hide another type's area.
            albumArea.setVisibility(View.VISIBLE);

            // Both visibilities are set on every bind because the holder may have shown an entry
            // with the other state before; a blank URL shows the placeholder instead of the image.
            if (StringUtils.isNotBlank(model.getImageUrl())) {
                noThumbView.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);
                // The size suffix from ThumbUrlBuilder is appended directly to the stored image
                // URL.
                thumbImage.setImageUrl(model.getImageUrl() + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB));
            }
            else {
                noThumbView.setVisibility(View.VISIBLE);
                thumbImage.setVisibility(View.GONE);
            }

            // The listener captures this index. It stays correct only until the list changes,
            // which is why a deletion rebinds every row.
            this.deleteButton.setOnClickListener(createDeleteListener(model.getId(), index));
            bodyText.setText(model.getBody());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openAlbumGalleryDefault(activity, model.getMemberNo(), model.getAlbumNo());
                    listener.hideKeyboard();
                }
            });

            // Only the first card gets the left margin and only the last gets the right, padding
            // the two ends of the row. Example: with 3 entries, index 0 gets left, index 2 gets
            // right and index 1 neither; a single entry gets both.
            if (index == 0) {
                leftMargin.setVisibility(View.VISIBLE);
            }
            else {
                leftMargin.setVisibility(View.GONE);
            }

            if (index + 1 == historyModels.size()) {
                rightMargin.setVisibility(View.VISIBLE);
            }
            else {
                rightMargin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Post card: built like the album card but with the post area, and a tap opens the post screen
     * with the post number and member number.
     */
    public class PostHolder extends HistoryViewHolder {

        public View rootView;
        public TextView bodyText;
        public View deleteButton;
        public View postArea;
        public View leftMargin;
        public View rightMargin;
        public View noThumbView;
        public UrlSetableImageView thumbImage;

        public PostHolder(View root) {
            super(root);

            rootView = root;
            deleteButton = root.findViewById(R.id.fsr_delete_history);
            leftMargin = root.findViewById(R.id.fsr_left_margin);
            rightMargin = root.findViewById(R.id.fsr_right_margin);
            bodyText = (TextView) root.findViewById(R.id.fsr_body);

            postArea = root.findViewById(R.id.fsr_post_area);
            noThumbView = root.findViewById(R.id.fsr_post_nothumb);
            thumbImage = (UrlSetableImageView) root.findViewById(R.id.fsr_post_thumb);
        }

        @Override
        public void bind(final SearchHistoryCacheModel model, int index) {
            postArea.setVisibility(View.VISIBLE);

            if (StringUtils.isNotBlank(model.getImageUrl())) {
                noThumbView.setVisibility(View.GONE);
                thumbImage.setVisibility(View.VISIBLE);
                thumbImage.setImageUrl(model.getImageUrl() + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_THUMB));
            }
            else {
                noThumbView.setVisibility(View.VISIBLE);
                thumbImage.setVisibility(View.GONE);
            }

            this.deleteButton.setOnClickListener(createDeleteListener(model.getId(), index));
            bodyText.setText(model.getBody());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openPostEnd(activity, model.getPostNo(), model.getMemberNo());
                    listener.hideKeyboard();
                }
            });

            if (index == 0) {
                leftMargin.setVisibility(View.VISIBLE);
            }
            else {
                leftMargin.setVisibility(View.GONE);
            }

            if (index + 1 == historyModels.size()) {
                rightMargin.setVisibility(View.VISIBLE);
            }
            else {
                rightMargin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tag card has no image. Its body is shown with a leading "#", while the tag gallery is opened
     * with the raw body.
     */
    public class TagHolder extends HistoryViewHolder {

        public View rootView;
        public TextView bodyText;
        public View deleteButton;
        public View tagArea;
        public View leftMargin;
        public View rightMargin;

        public TagHolder(View root) {
            super(root);

            rootView = root;
            deleteButton = root.findViewById(R.id.fsr_delete_history);
            leftMargin = root.findViewById(R.id.fsr_left_margin);
            rightMargin = root.findViewById(R.id.fsr_right_margin);
            bodyText = (TextView) root.findViewById(R.id.fsr_body);

            tagArea = root.findViewById(R.id.fsr_tag_area);
        }

        @Override
        public void bind(final SearchHistoryCacheModel model, int index) {
            tagArea.setVisibility(View.VISIBLE);

            this.deleteButton.setOnClickListener(createDeleteListener(model.getId(), index));
            bodyText.setText("#" + model.getBody());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openTagGallery(activity, model.getBody());
                    listener.hideKeyboard();
                }
            });

            if (index == 0) {
                leftMargin.setVisibility(View.VISIBLE);
            }
            else {
                leftMargin.setVisibility(View.GONE);
            }

            if (index + 1 == historyModels.size()) {
                rightMargin.setVisibility(View.VISIBLE);
            }
            else {
                rightMargin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * User card: a rounded profile image, and of the two extra buttons only the second is shown.
     */
    public class UserHolder extends HistoryViewHolder {

        public View rootView;
        public TextView bodyText;
        public View deleteButton;
        public View userArea;
        public View leftMargin;
        public View rightMargin;
        public UrlSetableRoundedImageView userThumb;
        public View firstButton;
        public View secondButton;

        public UserHolder(View root) {
            super(root);

            rootView = root;
            deleteButton = root.findViewById(R.id.fsr_delete_history);
            leftMargin = root.findViewById(R.id.fsr_left_margin);
            rightMargin = root.findViewById(R.id.fsr_right_margin);
            bodyText = (TextView) root.findViewById(R.id.fsr_body);

            userArea = root.findViewById(R.id.fsr_user_area);
            userThumb = (UrlSetableRoundedImageView) root.findViewById(R.id.fsr_user_thumb);
            firstButton = root.findViewById(R.id.fsr_delete_history_button_1);
            secondButton = root.findViewById(R.id.fsr_delete_history_button_2);
        }

        @Override
        public void bind(final SearchHistoryCacheModel model, int index) {
            userArea.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(model.getImageUrl())) {
                userThumb.setImageUrl(model.getImageUrl() + ThumbUrlBuilder.getThumbUrl(Thumb.SEARCH_ROW_ICON_BIG));
            }
            else {
                // Clearing the drawable stops a reused holder from keeping the previous user's
                // picture.
                userThumb.setImageDrawable(null);
            }

            this.deleteButton.setOnClickListener(createDeleteListener(model.getId(), index));

            firstButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.VISIBLE);

            bodyText.setText(model.getBody());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenNavigator.openProfileDefault(activity, model.getMemberNo());
                    listener.hideKeyboard();
                }
            });

            if (index == 0) {
                leftMargin.setVisibility(View.VISIBLE);
            }
            else {
                leftMargin.setVisibility(View.GONE);
            }

            if (index + 1 == historyModels.size()) {
                rightMargin.setVisibility(View.VISIBLE);
            }
            else {
                rightMargin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * List backing the adapter; an index into it is the adapter position.
     */
    private ArrayList<SearchHistoryCacheModel> historyModels;
    private BaseActivity activity;
    private SearchFragment listener;
    private LayoutInflater inflater;
    private SearchHistoryCacheWrapper historyCache;

    public SearchHistoryAdapter(BaseActivity activity, ArrayList<SearchHistoryCacheModel> historyModels, SearchHistoryCacheWrapper historyCache, SearchFragment listener) {

        this.listener = listener;
        this.historyModels = historyModels;
        this.activity = activity;
        this.historyCache = historyCache;
        // The inflater is fetched once here and reused for every holder created.
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SearchHistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type inflates the same layout, and only history types 0 to 3 map to a holder.
        switch (viewType) {
            case 0:
                return new AlbumHolder(inflater.inflate(R.layout.fragment_search_row_history_column, parent, false));
            case 1:
                return new PostHolder(inflater.inflate(R.layout.fragment_search_row_history_column, parent, false));
            case 2:
                return new TagHolder(inflater.inflate(R.layout.fragment_search_row_history_column, parent, false));
            case 3:
                return new UserHolder(inflater.inflate(R.layout.fragment_search_row_history_column, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(SearchHistoryAdapter.HistoryViewHolder holder, int position) {
        holder.bind(historyModels.get(position), position);
    }

    @Override
    public int getItemCount() {
        return historyModels.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The model's history type decides which holder class onCreateViewHolder builds.
        SearchHistoryCacheModel item = historyModels.get(position);

        return item.getHistoryType();
    }

    /**
     * Builds the delete action for one card from its cache id and the position it was bound at.
     */
    private View.OnClickListener createDeleteListener(final String id, final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cache delete uses the id and the list removal uses the position. Both refer
                // to the same entry only while rows have been rebound since the last change.
                historyCache.deleteSearchHistory(id);
                historyModels.remove(position);

                // The count comes from the cache, not the list. When none remain the fragment is
                // told to remove its header items and nothing is rebound here. Otherwise
                // notifyDataSetChanged rebinds the visible cards so their captured positions match
                // the shortened list.
                int count = historyCache.selectSearchHistoryCount();
                if (count == 0) {
                    listener.removeHeaderItems();
                }
                else {
                    notifyDataSetChanged();
                }
            }
        };
    }

}
