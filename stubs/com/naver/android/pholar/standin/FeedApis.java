// Part of the stand-in for the app's API server, which can't be had here: the calls of
// the home feed and its row actions (feed, like, scrap, follow, alarms). Each reply is computed from the request and the state.
//
// State used: posts, albums, follows, likes of StandInState. Added to the loose album nodes:
// "albumType" (NORMAL when absent), "followers" [memberNo] (members following the album), "scraps"
// [postNo] (posts scrapped into a SCRAP album), "scrapDates" {postNo: time} (when each was scrapped),
// "createdAt" (an album with one is announced as new in its owner's followers' feeds). Added to post nodes: "viewCount" (logViewV2);
// read from them: "originalPageInfo" (a shared link's page, sent with postType SHARE).
// To member config: "alarms" {"pic:postNo"|"album:albumNo"|"user:memberNo": on} (on unless turned off).
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedApis {
    /** The most albums (of both kinds) a member may have. */
    static final int MAX_ALBUMS = 50;
    /** errorCode of a request without a valid session. */
    static final int AUTH_FAIL = AccountApis.AUTH_FAIL;
    static final int NOT_FOUND = 3001;
    static final int REFUSED = 3002;
    /** The likeit API's message for a request done. */
    static final String LIKE_DONE = "\uC131\uACF5";
    private static final Pattern MENTION = Pattern.compile("@([\\p{L}\\p{N}_]+)");

    private final StandInState state;

    private FeedApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        FeedApis a = new FeedApis(server.state());
        server.api("getMyFeedsV2", a::myFeeds);
        server.api("logViewV2", a::logView);
        server.api("pholarApp_neo_like_json", r -> a.like(r, true));
        server.api("pholarApp_neo_unlike_json", r -> a.like(r, false));
        server.api("simpleListAlbumV2", a::simpleListAlbum);
        server.api("scrapPostToAlbumV2", a::scrapPost);
        server.api("managePostInAlbumV2", a::managePost);
        server.api("followUserV2", a::followUser);
        server.api("followAlbumV2", a::followAlbum);
        server.api("getPicAlarmConfigV2", r -> a.readAlarm(r, "pic", "picNo", "activityAlarm"));
        server.api("modifyPicAlarmConfigV2", r -> a.changeAlarm(r, "pic", "picNo", "activityAlarm"));
        server.api("getFollowingAlbumConfigV2", r -> a.readAlarm(r, "album", "targetAlbumNo", "isAlarm"));
        server.api("followingAlbumConfigV2", r -> a.changeAlarm(r, "album", "targetAlbumNo", "alarmOn"));
        server.api("getFollowingUserConfigV2", r -> a.readAlarm(r, "user", "targetMemberNo", "isAlarm"));
        server.api("followingUserConfigV2", r -> a.changeAlarm(r, "user", "targetMemberNo", "alarmOn"));
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    static String albumType(JsonNode album) {
        return album.path("albumType").getTextValue() == null ? "NORMAL" : album.path("albumType").getTextValue();
    }

    static boolean contains(JsonNode array, long no) {
        for (JsonNode n : array) {
            if (n.getLongValue() == no) {
                return true;
            }
        }
        return false;
    }

    static void remove(ObjectNode node, String field, long no) {
        ArrayNode kept = node.putArray(field + "_");
        for (JsonNode n : node.path(field)) {
            if (n.getLongValue() != no) {
                kept.add(n.getLongValue());
            }
        }
        node.remove(field);
        node.put(field, kept);
        node.remove(field + "_");
    }

    /** Posts shown in the viewer's feed: their own and those of the members and albums they follow, newest first; not those they hid. */
    List<ObjectNode> feedPosts(long viewer) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        Member member = state.members.get(viewer);
        JsonNode hidden = member == null ? StandInServer.MAPPER.createArrayNode() : member.config.path("hiddenPics");
        for (ObjectNode p : state.posts) {
            if (contains(hidden, p.path("postNo").getLongValue())) {
                continue;
            }
            long author = p.path("memberNo").getLongValue();
            ObjectNode album = state.album(p.path("albumNo").getLongValue());
            if (author == viewer || state.follows(viewer, author) || (album != null && contains(album.path("followers"), viewer))) {
                list.add(p);
            }
        }
        list.sort((a, b) -> {
            int c = Long.compare(b.path("createdAt").getLongValue(), a.path("createdAt").getLongValue());
            return c != 0 ? c : Long.compare(b.path("postNo").getLongValue(), a.path("postNo").getLongValue());
        });
        return list;
    }

    /**
     * The viewer's feed, newest first: the posts of feedPosts (feedType P, feedId the postNo), and of
     * the members they follow the posts scrapped into SCRAP albums (S, at their "scrapDates") and the
     * albums with a "createdAt" (N); an album's rows have feedIds albumNo * 100000 (+ postNo).
     */
    List<ObjectNode> feedEntries(ApiRequest r, long viewer) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : feedPosts(viewer)) {
            ObjectNode feed = object();
            feed.put("feedId", p.path("postNo").getLongValue());
            feed.put("feedType", "P");
            feed.put("time", p.path("createdAt").getLongValue());
            feed.put("postFeed", postFeed(r, p, viewer, "NORMAL"));
            list.add(feed);
        }
        for (ObjectNode a : state.albums) {
            Member owner = state.members.get(a.path("memberNo").getLongValue());
            if (owner == null || owner.memberNo == viewer || !state.follows(viewer, owner.memberNo)) {
                continue;
            }
            long albumNo = a.path("albumNo").getLongValue();
            if (!"SCRAP".equals(albumType(a)) && a.has("createdAt")) {
                ObjectNode feed = object();
                feed.put("feedId", albumNo * 100000);
                feed.put("feedType", "N");
                feed.put("time", a.path("createdAt").getLongValue());
                ObjectNode album = feed.putObject("albumFeed");
                album.putAll(albumJson(r, a));
                album.put("profile", profile(r, owner, viewer));
                album.put("isFollowing", contains(a.path("followers"), viewer));
                album.put("followerCount", a.path("followers").size());
                album.put("regDate", a.path("createdAt").getLongValue());
                albumPosts(r, albumNo, owner.memberNo, album.putArray("postList"));
                list.add(feed);
            }
            for (JsonNode no : a.path("scraps")) {
                ObjectNode post = state.post(no.getLongValue());
                if (post == null) {
                    continue;
                }
                ObjectNode feed = object();
                feed.put("feedId", albumNo * 100000 + no.getLongValue());
                feed.put("feedType", "S");
                feed.put("time", a.path("scrapDates").path(no.asText()).getLongValue());
                ObjectNode scrap = feed.putObject("scrapFeed");
                scrap.put("originalPost", postFeed(r, post, viewer, "NORMAL"));
                scrap.put("scrapAlbumNo", albumNo);
                scrap.put("scrapAlbumTitle", a.path("title").getTextValue());
                scrap.put("scrapMemberProfile", profile(r, owner, viewer));
                scrap.put("scrapRegDate", feed.path("time").getLongValue());
                list.add(feed);
            }
        }
        list.sort((a, b) -> {
            int c = Long.compare(b.path("time").getLongValue(), a.path("time").getLongValue());
            return c != 0 ? c : Long.compare(b.path("feedId").getLongValue(), a.path("feedId").getLongValue());
        });
        return list;
    }

    ObjectNode profile(ApiRequest r, Member m, long viewer) {
        ObjectNode p = object();
        p.put("memberNo", m.memberNo);
        p.put("nickname", m.nickname);
        p.put("introduceDesc", m.message);
        p.put("imageUrl", m.icon == null ? "" : r.baseUrl() + "/files/" + m.icon);
        p.put("isFollowing", state.follows(viewer, m.memberNo));
        return p;
    }

    /** A post in the PostFeed shape, as the viewer sees it. */
    ObjectNode postFeed(ApiRequest r, ObjectNode post, long viewer, String postType) {
        long postNo = post.path("postNo").getLongValue();
        Member author = state.members.get(post.path("memberNo").getLongValue());
        ObjectNode f = object();
        f.put("postNo", postNo);
        f.put("postType", postType);
        String text = post.path("text").getTextValue() == null ? "" : post.path("text").getTextValue();
        f.put("body", text);
        ArrayNode mentions = f.putArray("mentionedUsers");
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            Member mentioned = state.memberByNickname(m.group(1));
            if (mentioned != null) {
                ObjectNode u = mentions.addObject();
                u.put("memberNo", mentioned.memberNo);
                u.put("nickname", mentioned.nickname);
            }
        }
        ArrayNode attachments = f.putArray("attachments");
        int i = 0;
        for (JsonNode a : post.path("attachments")) {
            String file = a.path("file").getTextValue();
            ObjectNode at = attachments.addObject();
            at.put("objectId", postNo + "_" + (i++));
            at.put("imageUrl", r.baseUrl() + "/files/" + file);
            JsonNode spec = a.has("width") ? a : StandInServer.MAPPER.createObjectNode();
            at.put("width", a.has("width") ? spec.path("width").getIntValue() : 640);
            at.put("height", a.has("height") ? spec.path("height").getIntValue() : 640);
            at.put("fileType", a.has("type") ? a.path("type").getTextValue() : "PIC");
        }
        f.put("attachmentCount", i);
        ObjectNode album = state.album(post.path("albumNo").getLongValue());
        f.put("albumNo", post.path("albumNo").getLongValue());
        f.put("hasAlbum", album != null);
        if (album != null) {
            f.put("albumTitle", album.path("title").getTextValue());
            f.put("albumFollowing", contains(album.path("followers"), viewer));
        }
        if (post.path("location").isObject()) {
            f.put("location", post.path("location"));
        }
        if (post.path("originalPageInfo").isObject()) {
            // A shared link: the page's source, title, body, image and URL as the data file gives them.
            f.put("postType", "SHARE");
            f.put("originalPageInfo", post.path("originalPageInfo"));
        }
        f.put("profile", profile(r, author, viewer));
        f.put("isLike", state.liked(viewer, postNo));
        f.put("likeCount", state.likeCount(postNo));
        int replies = 0;
        for (ObjectNode c : state.comments) {
            if (c.path("postNo").getLongValue() == postNo) {
                replies++;
            }
        }
        f.put("replyCount", replies);
        state.putScrap(f, viewer, postNo);
        f.put("viewCount", post.path("viewCount").getIntValue());
        f.put("regDate", post.path("createdAt").getLongValue());
        f.put("modifyDate", post.path("createdAt").getLongValue());
        return f;
    }

    /**
     * The feed, a page at a time: "size" feeds after the one whose feedId is "lastFeedId" (a post's
     * feedId is its postNo). The first page also carries the recommended posts, members and albums:
     * those of members the viewer does not follow.
     */
    Reply myFeeds(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        int size = (int) Math.max(1, r.longParam("size", 20));
        long lastFeedId = r.longParam("lastFeedId", 0);
        List<ObjectNode> posts = feedEntries(r, viewer.memberNo);
        int start = 0;
        if (lastFeedId > 0) {
            start = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).path("feedId").getLongValue() == lastFeedId) {
                    start = i + 1;
                }
            }
        }
        ObjectNode result = object();
        ArrayNode feeds = result.putArray("feeds");
        int end = Math.min(posts.size(), start + size);
        for (int i = start; i < end; i++) {
            feeds.add(posts.get(i));
        }
        result.put("hasNextPage", end < posts.size());
        if (lastFeedId == 0) {
            ArrayNode banners = result.putArray("contentsBanner");
            for (ObjectNode b : state.contentsBanners) {
                ObjectNode banner = banners.addObject();
                banner.put("bannerName", b.path("bannerName").getTextValue());
                banner.put("linkMobileUrl", b.path("linkMobileUrl").getTextValue());
                banner.put("imageUrl", r.baseUrl() + "/files/" + b.path("file").getTextValue());
                banner.put("profile", profile(r, state.members.get(b.path("memberNo").getLongValue()), viewer.memberNo));
            }
            ObjectNode recommend = object();
            recommend.put("feedPosition", 4);
            ArrayNode list = recommend.putArray("postList");
            for (ObjectNode p : state.posts) {
                long author = p.path("memberNo").getLongValue();
                if (author != viewer.memberNo && !state.follows(viewer.memberNo, author) && state.members.containsKey(author)) {
                    list.add(postFeed(r, p, viewer.memberNo, "NORMAL"));
                }
            }
            if (list.size() > 0) {
                result.put("recommendPost", recommend);
            }
            // Members and albums the viewer does not follow yet (the app reads both lists together).
            ObjectNode users = object();
            users.put("feedPosition", 4);
            ArrayNode profiles = users.putArray("recommendProfileList");
            ObjectNode albums = object();
            albums.put("feedPosition", 4);
            ArrayNode summaries = albums.putArray("albumSummaryList");
            for (Member m : state.members.values()) {
                if (m.memberNo != viewer.memberNo && !state.follows(viewer.memberNo, m.memberNo)) {
                    profiles.add(profile(r, m, viewer.memberNo));
                }
            }
            for (ObjectNode a : state.albums) {
                Member owner = state.members.get(a.path("memberNo").getLongValue());
                if (owner != null && owner.memberNo != viewer.memberNo && "NORMAL".equals(albumType(a))
                        && !contains(a.path("followers"), viewer.memberNo) && !state.follows(viewer.memberNo, owner.memberNo)) {
                    ObjectNode summary = albumJson(r, a);
                    summary.put("profile", profile(r, owner, viewer.memberNo));
                    summary.put("isFollowing", false);
                    summary.put("followerCount", a.path("followers").size());
                    albumPosts(r, a.path("albumNo").getLongValue(), owner.memberNo, summary.putArray("postList"));
                    summaries.add(summary);
                }
            }
            if (profiles.size() > 0 && summaries.size() > 0) {
                result.put("recommendUser", users);
                result.put("recommendAlbum", albums);
            }
        }
        return Reply.success(result);
    }

    /** An album's posts with a picture, as the album rows show them. */
    void albumPosts(ApiRequest r, long albumNo, long memberNo, ArrayNode postList) {
        for (ObjectNode p : state.posts) {
            if (p.path("albumNo").getLongValue() == albumNo && p.path("attachments").size() > 0) {
                ObjectNode ap = postList.addObject();
                ap.put("albumNo", albumNo);
                ap.put("postNo", p.path("postNo").getLongValue());
                ap.put("memberNo", memberNo);
                ap.put("postImageUrl", r.baseUrl() + "/files/" + p.path("attachments").get(0).path("file").getTextValue());
                String type = p.path("attachments").get(0).path("type").getTextValue();
                ap.put("fileType", type == null ? "PIC" : type);
            }
        }
    }

    /** View logging: "posts" holds "pv_memberNo_postNo" (views) and "pc_..." (clicks); each view counts once. */
    Reply logView(ApiRequest r) {
        for (String event : r.param("posts", "").split(",")) {
            String[] parts = event.trim().split("_");
            if (parts.length == 3 && parts[0].equals("pv")) {
                ObjectNode post = state.post(Long.parseLong(parts[2]));
                if (post != null && post.path("memberNo").getLongValue() == Long.parseLong(parts[1])) {
                    post.put("viewCount", post.path("viewCount").getIntValue() + 1);
                }
            }
        }
        return Reply.success(object());
    }

    /** likeit: contentsId "memberNo_postNo". A like of a post already liked (or an unlike of one not liked) is refused. */
    Reply like(ApiRequest r, boolean like) {
        ObjectNode root = object();
        Member viewer = r.member();
        String[] ids = r.param("contentsId", "").split("_");
        ObjectNode post = ids.length == 2 ? state.post(Long.parseLong(ids[1])) : null;
        if (viewer == null) {
            root.put("message", "login required");
        } else if (post == null || post.path("memberNo").getLongValue() != Long.parseLong(ids[0])) {
            root.put("message", "no such contents");
        } else {
            long postNo = post.path("postNo").getLongValue();
            if (state.liked(viewer.memberNo, postNo) == like) {
                root.put("message", like ? "already liked" : "not liked");
            } else {
                if (like) {
                    state.likes.add(new long[] {viewer.memberNo, postNo});
                } else {
                    state.likes.removeIf(l -> l[0] == viewer.memberNo && l[1] == postNo);
                }
                root.put("message", LIKE_DONE);
            }
            root.put("contentsId", r.param("contentsId"));
            root.put("likeItCount", state.likeCount(postNo));
        }
        return Reply.json(root);
    }

    ObjectNode albumJson(ApiRequest r, ObjectNode a) {
        ObjectNode j = object();
        j.put("albumNo", a.path("albumNo").getLongValue());
        j.put("memberNo", a.path("memberNo").getLongValue());
        j.put("title", a.path("title").getTextValue());
        j.put("albumType", albumType(a));
        int count = a.path("scraps").size();
        for (ObjectNode p : state.posts) {
            if (p.path("albumNo").getLongValue() == a.path("albumNo").getLongValue()) {
                count++;
            }
        }
        j.put("postCount", count);
        if (a.path("coverFile").isTextual()) {
            ObjectNode cover = j.putObject("albumCover");
            cover.put("url", r.baseUrl() + "/files/" + a.path("coverFile").getTextValue());
        }
        return j;
    }

    /** A member's albums of one type (all when albumType is absent), with the counts of each type. */
    Reply simpleListAlbum(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        long memberNo = r.longParam("memberNo", viewer.memberNo);
        String type = r.param("albumType");
        ObjectNode result = object();
        ObjectNode counts = result.putObject("albumCount");
        ArrayNode list = result.putArray("albumList");
        int normal = 0;
        int scrap = 0;
        for (ObjectNode a : state.albums) {
            if (a.path("memberNo").getLongValue() != memberNo) {
                continue;
            }
            if ("SCRAP".equals(albumType(a))) {
                scrap++;
            } else {
                normal++;
            }
            if (type == null || type.equals(albumType(a))) {
                list.add(albumJson(r, a));
            }
        }
        counts.put("NORMAL", normal);
        counts.put("SCRAP", scrap);
        counts.put("max", MAX_ALBUMS);
        return Reply.success(result);
    }

    /** Scraps a post into one of the viewer's SCRAP albums; without albumNo a new SCRAP album is made for it. */
    Reply scrapPost(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode post = state.post(r.longParam("postNo", 0));
        if (post == null || post.path("memberNo").getLongValue() != r.longParam("postMemberNo", 0)) {
            return Reply.fail(NOT_FOUND, "no such post");
        }
        if (post.path("memberNo").getLongValue() == viewer.memberNo) {
            return Reply.fail(REFUSED, "own post");
        }
        ObjectNode album;
        if (r.param("albumNo") == null) {
            album = object();
            album.put("albumNo", state.nextNo());
            album.put("memberNo", viewer.memberNo);
            album.put("title", "Scrap");
            album.put("albumType", "SCRAP");
            state.albums.add(album);
        } else {
            album = state.album(r.longParam("albumNo", 0));
            if (album == null || album.path("memberNo").getLongValue() != viewer.memberNo || !"SCRAP".equals(albumType(album))) {
                return Reply.fail(NOT_FOUND, "no such scrap album");
            }
        }
        if (contains(album.path("scraps"), post.path("postNo").getLongValue())) {
            return Reply.fail(REFUSED, "already scrapped");
        }
        if (!album.path("scraps").isArray()) {
            album.putArray("scraps");
        }
        ((ArrayNode) album.path("scraps")).add(post.path("postNo").getLongValue());
        album.with("scrapDates").put(String.valueOf(post.path("postNo").getLongValue()), System.currentTimeMillis());
        ObjectNode result = object();
        result.put("memberNo", viewer.memberNo);
        result.put("albumNo", album.path("albumNo").getLongValue());
        return Reply.success(result);
    }

    /**
     * Moves a post of the viewer between their albums (fromAlbumNo/toAlbumNo, either absent), or
     * takes a scrapped post out of the SCRAP album fromAlbumNo.
     */
    Reply managePost(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        long from = r.longParam("fromAlbumNo", 0);
        long to = r.longParam("toAlbumNo", 0);
        int done = 0;
        for (String no : r.param("postNo", "").split(",")) {
            if (no.trim().isEmpty()) {
                continue;
            }
            long postNo = Long.parseLong(no.trim());
            ObjectNode fromAlbum = state.album(from);
            ObjectNode toAlbum = state.album(to);
            if ((fromAlbum != null && fromAlbum.path("memberNo").getLongValue() != viewer.memberNo)
                    || (toAlbum != null && toAlbum.path("memberNo").getLongValue() != viewer.memberNo)) {
                return Reply.fail(REFUSED, "not your album");
            }
            ObjectNode post = state.post(postNo);
            if (fromAlbum != null && contains(fromAlbum.path("scraps"), postNo)) {
                remove(fromAlbum, "scraps", postNo);
                done++;
            } else if (post != null && post.path("memberNo").getLongValue() == viewer.memberNo
                    && post.path("albumNo").getLongValue() == from) {
                post.put("albumNo", to);
                done++;
            }
        }
        if (done == 0 && !r.param("postNo", "").trim().isEmpty()) {
            return Reply.fail(NOT_FOUND, "no such post in the album");
        }
        return Reply.success(object());
    }

    Reply followUser(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        long target = r.longParam("targetMemberNo", 0);
        if (!state.members.containsKey(target) || target == viewer.memberNo) {
            return Reply.fail(NOT_FOUND, "no such member");
        }
        boolean follow = Boolean.parseBoolean(r.param("isFollow", "true"));
        state.follows.removeIf(f -> f[0] == viewer.memberNo && f[1] == target);
        if (follow) {
            state.follows.add(new long[] {viewer.memberNo, target});
        }
        return Reply.success(object());
    }

    Reply followAlbum(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode album = state.album(r.longParam("targetAlbumNo", 0));
        if (album == null || album.path("memberNo").getLongValue() != r.longParam("albumOwnerMemberNo", 0)
                || album.path("memberNo").getLongValue() == viewer.memberNo) {
            return Reply.fail(NOT_FOUND, "no such album");
        }
        remove(album, "followers", viewer.memberNo);
        if (Boolean.parseBoolean(r.param("isFollow", "true"))) {
            ((ArrayNode) album.path("followers")).add(viewer.memberNo);
        }
        ObjectNode result = object();
        result.put("followerCount", album.path("followers").size());
        return Reply.success(result);
    }

    Reply readAlarm(ApiRequest r, String kind, String idParam, String field) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put(field, state.alarmOn(viewer, kind, r.longParam(idParam, 0)));
        return Reply.success(result);
    }

    Reply changeAlarm(ApiRequest r, String kind, String idParam, String field) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        if (r.param(field) == null) {
            return Reply.fail(NOT_FOUND, "missing " + field);
        }
        boolean on = Boolean.parseBoolean(r.param(field));
        state.alarms(viewer).put(kind + ":" + r.longParam(idParam, 0), on);
        ObjectNode result = object();
        result.put(field, on);
        return Reply.success(result);
    }
}
