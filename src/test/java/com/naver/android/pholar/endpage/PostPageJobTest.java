package com.naver.android.pholar.endpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.locationgallery.LocationGalleryFragment;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J8: the post page shows the post's picture, body with tag and mention, location (a tap on it opens the place), counts, the author's other albums and a link preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.PostPage.class)
public class PostPageJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void showsThePost() {
        BaseActivity activity = PostPages.logIn();
        // A link in the body to a page this run serves.
        String link = "http://og.standin.example:" + StandIn.baseUrl().replaceAll(".*:", "") + "/og/ogpage?title=Bridge";
        for (ObjectNode p : StandIn.server().state().posts) {
            if (p.path("postNo").getLongValue() == 3003) {
                p.put("text", "Bridge at dusk #river with @minho " + link);
            }
        }
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 2, 1);
        EndFragment page = PostPages.currentPage(pager);
        assertEquals(3003, page.getEnd().postNo);
        // The album row under the post holds its album's posts (River) with the post itself, not those of the author's other albums.
        assertEquals("[3003, 3001, 3005]", page.getEnd().userPostList.stream().map(s -> s.postNo).collect(java.util.stream.Collectors.toList()).toString());
        StandIn.idleUntil("link preview", () -> page.getEnd().ogTag != null);

        ImageView picture = PostPages.find(page, R.id.mainImage);
        StandIn.idleUntil("picture", () -> picture.getDrawable() != null);
        TextView body = PostPages.find(page, R.id.body);
        String text = body.getText().toString();
        assertTrue(text, text.startsWith("Bridge at dusk #river with @minho"));
        Spanned spans = (Spanned) body.getText();
        assertTrue(spans.getSpans(text.indexOf("@minho"), text.indexOf("@minho") + 1, Object.class).length > 0);
        assertTrue(spans.getSpans(text.indexOf("#river"), text.indexOf("#river") + 1, Object.class).length > 0);
        assertEquals("Han River Park", ((TextView) PostPages.find(page, R.id.locationName)).getText().toString());
        assertEquals("Comments 0", ((TextView) PostPages.find(page, R.id.item_last_text_menu_comment)).getText().toString());
        assertEquals("Bridge", ((TextView) PostPages.find(page, R.id.ogTitle)).getText().toString());
        assertEquals("A page about Bridge", ((TextView) PostPages.find(page, R.id.ogDesc)).getText().toString());
        StandIn.idleUntil("other albums", () -> StandIn.called("listAlbumV2"));
        assertEquals("Rainy days", ((TextView) PostPages.find(page, R.id.end_other_or_recommend_top)).getText().toString());

        // A finger on the shown place name opens the place's gallery.
        TextView place = PostPages.find(page, R.id.locationName);
        android.view.View list = page.getView().findViewById(R.id.recyclerView);
        int[] at = new int[2];
        int[] origin = new int[2];
        place.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + place.getWidth() / 2f;
        float y = at[1] - origin[1] + place.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        StandIn.idleUntil("place gallery", () -> activity.getCurrentFragment() instanceof LocationGalleryFragment);
    }

    /** J8: the row of the album's posts centres the post when it stands third of five, and a tap on another of them opens that post. */
    @Test
    public void albumRowOpensAnotherPost() {
        BaseActivity activity = PostPages.logIn();
        for (long postNo : new long[] {3007, 3008}) {
            ObjectNode p = JsonNodeFactory.instance.objectNode();
            p.putAll(StandIn.server().state().post(3001));
            p.put("postNo", postNo);
            p.put("createdAt", 1765200000000L + postNo);
            StandIn.server().state().posts.add(p);
        }
        EndViewPagerFragment pager = PostPages.openMemberPosts(activity, 1001, 4, 3);
        EndFragment page = PostPages.currentPage(pager);
        assertEquals("[3008, 3007, 3003, 3001, 3005]", page.getEnd().userPostList.stream().map(s -> s.postNo).collect(java.util.stream.Collectors.toList()).toString());
        RecyclerView row = PostPages.find(page, R.id.end_more_other_posting_recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the row centres the post 200 ms on
        row.findViewHolderForAdapterPosition(3).itemView.performClick();
        EndViewPagerFragment next = (EndViewPagerFragment) activity.getCurrentFragment();
        assertTrue(next != pager);
        StandIn.idleUntil("post page", () -> next.getView() != null);
        assertEquals(3001, PostPages.currentPage(next).getEnd().postNo);
    }

    /** J8: a clip linked in the body plays embedded in the page, in a web view that takes sideways moves and leaves vertical ones to the list. */
    @Test
    public void embedsALinkedClip() {
        BaseActivity activity = PostPages.logIn();
        for (ObjectNode p : StandIn.server().state().posts) {
            if (p.path("postNo").getLongValue() == 3003) {
                p.put("text", "Clip https://youtu.be/abcdefghijk");
            }
        }
        EndFragment page = PostPages.currentPage(PostPages.openMemberPosts(activity, 1001, 2, 1));
        assertEquals("https://youtu.be/abcdefghijk", ((TextView) PostPages.find(page, R.id.videoUrl)).getText().toString());
        VideoWebView player = PostPages.find(page, R.id.importedVideoPlayer);
        long t = SystemClock.uptimeMillis();
        player.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(player.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 105, 0)));
        player.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertFalse(player.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 105, 200, 0)));
    }

    /** A shared post whose page is gone shows that its content can't be shown, in place of the page. */
    @Test
    public void sharedPostWithoutItsPageShowsItIsGone() {
        BaseActivity activity = PostPages.logIn();
        for (ObjectNode p : StandIn.server().state().posts) {
            if (p.path("postNo").getLongValue() == 3006) {
                p.putNull("originalPageInfo");
            }
        }
        EndFragment page = PostPages.currentPage(PostPages.openMemberPosts(activity, 1002, 2, 1));
        assertEquals(3006, page.getEnd().postNo);
        assertEquals(activity.getString(R.string.end_invalid_contents),
                ((TextView) PostPages.find(page, R.id.invalidContentsDescEndHeader)).getText().toString());
    }
}
