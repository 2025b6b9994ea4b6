/*
 * Wraps another RecyclerView adapter and inserts titled section rows before chosen data positions,
 * with optional header and footer views. setSections turns each section's data position into a row
 * index. toDataPosition and toAdapterPosition use those indices to translate between rows and the
 * wrapped adapter's positions. An observer on the wrapped adapter keeps hasItems current and
 * re-sends its change events at translated positions. View types are split as follows: -1 for the
 * header, -2 for the footer, 0 for sections, and the wrapped adapter's types shifted up by one.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A section row shown just before data item `position`. adjustedPosition is its row index in
     * this adapter and is filled in by setSections.
     */
    public static class Section {
        int position;
        CharSequence title;
        CharSequence subtitle;
        int adjustedPosition;

        public Section(int position, CharSequence title) {
            this(position, title, null);
        }

        public Section(int position, CharSequence title, CharSequence subtitle) {
            this.position = position;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;

        ItemViewHolder(View itemView, int titleId, int subtitleViewId) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(titleId);
            subtitleView = (TextView) itemView.findViewById(subtitleViewId);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class FooterViewHolder2 extends RecyclerView.ViewHolder {
        FooterViewHolder2(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private int layoutRes;
    private int titleId;
    private int subtitleId;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keyed by adjustedPosition. SparseArray keeps its keys sorted, so valueAt walks sections in
     * row order, and the position-mapping loops rely on this order to stop early.
     */
    private SparseArray<Section> sections;

    private boolean hasItems;
    private View headerView;
    private View footerView;

    public SectionAdapter(Context context, int layoutRes, int titleId, int subtitleId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {

        // Starts true so that rows are counted before the observer has reported any change.
        hasItems = true;

        sections = new SparseArray<>();

        this.layoutRes = layoutRes;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        wrappedAdapter = baseAdapter;
        this.context = context;

        // Each callback refreshes hasItems before notifying, because getItemCount reads it. Each
        // range start is moved into this adapter's row space, while itemCount is passed on
        // unchanged.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyItemRangeChanged(toAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyItemRangeInserted(toAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(toAdapterPosition(positionStart), itemCount);
            }
        });

        // The RecyclerView must already use a GridLayoutManager, or this cast throws. Section rows
        // then fill the whole span count, and every other row takes one span.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header and footer holders wrap the views given to setHeaderView and setFooterView, so
        // those views must be set before such rows are created.
        if (viewType == RecyclerView.NO_POSITION) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == (RecyclerView.NO_POSITION - 1)) {
            return new FooterViewHolder2(footerView);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(this.context).inflate(layoutRes, parent, false);
            return new ItemViewHolder(view, titleId, subtitleId);
        }

        // wrapped adapter's view types are shifted up by one
        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // do nothing
        } else if (isSectionPosition(position)) {
            ItemViewHolder holder = (ItemViewHolder) baseHolder;
            // sections is keyed by row index, so the bound position finds its section directly.
            holder.titleView.setText(sections.get(position).title);
            holder.subtitleView.setText(sections.get(position).subtitle);
        } else {
            wrappedAdapter.onBindViewHolder(baseHolder, toDataPosition(position));
        }
    }

    /**
     * Shifting by one keeps wrapped types clear of 0, -1 and -2 only when the wrapped adapter's
     * own types are non-negative.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return RecyclerView.NO_POSITION;
        } else if (isFooterPosition(position)) {
            return RecyclerView.NO_POSITION - 1;
        } else if (isSectionPosition(position)) {
            return 0;
        } else {
            // wrapped adapter's view types are shifted up by one
            return wrappedAdapter.getItemViewType(toDataPosition(position)) + 1;
        }
    }

    /**
     * Sorts the caller's array in place by position, then gives each section a row index equal to
     * its position plus the number of sections before it. For example, positions 3 and 0 sort to 0
     * and 3 and get rows 0 and 4, so rows 1–3 show data 0–2 and row 5 shows data 3. Two sections
     * with the same position become consecutive rows.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sort sections based on position.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {

                return compareByPosition(lhs, rhs);
            }

            public int compareByPosition(Section lhs, Section rhs) {
                return lhs.position == rhs.position ? 0 : lhs.position < rhs.position ? -1 : 1;
            }
        });

        int offset = 0;
        for (Section section : sections) {
            section.adjustedPosition = section.position + offset;
            this.sections.append(section.adjustedPosition, section);
            offset++;
        }

        notifyDataSetChanged();
    }

    // Maps an adapter position to the wrapped adapter's position, or NO_POSITION for a section.
    public int toDataPosition(int position) {
        if (isSectionPosition(position)) {
            return RecyclerView.NO_POSITION;
        }

        // Subtracts one for every section row at or before this row. With sections at rows 0 and
        // 4, row 5 gives 5 − 2 = 3.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).adjustedPosition <= position) {
                offset--;
            } else {
                break;
            }
        }
        return position + offset;
    }

    // Maps a wrapped adapter position to this adapter's row by counting sections placed before it.
    private int toAdapterPosition(int dataPosition) {
        // Counts sections whose data position is at or before dataPosition, so a section anchored
        // at p comes before data item p. With sections at 0 and 3, data 3 maps to row 5.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).position <= dataPosition) {
                offset++;
            } else {
                break;
            }
        }
        return dataPosition + offset;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }

    private boolean isSectionPosition(int position) {
        return sections.get(position) != null;
    }

    private boolean isHeaderPosition(int position) {
        return (headerView != null && position == 0);
    }

    private boolean isFooterPosition(int position) {
        // The footer takes the last counted row, as the header takes row 0. getItemCount adds no
        // extra rows for either of them.
        return (footerView != null && position == (this.getItemCount()- 1));
    }

    @Override
    public long getItemId(int position) {
        // Section ids count down from Integer.MAX_VALUE by section index: the first is MAX_VALUE
        // and the second is MAX_VALUE − 1. Wrapped ids must stay outside that range to remain
        // distinct.
        return isSectionPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(toDataPosition(position));
    }

    @Override
    public int getItemCount() {
        // When the wrapped adapter is empty, the adapter reports zero rows, including sections.
        return hasItems
                ? (wrappedAdapter.getItemCount() + sections.size())
                : 0;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        final int position = holder.getAdapterPosition();
        // Section holders, and holders whose position is unknown, are not passed to the wrapped
        // adapter.
        if (position != RecyclerView.NO_POSITION && !isSectionPosition(position)) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }
}
