// Part of the stand-in for the app's API server, which can't be had here: the calls of
// profiles (member info, tabs, follow lists, profile icon, block and report). Each reply is computed from the request and the state.
//
// State it keeps on the loose nodes: a member's blocks in config.blocked ([memberNo]), the posts
// they hid in config.hiddenPics ([postNo]), reports
// against a member in config.reports ([{from, reason}]), a penalty in config.penalty ({penaltyNo,
// penaltyCode, ...}); an album's followers in its "followers" ([memberNo]). Its own: when a viewer
// last touched a member's new posts, and the short URLs it gave out.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the profile endpoints from the shared StandInState. register binds every endpoint to one
 * instance, so the seen-post times and short codes it holds last as long as that instance and are
 * shared by all callers. Every handler except the two short-URL ones first requires a logged-in
 * member. Replies are built through profile, albumNode, postNode and follower, which fill several
 * fields with fixed values such as NORMAL and PIC. Album, post and liked-post lists are paged by
 * page number through page, and follow lists by a rowId cursor through pageAfter. Image sizes come
 * only from PNG headers, and any other file reports 0.
 */
class ProfileApis {
    static final int NO_MEMBER = 1001;
    static final int NO_REASON = 2101;
    static final int BAD_REQUEST = 2100;

    private final StandInState state;
    /** "viewer:target" -> the newest post time the viewer has seen on the target's profile */
    private final Map<String, Long> touched = new HashMap<String, Long>();
    /** short code -> long URL */
    private final Map<String, String> shortUrls = new HashMap<String, String>();

    private ProfileApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        ProfileApis a = new ProfileApis(server.state());
        server.api("getUserInfoV2", a::userInfo);
        server.api("touchNewPost", a::touchNewPost);
        server.api("listAlbumV2", a::listAlbum);
        server.api("getMyPostsV2", a::memberPosts);
        server.api("myLikePostsV2", a::likedPosts);
        server.api("getFollowersV2", a::followers);
        server.api("getAlbumFollowersV2", a::albumFollowers);
        // Replaces AccountApis' unpaged list with the paged one the profile's list reads.
        server.api("getFollowingUsersV2", a::followingUsers);
        server.api("getFollowingAlbumsV2", a::followingAlbums);
        server.api("uploadProfileImageV2", a::uploadProfileImage);
        server.api("blockV2", a::block);
        server.api("unBlockV2", a::unblock);
        server.api("removePenaltyV2", a::removePenalty);
        server.api("reportMemberV2", a::reportMember);
        server.api("shortUrlCreate", a::shortUrlCreate);
        server.unsignedApi("shortUrl", a::shortUrlOpen);
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    private static Reply loginRequired() {
        return Reply.fail(AccountApis.AUTH_FAIL, "login required");
    }

    static String fileUrl(ApiRequest r, String file) {
        return file == null ? "" : r.baseUrl() + "/files/" + file;
    }

    // ---- relations

    static boolean blocked(Member by, long memberNo) {
        for (JsonNode n : by.config.path("blocked")) {
            if (n.getLongValue() == memberNo) {
                return true;
            }
        }
        return false;
    }

    private static ArrayNode array(ObjectNode node, String field) {
        if (!node.path(field).isArray()) {
            node.putArray(field);
        }
        return (ArrayNode) node.get(field);
    }

    private static boolean contains(ArrayNode list, long no) {
        for (JsonNode n : list) {
            if (n.getLongValue() == no) {
                return true;
            }
        }
        return false;
    }

    private static void remove(ArrayNode list, long no) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getLongValue() == no) {
                list.remove(i);
            }
        }
    }

    private List<ObjectNode> albumsOf(long memberNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            if (a.path("memberNo").getLongValue() == memberNo) {
                list.add(a);
            }
        }
        return list;
    }

    /** The member's posts, newest first. */
    private List<ObjectNode> postsOf(long memberNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (p.path("memberNo").getLongValue() == memberNo) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((ObjectNode p) -> p.path("createdAt").getLongValue()).reversed());
        return list;
    }

    // ---- reply shapes (Profile, Album, Post, Follower models)

    ObjectNode profile(ApiRequest r, Member m, Member viewer) {
        ObjectNode p = object();
        p.put("memberNo", m.memberNo);
        p.put("neoIdNo", m.idNo);
        p.put("nickname", m.nickname);
        p.put("introduceDesc", m.message);
        p.put("imageUrl", fileUrl(r, m.icon));
        boolean following = viewer != null && state.follows(viewer.memberNo, m.memberNo);
        p.put("isFollowing", following);
        p.put("followingYn", following ? "Y" : "N");
        p.put("blockYn", viewer != null && blocked(viewer, m.memberNo) ? "Y" : "N");
        p.put("profileManageType", "NORMAL");
        return p;
    }

    ObjectNode albumNode(ApiRequest r, ObjectNode a, Member viewer) {
        long albumNo = a.path("albumNo").getLongValue();
        Member owner = state.members.get(a.path("memberNo").getLongValue());
        ObjectNode n = object();
        n.put("albumNo", albumNo);
        n.put("rowId", albumNo);
        n.put("memberNo", a.path("memberNo").getLongValue());
        n.put("albumType", "N");
        n.put("title", a.path("title").getTextValue());
        n.put("intro", a.path("intro").getValueAsText());
        ArrayNode tags = n.putArray("hashTag");
        for (JsonNode tag : a.path("hashTag")) {
            tags.add(tag);
        }
        int posts = 0;
        ArrayNode postList = n.putArray("postList");
        for (ObjectNode p : state.posts) {
            if (p.path("albumNo").getLongValue() == albumNo) {
                posts++;
                String file = p.path("attachments").path(0).path("file").getTextValue();
                if (file != null && postList.size() < 4) {
                    ObjectNode ap = postList.addObject();
                    ap.put("albumNo", albumNo);
                    ap.put("postNo", p.path("postNo").getLongValue());
                    ap.put("memberNo", p.path("memberNo").getLongValue());
                    ap.put("postType", "NORMAL");
                    ap.put("postImageUrl", fileUrl(r, file));
                    ap.put("fileType", "PIC");
                    ap.put("postImageWidth", String.valueOf(width(state.files.get(file))));
                    ap.put("postImageHeight", String.valueOf(height(state.files.get(file))));
                    ap.put("postImageColor", "#808080");
                }
            }
        }
        n.put("postCount", posts);
        ArrayNode followers = array(a, "followers");
        n.put("followerCount", followers.size());
        n.put("isFollowing", viewer != null && contains(followers, viewer.memberNo));
        String cover = a.path("coverFile").getTextValue();
        if (cover != null) {
            ObjectNode c = n.putObject("albumCover");
            c.put("url", fileUrl(r, cover));
            c.put("width", width(state.files.get(cover)));
            c.put("height", height(state.files.get(cover)));
        }
        if (owner != null) {
            n.put("profile", profile(r, owner, viewer));
        }
        return n;
    }

    ObjectNode postNode(ApiRequest r, ObjectNode p, Member viewer) {
        long postNo = p.path("postNo").getLongValue();
        ObjectNode n = object();
        n.put("postNo", postNo);
        n.put("albumNo", p.path("albumNo").getLongValue());
        n.put("postType", "NORMAL");
        n.put("body", p.path("text").getValueAsText());
        n.put("regDate", p.path("createdAt").getLongValue());
        n.put("modifyDate", p.path("createdAt").getLongValue());
        n.put("likeCount", state.likeCount(postNo));
        n.put("isLike", viewer != null && state.liked(viewer.memberNo, postNo));
        ArrayNode attachments = n.putArray("attachments");
        for (JsonNode at : p.path("attachments")) {
            String file = at.path("file").getTextValue();
            ObjectNode a = attachments.addObject();
            a.put("imageUrl", fileUrl(r, file));
            a.put("fileType", "PIC");
            a.put("width", width(state.files.get(file)));
            a.put("height", height(state.files.get(file)));
        }
        n.put("picCount", attachments.size());
        if (attachments.size() > 0) {
            n.put("majorPic", attachments.get(0));
            n.put("picImageUrl", attachments.get(0).path("imageUrl").getTextValue());
            n.put("picImageWidth", attachments.get(0).path("width").getIntValue());
            n.put("picImageHeight", attachments.get(0).path("height").getIntValue());
            n.put("picFileType", "PIC");
        }
        Member author = state.members.get(p.path("memberNo").getLongValue());
        if (author != null) {
            n.put("profile", profile(r, author, viewer));
        }
        return n;
    }

    ObjectNode follower(ApiRequest r, Member m, Member viewer) {
        ObjectNode f = object();
        f.put("rowId", m.memberNo);
        f.put("memberNo", m.memberNo);
        f.put("nickname", m.nickname);
        f.put("introduceDesc", m.message);
        f.put("imageUrl", fileUrl(r, m.icon));
        f.put("profileManageType", "NORMAL");
        f.put("isFollowing", viewer != null && state.follows(viewer.memberNo, m.memberNo));
        f.put("isAlarm", viewer != null && state.alarmOn(viewer, "user", m.memberNo));
        return f;
    }

    /** One page of rows ordered by rowId, those after lastRowId; adds hasNextPage to result. */
    static List<ObjectNode> pageAfter(List<ObjectNode> rows, ApiRequest r, ObjectNode result) {
        rows.sort(Comparator.comparingLong(n -> n.path("rowId").getLongValue()));
        long last = r.longParam("lastRowId", 0);
        int size = (int) r.longParam("size", Integer.MAX_VALUE);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        int after = 0;
        for (ObjectNode n : rows) {
            if (n.path("rowId").getLongValue() > last) {
                if (page.size() < size) {
                    page.add(n);
                } else {
                    after++;
                }
            }
        }
        result.put("hasNextPage", after > 0);
        return page;
    }

    /** Page `page` (from 1) of `size` items; adds hasNextPage to result. */
    static <T> List<T> page(List<T> all, ApiRequest r, ObjectNode result) {
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        result.put("hasNextPage", to < all.size());
        return all.subList(from, to);
    }

    // ---- J17 header

    Reply userInfo(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        Member m = state.members.get(r.longParam("targetMemberNo", viewer.memberNo));
        if (m == null) {
            return Reply.fail(NO_MEMBER, "This member does not exist.");
        }
        ObjectNode result = object();
        result.put("profile", profile(r, m, viewer));
        ObjectNode count = result.putObject("albumCount");
        count.put("NORMAL", albumsOf(m.memberNo).size());
        count.put("SCRAP", 0);
        count.put("max", 100);
        List<ObjectNode> posts = postsOf(m.memberNo);
        result.put("volumeCount", posts.size());
        int followers = 0;
        int followings = 0;
        for (long[] f : state.follows) {
            followers += f[1] == m.memberNo && state.members.containsKey(f[0]) ? 1 : 0;
            followings += f[0] == m.memberNo && state.members.containsKey(f[1]) ? 1 : 0;
        }
        result.put("followerCount", followers);
        result.put("followCount", followings);
        result.put("isFollowing", state.follows(viewer.memberNo, m.memberNo));
        result.put("isBlock", blocked(viewer, m.memberNo));
        result.put("isReverseBlock", blocked(m, viewer.memberNo));
        Long seen = touched.get(viewer.memberNo + ":" + m.memberNo);
        result.put("hasNewPost", !posts.isEmpty() && (seen == null || posts.get(0).path("createdAt").getLongValue() > seen));
        String view = m.config.path("defaultAccountView").getTextValue();
        result.put("defaultAccountView", view == null ? "ALBUM" : view);
        int likes = 0;
        for (long[] l : state.likes) {
            likes += l[0] == m.memberNo ? 1 : 0;
        }
        result.put("likeCount", likes);
        if (m == viewer && m.config.path("penalty").isObject()) {
            result.put("penalty", m.config.get("penalty"));
        }
        return Reply.success(result);
    }

    Reply touchNewPost(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long target = r.longParam("targetMemberNo", 0);
        List<ObjectNode> posts = postsOf(target);
        touched.put(viewer.memberNo + ":" + target, posts.isEmpty() ? 0 : posts.get(0).path("createdAt").getLongValue());
        return Reply.success(object());
    }

    // ---- J18 tabs

    Reply listAlbum(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long memberNo = r.longParam("memberNo", viewer.memberNo);
        List<ObjectNode> albums = albumsOf(memberNo);
        ObjectNode result = object();
        ArrayNode list = result.putArray("albumList");
        for (ObjectNode a : page(albums, r, result)) {
            list.add(albumNode(r, a, viewer));
        }
        ObjectNode rest = result.putObject("notInAlbum");
        ArrayNode majors = rest.putArray("majorAttachments");
        int restCount = 0;
        for (ObjectNode p : postsOf(memberNo)) {
            ObjectNode a = state.album(p.path("albumNo").getLongValue());
            if (a == null || a.path("memberNo").getLongValue() != memberNo) {
                restCount++;
                JsonNode first = postNode(r, p, viewer).path("majorPic");
                if (first.isObject() && majors.size() < 4) {
                    majors.add(first);
                }
            }
        }
        rest.put("totalCount", restCount);
        ObjectNode count = result.putObject("albumCount");
        count.put("NORMAL", albums.size());
        count.put("SCRAP", 0);
        count.put("max", 100);
        return Reply.success(result);
    }

    Reply memberPosts(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        Member m = state.members.get(r.longParam("memberNo", viewer.memberNo));
        if (m == null) {
            return Reply.fail(NO_MEMBER, "This member does not exist.");
        }
        ObjectNode result = object();
        boolean reverse = blocked(m, viewer.memberNo);
        result.put("isReverseBlock", reverse);
        result.put("reverseBlockMessage", reverse ? m.nickname + " has blocked you." : "");
        ArrayNode list = result.putArray("posts");
        for (ObjectNode p : page(reverse ? new ArrayList<ObjectNode>() : postsOf(m.memberNo), r, result)) {
            list.add(postNode(r, p, viewer));
        }
        return Reply.success(result);
    }

    Reply likedPosts(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        List<ObjectNode> liked = new ArrayList<ObjectNode>();
        for (int i = state.likes.size() - 1; i >= 0; i--) {
            long[] l = state.likes.get(i);
            ObjectNode p = l[0] == viewer.memberNo ? state.post(l[1]) : null;
            if (p != null) {
                liked.add(p);
            }
        }
        ObjectNode result = object();
        ArrayNode list = result.putArray("myLikePosts");
        for (ObjectNode p : page(liked, r, result)) {
            list.add(postNode(r, p, viewer));
        }
        return Reply.success(result);
    }

    // ---- J19 follow lists

    Reply followers(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long memberNo = r.longParam("memberNo", viewer.memberNo);
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (long[] f : state.follows) {
            if (f[1] == memberNo && state.members.containsKey(f[0])) {
                rows.add(follower(r, state.members.get(f[0]), viewer));
            }
        }
        ObjectNode result = object();
        result.put("followerCount", rows.size());
        result.putArray("followers").addAll(new ArrayList<JsonNode>(pageAfter(rows, r, result)));
        return Reply.success(result);
    }

    Reply albumFollowers(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        ObjectNode a = state.album(r.longParam("albumNo", 0));
        if (a == null) {
            return Reply.fail(BAD_REQUEST, "This album does not exist.");
        }
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (JsonNode no : array(a, "followers")) {
            Member m = state.members.get(no.getLongValue());
            if (m != null) {
                rows.add(follower(r, m, viewer));
            }
        }
        ObjectNode result = object();
        result.put("followerCount", rows.size());
        result.putArray("followers").addAll(new ArrayList<JsonNode>(pageAfter(rows, r, result)));
        return Reply.success(result);
    }

    Reply followingUsers(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (Member m : state.followings(r.longParam("memberNo", viewer.memberNo))) {
            rows.add(follower(r, m, viewer));
        }
        ObjectNode result = object();
        result.put("followingCount", rows.size());
        result.putArray("followings").addAll(new ArrayList<JsonNode>(pageAfter(rows, r, result)));
        return Reply.success(result);
    }

    Reply followingAlbums(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long memberNo = r.longParam("memberNo", viewer.memberNo);
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            if (contains(array(a, "followers"), memberNo)) {
                ObjectNode n = albumNode(r, a, viewer);
                n.put("isAlarm", state.alarmOn(viewer, "album", a.path("albumNo").getLongValue()));
                rows.add(n);
            }
        }
        ObjectNode result = object();
        result.put("followingCount", rows.size());
        result.putArray("followings").addAll(new ArrayList<JsonNode>(pageAfter(rows, r, result)));
        return Reply.success(result);
    }

    // ---- J20 profile icon

    Reply uploadProfileImage(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        // An upload with no picFile part deletes the icon: the member has none.
        byte[] image = multipartFile(r, "picFile");
        if (image != null && image.length == 0) {
            return Reply.fail(BAD_REQUEST, "empty picFile");
        }
        String name = image == null ? null : "icon-" + viewer.memberNo + "-" + state.nextNo() + ".jpg";
        if (image != null) {
            state.files.put(name, image);
        }
        viewer.icon = name;
        ObjectNode result = object();
        result.put("profileImgUrl", fileUrl(r, name));
        return Reply.success(result);
    }

    /** The bytes of the multipart/form-data part of that name, or null. */
    static byte[] multipartFile(ApiRequest r, String partName) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + partName + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- J21 block, report, penalty

    Reply block(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long target = r.longParam("memberNo", 0);
        if ("PIC".equals(r.param("type"))) {
            // Hiding another member's post (memberNo: its author, picNo: the post): kept in
            // config.hiddenPics, which the feed leaves out.
            ObjectNode post = state.post(r.longParam("picNo", 0));
            if (post == null || post.path("memberNo").getLongValue() != target || target == viewer.memberNo) {
                return Reply.fail(BAD_REQUEST, "This post cannot be hidden.");
            }
            ArrayNode hidden = array(viewer.config, "hiddenPics");
            if (!contains(hidden, post.path("postNo").getLongValue())) {
                hidden.add(post.path("postNo").getLongValue());
            }
            return Reply.success(object());
        }
        if (!"MEMBER".equals(r.param("type")) || !state.members.containsKey(target) || target == viewer.memberNo) {
            return Reply.fail(BAD_REQUEST, "This member cannot be blocked.");
        }
        ArrayNode blocked = array(viewer.config, "blocked");
        if (!contains(blocked, target)) {
            blocked.add(target);
        }
        // Blocking ends the follows both ways, so the member's posts leave the viewer's feed.
        state.follows.removeIf(f -> (f[0] == viewer.memberNo && f[1] == target) || (f[0] == target && f[1] == viewer.memberNo));
        return Reply.success(object());
    }

    Reply unblock(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        long target = r.longParam("memberNo", 0);
        if (!blocked(viewer, target)) {
            return Reply.fail(BAD_REQUEST, "This member is not blocked.");
        }
        remove(array(viewer.config, "blocked"), target);
        return Reply.success(object());
    }

    Reply removePenalty(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        JsonNode penalty = viewer.config.path("penalty");
        if (!penalty.isObject() || penalty.path("penaltyNo").getLongValue() != r.longParam("penaltyNo", -1)) {
            return Reply.fail(BAD_REQUEST, "No such penalty.");
        }
        viewer.config.remove("penalty");
        return Reply.success(object());
    }

    Reply reportMember(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return loginRequired();
        }
        Member target = state.members.get(r.longParam("memberNo", 0));
        if (target == null) {
            return Reply.fail(NO_MEMBER, "This member does not exist.");
        }
        String reason = r.param("reportDesc", "");
        if (reason.trim().isEmpty()) {
            return Reply.fail(NO_REASON, "Please tell us why you report this member.");
        }
        ObjectNode report = array(target.config, "reports").addObject();
        report.put("from", viewer.memberNo);
        report.put("reason", reason);
        return Reply.success(object());
    }

    // ---- short URLs

    Reply shortUrlCreate(ApiRequest r) {
        String url = r.param("url");
        if (url == null || url.isEmpty()) {
            return Reply.fail(BAD_REQUEST, "no url");
        }
        String code = Long.toString(url.hashCode() & 0xffffffffL, 36);
        shortUrls.put(code, url);
        ObjectNode result = object();
        result.put("url", r.baseUrl() + "/s/shortUrl.json?c=" + code);
        result.put("orgUrl", url);
        return Reply.success(result);
    }

    /** Opening a short URL gives the long one. */
    Reply shortUrlOpen(ApiRequest r) {
        String url = shortUrls.get(r.param("c", ""));
        if (url == null) {
            return Reply.fail(404, 404, "no such short URL");
        }
        return Reply.bytes("text/plain;charset=UTF-8", url.getBytes(StandardCharsets.UTF_8));
    }

    /** Width and height of a PNG (from its IHDR), or 0 for other files. */
    static int width(byte[] file) {
        return pngInt(file, 16);
    }

    static int height(byte[] file) {
        return pngInt(file, 20);
    }

    private static int pngInt(byte[] file, int at) {
        if (file == null || file.length < 24 || file[1] != 'P' || file[2] != 'N' || file[3] != 'G') {
            return 0;
        }
        return ((file[at] & 0xff) << 24) | ((file[at + 1] & 0xff) << 16) | ((file[at + 2] & 0xff) << 8) | (file[at + 3] & 0xff);
    }
}
