/*
 * Shared helpers that drive the app's screens under Robolectric. home logs in and waits for the
 * feed, feedRow and openPost find a post by its text and open its post page, and find reaches a
 * row on that page. tap, swipe and pinchOut send touch input and step the main looper so timeouts
 * and scrolling play out. awaitViewer builds the viewer from the intent a tap started, and
 * showVideos stands in for the display and media files so video views can play.
 */
package com.naver.android.pholar.imageviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.endpage.EndFragment;
import com.naver.android.pholar.endpage.EndPagerAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Steps the viewer tests share: log in as sora, find a post in the feed, open its post page, tap. */
final class Viewers {
    private Viewers() { }

    static MyfeedActivity home() {
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get();
        StandIn.idleUntil("feed", () -> home.findViewById(R.id.fm_recyclerview) != null
                && ((RecyclerView) home.findViewById(R.id.fm_recyclerview)).getAdapter().getItemCount() > 2);
        return home;
    }

    /** The feed row that shows the post with that text. */
    static View feedRow(MyfeedActivity home, String text) {
        RecyclerView list = home.findViewById(R.id.fm_recyclerview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and awaited, since the list has holders only for rows
            // on screen; the first row whose trimmed body equals the text wins.
            list.scrollToPosition(i);
            int position = i;
            StandIn.idleUntil("row " + i, () -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView body = row.findViewById(R.id.layout_feed_post_body_tv_body);
            if (body != null && text.equals(body.getText().toString().trim())) {
                return row;
            }
        }
        throw new AssertionError("no feed row shows " + text);
    }

    /** A single tap off the middle (where a GIF has its play mark): down, up, then the double-tap wait. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A quarter of the width and height keeps the touch off the middle, and the minimum of 1
        // keeps it inside a view not yet laid out.
        float x = Math.max(1, view.getWidth() / 4f);
        float y = Math.max(1, view.getHeight() / 4f);
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Idling 400 ms, more than the platform's usual 300 ms double-tap timeout, lets a pending
        // single tap fire before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Swipes the pager one page on (or back), as a finger drags it. */
    static void swipe(ViewPager pager, boolean on) {
        pager.beginFakeDrag();
        for (int i = 0; i < 7; i++) {
            // Seven drags of a tenth of the width move the page 70% of the way, past half, so it
            // settles on the neighbouring page; a negative step moves on.
            pager.fakeDragBy((on ? -1 : 1) * pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        // The pager settles as frames are drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                pager.getWidth(), Math.max(1, pager.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms give the settle scroll about a second; drawing the parent runs the
        // pager's computeScroll, which advances it.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ((View) pager.getParent()).draw(canvas);
        }
    }

    /** Taps the post's picture in its feed row and returns the page of the post page it opens. */
    static EndFragment openPost(MyfeedActivity home, String text) {
        View row = feedRow(home, text);
        View single = row.findViewById(R.id.layout_feed_post_body_content_rl_single);
        View video = row.findViewById(R.id.layout_feed_post_body_content_cv_video);
        // The tap target depends on what the row shows: the video's view, the single image, or
        // else the first page of the row's image pager.
        if (video.getVisibility() == View.VISIBLE) {
            tap(((com.naver.android.pholar.videoplayer.PholarVideoPlayer) video).getVideoView());
        } else if (single.getVisibility() == View.VISIBLE) {
            tap(single);
        } else {
            ViewPager pager = row.findViewById(R.id.layout_feed_post_body_content_pager);
            tap(pager.getChildAt(0).findViewById(R.id.item_feed_post_pager_item_container));
        }
        StandIn.idleUntil("post page", () -> home.getCurrentFragment() instanceof EndViewPagerFragment
                && home.getCurrentFragment().getView() != null);
        ViewPager viewPager = home.getCurrentFragment().getView().findViewById(R.id.endViewPager);
        EndPagerAdapter adapter = (EndPagerAdapter) viewPager.getAdapter();
        // The post page counts as loaded once the current page's fragment has its post with a
        // profile and its list has an adapter, so find can read rows at once.
        StandIn.idleUntil("post loaded", () -> adapter.getFragment(viewPager.getCurrentItem()) != null
                && adapter.getFragment(viewPager.getCurrentItem()).getEnd() != null
                && adapter.getFragment(viewPager.getCurrentItem()).getEnd().profile != null
                && ((RecyclerView) adapter.getFragment(viewPager.getCurrentItem()).getView()
                        .findViewById(R.id.recyclerView)).getAdapter() != null);
        return adapter.getFragment(viewPager.getCurrentItem());
    }

    /** Scrolls the post page's list to its row number n (from 0) that holds a view with that id. */
    static <T extends View> T find(EndFragment page, int id, int n) {
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        int seen = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            StandIn.idleUntil("row " + i, () -> true);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            T view = holder == null ? null : holder.itemView.findViewById(id);
            // seen++ compares before counting, so n 0 returns the first matching row; rows without
            // a holder after the scroll are skipped.
            if (view != null && seen++ == n) {
                return view;
            }
        }
        throw new AssertionError("no row " + n + " shows " + rv.getResources().getResourceEntryName(id));
    }

    /** Waits for the viewer that a tap started, and starts it. */
    static ImageViewerActivity awaitViewer() {
        Intent intent = StandIn.awaitStarted(ImageViewerActivity.class);
        // Robolectric records started activities without running them, so the viewer is built here
        // from the intent and run through setup.
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    /** Spreads two fingers apart on the view. */
    static void pinchOut(View view) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // The second finger goes down with pointer index 1 in the action; with the first finger at
        // cx - 20, the two fingers are 40 px apart.
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        for (int i = 1; i <= 10; i++) {
            // Ten moves widen the half-gap by 10 each, from 20 to 120, so the fingers end 240 px
            // apart, six times their start.
            view.dispatchTouchEvent(twoFingers(t + i * 20, MotionEvent.ACTION_MOVE, cx, cy, 20 + i * 10));
        }
        view.dispatchTouchEvent(twoFingers(t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 120));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, cx - 120, cy, 0));
    }

    private static MotionEvent twoFingers(long t, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Pointer 0 is left of the centre and pointer 1 right, both on the centre's row.
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(t - 1, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The host's part for videos: the display gives each shown TextureView its surface (Robolectric
     * draws no TextureView), and the media player knows the stand-in's video file at that URL.
     */
    static void showVideos(View root, String videoUrl) {
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(videoUrl),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        giveSurfaces(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void giveSurfaces(View v) {
        // Only shown TextureViews without a surface get one, so a second call leaves ready ones
        // alone; other views are searched through their children.
        if (v instanceof android.view.TextureView && v.isShown() && !((android.view.TextureView) v).isAvailable()) {
            android.view.TextureView tv = (android.view.TextureView) v;
            android.graphics.SurfaceTexture st = new android.graphics.SurfaceTexture(0);
            tv.setSurfaceTexture(st);
            // The listener is called by hand with a size of at least 1 in each direction.
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, Math.max(1, tv.getWidth()), Math.max(1, tv.getHeight()));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                giveSurfaces(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Row clicks go over the one feed bus; a new process would have a new one. */
    static void newFeedBus() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = EventBusHolder.class.getDeclaredField("bus");
        bus.setAccessible(true);
        // Replacing the private field on the singleton drops every subscriber an earlier test
        // registered on the old bus.
        bus.set(EventBusHolder.getInstance(), new de.greenrobot.event.EventBus());
    }
}
