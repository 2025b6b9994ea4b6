package com.naver.android.pholar.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.edit.VideoEditJobTest;
import com.naver.android.pholar.edit.VideoFilterPreviewActivity;
import com.naver.android.pholar.library.LibraryActivity;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.TagAutocompleteAdapter;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.drag.DragAdapter;
import com.naver.android.pholar.post.drag.DragCallback;
import com.naver.android.pholar.post.upload.VideoUploader;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J37: the composer lists the chosen photo and GIF, and posting uploads them and makes the post on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Compose.class)
public class ComposeJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** From the start: library, two picks (a JPEG and a GIF), next; returns the composer. */
    static PostActivity openComposer() throws Exception {
        // The library is opened with its argument set to true. The two taps pick the timeline
        // cells at adapter positions 4 and 10, so the composer starts with a JPEG first and a GIF
        // second.
        LibraryActivity library = LibraryJobTest.openLibrary(true);
        LibraryJobTest.tapTimeline(library, 4);    // ccc.jpg: it goes up through the filter engine
        LibraryJobTest.tapTimeline(library, 10);
        library.findViewById(R.id.library_next_button).performClick();
        // The library starts the composer through an intent. awaitStarted returns that intent, and
        // the composer is then built from it by hand, because nothing launches it by itself under
        // Robolectric.
        Intent intent = StandIn.awaitStarted(PostActivity.class);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // The composer's list is created asynchronously, so this waits until the view exists
        // before returning.
        StandIn.idleUntil("composer", () -> post.findViewById(R.id.post_recycler_view) != null);
        return post;
    }

    /**
     * The RecyclerView is measured and laid out as 1080 by 8000 pixels with exact specs, so that
     * every row gets a view holder. Without this, findViewHolderForAdapterPosition may return null
     * for rows that are not laid out.
     */
    static RecyclerView list(PostActivity post) {
        RecyclerView list = post.findViewById(R.id.post_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** Opens the composer's clip (its edit button) in the clip editor, taps Next and hands the result back. */
    public static void editTheClip(PostActivity post) {
        // Adapter position 1 is the first attachment row, because position 0 is the text row. Its
        // edit button starts the clip editor.
        list(post).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.post_item_edit_image_view).performClick();
        Intent toEditor = StandIn.awaitStarted(VideoFilterPreviewActivity.class);
        VideoFilterPreviewActivity editor = Robolectric.buildActivity(VideoFilterPreviewActivity.class, toEditor).setup().get();
        editor.findViewById(R.id.edit_top_common_arrow_next_button).performClick();
        // Tapping Next starts encoding, and the editor finishes once encoding is done, so the test
        // polls isFinishing.
        StandIn.idleUntil("encoded", editor::isFinishing);
        // Only the result code is passed back to the composer, with a null intent. The composer
        // must rely on its own state, not on result extras, for the edited clip.
        shadowOf(post).receiveResult(toEditor, shadowOf(editor).getResultCode(), null);
    }

    /** A TextView under root showing exactly that text, or null. */
    static TextView withText(View root, String text) {
        // The search is depth first and checks the root before its children, so the first match in
        // that order is returned. The loop condition is false for a view that is not a ViewGroup,
        // so a leaf that does not match returns null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void postingUploadsTheFilesMakesThePostAndModifiesIt() throws Exception {
        StandIn.serveFixedHosts();
        PostActivity post = openComposer();
        RecyclerView list = list(post);
        // One text row plus one row for each of the two picks.
        assertEquals(1 + 2, list.getAdapter().getItemCount());
        // Dragging the second item above the first, as the touch helper reports the move.
        assertTrue(new DragCallback((DragAdapter) list.getAdapter(), post).onMove(list,
                list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));
        // After the move, the shared post info list has the GIF first. This shows that the drag
        // callback reorders the singleton's list, not only the adapter.
        assertTrue(PostInfoManager.getInstance().getPostInfoList().get(0).originalPath.endsWith("wave.gif"));
        EditText body = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_highlight_edit_text);
        // A 2001-character string of 'a' is built by replacing the NUL characters of a fresh char
        // array. The field keeps only 2000 of them and shows the exceeded alert.
        body.setText(new String(new char[2001]).replace('\0', 'a'));
        assertEquals(2000, body.length());
        assertEquals(post.getString(R.string.post_exceeded_alert), ShadowToast.getTextOfLatestToast());
        body.setText("Lunch with ");
        body.setSelection(body.length());
        // Typing "@mi" at the end of the text is what opens the mention list. It matches one
        // member, and picking it completes the text to "@minho".
        body.getText().insert(body.length(), "@mi");
        ListView members = post.findViewById(R.id.post_mention_list_view);
        StandIn.idleUntil("members to mention", () -> members.getVisibility() == View.VISIBLE);
        assertEquals(1, members.getCount());
        members.performItemClick(null, 0, 0);
        // Likewise, "#riv" brings up one tag suggestion, which completes to "#river". "#food" is
        // then appended as plain text, without a suggestion.
        body.getText().insert(body.length(), "#riv");
        ListView tags = post.findViewById(R.id.post_tag_list_view);
        StandIn.idleUntil("tag suggestions", () -> tags.getVisibility() == View.VISIBLE && tags.getAdapter() instanceof TagAutocompleteAdapter);
        assertEquals(1, tags.getCount());
        tags.performItemClick(null, 0, 0);
        body.getText().append("#food");
        post.findViewById(R.id.post_album_text_view).performClick();
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.album_dialog_list);
        StandIn.idleUntil("albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        // The first album in the dialog is picked. The label shows "River", and the post is
        // expected to carry albumNo 2001.
        albums.performItemClick(null, 0, 0);
        assertEquals("River", ((TextView) post.findViewById(R.id.post_album_text_view)).getText().toString());
        post.findViewById(R.id.post_done_button).performClick();

        StandIn.idleUntil("post on the server", () -> StandIn.called("postingV2"));
        ObjectNode made = StandIn.server().state().posts.get(StandIn.server().state().posts.size() - 1);
        assertEquals("Lunch with @minho #river #food", made.path("text").getTextValue());
        assertEquals(2001, made.path("albumNo").getLongValue());
        assertEquals(2, made.path("attachments").size());
        // Attachment 1 is the JPEG, because the drag put the GIF first. The uploaded bytes are
        // looked up by the file name the post stores.
        byte[] rendered = StandIn.server().state().files.get(made.path("attachments").path(1).path("file").getTextValue());
        // 0xFF is the first byte of the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, rendered[0]);          // the JPEG as the filter engine rendered it

        // The home feed shows it first; its page's menu opens it in the composer again.
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.fm_recyclerview);
        StandIn.idleUntil("post atop the feed", () -> {   // until the feed has loaded, the second row may be of another kind
            RecyclerView.ViewHolder top = feed.findViewHolderForAdapterPosition(1);
            TextView text = top == null ? null : top.itemView.findViewById(R.id.layout_feed_post_body_tv_body);
            return text != null && "Lunch with @minho #river #food".equals(text.getText().toString().trim());
        });
        // A goEnd scheme with the new post's number opens that post's page from the home screen.
        SchemeRouter.route(home, "pholar://goEnd?version=1&memberNo=1001&postNo=" + made.path("postNo").getLongValue());
        StandIn.idleUntil("post page", () -> home.findViewById(R.id.item_album_info_btnMore) != null);
        home.findViewById(R.id.item_album_info_btnMore).performClick();
        // Waits until the latest dialog's view tree contains the modify label, then taps that same
        // view.
        StandIn.idleUntil("menu", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.popup_menu_modify)) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.popup_menu_modify)).performClick();
        // Modifying goes through the library first, then the composer. Both must be built in this
        // order for the composer's start intent to appear.
        Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup();
        PostActivity edit = Robolectric.buildActivity(PostActivity.class, StandIn.awaitStarted(PostActivity.class)).setup().get();
        EditText editBody = list(edit).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_highlight_edit_text);
        assertEquals("Lunch with @minho #river #food", editBody.getText().toString());
        editBody.setText("Dinner ");
        editBody.setSelection(editBody.length());
        editBody.getText().insert(editBody.length(), "#");
        ListView history = edit.findViewById(R.id.post_tag_list_view);
        assertEquals(1 + 2, history.getCount());          // its header, then the tags of the last post, newest first
        assertEquals("#food", history.getItemAtPosition(1));
        // Position 1 is the first tag after the header, "#food", which replaces the bare "#" just
        // typed.
        history.performItemClick(null, 1, 1);
        edit.findViewById(R.id.post_done_button).performClick();
        StandIn.idleUntil("post modified", () -> StandIn.called("modifyPostV2"));
        assertEquals("Dinner #food ", made.path("text").getTextValue());
        assertEquals(2, made.path("attachments").size());
    }

    /** J37/J39: a video picked in the library goes through the clip editor from the composer and is posted in chunks. */
    @Test
    public void videoFromTheLibraryIsEditedAndPosted() throws Exception {
        StandIn.serveFixedHosts();
        DeviceMedia.install();
        String clip = DeviceMedia.video(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/Camera", "clip.mp4",
                VideoEditJobTest.mp4(8000, 320, 320), 320, 320, System.currentTimeMillis());
        VideoEditJobTest.hostClip(clip);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Routing goCamera from the logged-in home screen is what starts the library here.
        SchemeRouter.route(Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup().get(), "pholar://goCamera?version=1");
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, StandIn.awaitStarted(LibraryActivity.class)).setup().get();
        LibraryJobTest.tapTimeline(library, 2);
        // The cell at position 2 is the device clip, and picking it puts the shared post info into
        // clip mode.
        assertTrue(PostInfoManager.getInstance().isClip);
        library.findViewById(R.id.library_next_button).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, StandIn.awaitStarted(PostActivity.class)).setup().get();
        StandIn.idleUntil("composer", () -> post.findViewById(R.id.post_recycler_view) != null);
        editTheClip(post);
        post.findViewById(R.id.post_done_button).performClick();

        StandIn.idleUntil("post on the server", () -> StandIn.called("postingV2"));
        ObjectNode made = StandIn.server().state().posts.get(StandIn.server().state().posts.size() - 1);
        assertEquals("CLIP", made.path("attachments").path(0).path("type").getTextValue());
        // The clip goes up through chunk calls, not through a single upload.
        assertTrue(StandIn.server().calls().contains("chunk.do"));
        // The home feed shows it first, as a clip.
        MyfeedActivity home = Robolectric.buildActivity(MyfeedActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.fm_recyclerview);
        StandIn.idleUntil("clip atop the feed", () -> {
            RecyclerView.ViewHolder top = feed.findViewHolderForAdapterPosition(1);
            return top != null && top.itemView.findViewById(R.id.layout_feed_post_body_content_cv_video) != null;
        });
        assertEquals(View.VISIBLE, feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_feed_post_body_content_cv_video).getVisibility());
    }

    /** The video upload: the file goes up in chunks, at most two at once, and is joined. */
    @Test
    public void videoGoesUpInChunksAndIsJoinedOnTheServer() throws Exception {
        StandIn.serveFixedHosts();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 12000 bytes from a Random seeded with 1, so the content is the same on every run. A
        // 5000-byte unit gives chunks of 5000, 5000 and 2000 bytes, which is why exactly 3 chunk
        // calls are expected.
        byte[] data = new byte[12000];
        new java.util.Random(1).nextBytes(data);
        Files.write(video.toPath(), data);
        // One-element arrays hold what the callbacks report, because the anonymous classes can
        // only capture effectively final variables.
        JSONObject[] info = new JSONObject[1];
        VideoUploader uploader = new VideoUploader(video, 5000);
        uploader.setCallback(new VideoUploader.VideoUploadCallback() {
            @Override public void onSuccess(JSONObject result) { info[0] = result; }
            @Override public void onFailure() { throw new AssertionError("video upload failed " + StandIn.server().calls()); }
        });
        uploader.requestUploadKey();
        StandIn.idleUntil("video info", () -> info[0] != null);
        assertEquals(3, StandIn.server().calls().stream().filter("chunk.do"::equals).count());
        // The file the server joined, found by the fileName that the success result reports, must
        // equal the original bytes.
        assertArrayEquals(data, StandIn.server().state().files.get(info[0].getJSONObject("data").getString("fileName")));

        // An upload key that the server refuses, here for an empty file, is told as a failure.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.mp4");
        // A zero-length file is created for the refused case.
        empty.createNewFile();
        int[] failures = new int[1];
        VideoUploader refused = new VideoUploader(empty, 5000);
        refused.setCallback(new VideoUploader.VideoUploadCallback() {
            @Override public void onSuccess(JSONObject result) { throw new AssertionError("an empty video went up"); }
            @Override public void onFailure() { failures[0]++; }
        });
        refused.requestUploadKey();
        // The refusal must arrive as a single onFailure call, and the onSuccess branch throws if
        // it is called.
        StandIn.idleUntil("refused upload key", () -> failures[0] == 1);
    }
}
