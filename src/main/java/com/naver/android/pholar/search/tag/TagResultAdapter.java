/*
 * Renders tag search results as list rows, one SearchTag per row, showing the tag with a leading #
 * and its document count. Tapping a row's tag button opens that tag's gallery, stores the tag in
 * search history, posts an event map to the app's event bus and logs a click. The adapter shares
 * its list with the fragment, so rows the loader adds or clears appear here.
 */
package com.naver.android.pholar.search.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.ProfileManageType;
import com.naver.android.pholar.api.model.SearchTag;
import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheWrapper;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TagResultAdapter extends ArrayAdapter<SearchTag> {
    private ArrayList<SearchTag> tags;
    private LayoutInflater inflater;
    private BaseActivity activity;
    private SearchHistoryCacheWrapper historyCache;

    public TagResultAdapter(BaseActivity activity, ArrayList<SearchTag> tags) {
        // ArrayAdapter keeps a reference to this same list, so add and clear on the adapter also
        // change tags. getView is overridden, so the resource id given here is not used to inflate
        // rows.
        super(activity, Integer.MIN_VALUE, tags);
        this.tags = tags;
        this.activity = activity;
        this.historyCache = new SearchHistoryCacheWrapper(activity);

        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Position is already
        // relative to the adapter and does not count the list's header.
        View rowView = inflater.inflate(R.layout.fragment_search_tag_result_row, null);
        TextView tagView = (TextView) rowView.findViewById(R.id.fsr_tag);
        View tagButton = rowView.findViewById(R.id.fsr_tag_button);
        TextView countView = (TextView) rowView.findViewById(R.id.fsr_tag_count);

        final SearchTag searchTag = this.tags.get(position);

        tagView.setText("#" + searchTag.tag);

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenNavigator.openTagGallery(activity, searchTag.tag);
                // search type 2: tag
                historyCache.insertSearchHistory(searchTag.tag, 2,
                        searchTag.tag, 0, "", 0, ProfileManageType.NONE.getType(), 0);

                Map<String, Object> params = new HashMap<>();
                params.put("event", "ecsh");
                activity.getApp().getEventBus().post(params);

                StatLogger.logClick(NClicks.SEARCH_RESULT_TAG_TAG);
            }
        });
        countView.setText(PostTextUtils.formatNumericString(searchTag.documentCount+""));

        return rowView;
    }
}
