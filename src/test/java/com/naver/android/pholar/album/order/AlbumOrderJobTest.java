/*
 * Runs the album order screen for member 1001 against the StandIn server. The first part drags
 * album 2001 below 2003 with raw touch events, closes the screen so the order is saved, and checks
 * the server's order values and a reopened list. The second part turns automatic sorting on, makes
 * a post newest, and checks that the list is locked with that post's album first. openOrder,
 * albumAt and album are the helpers for reading the list and the server's state.
 */
package com.naver.android.pholar.album.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.CreateAlbumJobTest;
import com.naver.android.pholar.dragdrop.DragScrollView;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J24: reorder albums by dragging and switch automatic sorting; the order holds on the server and in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Albums.class)
public class AlbumOrderJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * The wait needs both rows and the second row laid out, because the drag uses its bottom as a
     * screen position. A bottom of zero would drop the item at the top.
     */
    static DragScrollView openOrder(BaseActivity home) {
        AlbumOrderFragment order = new AlbumOrderFragment();
        Bundle args = new Bundle();
        args.putLong("memberNo", 1001);
        order.setArguments(args);
        home.showFragment(order);
        StandIn.idleUntil("album order", () -> home.findViewById(R.id.album_order_scrollview) != null
                && ((DragScrollView) home.findViewById(R.id.album_order_scrollview)).getItemCount() == 2
                && ((DragScrollView) home.findViewById(R.id.album_order_scrollview)).getItem(1).getBottom() > 0);
        return home.findViewById(R.id.album_order_scrollview);
    }

    static long albumAt(DragScrollView list, int i) {
        // Each row is an AlbumOrderItemView that keeps its album's number.
        return ((AlbumOrderItemView) list.getItem(i)).albumNo;
    }

    private static MotionEvent event(int action, float y) {
        // Every event lands at x 10 with the given y, with no meta keys and the current time for
        // both down and event time.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    @Test
    public void dragToReorderThenAutoSort() {
        BaseActivity home = CreateAlbumJobTest.logInAsSora();
        DragScrollView list = openOrder(home);
        assertEquals(2001, albumAt(list, 0));
        assertEquals(2003, albumAt(list, 1));

        // Drag the first album by its handle below the second.
        View container = (View) list.getItem(0).getParent();
        // Pressing the drag handle of the first row starts the drag; y 5 is inside the handle.
        list.getItem(0).findViewById(R.id.dragHandler).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
        StandIn.idleUntil("drag started", () -> true);
        // Moving to 2 px above the second row's bottom, in the container's coordinates, and
        // releasing there drops the first album after the second.
        container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, list.getItem(1).getBottom() - 2));
        container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, list.getItem(1).getBottom() - 2));
        StandIn.idleUntil("drop", () -> true);
        // Right after the drop, 2003 is first in the list.
        assertEquals(2003, albumAt(list, 0));
        assertTrue("the list keeps its height after a drag", list.getHeight() > 0);

        // Leaving the screen is what sends the new order to the server.
        home.findViewById(R.id.album_order_prev).performClick();
        StandIn.idleUntil("order saved", () -> home.findViewById(R.id.album_order_scrollview) == null);
        // On the server a lower order value comes first, so 2003 must now have the smaller value.
        assertTrue(album(2003) < album(2001));
        // Every list of the member's albums read from the server's state follows.
        assertEquals(2003, StandIn.server().state().albums.stream().filter(a -> a.path("memberNo").getLongValue() == 1001)
                .findFirst().get().path("albumNo").getLongValue());
        list = openOrder(home);
        // A fresh screen reads the saved order back from the server.
        assertEquals(2003, albumAt(list, 0));
        assertEquals(2001, albumAt(list, 1));

        // Automatic sorting puts the album with the newest post first and locks the list.
        View autoSort = home.findViewById(R.id.album_order_auto_sort).findViewById(R.id.chkBtn);
        // Automatic sorting starts off, and the tap must reach the server as
        // modifyAlbumAutoSortV2.
        assertFalse(autoSort.isSelected());
        autoSort.performClick();
        StandIn.idleUntil("auto sort saved", () -> StandIn.called("modifyAlbumAutoSortV2"));
        // The first post in the server's state is made the newest; the test expects its album,
        // 2001, to come first again despite the manual order.
        StandIn.server().state().posts.get(0).put("createdAt", System.currentTimeMillis());
        home.findViewById(R.id.album_order_prev).performClick();
        StandIn.idleUntil("closed", () -> home.findViewById(R.id.album_order_scrollview) == null);
        list = openOrder(home);
        assertTrue(home.findViewById(R.id.album_order_auto_sort).findViewById(R.id.chkBtn).isSelected());
        // With automatic sorting on, the first row is disabled, so it cannot be dragged.
        assertFalse(list.getItem(0).isEnabled());
        assertEquals(2001, albumAt(list, 0));
    }

    private static long album(long albumNo) {
        // Reads the album's order value from the server's state; Optional.get throws if the album
        // is gone.
        return StandIn.server().state().albums.stream().filter(a -> a.path("albumNo").getLongValue() == albumNo)
                .findFirst().get().path("order").getLongValue();
    }
}
