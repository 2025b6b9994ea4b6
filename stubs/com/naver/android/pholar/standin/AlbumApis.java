// Part of the stand-in for the app's API server, which can't be had here: the calls of
// albums (create, modify, delete, order, move posts, gallery, guestbook, the cover upload's session
// key and the photo host's upload). Each reply is computed from the request and the state.
//
// Album nodes in the state gain: albumType, intro, hashTag [..], cover {url file, width, height,
// dominantColor}, order (the member's manual order), regDate, reports [memberNo..], followers [memberNo..].
// The default covers are the files named "cover*" in the state. A member's auto-sort switch is kept here.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class AlbumApis {
    static final int AUTH_FAIL = AccountApis.AUTH_FAIL;
    static final int NO_ALBUM = 3001;
    static final int NO_TITLE = 3002;
    static final String NO_TITLE_MESSAGE = "Enter a title for the album.";

    private final StandInState state;
    /** memberNo -> automatic sorting of the member's albums (newest first) on. */
    private final Map<Long, Boolean> autoSort = new HashMap<Long, Boolean>();
    /** The upload session keys handed out -> memberNo. */
    private final Map<String, Long> uploadSessions = new HashMap<String, Long>();

    private AlbumApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        AlbumApis a = new AlbumApis(server.state());
        server.api("listDefaultAlbumCoverV2", a::defaultCovers);
        server.api("createAlbumV2", a::create);
        server.api("modifyAlbumV2", a::modify);
        server.api("removeAlbumV2", a::remove);
        server.api("viewAlbumOrderV2", a::viewOrder);
        server.api("orderAlbumV2", a::order);
        server.api("modifyAlbumAutoSortV2", a::modifyAutoSort);
        server.api("viewAlbumV2", a::view);
        server.api("postListInAlbumV2", a::postList);
        server.api("reportAlbumV2", a::report);
        server.api("getSessionKeyV2", a::sessionKey);
        server.unsignedApi("simpleUpload", a::simpleUpload);
    }

    Reply sessionKey(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return authFail();
        }
        String key = "session" + state.nextNo();
        uploadSessions.put(key, viewer.memberNo);
        ObjectNode result = object();
        result.put("sessionKey", key);
        return Reply.success(result);
    }

    /** The photo host's POST /sessionKey/simpleUpload/name (album covers, posts' photos and GIFs): keeps the "image" part; answers its file name, url, size and colour in XML. */
    Reply simpleUpload(ApiRequest r) throws Exception {
        byte[] image = ProfileApis.multipartFile(r, "image");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><item><isSuccess>");
        if (!uploadSessions.containsKey(r.path().split("/")[1]) || image == null || image.length == 0) {
            xml.append("false</isSuccess>");
        } else {
            boolean gif = image.length > 3 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F';
            String name = "upload" + state.nextNo() + (gif ? ".gif" : ".jpg");
            state.files.put(name, image);
            xml.append("true</isSuccess><fileName>").append(name).append("</fileName><fileSize>").append(image.length).append("</fileSize>");
            ObjectNode c = cover(r, name);
            for (java.util.Iterator<String> keys = c.getFieldNames(); keys.hasNext(); ) {
                String k = keys.next();
                xml.append("<").append(k).append(">").append(c.path(k).getValueAsText()).append("</").append(k).append(">");
            }
        }
        return Reply.bytes("text/xml;charset=UTF-8", xml.append("</item>").toString().getBytes("UTF-8"));
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    private static Reply authFail() {
        return Reply.fail(AUTH_FAIL, "login required");
    }

    /** The member's albums in the order the member sees them. */
    List<ObjectNode> albumsOf(long memberNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            if (a.path("memberNo").getLongValue() == memberNo) {
                list.add(a);
            }
        }
        if (Boolean.TRUE.equals(autoSort.get(memberNo))) {
            list.sort(Comparator.comparingLong((ObjectNode a) -> -lastPostDate(a)));
        } else {
            list.sort(Comparator.comparingLong((ObjectNode a) -> a.path("order").getLongValue()));
        }
        return list;
    }

    /**
     * Puts the member's albums, in the state's own list, in the order the member sees them (in the
     * places they hold there), so every call that lists albums from the state follows it.
     */
    private void resort(long memberNo) {
        List<ObjectNode> ordered = albumsOf(memberNo);
        int next = 0;
        for (int i = 0; i < state.albums.size(); i++) {
            if (state.albums.get(i).path("memberNo").getLongValue() == memberNo) {
                state.albums.set(i, ordered.get(next++));
            }
        }
    }

    private long lastPostDate(ObjectNode album) {
        long last = album.path("regDate").getLongValue();
        for (ObjectNode p : postsOf(album.path("albumNo").getLongValue())) {
            last = Math.max(last, p.path("createdAt").getLongValue());
        }
        return last;
    }

    List<ObjectNode> postsOf(long albumNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (p.path("albumNo").getLongValue() == albumNo) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((ObjectNode p) -> -p.path("createdAt").getLongValue()));
        return list;
    }

    private String fileUrl(ApiRequest r, String file) {
        return r.baseUrl() + "/files/" + file;
    }

    /** The file name of a URL this server handed out ("http://host/files/x.png" -> "x.png"). */
    private static String fileOf(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("/files/");
        return i < 0 ? url : url.substring(i + "/files/".length());
    }

    /** {url, width, height, dominantColor} of a stored image file. */
    private ObjectNode cover(ApiRequest r, String file) {
        ObjectNode c = object();
        c.put("url", fileUrl(r, file));
        byte[] data = state.files.get(file);
        try {
            BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                c.put("width", image.getWidth());
                c.put("height", image.getHeight());
                c.put("dominantColor", String.format("#%06x", image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff));
            }
        } catch (Exception e) {
            // not an image: the cover has no size or colour
        }
        return c;
    }

    private ObjectNode profile(ApiRequest r, long memberNo) {
        Member m = state.members.get(memberNo);
        ObjectNode p = object();
        p.put("memberNo", memberNo);
        if (m != null) {
            p.put("nickname", m.nickname);
            p.put("imageUrl", m.icon == null ? "" : fileUrl(r, m.icon));
            p.put("introduceDesc", m.message);
        }
        return p;
    }

    /** An album as the app's Album model reads it. */
    ObjectNode albumJson(ApiRequest r, ObjectNode a, long viewer) {
        long albumNo = a.path("albumNo").getLongValue();
        long memberNo = a.path("memberNo").getLongValue();
        ObjectNode j = object();
        j.put("albumNo", albumNo);
        j.put("memberNo", memberNo);
        j.put("rowId", albumNo);
        j.put("albumType", a.path("albumType").isTextual() ? a.path("albumType").getTextValue() : "NORMAL");
        j.put("title", a.path("title").getTextValue());
        j.put("intro", a.path("intro").getTextValue() == null ? "" : a.path("intro").getTextValue());
        ArrayNode tags = j.putArray("hashTag");
        for (JsonNode t : a.path("hashTag")) {
            tags.add(t.getTextValue());
        }
        j.put("albumCover", coverJson(r, a));
        List<ObjectNode> posts = postsOf(albumNo);
        j.put("postCount", posts.size());
        j.put("profile", profile(r, memberNo));
        // The guestbook's cbox object, in the form the guestbook's sticker comments send.
        j.put("replyObjectId", "album_" + albumNo + "_" + memberNo);
        int replies = 0;
        for (ObjectNode c : state.comments) {
            if (c.path("albumNo").getLongValue() == albumNo) {
                replies++;
            }
        }
        j.put("replyCount", replies);
        j.put("followerCount", a.path("followers").size());
        boolean following = false;
        for (JsonNode f : a.path("followers")) {
            following |= f.getLongValue() == viewer;
        }
        j.put("isFollowing", following);
        return j;
    }

    private ObjectNode coverJson(ApiRequest r, ObjectNode a) {
        JsonNode c = a.path("cover");
        if (c.isObject()) {
            ObjectNode j = object();
            j.put("url", fileUrl(r, c.path("file").getTextValue()));
            j.put("width", c.path("width").getIntValue());
            j.put("height", c.path("height").getIntValue());
            j.put("dominantColor", c.path("dominantColor").getTextValue());
            return j;
        }
        return cover(r, a.path("coverFile").getTextValue());
    }

    /** A post as the app's Post model reads it. */
    ObjectNode postJson(ApiRequest r, ObjectNode p) {
        ObjectNode j = object();
        long postNo = p.path("postNo").getLongValue();
        j.put("postNo", postNo);
        j.put("albumNo", p.path("albumNo").getLongValue());
        j.put("body", p.path("text").getTextValue());
        j.put("regDate", p.path("createdAt").getLongValue());
        j.put("profile", profile(r, p.path("memberNo").getLongValue()));
        ArrayNode attachments = j.putArray("attachments");
        for (JsonNode at : p.path("attachments")) {
            ObjectNode c = cover(r, at.path("file").getTextValue());
            ObjectNode x = attachments.addObject();
            x.put("objectId", at.path("file").getTextValue());
            x.put("imageUrl", c.path("url").getTextValue());
            x.put("width", c.path("width").getIntValue());
            x.put("height", c.path("height").getIntValue());
            x.put("imageColor", c.path("dominantColor").getTextValue());
            x.put("fileType", "IMAGE");
        }
        j.put("picCount", attachments.size());
        if (attachments.size() > 0) {
            ObjectNode major = (ObjectNode) attachments.get(0);
            j.put("majorPic", major);
            j.put("picImageUrl", major.path("imageUrl").getTextValue());
            j.put("picImageWidth", major.path("width").getIntValue());
            j.put("picImageHeight", major.path("height").getIntValue());
            j.put("picImageColor", major.path("imageColor").getTextValue());
        }
        Member viewer = r.member();
        j.put("likeCount", state.likeCount(postNo));
        j.put("isLike", viewer != null && state.liked(viewer.memberNo, postNo));
        int replies = 0;
        for (ObjectNode c : state.comments) {
            if (c.path("postNo").getLongValue() == postNo) {
                replies++;
            }
        }
        j.put("replyCount", replies);
        j.put("postType", "POST");
        return j;
    }

    Reply defaultCovers(ApiRequest r) {
        ArrayNode covers = state.newArray();
        for (String file : state.files.keySet()) {
            if (file.startsWith("cover")) {
                covers.add(cover(r, file));
            }
        }
        return Reply.success(covers);
    }

    private static List<String> tags(String hashTag) {
        List<String> list = new ArrayList<String>();
        if (hashTag != null) {
            for (String t : hashTag.split(",")) {
                if (!t.trim().isEmpty()) {
                    list.add(t.trim());
                }
            }
        }
        return list;
    }

    /** Title, intro, tags and cover from the form into the album node; an error message or null. */
    private String fill(ObjectNode a, ApiRequest r) {
        String title = r.param("title", "").trim();
        if (title.isEmpty()) {
            return NO_TITLE_MESSAGE;
        }
        a.put("title", title);
        a.put("intro", r.param("intro", ""));
        ArrayNode tags = a.putArray("hashTag");
        for (String t : tags(r.param("hashTag"))) {
            tags.add(t);
        }
        if (r.param("url") != null) {
            ObjectNode cover = a.putObject("cover");
            cover.put("file", fileOf(r.param("url")));
            cover.put("width", (int) r.longParam("width", 0));
            cover.put("height", (int) r.longParam("height", 0));
            cover.put("dominantColor", r.param("dominantColor"));
        }
        return null;
    }

    Reply create(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return authFail();
        }
        ObjectNode a = object();
        String error = fill(a, r);
        if (error != null) {
            return Reply.fail(NO_TITLE, error);
        }
        long albumNo = state.nextNo();
        a.put("albumNo", albumNo);
        a.put("memberNo", m.memberNo);
        String type = r.param("albumType");
        a.put("albumType", type == null || type.isEmpty() || "null".equals(type) ? "NORMAL" : type);
        a.put("regDate", System.currentTimeMillis());
        // A new album comes first in the member's order.
        long first = 0;
        for (ObjectNode o : albumsOf(m.memberNo)) {
            first = Math.min(first, o.path("order").getLongValue());
        }
        a.put("order", first - 1);
        state.albums.add(a);
        resort(m.memberNo);
        return Reply.success(albumJson(r, a, m.memberNo));
    }

    /** The viewer's own album of that number, or null. */
    private ObjectNode own(ApiRequest r, long albumNo) {
        Member m = r.member();
        ObjectNode a = state.album(albumNo);
        return m == null || a == null || a.path("memberNo").getLongValue() != m.memberNo ? null : a;
    }

    Reply modify(ApiRequest r) {
        if (r.member() == null) {
            return authFail();
        }
        ObjectNode a = own(r, r.longParam("albumNo", 0));
        if (a == null) {
            return Reply.fail(NO_ALBUM, "no such album");
        }
        ObjectNode copy = object();
        copy.putAll(a);
        String error = fill(copy, r);
        if (error != null) {
            return Reply.fail(NO_TITLE, error);
        }
        a.putAll(copy);
        return Reply.success(albumJson(r, a, r.member().memberNo));
    }

    Reply remove(ApiRequest r) {
        if (r.member() == null) {
            return authFail();
        }
        long albumNo = r.longParam("albumNo", 0);
        ObjectNode a = own(r, albumNo);
        if (a == null) {
            return Reply.fail(NO_ALBUM, "no such album");
        }
        boolean deletePosts = Boolean.parseBoolean(r.param("isDeletePost", "false"))
                || "Y".equalsIgnoreCase(r.param("isDeletePost"));
        for (ObjectNode p : postsOf(albumNo)) {
            if (deletePosts) {
                state.posts.remove(p);
            } else {
                p.put("albumNo", 0L);
            }
        }
        // The album goes last, so whoever sees it gone sees its posts moved too.
        state.albums.remove(a);
        return Reply.success(object());
    }

    Reply viewOrder(ApiRequest r) {
        if (r.member() == null) {
            return authFail();
        }
        long memberNo = r.longParam("memberNo", r.member().memberNo);
        ObjectNode result = object();
        result.put("useAutoSort", Boolean.TRUE.equals(autoSort.get(memberNo)));
        ArrayNode list = result.putArray("albumList");
        for (ObjectNode a : albumsOf(memberNo)) {
            String type = a.path("albumType").getTextValue();
            if (r.param("albumType") == null || r.param("albumType").equals(type == null ? "NORMAL" : type)) {
                list.add(albumJson(r, a, r.member().memberNo));
            }
        }
        return Reply.success(result);
    }

    Reply order(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return authFail();
        }
        long i = 0;
        for (String no : r.param("albumNo", "").split(",")) {
            ObjectNode a = no.trim().isEmpty() ? null : own(r, Long.parseLong(no.trim()));
            if (a != null) {
                a.put("order", i++);
            }
        }
        resort(m.memberNo);
        return Reply.success(object());
    }

    Reply modifyAutoSort(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return authFail();
        }
        autoSort.put(m.memberNo, Boolean.parseBoolean(r.param("useAutoSort", "false")));
        resort(m.memberNo);
        return Reply.success(object());
    }

    Reply view(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return authFail();
        }
        ObjectNode a = state.album(r.longParam("albumNo", 0));
        if (a == null) {
            return Reply.fail(NO_ALBUM, "no such album");
        }
        return Reply.success(albumJson(r, a, m.memberNo));
    }

    /** A page of the album's posts, newest first ({albumPostList, totalCount, hasNextPage, albumType}). */
    Reply postList(ApiRequest r) {
        if (r.member() == null) {
            return authFail();
        }
        long albumNo = r.longParam("albumNo", 0);
        long memberNo = r.longParam("memberNo", 0);
        List<ObjectNode> posts;
        String type = "NORMAL";
        if (albumNo == 0) {
            // No album: the member's posts that are in none.
            posts = new ArrayList<ObjectNode>();
            for (ObjectNode p : postsOf(0)) {
                if (p.path("memberNo").getLongValue() == memberNo) {
                    posts.add(p);
                }
            }
        } else {
            ObjectNode a = state.album(albumNo);
            if (a == null) {
                return Reply.fail(NO_ALBUM, "no such album");
            }
            posts = postsOf(albumNo);
            type = a.path("albumType").isTextual() ? a.path("albumType").getTextValue() : "NORMAL";
        }
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        ObjectNode result = object();
        ArrayNode list = result.putArray("albumPostList");
        for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
            list.add(postJson(r, posts.get(i)));
        }
        result.put("totalCount", posts.size());
        result.put("hasNextPage", page * size < posts.size());
        result.put("albumType", type);
        return Reply.success(result);
    }

    /** Moves (from and to), removes (from only) or adds (to only) the viewer's posts. */
    Reply report(ApiRequest r) {
        Member m = r.member();
        if (m == null) {
            return authFail();
        }
        ObjectNode a = state.album(r.longParam("albumNo", 0));
        if (a == null) {
            return Reply.fail(NO_ALBUM, "no such album");
        }
        ArrayNode reports = a.path("reports").isArray() ? (ArrayNode) a.path("reports") : a.putArray("reports");
        ObjectNode report = reports.addObject();
        report.put("memberNo", m.memberNo);
        report.put("reason", r.param("reportDesc", ""));
        return Reply.success(object());
    }
}
