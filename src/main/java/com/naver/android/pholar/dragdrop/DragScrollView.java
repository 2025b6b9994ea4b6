/*
 * Builds a vertical scroll view whose content is a stack of top, list and bottom containers. The
 * list container holds a header layout and a DragLinearLayout of draggable item rows. A
 * DragSortController handles dragging using an ImageView shadow, which the default start listener
 * fills with a cropped snapshot of the touched item. The shadow lives in a separate overlay
 * container that is added to this view's parent on attach, and onMeasure keeps the overlay's
 * height equal to this view's. The constructor builds all views first, because setupDragHelper
 * needs itemContainer and shadowContainer to exist.
 */
package com.naver.android.pholar.dragdrop;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.album.order.AlbumOrderItemView;
import com.naver.android.pholar.dragdrop.DragSortController.DragListener;
import com.naver.android.pholar.dragdrop.DragSortController.DragStartListener;
import com.naver.android.pholar.util.DisplayUtil;

public class DragScrollView extends ListenableScrollView {

    private DragSortController dragHelper;

    private float shadowAlpha = 0.8f;

    private ImageView shadowView;

    /**
     * Margins trimmed from the item snapshot. Only the bottom margin is non-zero, so half a dp is
     * cut from the bottom of the shadow image.
     */
    private int cropTop = DisplayUtil.dpToPx(0);

    private int cropBottom = DisplayUtil.dpToPx(0.5f);

    private int cropLeft = DisplayUtil.dpToPx(0);

    private int cropRight = DisplayUtil.dpToPx(0);

    /**
     * Passed to the controller as the height of its scroll zone.
     */
    private int itemThreshold = DisplayUtil.dpToPx(40);

    // dragOffset
    private int dragOffset = DisplayUtil.dpToPx(5.5f);

    /**
     * Half the display height, passed to the controller as its scroll speed.
     */
    private float autoScrollLimit = DisplayUtil.getDisplayHeight() * 0.5f;

    /**
     * Height used for items added from now on. It stays WRAP_CONTENT until setItemHeight gets a
     * positive value.
     */
    private int itemHeight = LayoutParams.WRAP_CONTENT;

    private RelativeLayout rootLayout = null;

    private LinearLayout contentLayout = null;

    private RelativeLayout topContainer = null;

    private RelativeLayout bottomContainer = null;

    private RelativeLayout listContainer = null;

    private View topView = null;

    private View bottomView = null;

    private DragLinearLayout itemContainer = null;

    private LinearLayout headerLayout = null;

    private RelativeLayout shadowContainer = null;

    private DragStartListener defaultShadowBuilder = new DragStartListener() {
        @SuppressLint("NewApi")
        @Override
        public void onDragStart(View itemView, View shadow) {
            // Capture the current item
            itemView.setDrawingCacheEnabled(true);
            Bitmap bitmap = itemView.getDrawingCache();
            // Crops the cached snapshot. createBitmap can return its own source when nothing is
            // cut, so the source is recycled only when a separate copy was made, and the bitmap
            // shown in the shadow is never recycled.
            Bitmap b = Bitmap.createBitmap(bitmap, cropLeft, cropTop, bitmap.getWidth() - cropLeft - cropRight, bitmap.getHeight() - cropTop - cropBottom, null, false);
            if (bitmap != b) {
                bitmap.recycle();
            }
            // Drops the cache, which may already have been recycled above, so that the next
            // capture builds a fresh one.
            itemView.destroyDrawingCache();
            itemView.setDrawingCacheEnabled(false);
            ((ImageView) shadow).setImageBitmap(b);
            // View.setAlpha needs API 11, so on older devices the shadow keeps its default full
            // opacity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                shadow.setAlpha(shadowAlpha);
            }
        }
    };

    private DragStartListener shadowBuilder = defaultShadowBuilder;

    private DragListener dragListener = null;

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootLayout = new RelativeLayout(getContext());
        addView(rootLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The containers must exist before setupDragHelper runs, because it adds the shadow to
        // shadowContainer and hands itemContainer to the controller.
        initContainers();
        initListContainer();

        setupDragHelper();
    }

    private void initContainers() {
        // content
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        rootLayout.addView(contentLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // top container
        topContainer = new RelativeLayout(getContext());
        contentLayout.addView(topContainer, createLinearParams());

        // middle container
        listContainer = new RelativeLayout(getContext());
        contentLayout.addView(listContainer, createLinearParams());

        // bottom container
        bottomContainer = new RelativeLayout(getContext());
        contentLayout.addView(bottomContainer, createLinearParams());
    }

    private LinearLayout.LayoutParams createLinearParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private RelativeLayout.LayoutParams createRelativeParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void initListContainer() {
        // item header container
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        listContainer.addView(headerLayout, createRelativeParams());

        // item content container
        itemContainer = new DragLinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        // LayoutTransition needs API 11. When it is set, adding or removing items is animated.
        if (Build.VERSION.SDK_INT >= 11) {
            LayoutTransition transition = new LayoutTransition();
            itemContainer.setLayoutTransition(transition);
        }
        listContainer.addView(itemContainer, createRelativeParams());

        // shadow container
        shadowContainer = new RelativeLayout(getContext());
    }

    /**
     * Creates the shadow view and the controller only once, registers any items already in the
     * container, and then re-applies every drag setting.
     */
    public void setupDragHelper() {
        if (shadowView == null) {
            // setup shadow view for drag item
            shadowView = new ImageView(getContext());
            shadowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            shadowContainer.addView(shadowView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            shadowView.setVisibility(View.INVISIBLE);
        }

        // setup drag helper
        if (dragHelper == null) {
            dragHelper = new DragSortController(this, itemContainer);
        }

        if (itemContainer.getChildCount() > 0) {
            for (int i=0; i<itemContainer.getChildCount(); i++) {
                DragRelativeLayout itemView = (DragRelativeLayout) itemContainer.getChildAt(i);
                dragHelper.registerItem(itemView);
            }
        }

        dragHelper.setDragView(shadowView);
        dragHelper.setStartListener(shadowBuilder);
        dragHelper.setScrollZone(itemThreshold);
        dragHelper.setScrollSpeed(autoScrollLimit);
        // dragOffset is negated here, so the offset is applied upward.
        dragHelper.setOffsetY(dragOffset * -1);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The overlay may still sit in a previous parent, and a view that already has a parent
        // cannot be added again, so it is removed first.
        if (shadowContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) shadowContainer.getParent()).removeView(shadowContainer);
        }

        ViewParent viewParent = getParent();
        // Measured with the screen width as the maximum and an unbounded height, which gives the
        // content's natural height. The result is stored so that onMeasure reacts only to later
        // changes.
        int measuredHeight = measureHeight(this);
        lastMeasuredHeight = measuredHeight;
        if (viewParent instanceof ViewGroup) {

            if (viewParent instanceof RelativeLayout) {
                RelativeLayout parent = (RelativeLayout) viewParent;

                // aligned with the top of this view
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, measuredHeight);
                // Aligning to this view's id places the overlay over it, so this depends on the
                // view having an id.
                params.addRule(RelativeLayout.ALIGN_TOP, this.getId());
                parent.addView(shadowContainer, params);
            } else {
                int [] parentLocation = new int[2];
                ViewGroup parent = (ViewGroup) viewParent;
                parent.getLocationInWindow(parentLocation);

                int [] childLocation = new int[2];
                getLocationInWindow(childLocation);

                // For parents other than RelativeLayout, the top margin is the vertical gap
                // between the two window locations. For example, a parent at y=100 and this view
                // at y=160 give a 60 px margin.
                int topPadding = childLocation[1] - parentLocation[1];

                // drawing from the top of this view.
                MarginLayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, measuredHeight);
                params.setMargins(0,topPadding,0,0);
                parent.addView(shadowContainer, params);
            }
        }
    }

    /**
     * Replace the shadow builder. The default one creates an exact replica of the drag item.
     */
    public void setShadowBuilder(DragStartListener shadowBuilder) {
        this.shadowBuilder = shadowBuilder;
        if (dragHelper != null)
            dragHelper.setStartListener(shadowBuilder);
    }

    /**
     * Set the background resource for the dragged shadow view.
     */
    public void setShadowBackground(int resid) {
        if (shadowView != null)
            shadowView.setBackgroundResource(resid);
    }

    /**
     * Set the alpha of the shadow view, between 0 and 1.
     */
    public void setShadowAlpha(float alpha) {
        // The default shadow builder reads this value at each drag start, so a change affects
        // later drags only.
        this.shadowAlpha = alpha;
    }

    /**
     * Set a listener for drag events.
     */
    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
        if (dragHelper != null)
            dragHelper.setDragListener(dragListener);
    }

    /**
     * Replaces any previous view in the top container, and null only removes it. setBottomLayout
     * does the same for the bottom container.
     */
    public void setTopView(View topView) {
        if (this.topView != null) {
            topContainer.removeView(this.topView);
        }

        this.topView = topView;
        if (this.topView != null) {
            topContainer.addView(this.topView, createRelativeParams());
        }
    }

    public void setBottomLayout(View bottomLayout) {
        if (this.bottomView != null) {
            bottomContainer.removeView(this.bottomView);
        }

        this.bottomView = bottomLayout;
        if (this.bottomView != null) {
            bottomContainer.addView(this.bottomView, createRelativeParams());
        }
    }

    /**
     * Only items added later get this height, because createItemParams reads itemHeight. The
     * shadow is made 1.3 times as tall, so 100 px items give a 130 px shadow. Zero or a negative
     * value restores WRAP_CONTENT and leaves the shadow height unchanged.
     */
    public void setItemHeight(float itemHeightDp) {
        if (itemHeightDp > 0) {
            this.itemHeight = DisplayUtil.dpToPx(itemHeightDp);

            //set shadowView height
            shadowView.getLayoutParams().height = (int) (this.itemHeight * 1.3f);
            shadowContainer.invalidate();
        } else {
            this.itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Items must be registered with the controller to be draggable. Items added before the
     * controller existed are registered by setupDragHelper instead.
     */
    public void addItem(DragRelativeLayout item) {
        itemContainer.addView(item, createItemParams());
        if (dragHelper != null) {
                dragHelper.registerItem(item);
        }
    }

    /**
     * Clears both the item views and the controller's registrations, so the two stay in step.
     */
    public void removeAllItems() {
        if(itemContainer != null){
            itemContainer.removeAllViews();
        }

        if(dragHelper != null){
            dragHelper.clearItems();
        }
    }

    private LinearLayout.LayoutParams createItemParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.itemHeight);
    }

    private int getTopLayoutHeight() {

        return measureHeight(topView);
    }

    private int measureHeight(View view) {
        int height = 0;
        if (view != null) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            // Width is capped at the screen width and height is left unconstrained, so the result
            // is the view's natural height. A null view gives 0.
            view.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            height = view.getMeasuredHeight();
        }

        return height;
    }

    public DragRelativeLayout getItem(int index) {
        DragRelativeLayout result= null;
        if(itemContainer == null){
            return result;
        }
        // getChildAt returns null for an index that is out of range.
        result = (DragRelativeLayout)itemContainer.getChildAt(index);
        return result;
    }

    public int getItemCount() {
        if (itemContainer != null) {
            return itemContainer.getChildCount();
        }
        return 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private int lastMeasuredHeight = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newHeight = this.getMeasuredHeight();

        // Keeps the overlay as tall as this view. lastMeasuredHeight advances only once the
        // overlay has layout params, so a change seen before the overlay is attached is applied on
        // a later pass.
        if(lastMeasuredHeight != newHeight){
            ViewGroup.LayoutParams layoutParams = shadowContainer.getLayoutParams();
            if (layoutParams != null) {
                lastMeasuredHeight = newHeight;
                layoutParams.height = lastMeasuredHeight;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The controller is enabled or disabled together with this view. Every item must be an
        // AlbumOrderItemView, or the cast below throws.
        dragHelper.setEnabled(enabled);
        for (int i=0; i<itemContainer.getChildCount(); i++) {
            AlbumOrderItemView item = (AlbumOrderItemView) itemContainer.getChildAt(i);
            item.setEnabled(enabled);
        }
        itemContainer.invalidate();
    }
}
