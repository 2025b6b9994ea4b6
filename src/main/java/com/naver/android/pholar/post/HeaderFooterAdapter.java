/*
 * Wraps a RecyclerView adapter around a list of items, with an optional header row at position 0
 * and an optional footer row at the end. getItemViewType maps each position to a header, footer or
 * item type. The final onCreateViewHolder and onBindViewHolder then dispatch to the header, footer
 * or item hooks that subclasses override. A header exists when a non-null header is set. A footer
 * needs both a non-null footer and footerEnabled.
 */
package com.naver.android.pholar.post;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.naver.android.pholar.post.drag.DragHolder;

import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    /**
     * View type codes returned by getItemViewType; isHeaderViewType and isFooterViewType compare
     * against them, and any other value is created as an item.
     */
    private static final int TYPE_ITEM = -1;
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FOOTER = -3;

    private final String tag = HeaderFooterAdapter.class.getSimpleName();
    
    /**
     * Starts as the shared immutable empty list so getItemCount works before setItems; setItems
     * stores the caller's list by reference.
     */
    @SuppressWarnings("unchecked")
    private List<T> items = Collections.EMPTY_LIST;
    private H header;
    private F footer;
    /**
     * hasFooter requires both this flag and a non-null footer.
     */
    private boolean footerEnabled = true;
    
    /**
     * Constructor
     */
    public HeaderFooterAdapter() {

    }
    
    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        VH vh;

        Log.d(tag, "onCreateViewHolder: viewType >> " + viewType);
        
        if (isHeaderViewType(viewType)) {
            // A header row is only created when a header is set; otherwise the holder returned is
            // null.
            vh = hasHeader()? createHeaderViewHolder(viewGroup, viewType) : null;
        } else if (isFooterViewType(viewType)) {
            vh = createFooterViewHolder(viewGroup, viewType);
        } else {
            vh = createItemViewHolder(viewGroup, viewType);
        }

        return vh;
    }

    @Override
    public final void onBindViewHolder(VH viewHolder, int position) {
        Log.d(tag, "onBindViewHolder: holder pos : " + viewHolder.getAdapterPosition() + " / Pos >>" + position);
        
        // The header is checked before the footer, so with a header, no footer and no items (count
        // 1), position 0 binds as the header.
        if (isHeaderPosition(position)) {
            bindHeaderViewHolder(viewHolder, position);
        } else if (isFooterPosition(position)) {
            bindFooterViewHolder(viewHolder, position);
        } else {
            bindItemViewHolder(viewHolder, position);
        }
    }
    
    /**
     * Every holder passed here must be a DragHolder or the cast throws ClassCastException;
     * recycling calls its onDragStarted.
     */
    @Override
    public final void onViewRecycled(VH holder) {
        ((DragHolder) holder).onDragStarted();
    }

    protected abstract VH createItemViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * The default header and footer hooks do nothing or return null; subclasses that set a header
     * or footer override them to create and fill those rows.
     */
    protected void bindHeaderViewHolder(VH viewHolder, int position) {

    }

    protected VH createHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    protected abstract void bindItemViewHolder(VH viewHolder, int position);

    protected VH createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    protected void bindFooterViewHolder(VH viewholder, int position) {

    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == TYPE_HEADER;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == TYPE_FOOTER;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Example: 5 items with a header and a footer give 7 rows: header at 0, items at 1-5, footer
     * at 6.
     */
    public int getItemCount() {
        int itemCount = items.size();

        if (hasHeader()) {
            itemCount += 1;
        }
        if (hasFooter()) {
            itemCount += 1;
        }
        return itemCount;
    }

    public H getHeader() {
        return header;
    }

    /**
     * Subtracts one for the header, but only when the list is non-empty, and clamps negative
     * results to 0. Example: header plus 3 items, position 2 reads items.get(1). With an empty
     * list, items.get throws IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        if (hasHeader() && hasItems()) {
            position -= 1;
        }
        Log.d(tag, "getItem: item size = " + items.size() + " / hasHeader ? " + hasHeader() + " / position = " + position);
        return items.get(position<0?0:position);
    }

    public F getFooter() {
        return footer;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public void setItems(List<T> items) {
        validateItems(items);
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    /**
     * The footer is always the last row, so this relies on getItemCount counting it.
     */
    public boolean isFooterPosition(int position) {
        int itemCount = getItemCount();
        return hasFooter() && position == itemCount-1;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && footerEnabled;
    }

    private boolean hasItems() {
        return items.size() > 0;
    }

    /**
     * Rejecting null keeps items non-null, so the size() calls elsewhere stay valid.
     */
    private void validateItems(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }
}
