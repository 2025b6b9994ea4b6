/*
 * Draws divider drawables under the visible rows of a post RecyclerView and sets each row's
 * spacing, choosing both from the adapter's state. onDraw paints the item divider under every
 * visible child except the first and the last. It then paints under child 0 the header divider if
 * that child is adapter position 0, and the item divider otherwise. getItemOffsets hides or shows
 * the header row from the adapter's hasItems flag. It gives the last row and the middle rows
 * different gaps, built from the item divider's intrinsic height and a fixed 53 dp footer spacing.
 */
package com.naver.android.pholar.post;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.util.DisplayUtil;

public class PostItemDecoration extends RecyclerView.ItemDecoration {

    private final String logTag = PostItemDecoration.class.getSimpleName();

    private Drawable itemDivider;
    private Drawable headerDivider;

    PostListAdapter    adapter;

    /**
     * Extra bottom gap in pixels under the last row, computed once when the class loads.
     */
    private static final int footerSpacing = DisplayUtil.dpToPx(53);

    public PostItemDecoration( PostListAdapter adapter) {

        this.itemDivider = MainApplication.getAppContext()
                .getResources().getDrawable(R.drawable.post_item_bottom_margine);

        this.headerDivider = MainApplication.getAppContext()
                .getResources().getDrawable(R.drawable.post_header_bottom_margine);

        this.adapter = adapter;

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Starts at 1 and stops before the last child, so the first visible child is handled
        // separately below and the last visible child gets no divider here.
        for (int i = 1; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            if (child == null)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + itemDivider.getIntrinsicHeight();

            itemDivider.setBounds(left, top, right, bottom);
            itemDivider.draw(c);
        }

        /** draw header decoration **/
        View header = parent.getChildAt(0);
        if (header == null)
            return;
        // After scrolling, child 0 is an ordinary item and gets the item divider.
        Drawable divider = parent.getChildAdapterPosition(header) == 0 ? headerDivider : itemDivider;
        RecyclerView.LayoutParams headerParams = (RecyclerView.LayoutParams) header.getLayoutParams();
        int headerTop = header.getBottom() + headerParams.bottomMargin;
        // The height comes from itemDivider even when headerDivider is drawn, so both dividers
        // fill the same band.
        int headerBottom = headerTop + itemDivider.getIntrinsicHeight();

        divider.setBounds(left, headerTop, right, headerBottom);
        divider.draw(c);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void  getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {

        super.getItemOffsets( outRect, view, parent, state );

        // Views without an adapter position (-1, RecyclerView's no-position value) get no offsets.
        if (parent.getChildAdapterPosition(view) == -1) {
            return;
        }

        int viewAdapterPosition = parent.getChildAdapterPosition(view);

        if( viewAdapterPosition == -1 ) {
            return;
        }

        int itemCount = state.getItemCount();

        // The header row is set to GONE while hasItems is true and made visible otherwise; it gets
        // no offset in either case.
        if( viewAdapterPosition == 0 )
        {
            if( adapter.hasItems() ) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        else if ( itemCount > 0 && viewAdapterPosition == itemCount - 1) {

                // Example: with a header (reorderable) and one post, the adapter reports 2 rows,
                // and the last row gets a divider-height top gap plus the 53 dp bottom gap;
                // without a header the same applies at a count of 1.
                if( adapter.getItemCount() == (adapter.isReorderable()?2:1) ) {
                    outRect.set( 0, itemDivider.getIntrinsicHeight(), 0, footerSpacing );

                } else if (adapter.hasItems()) {
                    outRect.set( 0, 0, 0, itemDivider.getIntrinsicHeight());
                } else {
                    outRect.set( 0, itemDivider.getIntrinsicHeight(), 0, itemDivider.getIntrinsicHeight() + footerSpacing );
                }

        } else {

                // Middle rows get an 8 dp bottom gap while hasItems is true; otherwise they get a
                // divider-height top gap.
                if (adapter.hasItems()) {
                    outRect.set(0, 0, 0, DisplayUtil.dpToPx(8) );
                } else {
                    outRect.set(0, itemDivider.getIntrinsicHeight(), 0, 0 );
                }

        }
    }
}
