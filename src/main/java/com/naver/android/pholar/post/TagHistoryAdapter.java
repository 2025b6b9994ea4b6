/*
 * Adapts the tag history for a list view, with an extra header row at position 0 that shifts every
 * list index by one. getView inflates a fresh header or tag row each time. A tag row's delete
 * button removes that tag from the adapter, refreshes the list and asks the TagHistoryManager to
 * save.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;

import java.util.ArrayList;

public class TagHistoryAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private TagHistoryManager tagManager;

	public TagHistoryAdapter(Context context, int resource, ArrayList<String> objects, TagHistoryManager tagManager) {
		super(context, resource, objects);
		this.tagManager = tagManager;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One more than the list size to make room for the header row; for example, 3 tags give 4
		// rows.
		return super.getCount()+1;
	}

	@Override
	public Object getItem(int position) {
		return getTagAt(position);
	}

	public String getTagAt(int position) {
		// Position 0 is the header and has no tag; position n maps to list index n-1.
		if (position == 0) {
			return null;
		}
		return (String) super.getItem(position-1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a new view is inflated for every row.
		View targetView;
		if (position == 0) {
			targetView = inflater.inflate(R.layout.tag_listview_item_header, parent, false);
		} else {
			targetView = inflater.inflate(R.layout.tag_listview_item, parent, false);
		}

		TagViewHolder holder = new TagViewHolder();
		holder.tagText = (FontSettableTextView) targetView.findViewById(R.id.tag);
		holder.historyText = (FontSettableTextView) targetView.findViewById(R.id.txtTagHistory);
		holder.deleteButton = targetView.findViewById(R.id.btnDeleteTag);
		holder.divider = targetView.findViewById(R.id.taghistoryDivider);

		if (position == 0) {
			holder.tagText.setVisibility(View.GONE);
			holder.historyText.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.tagText.setTextColor(Color.parseColor("#252525"));
			holder.tagText.setText(getTagAt(position));
			holder.tagText.setVisibility(View.VISIBLE);
			holder.historyText.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);

			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ArrayAdapter.remove deletes from the list given to the constructor; save
					// then persists whatever the manager's own list holds.
					remove(getTagAt(position));
					notifyDataSetChanged();
					tagManager.save();
					getCount();
				}
			});
		}
		return targetView;
	}

	private static class TagViewHolder {
		public FontSettableTextView tagText;
		public FontSettableTextView historyText;
		public View deleteButton;
		public View divider;
	}
}
