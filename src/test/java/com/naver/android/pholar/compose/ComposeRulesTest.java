/*
 * Checks the composer's and the library's plain rules without any screens: splitting a file into
 * chunks, building the post request form, tag history and mention parsing, and grouping local
 * media by folder and by place. Each test builds its inputs directly, some as files in the app's
 * cache directory. The post form test works on the PostInfoManager singleton and releases it at
 * the end.
 */
package com.naver.android.pholar.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.android.pholar.library.LocalImage;
import com.naver.android.pholar.library.LocalMediaItem;
import com.naver.android.pholar.library.folder.FolderGrouper;
import com.naver.android.pholar.library.location.LocationAlbum;
import com.naver.android.pholar.library.location.LocationClusterer;
import com.naver.android.pholar.post.PostLocation;
import com.naver.android.pholar.post.TagHistoryManager;
import com.naver.android.pholar.post.attachment.GifPostItem;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.upload.FileChunk;
import com.naver.android.pholar.post.upload.FileSplitter;
import com.naver.android.pholar.testing.DeviceMedia;
import com.naver.android.pholar.util.PostTextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the composer and the library rest on. */
@RunWith(RobolectricTestRunner.class)
public class ComposeRulesTest {
    /**
     * Builds a 64 by 48 JPEG item with its time given in milliseconds, together with that time
     * divided by 1000. The coordinates (0, 0) stand for an item without a place in the clustering
     * test.
     */
    private static LocalImage image(long id, String path, long taken, double lat, double lng) {
        return new LocalImage(id, path, 64, 48, taken, taken / 1000, lat, lng, 100, 0, "image/jpeg");
    }

    @Test
    public void splitsAFileIntoChunksOfTheUnitSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "clip.mp4");
        // Each byte holds its own index modulo 256, so chunks joined in the wrong order would not
        // compare equal.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(video.toPath(), data);
        List<FileChunk> chunks = new ArrayList<>();
        FileSplitter splitter = new FileSplitter(new File(dir, "clip").getPath());
        splitter.setListener(chunks::add);

        // With a unit of 8192, the 20000 bytes split into 8192 + 8192 + 3616. The last chunk
        // carries the zero-based index 2, and the listener receives the chunks in file order.
        assertTrue(splitter.split(video, 8192));
        assertEquals(3, chunks.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (FileChunk chunk : chunks) {
            joined.write(Files.readAllBytes(chunk.file.toPath()));
        }
        assertEquals(3616, chunks.get(2).file.length());
        assertEquals(2, chunks.get(2).index);
        assertArrayEquals(data, joined.toByteArray());
        // A file that does not exist makes split return false instead of throwing.
        assertFalse(splitter.split(new File(dir, "missing.mp4"), 8192));
    }

    @Test
    public void postFormCarriesEachAttachmentAndThePlace() throws Exception {
        DeviceMedia.install();
        String gif = DeviceMedia.gif(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "a.gif", 1);
        PostInfoManager manager = PostInfoManager.getInstance();
        GifPostItem item = new GifPostItem(gif, 4, 4, 0, 0, 7);
        item.caption = "first";
        item.setRepresentative(true);
        manager.addPostInfo(item);
        manager.body = null;
        manager.albumNo = 2001;
        // With a null body, the form still sends "body" as an empty string. Without a location, no
        // latitude key is sent.
        Map<String, String> withoutPlace = manager.buildRequestParams();
        assertEquals("", withoutPlace.get("body"));
        assertFalse(withoutPlace.containsKey("latitude"));

        PostLocation place = new PostLocation();
        place.placeId = "P-1";
        place.name = "Palace";
        place.address = "Seoul";
        place.latitude = 37.5;
        place.longitude = 127.0;
        place.locationType = "FM";
        manager.location = place;
        // With a place set, its placeId goes out as "code" and its latitude as the string "37.5".
        // The album number is sent as a string. A representative item is sent with isPickImage set
        // to true.
        Map<String, String> params = manager.buildRequestParams();
        JSONObject attachment = new JSONArray(params.get("attachments")).getJSONObject(0);
        assertEquals("first", attachment.getString("caption"));
        assertEquals("ANIGIF", attachment.getString("fileType"));
        assertTrue(attachment.getBoolean("isPickImage"));
        assertEquals("2001", params.get("albumNo"));
        assertEquals("P-1", params.get("code"));
        assertEquals("37.5", params.get("latitude"));
        assertFalse(params.containsKey("picLatitude"));    // 200: no place read from the pictures
        // No postNo is sent, because this is a new post, not a modification.
        assertFalse(params.containsKey("postNo"));
        manager.release();
    }

    @Test
    public void keepsTheLastTagsNewestFirstAndFindsTheMentions() {
        TagHistoryManager history = new TagHistoryManager(RuntimeEnvironment.getApplication());
        history.load();
        // A tag is cut after its first 20 letters. "#FOOD" counts as the same tag as "#food": it
        // keeps the later spelling and moves to the front. The comma after "#Seoul" is not part of
        // that tag.
        history.extractTags("#food at noon #Seoul, again #FOOD and #abcdefghijklmnopqrstuvwxyz");
        assertEquals(Arrays.asList("#abcdefghijklmnopqrst", "#FOOD", "#Seoul"), history.getTags());   // a tag used again moves up
        // Adding 12 more tags leaves only 10, with the newest tag first.
        for (int i = 0; i < 12; i++) {
            history.addTag("#t" + i);
        }
        assertEquals(10, history.getTagCount());
        assertEquals("#t11", history.getTags().get(0));

        // "mail@host" is not a mention, because its '@' follows letters, so only the two nicknames
        // preceded by a space are found.
        assertEquals(Arrays.asList("minho", "sora"), PostTextUtils.extractMentionedNicknames("with @minho and @sora mail@host"));
    }

    @Test
    public void groupsByFolderAndClustersByPlace() {
        long day = 24 * 3600 * 1000L;
        LocalMediaItem seoul1 = image(1, "/dcim/Camera/a.jpg", 3 * day, 37.5665, 126.9780);
        LocalMediaItem seoul2 = image(2, "/dcim/Camera/b.jpg", 5 * day, 37.5670, 126.9785);
        LocalMediaItem busan = image(3, "/dcim/Trip/c.jpg", 4 * day, 35.1587, 129.1604);
        LocalMediaItem nowhere = image(4, "/dcim/Trip/d.jpg", 9 * day, 0, 0);
        List<LocalMediaItem> items = Arrays.asList(seoul1, seoul2, busan, nowhere);

        // Items are grouped by their parent directory and keep their input order within each
        // group.
        Map<String, List<LocalMediaItem>> folders = new FolderGrouper(items).getItemsByFolder();
        assertEquals(Arrays.asList(seoul1, seoul2), folders.get("/dcim/Camera"));
        assertEquals(Arrays.asList(busan, nowhere), folders.get("/dcim/Trip"));

        List<LocationAlbum> places = new LocationClusterer(items).getClusters();
        // The two Seoul points, about 0.0005 degrees apart, form one cluster, and Busan forms its
        // own. The item at (0, 0) is put in a separate album that is not located.
        assertEquals(3, places.size());
        assertEquals(2, places.get(0).getItems().size());   // Seoul: its newest item is newer than Busan's
        assertEquals(Arrays.asList(busan), places.get(1).getItems());
        assertEquals(Arrays.asList(nowhere), places.get(2).getItems());   // no place: last, whatever its date
        assertFalse(places.get(2).isLocated());
    }
}
