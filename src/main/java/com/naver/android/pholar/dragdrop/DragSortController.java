/*
 * Reorders the children of a DragLinearLayout inside a ListenableScrollView when a row's handle is
 * dragged. A touch down on a registered handle calls startDrag. startDrag records each child's
 * bottom edge, shows the floating drag view and hides the row's inner view. The container's
 * intercept and touch listeners then take the gesture. Each move repositions the floating view,
 * sets an edge auto-scroll velocity and asks findTargetIndex whether the row belongs in another
 * slot. The handler repeats that check every 300 ms and after scrolls, and ends the drag on up or
 * cancel; the listeners, handler and drag methods share the dragging, currentIndex and
 * touch-position fields.
 */
package com.naver.android.pholar.dragdrop;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class DragSortController {

    /**
     * Called once per drag, after the pick is reported, with the dragged row's view and the
     * floating drag view.
     */
    public interface DragStartListener {
        public void onDragStart(View viewDrop, View viewDrag);
    }

    /**
     * Gets the starting slot on pick, each new slot as the row moves, and the final slot on drop.
     */
    public interface DragListener {
        public void onItemPicked(View view, int position);
        public void onItemDropped(View view, int position);
        public void onItemMoved(View view, int position);
    }

    /**
     * Message 0 marks the drag as running and 4 ends it. Message 5 re-runs the slot check and
     * reschedules itself every 300 ms for as long as dragging stays true.
     */
    private class DragHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // drag started
                    dragging = true;
                    break;
                case 4: //Drop & Drag End
                    endDrag();
                    break;
                case 5: // Drag Scroll
                    if (dragging) {
                        updateScroll();
                        // Pending 5s are removed first, so scrolls or moves that queued extra
                        // ticks still leave a single repeating one.
                        removeMessages(5);
                        sendEmptyMessageDelayed(5, 300);
                    }
                    break;
            }
        }
    }

    private ListenableScrollView scrollView;
    private DragLinearLayout container;

    /**
     * Floating view drawn under the finger; it must be set through setDragView before any drag
     * starts.
     */
    private View dragView;
    private DragItem draggedItem;
    /**
     * Slot the dragged row holds now; it is -1 between drags, which makes findTargetIndex return
     * -1.
     */
    private int currentIndex;
    /**
     * Touch Y in the container's coordinates, shifted by scroll deltas so it follows the content
     * during auto-scroll.
     */
    private int localTouchY;

    /**
     * Pixel distances from the scroll view's top and bottom edges inside which the drag
     * auto-scrolls; they are compared with rawTouchY.
     */
    private int scrollZoneTop = 300;
    private int scrollZoneBottom = 300;
    private float scrollSpeed = 1.5f;

    private boolean enabled = true;

    private boolean dragging;

    /**
     * Touch Y relative to the scroll view's on-screen top; it places the floating view and is
     * tested against the scroll zones.
     */
    private int rawTouchY;

    private int offsetY = 0;

    /**
     * Bottom edge of each child by slot, recorded at startDrag. A -1 marks a child that is not
     * itself a registered item value.
     */
    private int[] childBottoms;
    /**
     * Largest Y the floating view may take: the scroll view's height minus the last child's
     * height.
     */
    private int maxOffset;

    private DragListener dragListener;
    private DragStartListener startListener;
    private Map<View, DragItem> handleMap = new HashMap<View, DragItem>();
    private DragHandler handler = new DragHandler();

    /**
     * The container is cast, so it must be a DragLinearLayout. Before Honeycomb there is no
     * LayoutTransition, so setup stops after the listeners are wired. On later versions, appearing
     * and disappearing are made instant so the remove-and-add in moveItemTo does not fade the row,
     * while neighbours slide over 100 ms.
     */
    public DragSortController(ListenableScrollView scrollView, ViewGroup container) {
        this.scrollView = scrollView;
        this.scrollView.setOnScrollChangedListener(scrollListener);

        this.container = (DragLinearLayout) container;
        this.container.setOnTouchListener(dragTouchListener);
        this.container.setOnInterceptableLinearLayout(interceptListener);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        this.container.getLayoutTransition().setStartDelay(LayoutTransition.APPEARING, 0);
        this.container.getLayoutTransition().setDuration(LayoutTransition.APPEARING, 0);
        this.container.getLayoutTransition().setStartDelay(LayoutTransition.DISAPPEARING, 0);
        this.container.getLayoutTransition().setDuration(LayoutTransition.DISAPPEARING, 0);
        this.container.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        this.container.getLayoutTransition().setDuration(LayoutTransition.CHANGE_APPEARING, 100);
        this.container.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        this.container.getLayoutTransition().setDuration(LayoutTransition.CHANGE_DISAPPEARING, 100);
    }

    public void setScrollZone(int zone) {
        this.scrollZoneTop = zone;
        this.scrollZoneBottom = zone;
    }

    public void setScrollSpeed(float speed) {
        this.scrollSpeed = speed;
    }

    /**
     * The touch listener goes only on a visible, enabled handle, but the item is mapped either
     * way.
     */
    public void registerItem(DragItem item) {
        View handle = item.getHandleView();
        if(handle != null
                && handle.getVisibility() == View.VISIBLE
                && handle.isEnabled() ) {
            handle.setOnTouchListener(handleTouchListener);
        }
        handleMap.put(handle, item);
    }

    public void clearItems() {
        handleMap.clear();
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setStartListener(DragStartListener listener) {
        this.startListener = listener;
    }

    public void setDragView(View view) {
        this.dragView = view;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
    }

    /**
     * Before Honeycomb the view is placed by its top margin, which needs MarginLayoutParams; later
     * versions use translationY with X reset to 0. Both paths ignore x.
     */
    private void moveView(View view, float x, float y) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, (int) y, 0, 0);
            view.setLayoutParams(params);
        } else {
            view.setTranslationX(0);
            view.setTranslationY(y);
        }
    }

    /**
     * Centres the floating view on y and clamps its top into 0..maxOffset. For example, a 200 px
     * view at y = 50 gives -50, which is pinned to 0 before offsetY is added.
     */
    private void moveDragView(int y) {
        int dragViewY = y - dragView.getMeasuredHeight()/2;
        if(dragViewY < 0) {
            dragViewY = 0;
        }
        if(dragViewY > maxOffset) {
            dragViewY = maxOffset;
        }
        moveView(dragView, 0, dragViewY+offsetY);
    }

    /**
     * Removing before adding makes index count slots among the other children. Moving from slot 1
     * to 3 among five children leaves four after removal, and adding at 3 puts the row in slot 3.
     * An IllegalStateException is printed and leaves currentIndex unchanged.
     */
    private void moveItemTo(int index) {
        if(currentIndex == index) {
            return;
        }
        try {
            container.removeView(draggedItem.getView());
            container.addView(draggedItem.getView(), index);
            currentIndex = index;
            if(dragListener != null)
                dragListener.onItemMoved(draggedItem.getView(), index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the row again, hides the floating view and reports the final slot. currentIndex then
     * becomes -1, so slot checks return -1 until the next drag.
     */
    private void endDrag() {
        dragView.setVisibility(View.INVISIBLE);
        draggedItem.getInnerView().setVisibility(View.VISIBLE);
        dragging = false;
        if(dragListener != null)
            dragListener.onItemDropped(draggedItem.getView(), currentIndex);
        currentIndex = -1;
        ViewCompat.postInvalidateOnAnimation(scrollView);
    }

    /**
     * Compares by identity and returns -1 when the item's view is not a direct child.
     */
    private int indexOfItem(DragItem item) {
        int count = container.getChildCount();
        for(int i = 0; i < count; i++) {
            if(container.getChildAt(i) == item.getView())
                return i;
        }
        return -1;
    }

    /**
     * At least two children are needed, because maxOffset reads the last two bottoms. The view
     * must be a key in handleMap, and rawTouchY must already hold the touch position set by the
     * handle listener. Auto-scroll is stopped, the pick is reported with the row's current slot,
     * and the scroll view is barred from intercepting so the gesture stays with the container.
     */
    public void startDrag(View view) {
        if(container.getChildCount() < 2) return;
        dragging = true;
        scrollView.setScrollVelocity(0);
        draggedItem = handleMap.get(view);
        int index = indexOfItem(draggedItem);
        if(dragListener != null)
            dragListener.onItemPicked(draggedItem.getView(), index);
        currentIndex = index;
        handler.obtainMessage(0, index, 0).sendToTarget(); // dragging=true

        scrollView.requestDisallowInterceptTouchEvent(true);

        // The bottoms are taken once here; findTargetIndex keeps using these values as rows move.
        childBottoms = new int[container.getChildCount()];
        for(int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            if(!handleMap.containsValue(childAt)) {
                childBottoms[i] = -1;
            } else {
                childBottoms[i] = container.getChildAt(i).getBottom();
            }
        }
        // A 1000 px scroll view whose last two children end at 800 and 900 gives 1000 - 101 = 899.
        maxOffset = scrollView.getMeasuredHeight() - (childBottoms[childBottoms.length-1] - childBottoms[childBottoms.length-2] + 1);
        moveDragView(rawTouchY);
        startListener.onDragStart(draggedItem.getView(), dragView);
        draggedItem.getInnerView().setVisibility(View.INVISIBLE);
        dragView.setVisibility(View.VISIBLE);
    }

    private void toWindowLocation(View view, int[] location) {
        int[] viewLocation = new int[2];
        scrollView.getLocationOnScreen(viewLocation);
        location[0] = location[0] - viewLocation[0];
        location[1] = location[1] - viewLocation[1];
    }

    /**
     * When the finger has reached another slot, the row moves and the 300 ms tick restarts from
     * now. A -1 result drops the pending tick.
     */
    private void updateScroll() {
        int itemIndex = findTargetIndex(localTouchY);
        if(itemIndex >= 0) {
            if(itemIndex != currentIndex) {
                handler.removeMessages(5);
                moveItemTo(itemIndex);
                handler.sendEmptyMessageDelayed(5, 300);
            }
        } else {
            handler.removeMessages(5);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean canScrollUp() {
        return false;
    }

    private boolean canScrollDown() {
        return false;
    }

    /**
     * Returns the index where the item should be moved to.
     */
    private int findTargetIndex(int localY) {
        if(currentIndex < 0)
            return -1;

        // The current slot runs from the previous bottom + 1 to its own bottom. A Y strictly
        // inside it, or exactly on either edge, yields -1.
        int top;
        if(currentIndex == 0) {
            top = 0;
        } else {
            top = childBottoms[currentIndex - 1] + 1;
        }
        int bot = childBottoms[currentIndex];
        if(localY > top && localY < bot) // dragged view is still in same position
            return -1;

        // Going up, the first slot whose top (the bottom above it, or 0) is at or above localY
        // wins, and a -1 slot other than slot 0 stops the scan. With bottoms 100, 200, 300, slot 2
        // and localY 150, slot 1 (top 100) is returned.
        if(localY < top) { // dragged view goes up
            for(int i = currentIndex - 1; i >= 0; i--) {
                if(i > 0 && childBottoms[i] == -1)
                    return -1;

                int childTop;

                if(i == 0) {
                    childTop = 0;
                } else {
                    childTop = childBottoms[i - 1];
                }
                if(localY >= childTop) {
                    return i;
                }
            }
        } else if(localY > bot) { // dragged view goes down
            // Going down, the first slot whose bottom is below localY wins, and any -1 slot stops
            // the scan. With the same bottoms, slot 0 and localY 250, slot 1 ends at 200, so slot
            // 2 is returned.
            for(int i = currentIndex + 1; i < childBottoms.length; i++) {
                if(childBottoms[i] == -1)
                    return -1;
                int childBot = childBottoms[i];
                if(localY < childBot) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * While a drag runs, every event is intercepted so children never see it and the container's
     * touch listener gets the moves. An up or cancel also clears pending messages and queues the
     * drop. Outside a drag nothing is intercepted.
     */
    private DragLinearLayout.InterceptListener interceptListener = new DragLinearLayout.InterceptListener() {
        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            if(dragging) {
                if(event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if(dragging) {
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(4); // dragging=false
                    }
                    scrollView.setScrollVelocity(0);
                    return true;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    };

    /**
     * A touch down records the touch Y relative to the scroll view and starts the drag. Returning
     * false leaves the event to the handle's own handling.
     */
    private View.OnTouchListener handleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if(event == null || !enabled) {
                return false;
            }
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                int[] location = new int[]{(int)event.getRawX(), (int)event.getRawY()};
                toWindowLocation(view, location);
                rawTouchY = location[1];

                startDrag(view);
            }
            return false;
        }
    };

    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Both positions are refreshed for every event: localTouchY from getY in container
            // coordinates, and rawTouchY relative to the scroll view.
            int[] location = new int[]{(int)event.getRawX(), (int)event.getRawY()};
            toWindowLocation(view, location);
            localTouchY = (int) event.getY();
            rawTouchY = location[1];

            if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (dragging) {
                    moveDragView(rawTouchY);
                    // canScrollUp and canScrollDown both return false, so the zones alone decide.
                    // With a 1200 px scroll view and 300 px zones, a finger above 300 scrolls up,
                    // one below 900 scrolls down, and one in between stops scrolling.
                    if(rawTouchY < scrollZoneTop && !canScrollUp()) {
                        scrollView.setScrollVelocity(-scrollSpeed);
                    } else if(rawTouchY > scrollView.getHeight() - scrollZoneBottom && !canScrollDown()) {
                        scrollView.setScrollVelocity(scrollSpeed);
                    } else {
                        scrollView.setScrollVelocity(0);
                    }
                    updateScroll();
                    return true;
                }
            } else if(event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                if(dragging) {
                    // Pending ticks are removed so none runs after the drop message.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(4); // dragging=false
                }
                scrollView.setScrollVelocity(0);
                return false;
            }
            // Any other event is consumed, whether or not a drag runs.
            if(dragging) {
                MotionEvent ev = MotionEvent.obtain(event);
                ev.setAction(MotionEvent.ACTION_CANCEL);
                return true;
            } else {
                return true;
            }
        }
    };

    /**
     * Keeps localTouchY tied to the content that scrolls under a still finger; a scroll from 100
     * to 130 adds 30. A slot check is queued for 50 ms later.
     */
    private ListenableScrollView.OnScrollChangedListener scrollListener = new ListenableScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged2(int l, int t, int oldl, int oldt) {
            if(dragging) {
                localTouchY -= oldt - t;
                handler.sendEmptyMessageDelayed(5, 50);
            }
        }
    };
}
