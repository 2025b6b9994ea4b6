// Stand-in for the HListView library's HListView (no version served by any registry).
// A small horizontal list: header views, then one view per adapter item, side by side. Like a
// list view, its children are only the views now in view, so getChildAt(i) is the view of item
// (first visible position + i); positions count the headers first.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AbsHListView {

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private int[] itemLefts = new int[0];
    private int contentWidth;
    private ListAdapter adapter;
    private int firstVisible = -1;
    private int lastVisible = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        itemViews.clear();
        itemLefts = new int[0];
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    /**
     * This returns the adapter as given; the library's list returns a header-wrapping adapter when
     * header views were added before setAdapter.
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Headers plus adapter items. */
    private int getItemCount() {
        return headerViews.size() + (adapter == null ? 0 : adapter.getCount());
    }

    /** The view for a position; adapter views are rebuilt from the view last given for it. */
    private View obtainView(int position) {
        if (position < headerViews.size()) {
            return headerViews.get(position);
        }
        int index = position - headerViews.size();
        View old = index < itemViews.size() ? itemViews.get(index) : null;
        // The view offered for reuse is always this item's own earlier view, never one recycled
        // from another position as in the library's list, and each item keeps its view for as long
        // as it exists.
        View view = adapter.getView(index, old, this);
        if (index < itemViews.size()) {
            itemViews.set(index, view);
        } else {
            itemViews.add(view);
        }
        return view;
    }

    private View viewAt(int position) {
        return position < headerViews.size() ? headerViews.get(position) : itemViews.get(position - headerViews.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemCount();
        while (adapter != null && itemViews.size() > adapter.getCount()) {
            itemViews.remove(itemViews.size() - 1);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        itemLefts = new int[count];
        int x = getPaddingLeft();
        int maxHeight = 0;
        // Every item is built and measured here, not only those in view as in the library's list,
        // so each measure pass calls getView for all adapter items.
        for (int i = 0; i < count; i++) {
            View child = obtainView(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
                child.setLayoutParams(lp);
            }
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight,
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            itemLefts[i] = x;
            x += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        contentWidth = x + getPaddingRight();

        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getScrollX() > getMaxScrollX()) {
            scrollTo(getMaxScrollX(), 0);
        }
        firstVisible = -1;
        lastVisible = -1;
        fillVisible();
    }

    @Override
    protected int getContentWidth() {
        return contentWidth;
    }

    @Override
    protected void onScrollPositionChanged() {
        fillVisible();
    }

    /** Attaches the views that overlap the visible span and reports the scroll. */
    private void fillVisible() {
        int count = Math.min(itemLefts.length, getItemCount());
        int left = getScrollX();
        int right = left + getWidth();
        int first = -1;
        int last = -1;
        for (int i = 0; i < count; i++) {
            int itemLeft = itemLefts[i];
            int itemRight = itemLeft + viewAt(i).getMeasuredWidth();
            if (itemRight > left && itemLeft < right) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first != firstVisible || last != lastVisible) {
            firstVisible = first;
            lastVisible = last;
            removeAllViewsInLayout();
            if (first >= 0) {
                for (int i = first; i <= last; i++) {
                    View child = viewAt(i);
                    addViewInLayout(child, -1, child.getLayoutParams(), true);
                    int top = getPaddingTop();
                    child.layout(itemLefts[i], top, itemLefts[i] + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
            }
            invalidate();
        } else if (first >= 0) {
            for (int i = first; i <= last; i++) {
                View child = viewAt(i);
                int top = getPaddingTop();
                child.layout(itemLefts[i], top, itemLefts[i] + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, Math.max(first, 0), first < 0 ? 0 : last - first + 1, getItemCount());
        }
    }
}
