package com.naver.android.pholar.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.naver.android.pholar.R;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J37: the composer lists the chosen photos and GIF, and posting uploads them and makes the post on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Compose.class)
public class ComposeJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** From the start: library, two picks (the GIFs), next; returns the composer. */
    static PostActivity openComposer() throws Exception {
        LibraryActivity library = LibraryJobTest.openLibrary(true);
        LibraryJobTest.tapTimeline(library, 2);    // the two GIFs: their upload needs no filter engine
        LibraryJobTest.tapTimeline(library, 10);
        library.findViewById(R.id.library_next_button).performClick();
        Intent intent = StandIn.awaitStarted(PostActivity.class);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        StandIn.idleUntil("composer", () -> post.findViewById(R.id.post_recycler_view) != null);
        return post;
    }

    static RecyclerView list(PostActivity post) {
        RecyclerView list = post.findViewById(R.id.post_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    @Test
    public void postingUploadsThePhotosAndMakesThePost() throws Exception {
        StandIn.serveFixedHosts();
        PostActivity post = openComposer();
        RecyclerView list = list(post);
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        EditText body = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_highlight_edit_text);
        body.setText("Lunch with @minho #food #seoul");
        post.findViewById(R.id.post_done_button).performClick();

        StandIn.idleUntil("post on the server", () -> StandIn.called("postingV2"));
        ObjectNode made = StandIn.server().state().posts.get(StandIn.server().state().posts.size() - 1);
        assertEquals("Lunch with @minho #food #seoul", made.path("text").getTextValue());
        assertEquals(2, made.path("attachments").size());
    }
}
