/*
 * Adapts LabelCount items into tag autocomplete rows, showing each tag as "#" plus its text with
 * the current keyword highlighted, next to its count. Rows are recycled through a ViewHolder kept
 * in the view's tag, and only the first row shows its top padding.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.myfeed.tag.PholarTextView;
import com.naver.android.pholar.search.tag.LabelCount;

import java.util.ArrayList;

public class TagAutocompleteAdapter extends ArrayAdapter<LabelCount> {
    private LayoutInflater inflater;
    private String keyword;
    private ArrayList<LabelCount> items;

    public TagAutocompleteAdapter(Context context, ArrayList<LabelCount> items) {
        // getView is fully overridden and never inflates ArrayAdapter's own resource, so no real
        // layout id is passed here.
        super(context, Integer.MIN_VALUE, items);
        // Holds the same list given to the superclass, so items.get(position) reads the adapter's
        // data.
        this.items = items;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.post_search_tag_autocomplete_row, null);
            holder = new ViewHolder();
            holder.tagText = (PholarTextView) convertView.findViewById(R.id.tag);
            holder.starButton = (LinearLayout) convertView.findViewById(R.id.fstar_tag_button);
            holder.countText = (FontSettableTextView) convertView.findViewById(R.id.fstar_tag_count);
            holder.padding = convertView.findViewById(R.id.padding);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Padding is set on every bind because a recycled first-row view may come back at another
        // position.
        if (position == 0) {
            holder.padding.setVisibility(View.VISIBLE);
        } else {
            holder.padding.setVisibility(View.GONE);
        }
        
        LabelCount c = items.get(position);

        String text = "#" + c.text;
        holder.tagText.setText(text);
        // Highlights using the keyword most recently given to setKeyword.
        holder.tagText.highlightMatches(Color.parseColor("#5A56EC"), keyword);
        // Concatenating with "" turns the int count into text, so setText does not treat the
        // number as a string resource id.
        holder.countText.setText("" + c.count);

        return convertView;
    }

    /**
     * Affects only rows drawn afterwards, so callers must refresh the list to restyle visible
     * rows.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private static class ViewHolder {
        public PholarTextView tagText;
        public LinearLayout starButton;
        public FontSettableTextView countText;
        public View padding;
    }
}
