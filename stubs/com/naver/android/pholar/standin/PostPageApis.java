// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the post page (post, paged post lists, delete, short URL, alarm, likers, comments on posts and in album guestbooks, and a web page
// with og: tags for link previews). Each reply is computed from the request and the state.
// Read from post nodes: "penalty" (a blinded post), "originalPageInfo" (a shared page, null if gone) and
// "sourceServiceName" (the service a post came from; posts made here have none); from
// member config: "talkAccountId" (sent as the profile's talkAccount).
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PostPageApis {
    static final int AUTH_FAIL = 1000;
    static final int NO_POST = 4040;
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final Pattern MENTION = Pattern.compile("@([\\p{L}\\p{N}_]+)");

    private final StandInState state;

    private PostPageApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        PostPageApis a = new PostPageApis(server.state());
        server.api("getPostV2", a::getPost);
        server.api("removePostV2", a::removePost);
        server.api("profileListOfPicLikesV2", a::postLikers);
        server.api("profileListOfReplyLikesV2", a::commentLikers);
        server.api("getMemberNoByNicknameV2", a::memberNoByNickname);
        server.api("v2_neo_list_json", a::commentList);
        server.api("v2_neo_next_list_json", a::commentNextList);
        server.api("v2_neo_create_json", a::createComment);
        server.api("v2_neo_update_json", a::updateComment);
        server.api("v2_neo_delete_json", a::deleteComment);
        server.api("v2_neo_recommend_json", a::recommendComment);
        server.api("v2_neo_report_json", a::reportComment);
        server.unsignedApi("ogpage", a::ogPage);
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    private String fileUrl(ApiRequest r, String file) {
        return file == null ? "" : r.baseUrl() + "/files/" + file;
    }

    private ObjectNode profile(ApiRequest r, Member m, long viewer) {
        ObjectNode p = object();
        p.put("memberNo", m.memberNo);
        p.put("nickname", m.nickname);
        p.put("neoIdNo", m.idNo);
        p.put("imageUrl", fileUrl(r, m.icon));
        p.put("introduceDesc", m.message);
        p.put("profileManageType", 0);
        p.put("blockYn", "N");
        boolean following = state.follows(viewer, m.memberNo);
        p.put("isFollowing", following);
        p.put("followingYn", following ? "Y" : "N");
        p.put("isGifDownload", m.config.path("isGifDownload").getValueAsBoolean(true));
        if (m.config.path("talkAccountId").isTextual()) {
            // The talk account the member shows on the profile (settings' talkAccountId).
            p.putObject("talkAccount").put("accountId", m.config.path("talkAccountId").getTextValue());
        }
        return p;
    }

    private ObjectNode attachment(ApiRequest r, JsonNode a) {
        String file = a.path("file").getTextValue();
        ObjectNode o = object();
        o.put("objectId", file);
        o.put("imageUrl", fileUrl(r, file));
        JsonNode spec = null;
        // The type the data gives (ANIGIF, CLIP; the image of a CLIP is its thumbnail), else a picture.
        o.put("fileType", a.has("type") ? a.path("type").getTextValue() : "PIC");
        o.put("caption", a.path("caption").getTextValue());
        o.put("width", a.path("width").getIntValue());
        o.put("height", a.path("height").getIntValue());
        byte[] png = state.files.get(file);
        if (png != null && png.length > 24 && png[1] == 'P') {
            o.put("width", ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff));
            o.put("height", ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff));
        }
        return o;
    }

    private List<ObjectNode> commentsOf(long postNo) {
        return commentsOf("postNo", postNo);
    }

    /** The comments on a post ("postNo") or in an album's guestbook ("albumNo"). */
    private List<ObjectNode> commentsOf(String key, long no) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode c : state.comments) {
            if (c.path(key).getLongValue() == no) {
                list.add(c);
            }
        }
        return list;
    }

    private ObjectNode simpleAlbum(ApiRequest r, ObjectNode album, long viewer) {
        ObjectNode a = object();
        a.put("albumNo", album.path("albumNo").getLongValue());
        a.put("memberNo", album.path("memberNo").getLongValue());
        a.put("title", album.path("title").getTextValue());
        a.put("albumType", "NORMAL");
        a.put("intro", album.path("intro").getValueAsText() == null ? "" : album.path("intro").getValueAsText());
        a.put("isFollowing", false);
        // The album's tags: those of its posts' texts.
        ArrayNode tags = a.putArray("hashTag");
        for (ObjectNode p : newestFirst(album.path("memberNo").getLongValue(), album.path("albumNo").getLongValue())) {
            Matcher m = TAG.matcher(String.valueOf(p.path("text").getTextValue()));
            while (m.find()) {
                if (!tags.toString().contains("\"" + m.group(1) + "\"")) {
                    tags.add(m.group(1));
                }
            }
        }
        a.putObject("albumCover").put("url", fileUrl(r, album.path("coverFile").getTextValue()));
        return a;
    }

    /** A post in the shape of the app's Post and End models. */
    ObjectNode postJson(ApiRequest r, ObjectNode p, long viewer, boolean detail) {
        long postNo = p.path("postNo").getLongValue();
        long memberNo = p.path("memberNo").getLongValue();
        Member author = state.members.get(memberNo);
        ObjectNode o = object();
        o.put("postNo", postNo);
        o.put("memberNo", memberNo);
        o.put("albumNo", p.path("albumNo").getLongValue());
        o.put("postType", "NORMAL");
        // The service the post came from, as its node gives it: none for posts made here.
        o.put("sourceServiceName", p.path("sourceServiceName").getTextValue());
        o.put("sourceUrl", "");
        o.put("body", p.path("text").getTextValue());
        o.put("regDate", p.path("createdAt").getLongValue());
        o.put("modifyDate", p.path("createdAt").getLongValue());
        ArrayNode attachments = o.putArray("attachments");
        for (JsonNode a : p.path("attachments")) {
            attachments.add(attachment(r, a));
        }
        o.put("picCount", attachments.size());
        if (attachments.size() > 0) {
            ObjectNode major = (ObjectNode) attachments.get(0);
            o.put("majorPic", major);
            o.put("picImageUrl", major.path("imageUrl").getTextValue());
            o.put("picImageWidth", major.path("width").getIntValue());
            o.put("picImageHeight", major.path("height").getIntValue());
            o.put("picFileType", major.path("fileType").getTextValue());
        }
        o.put("isLike", state.liked(viewer, postNo));
        o.put("likeCount", state.likeCount(postNo));
        o.put("replyCount", commentsOf(postNo).size());
        state.putScrap(o, viewer, postNo);
        o.put("viewCount", p.path("viewCount").getIntValue());
        if (author != null) {
            o.put("profile", profile(r, author, viewer));
        }
        ObjectNode album = state.album(p.path("albumNo").getLongValue());
        if (album != null) {
            o.put("album", simpleAlbum(r, album, viewer));
            o.put("albumType", "NORMAL");
        }
        if (p.path("location").isObject()) {
            o.put("location", p.path("location"));
        }
        if (p.has("originalPageInfo")) {
            // A shared post, its page given or null (gone): the post page reads its type from repholType (7), lists from postType.
            o.put("postType", "SHARE");
            o.put("repholType", 7);
        }
        if (p.path("originalPageInfo").isObject()) {
            // A shared link's page, as the data file gives it; an image that names a stand-in file is served from here.
            ObjectNode page = o.putObject("originalPageInfo");
            page.putAll((ObjectNode) p.path("originalPageInfo"));
            if (state.files.containsKey(page.path("originalPageImage").getTextValue())) {
                page.put("originalPageImage", fileUrl(r, page.path("originalPageImage").getTextValue()));
            }
        }
        if (p.path("penalty").isObject()) {
            // A blinded post: the penalty ({penaltyNo, penaltyCode, message, ...}) as the data file gives it.
            o.put("penalty", p.path("penalty"));
        }
        ArrayNode mentioned = o.putArray("mentionedUsers");
        Matcher m = MENTION.matcher(String.valueOf(p.path("text").getTextValue()));
        while (m.find()) {
            Member who = state.memberByNickname(m.group(1));
            if (who != null) {
                ObjectNode u = mentioned.addObject();
                u.put("memberNo", who.memberNo);
                u.put("nickname", who.nickname);
            }
        }
        if (detail) {
            // The author's posts (of the post's album when it is in one), newest first: up to six
            // around the post itself, which the row frames.
            ArrayNode others = o.putArray("userPostList");
            List<ObjectNode> posts = newestFirst(memberNo, p.path("albumNo").getLongValue());
            int from = Math.max(0, Math.min(posts.indexOf(p) - 2, posts.size() - 6));
            for (ObjectNode q : posts.subList(from, Math.min(posts.size(), from + 6))) {
                ObjectNode s = object();
                s.put("postNo", q.path("postNo").getLongValue());
                s.put("memberNo", memberNo);
                s.put("albumNo", q.path("albumNo").getLongValue());
                s.put("postType", "NORMAL");
                s.put("picCount", q.path("attachments").size());
                if (q.path("attachments").size() > 0) {
                    s.put("majorPic", attachment(r, q.path("attachments").get(0)));
                }
                others.add(s);
            }
            ArrayNode likers = o.putArray("likeMembers");
            for (long[] l : state.likes) {
                if (l[1] == postNo && state.members.containsKey(l[0])) {
                    likers.add(profile(r, state.members.get(l[0]), viewer));
                }
            }
        }
        return o;
    }

    /** The member's posts (of one album when albumNo > 0), newest first. */
    private List<ObjectNode> newestFirst(long memberNo, long albumNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (p.path("memberNo").getLongValue() == memberNo
                    && (albumNo <= 0 || p.path("albumNo").getLongValue() == albumNo)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.path("createdAt").getLongValue(), a.path("createdAt").getLongValue()));
        return list;
    }

    Reply getPost(ApiRequest r) {
        Member me = r.member();
        if (me == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode p = state.post(r.longParam("postNo", 0));
        if (p == null || p.path("memberNo").getLongValue() != r.longParam("memberNo", 0)) {
            return Reply.fail(NO_POST, "This post has been deleted.");
        }
        return Reply.success(postJson(r, p, me.memberNo, true));
    }

    /** {posts:[...], hasNextPage} for page (from 1) of size of the list. */
    private Reply page(ApiRequest r, List<ObjectNode> all, long viewer) {
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        ObjectNode result = object();
        ArrayNode posts = result.putArray("posts");
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            posts.add(postJson(r, all.get(i), viewer, false));
        }
        result.put("hasNextPage", all.size() > from + size);
        result.put("page", page);
        result.put("totalCount", all.size());
        result.put("isReverseBlock", false);
        result.put("reverseBlockMessage", "");
        return Reply.success(result);
    }

    Reply removePost(ApiRequest r) {
        Member me = r.member();
        if (me == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode p = state.post(r.longParam("postNo", 0));
        if (p == null) {
            return Reply.fail(NO_POST, "This post has been deleted.");
        }
        if (p.path("memberNo").getLongValue() != me.memberNo) {
            return Reply.fail(403, "Only the author can delete this post.");
        }
        long postNo = p.path("postNo").getLongValue();
        state.posts.remove(p);
        state.comments.removeIf(c -> c.path("postNo").getLongValue() == postNo);
        state.likes.removeIf(l -> l[1] == postNo);
        return Reply.success(object());
    }

    Reply postLikers(ApiRequest r) {
        Member me = r.member();
        if (me == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        long postNo = r.longParam("picNo", 0);
        List<Member> likers = new ArrayList<Member>();
        for (long[] l : state.likes) {
            if (l[1] == postNo && state.members.containsKey(l[0])) {
                likers.add(state.members.get(l[0]));
            }
        }
        return profiles(r, likers, me.memberNo);
    }

    Reply commentLikers(ApiRequest r) {
        Member me = r.member();
        if (me == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode c = comment(r.longParam("commentNo", 0));
        // The comment of the post (postNo) or the album's guestbook (albumNo) that the request names.
        String key = c != null && c.has("postNo") ? "postNo" : "albumNo";
        if (c != null && c.path(key).getLongValue() != r.longParam(key, 0)) {
            c = null;
        }
        List<Member> likers = new ArrayList<Member>();
        for (JsonNode no : c == null ? object() : c.path("likedBy")) {
            Member m = state.members.get(no.getLongValue());
            if (m != null) {
                likers.add(m);
            }
        }
        return profiles(r, likers, me.memberNo);
    }

    private Reply profiles(ApiRequest r, List<Member> members, long viewer) {
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        ObjectNode result = object();
        ArrayNode list = result.putArray("likeProfiles");
        result.put("date", String.valueOf(System.currentTimeMillis()));
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(members.size(), from + size); i++) {
            list.add(profile(r, members.get(i), viewer));
        }
        result.put("hasNextPage", members.size() > from + size);
        result.put("totalCount", members.size());
        return Reply.success(result);
    }

    /** {nickname: memberNo} of the nicknames that belong to a member. */
    Reply memberNoByNickname(ApiRequest r) throws Exception {
        ObjectNode result = object();
        ObjectNode found = result.putObject("nicknames");
        if (r.rawQuery() != null) {
            for (String pair : r.rawQuery().split("&")) {
                if (pair.startsWith("nickname=")) {
                    String nick = URLDecoder.decode(pair.substring(9), "UTF-8");
                    Member m = state.memberByNickname(nick);
                    if (m != null) {
                        found.put(nick, String.valueOf(m.memberNo));
                    }
                }
            }
        }
        return Reply.success(result);
    }

    /**
     * The post of a cbox objectId: the app's screens send "postNo_memberNo" (with an optional media
     * prefix); or the album of a guestbook's "album_albumNo_memberNo".
     */
    private ObjectNode postOfObject(String objectId) {
        if (objectId == null) {
            return null;
        }
        String[] parts = objectId.split("_");
        try {
            long no = Long.parseLong(parts[parts.length - 2]);
            ObjectNode post = objectId.startsWith("album_") ? state.album(no) : state.post(no);
            return post != null && post.path("memberNo").getLongValue() == Long.parseLong(parts[parts.length - 1]) ? post : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The post or, for "album_albumNo[_memberNo]", the album whose guestbook the cbox objectId names. */
    private ObjectNode targetOf(String objectId) {
        ObjectNode post = postOfObject(objectId);
        if (post == null && objectId != null && objectId.matches("album_\\d+(_\\d+)?")) {
            return state.album(Long.parseLong(objectId.split("_")[1]));
        }
        return post;
    }

    private ObjectNode targetOfComment(ObjectNode c) {
        return c.has("postNo") ? state.post(c.path("postNo").getLongValue()) : state.album(c.path("albumNo").getLongValue());
    }

    /** The comments on a post, or in an album's guestbook, oldest first. */
    private List<ObjectNode> commentsOn(ObjectNode target) {
        String key = target == null || target.has("postNo") ? "postNo" : "albumNo";
        return commentsOf(key, target == null ? 0 : target.path(key).getLongValue());
    }

    private ObjectNode comment(long commentNo) {
        for (ObjectNode c : state.comments) {
            if (c.path("commentNo").getLongValue() == commentNo) {
                return c;
            }
        }
        return null;
    }

    /** The members who recommended the comment (its likedBy). */
    private static List<Long> likedBy(ObjectNode c) {
        List<Long> list = new ArrayList<Long>();
        for (JsonNode no : c.path("likedBy")) {
            list.add(no.getLongValue());
        }
        return list;
    }

    /** A reply in the cbox shape: {success, code, message, lang, country, date, result}. */
    private static Reply cbox(boolean success, String message, ObjectNode result) {
        ObjectNode root = object();
        root.put("success", success);
        root.put("code", success ? "1000" : "3000");
        root.put("message", message);
        root.put("lang", "en");
        root.put("country", "US");
        root.put("date", String.valueOf(System.currentTimeMillis()));
        root.put("result", result == null ? object() : result);
        return Reply.json(root);
    }

    private ObjectNode commentJson(ApiRequest r, ObjectNode c, Member viewer) {
        Member author = state.members.get(c.path("memberNo").getLongValue());
        long commentNo = c.path("commentNo").getLongValue();
        ObjectNode o = object();
        ObjectNode target = targetOfComment(c);
        o.put("objectId", (c.has("postNo") ? c.path("postNo").getLongValue() : "album_" + c.path("albumNo").getLongValue())
                + "_" + (target == null ? 0 : target.path("memberNo").getLongValue()));
        o.put("commentNo", commentNo);
        o.put("userName", author == null ? "" : author.nickname);
        o.put("userProfileImage", author == null ? "" : fileUrl(r, author.icon));
        o.put("profileUserId", author == null ? "" : String.valueOf(author.memberNo));
        o.put("commentType", c.path("commentType").isTextual() ? c.path("commentType").getTextValue() : "txt");
        o.put("contents", c.path("text").getValueAsText());
        o.put("stickerId", c.path("stickerId").isTextual() ? c.path("stickerId").getTextValue() : "");
        // When it was written ("createdAt"; a comment of the data file without one, a fixed time).
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        o.put("regTimeGmt", c.has("createdAt") ? gmt.format(new Date(c.path("createdAt").getLongValue())) : "2026-01-01T00:00:00+0000");
        o.put("expose", true);
        o.put("blind", false);
        o.put("deleted", false);
        o.put("mine", viewer != null && viewer.memberNo == c.path("memberNo").getLongValue());
        o.put("sympathyCount", c.path("likedBy").size());
        o.put("sympathy", viewer != null && likedBy(c).contains(viewer.memberNo));
        o.put("mentions", c.path("mentions").isObject() ? c.path("mentions") : object());
        return o;
    }

    private ObjectNode count(ObjectNode target) {
        int n = commentsOn(target).size();
        ObjectNode count = object();
        count.put("comment", n);
        count.put("reply", 0);
        count.put("exposeCount", n);
        count.put("total", n);
        return count;
    }

    /** The comments of a post or guestbook, 20 a page, newest first for sort=new and when no sort is named (the guestbook's list): {commentList, count, pageModel}. */
    Reply commentList(ApiRequest r) {
        Member me = r.member();
        ObjectNode target = targetOf(r.param("objectId"));
        if (target == null) {
            return cbox(false, "This post has been deleted.", null);
        }
        List<ObjectNode> all = commentsOn(target);
        if ("new".equals(r.param("sort", "new"))) {
            Collections.reverse(all);
        }
        int size = (int) Math.max(1, r.longParam("pageSize", 20));
        int page = (int) Math.max(1, r.longParam("page", 1));
        int lastPage = Math.max(1, (all.size() + size - 1) / size);
        ObjectNode result = object();
        ArrayNode list = result.putArray("commentList");
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(commentJson(r, all.get(i), me));
        }
        result.put("count", count(target));
        ObjectNode pageModel = result.putObject("pageModel");
        pageModel.put("page", page);
        pageModel.put("nextPage", page < lastPage ? page + 1 : 0);
        pageModel.put("prevPage", page > 1 ? page - 1 : 0);
        pageModel.put("lastPage", lastPage);
        return cbox(true, "", result);
    }

    /** The comments written before commentNo (the oldest one shown), up to pageSize, newest first as commentList gives them: {commentList, count}. */
    Reply commentNextList(ApiRequest r) {
        ObjectNode target = targetOf(r.param("objectId"));
        if (target == null) {
            return cbox(false, "This post has been deleted.", null);
        }
        List<ObjectNode> older = new ArrayList<ObjectNode>();
        for (ObjectNode c : commentsOn(target)) {
            if (c.path("commentNo").getLongValue() == r.longParam("commentNo", 0)) {
                break;
            }
            older.add(c);
        }
        Collections.reverse(older);
        ObjectNode result = object();
        ArrayNode list = result.putArray("commentList");
        for (int i = 0; i < Math.min(older.size(), (int) Math.max(1, r.longParam("pageSize", 100))); i++) {
            list.add(commentJson(r, older.get(i), r.member()));
        }
        result.put("count", count(target));
        return cbox(true, "", result);
    }

    /** mentions[memberNo]=nickname form parameters as {memberNo: nickname}. */
    private static ObjectNode mentions(ApiRequest r) {
        ObjectNode mentions = object();
        for (Map.Entry<String, String> e : r.params().entrySet()) {
            if (e.getKey().startsWith("mentions[") && e.getKey().endsWith("]")) {
                mentions.put(e.getKey().substring(9, e.getKey().length() - 1), e.getValue());
            }
        }
        return mentions;
    }

    Reply createComment(ApiRequest r) {
        Member me = r.member();
        if (me == null) {
            return cbox(false, "login required", null);
        }
        ObjectNode target = targetOf(r.param("objectId"));
        if (target == null) {
            return cbox(false, "This post has been deleted.", null);
        }
        String type = r.param("commentType", "txt");
        String contents = r.param("contents", "");
        if ("txt".equals(type) ? contents.trim().isEmpty() : r.param("stickerId", "").isEmpty()) {
            return cbox(false, "Write a comment.", null);
        }
        ObjectNode c = object();
        c.put("commentNo", state.nextNo());
        String key = target.has("postNo") ? "postNo" : "albumNo";
        c.put(key, target.path(key).getLongValue());
        c.put("memberNo", me.memberNo);
        c.put("commentType", type);
        c.put("text", contents);
        c.put("stickerId", r.param("stickerId", ""));
        c.put("mentions", mentions(r));
        c.put("createdAt", System.currentTimeMillis());
        state.comments.add(c);
        ObjectNode result = object();
        result.put("comment", commentJson(r, c, me));
        result.put("count", count(target));
        return cbox(true, "", result);
    }

    Reply updateComment(ApiRequest r) {
        Member me = r.member();
        ObjectNode c = comment(r.longParam("commentNo", 0));
        if (me == null || c == null || c.path("memberNo").getLongValue() != me.memberNo) {
            return cbox(false, "You can't edit this comment.", null);
        }
        if (r.param("contents", "").trim().isEmpty()) {
            return cbox(false, "Write a comment.", null);
        }
        c.put("text", r.param("contents"));
        c.put("mentions", mentions(r));
        ObjectNode result = object();
        result.put("comment", commentJson(r, c, me));
        result.put("count", count(targetOfComment(c)));
        return cbox(true, "", result);
    }

    Reply deleteComment(ApiRequest r) {
        Member me = r.member();
        ObjectNode c = comment(r.longParam("commentNo", 0));
        ObjectNode target = c == null ? null : targetOfComment(c);
        // The comment's author and the post's (or album's) author may delete it.
        if (me == null || c == null || (c.path("memberNo").getLongValue() != me.memberNo
                && (target == null || target.path("memberNo").getLongValue() != me.memberNo))) {
            return cbox(false, "You can't delete this comment.", null);
        }
        state.comments.remove(c);
        ObjectNode result = object();
        result.put("comment", commentJson(r, c, me));
        result.put("count", count(targetOfComment(c)));
        return cbox(true, "", result);
    }

    Reply recommendComment(ApiRequest r) {
        Member me = r.member();
        ObjectNode c = comment(r.longParam("commentNo", 0));
        if (me == null || c == null) {
            return cbox(false, "This comment has been deleted.", null);
        }
        // The app sends the same request to like and to unlike: each one toggles.
        List<Long> liked = likedBy(c);
        if (!liked.remove(me.memberNo)) {
            liked.add(me.memberNo);
        }
        ArrayNode likedBy = c.putArray("likedBy");
        for (long no : liked) {
            likedBy.add(no);
        }
        ObjectNode result = object();
        result.put("comment", commentJson(r, c, me));
        return cbox(true, "", result);
    }

    Reply reportComment(ApiRequest r) {
        Member me = r.member();
        ObjectNode c = comment(r.longParam("commentNo", 0));
        if (me == null || c == null) {
            return cbox(false, "This comment has been deleted.", null);
        }
        ArrayNode by = c.path("reportedBy").isArray() ? (ArrayNode) c.path("reportedBy") : c.putArray("reportedBy");
        by.add(me.memberNo);
        // What the report page needs to know of the comment.
        Member author = state.members.get(c.path("memberNo").getLongValue());
        ObjectNode result = object();
        result.put("reportUrl", r.baseUrl() + "/report/comment");
        result.put("itemSvcCd", "pholar");
        result.put("itemVirtualSvcCd", "pholar_cmnt");
        result.put("itemType", r.param("itemType", "PHL_CMNT"));
        result.put("itemDt", "20260101000000");
        result.put("itemWriterId", String.valueOf(c.path("memberNo").getLongValue()));
        result.put("itemEncyptWriterId", Integer.toHexString(String.valueOf(c.path("memberNo").getLongValue()).hashCode()));
        result.put("itemId", String.valueOf(c.path("commentNo").getLongValue()));
        result.put("itemWriterNick", author == null ? "" : author.nickname);
        result.put("itemTitle", c.path("text").getValueAsText());
        ObjectNode category = result.putArray("category").addObject();
        category.put("itemCateLevel", 0);
        category.put("itemCateName", "comment");
        category.put("itemCateId", "PHL_CMNT");
        return cbox(true, "", result);
    }

    /** A web page with og: tags, titled by the request's "title". */
    Reply ogPage(ApiRequest r) throws Exception {
        String title = r.param("title", "Page").replace("<", "&lt;").replace("\"", "&quot;");
        String url = r.baseUrl() + r.path() + (r.rawQuery() == null ? "" : "?" + r.rawQuery());
        String html = "<html><head><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\"/>"
                + "<meta property=\"og:description\" content=\"A page about " + title + "\"/>"
                + "<meta property=\"og:url\" content=\"" + url.replace("&", "&amp;") + "\"/>"
                + "<meta property=\"og:image\" content=\"" + r.baseUrl() + "/files/river1.png\"/>"
                + "</head><body><h1>" + title + "</h1></body></html>";
        return Reply.bytes("text/html;charset=UTF-8", html.getBytes("UTF-8"));
    }
}
