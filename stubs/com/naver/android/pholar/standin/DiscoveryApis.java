// Part of the stand-in for the app's API server, which can't be had here: the calls of
// discovery (recommendations, friends, hot posts, tag and location galleries). Each reply is computed from the request and the state.
// Recommendations are the members, albums and posts of members the viewer doesn't follow yet, in an
// order shuffled by the request's seed; banners lead to the galleries of the most used tags. Tags are
// the #words of a post's text; a post's place is its "location" {code, name, latitude, longitude}.
// Contacts match the "phone" (E.164) and "email" a member's config holds; a Facebook mapping is the
// member's linked SNS account "facebook" (snsLoginBeginWithMappingV2). The static map image is served as "staticmap" / "image".
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DiscoveryApis {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private final StandInState state;

    private DiscoveryApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        DiscoveryApis d = new DiscoveryApis(server.state());
        server.api("recommendHomeV2", d::recommendHome);
        server.api("recommendAlbumV2", d::recommendAlbum);
        server.api("recommendPostV2", d::recommendPost);
        server.api("recommendMemberV2", d::recommendMember);
        server.api("hotPostsV2", d::hotPosts);
        server.api("tagInfoV2", d::tagInfo);
        server.api("tagAlbumsV2", d::tagAlbums);
        server.api("tagPostsV2", d::tagPosts);
        server.api("locationInfoV2", d::locationInfo);
        server.api("locationPostsV2", d::locationPosts);
        server.api("saveMyPhonebookV2", d::saveMyPhonebook);
        server.api("phonebookFriendsV2", d::phonebookFriends);
        server.api("closeFriendsFindingV2", d::closeFriendsFinding);
        server.api("facebookFriendsV2", d::facebookFriends);
        server.unsignedApi("staticmap", d::staticMap);
        server.unsignedApi("image", d::staticMap);
    }

    private static ObjectNode object() {
        return StandInServer.MAPPER.createObjectNode();
    }

    private int followerCount(long memberNo) {
        int n = 0;
        for (long[] f : state.follows) {
            if (f[1] == memberNo) {
                n++;
            }
        }
        return n;
    }

    /** Neither the viewer's own nor of a member the viewer follows. */
    private boolean recommendable(Member viewer, long owner) {
        return owner != viewer.memberNo && !state.follows(viewer.memberNo, owner) && state.members.containsKey(owner);
    }

    private static <T> List<T> shuffled(List<T> list, long seed) {
        List<T> copy = new ArrayList<T>(list);
        Collections.shuffle(copy, new Random(seed));
        return copy;
    }

    private static <T> List<T> page(List<T> list, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(list.size(), from + Math.max(size, 0)));
    }

    static List<String> tagsOf(JsonNode post) {
        List<String> tags = new ArrayList<String>();
        Matcher m = TAG.matcher(post.path("text").getValueAsText() == null ? "" : post.path("text").getValueAsText());
        while (m.find()) {
            if (!tags.contains(m.group(1).toLowerCase())) {
                tags.add(m.group(1).toLowerCase());
            }
        }
        return tags;
    }

    private String fileUrl(ApiRequest r, String file) {
        return file == null ? "" : r.baseUrl() + "/files/" + file;
    }

    /** {width, height} of a PNG in files (its IHDR), or 0, 0. */
    private int[] size(String file) {
        byte[] png = file == null ? null : state.files.get(file);
        if (png == null || png.length < 24) {
            return new int[] {0, 0};
        }
        return new int[] {readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private String firstFile(JsonNode post) {
        return post.path("attachments").path(0).path("file").getTextValue();
    }

    private ObjectNode profile(ApiRequest r, Member viewer, Member m) {
        ObjectNode p = object();
        p.put("memberNo", m.memberNo);
        p.put("neoIdNo", m.idNo);
        p.put("nickname", m.nickname);
        p.put("introduceDesc", m.message);
        p.put("imageUrl", fileUrl(r, m.icon));
        p.put("isFollowing", state.follows(viewer.memberNo, m.memberNo));
        p.put("followingYn", state.follows(viewer.memberNo, m.memberNo) ? "Y" : "N");
        return p;
    }

    private ObjectNode attachment(ApiRequest r, String file) {
        ObjectNode a = object();
        int[] wh = size(file);
        a.put("objectId", file);
        a.put("imageUrl", fileUrl(r, file));
        a.put("width", wh[0]);
        a.put("height", wh[1]);
        a.put("fileType", "IMAGE");
        return a;
    }

    /** SimplePost: a post's first picture, its count and its author. */
    private ObjectNode simplePost(ApiRequest r, Member viewer, JsonNode post) {
        ObjectNode s = object();
        s.put("postNo", post.path("postNo").getLongValue());
        s.put("memberNo", post.path("memberNo").getLongValue());
        s.put("albumNo", post.path("albumNo").getLongValue());
        s.put("postType", "NORMAL");
        s.put("picCount", post.path("attachments").size());
        s.put("majorPic", attachment(r, firstFile(post)));
        Member author = state.members.get(post.path("memberNo").getLongValue());
        if (author != null) {
            s.put("profile", profile(r, viewer, author));
        }
        return s;
    }

    /** Post: the whole post with its pictures, text, counts and place. */
    private ObjectNode post(ApiRequest r, Member viewer, JsonNode post) {
        ObjectNode p = simplePost(r, viewer, post);
        ArrayNode attachments = p.putArray("attachments");
        for (JsonNode a : post.path("attachments")) {
            attachments.add(attachment(r, a.path("file").getTextValue()));
        }
        int[] wh = size(firstFile(post));
        p.put("body", post.path("text").getValueAsText());
        p.put("picImageUrl", fileUrl(r, firstFile(post)));
        p.put("picImageWidth", wh[0]);
        p.put("picImageHeight", wh[1]);
        p.put("picFileType", "IMAGE");
        p.put("regDate", post.path("createdAt").getLongValue());
        p.put("likeCount", state.likeCount(post.path("postNo").getLongValue()));
        p.put("isLike", state.liked(viewer.memberNo, post.path("postNo").getLongValue()));
        int replies = 0;
        for (ObjectNode c : state.comments) {
            if (c.path("postNo").getLongValue() == post.path("postNo").getLongValue()) {
                replies++;
            }
        }
        p.put("replyCount", replies);
        if (post.path("location").isObject()) {
            p.put("location", post.path("location"));
        }
        return p;
    }

    private List<ObjectNode> postsOfAlbum(long albumNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (p.path("albumNo").getLongValue() == albumNo) {
                list.add(p);
            }
        }
        return list;
    }

    /** AlbumSummary / Album: title, cover, owner, counts and its posts' pictures. */
    private ObjectNode album(ApiRequest r, Member viewer, JsonNode album) {
        ObjectNode a = object();
        long albumNo = album.path("albumNo").getLongValue();
        a.put("albumNo", albumNo);
        a.put("memberNo", album.path("memberNo").getLongValue());
        a.put("title", album.path("title").getValueAsText());
        a.put("intro", album.path("intro").getValueAsText());
        a.put("albumType", "NORMAL");
        Member owner = state.members.get(album.path("memberNo").getLongValue());
        if (owner != null) {
            a.put("profile", profile(r, viewer, owner));
        }
        String cover = album.path("coverFile").getTextValue();
        List<ObjectNode> posts = postsOfAlbum(albumNo);
        if (cover == null && !posts.isEmpty()) {
            cover = firstFile(posts.get(0));
        }
        ObjectNode c = a.putObject("albumCover");
        int[] wh = size(cover);
        c.put("url", fileUrl(r, cover));
        c.put("width", wh[0]);
        c.put("height", wh[1]);
        a.put("postCount", posts.size());
        a.put("followerCount", album.path("followers").size());
        a.put("isFollowing", contains(album.path("followers"), viewer.memberNo));
        ArrayNode list = a.putArray("postList");
        for (ObjectNode p : posts) {
            ObjectNode ap = list.addObject();
            int[] pw = size(firstFile(p));
            ap.put("albumNo", albumNo);
            ap.put("postNo", p.path("postNo").getLongValue());
            ap.put("memberNo", p.path("memberNo").getLongValue());
            ap.put("postType", "NORMAL");
            ap.put("fileType", "IMAGE");
            ap.put("postImageUrl", fileUrl(r, firstFile(p)));
            ap.put("postImageWidth", String.valueOf(pw[0]));
            ap.put("postImageHeight", String.valueOf(pw[1]));
        }
        return a;
    }

    private static ObjectNode with(ObjectNode node, String key, String value) {
        node.put(key, value);
        return node;
    }

    private static boolean contains(JsonNode array, long no) {
        for (JsonNode n : array) {
            if (n.getLongValue() == no) {
                return true;
            }
        }
        return false;
    }

    List<ObjectNode> recommendedAlbums(Member viewer, long seed) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            if (recommendable(viewer, a.path("memberNo").getLongValue()) && !contains(a.path("followers"), viewer.memberNo)) {
                list.add(a);
            }
        }
        return shuffled(list, seed);
    }

    List<ObjectNode> recommendedPosts(Member viewer, long seed) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (recommendable(viewer, p.path("memberNo").getLongValue())) {
                list.add(p);
            }
        }
        return shuffled(list, seed + 1);
    }

    List<Member> recommendedMembers(Member viewer, long seed) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : state.members.values()) {
            if (recommendable(viewer, m.memberNo)) {
                list.add(m);
            }
        }
        return shuffled(list, seed + 2);
    }

    private ObjectNode albumPage(ApiRequest r, Member viewer, long seed, int offset, int size) {
        List<ObjectNode> all = recommendedAlbums(viewer, seed);
        ObjectNode page = object();
        ArrayNode list = page.putArray("albumSummaryList");
        for (ObjectNode a : page(all, offset, size)) {
            list.add(album(r, viewer, a));
        }
        page.put("hasNextPage", offset + size < all.size());
        return page;
    }

    private ObjectNode postPage(ApiRequest r, Member viewer, long seed, int offset, int size) {
        List<ObjectNode> all = recommendedPosts(viewer, seed);
        ObjectNode page = object();
        ArrayNode list = page.putArray("simplePostList");
        for (ObjectNode p : page(all, offset, size)) {
            list.add(simplePost(r, viewer, p));
        }
        page.put("hasNextPage", offset + size < all.size());
        return page;
    }

    private ObjectNode memberPage(ApiRequest r, Member viewer, long seed, int offset, int size) {
        List<Member> all = recommendedMembers(viewer, seed);
        ObjectNode page = object();
        ArrayNode list = page.putArray("recommendProfileList");
        for (Member m : page(all, offset, size)) {
            ObjectNode p = profile(r, viewer, m);
            p.put("followerCount", followerCount(m.memberNo));
            p.put("isOfficial", false);
            ArrayNode major = p.putArray("majorPostList");
            int count = 0;
            for (ObjectNode post : state.posts) {
                if (post.path("memberNo").getLongValue() == m.memberNo) {
                    if (count < 3) {
                        major.add(simplePost(r, viewer, post));
                    }
                    count++;
                }
            }
            p.put("postCount", count);
            list.add(p);
        }
        page.put("hasNextPage", offset + size < all.size());
        return page;
    }

    /** Tags by the number of posts that carry them, most used first. */
    Map<String, List<ObjectNode>> postsByTag() {
        Map<String, List<ObjectNode>> byTag = new LinkedHashMap<String, List<ObjectNode>>();
        for (ObjectNode p : state.posts) {
            for (String t : tagsOf(p)) {
                byTag.computeIfAbsent(t, k -> new ArrayList<ObjectNode>()).add(p);
            }
        }
        List<Map.Entry<String, List<ObjectNode>>> entries = new ArrayList<>(byTag.entrySet());
        entries.sort(Comparator.comparingInt((Map.Entry<String, List<ObjectNode>> e) -> -e.getValue().size()));
        Map<String, List<ObjectNode>> sorted = new LinkedHashMap<String, List<ObjectNode>>();
        for (Map.Entry<String, List<ObjectNode>> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }

    Reply recommendHome(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        long seed = r.longParam("seed", 0);
        ObjectNode result = object();
        ArrayNode banners = result.putArray("bannerList");
        int no = 0;
        for (Map.Entry<String, List<ObjectNode>> e : postsByTag().entrySet()) {
            if (no == 5) {
                break;
            }
            String cover = firstFile(e.getValue().get(0));
            int[] wh = size(cover);
            ObjectNode b = banners.addObject();
            b.put("bannerId", ++no);
            b.put("linkUrl", "pholar://goTagGallery?version=1&tag=" + e.getKey());
            b.put("bannerThumbnailUrl", fileUrl(r, cover));
            b.put("picImageWidth", wh[0]);
            b.put("picImageHeight", wh[1]);
            b.put("slotNo", 1);
            b.put("positionNo", no);
            b.put("animateYn", "N");
        }
        result.put("recommendMember", memberPage(r, viewer, seed, 0, 4));
        result.put("recommendAlbum", albumPage(r, viewer, seed, 0, 10));
        result.put("recommendPost", postPage(r, viewer, seed, 0, 30));
        return Reply.success(result);
    }

    Reply recommendAlbum(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put("recommendAlbum", albumPage(r, viewer, r.longParam("seed", 0),
                (int) r.longParam("offset", 0), (int) r.longParam("size", 10)));
        return Reply.success(result);
    }

    Reply recommendPost(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put("recommendPost", postPage(r, viewer, r.longParam("seed", 0),
                (int) r.longParam("offset", 0), (int) r.longParam("size", 30)));
        return Reply.success(result);
    }

    Reply recommendMember(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        result.put("recommendMember", memberPage(r, viewer, r.longParam("seed", 0),
                (int) r.longParam("offset", 0), (int) r.longParam("size", 20)));
        return Reply.success(result);
    }

    /** The posts with the most likes, the newest first among equals. */
    Reply hotPosts(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        List<ObjectNode> posts = new ArrayList<ObjectNode>(state.posts);
        posts.sort(Comparator.comparingInt((ObjectNode p) -> -state.likeCount(p.path("postNo").getLongValue()))
                .thenComparingLong(p -> -p.path("createdAt").getLongValue()));
        ObjectNode result = object();
        ArrayNode list = result.putArray("hotPosts");
        for (ObjectNode p : posts) {
            list.add(simplePost(r, viewer, p));
        }
        return Reply.success(result);
    }

    private static String tagParam(ApiRequest r) {
        String tag = r.param("tag", "").trim().toLowerCase();
        return tag.startsWith("#") ? tag.substring(1) : tag;
    }

    /** Other tags of the given posts, most used first, at most size. */
    private static List<String> linkedTags(List<ObjectNode> posts, String except, int size) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (ObjectNode p : posts) {
            for (String t : tagsOf(p)) {
                if (!t.equals(except)) {
                    counts.merge(t, 1, Integer::sum);
                }
            }
        }
        List<String> tags = new ArrayList<String>(counts.keySet());
        tags.sort(Comparator.comparingInt(t -> -counts.get(t)));
        return page(tags, 0, size);
    }

    private List<ObjectNode> albumsOf(List<ObjectNode> posts) {
        List<ObjectNode> albums = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            for (ObjectNode p : posts) {
                if (p.path("albumNo").getLongValue() == a.path("albumNo").getLongValue()) {
                    albums.add(a);
                    break;
                }
            }
        }
        return albums;
    }

    Reply tagInfo(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        String tag = tagParam(r);
        List<ObjectNode> posts = postsByTag().get(tag);
        if (posts == null) {
            return Reply.fail(404, "no such tag: " + tag);
        }
        ObjectNode result = object();
        result.put("tag", tag);
        result.put("bgImageUrl", fileUrl(r, firstFile(posts.get(0))));
        int pics = 0;
        for (ObjectNode p : posts) {
            pics += p.path("attachments").size();
        }
        result.put("picCount", pics);
        result.put("albumCount", albumsOf(posts).size());
        ArrayNode linked = result.putArray("linkedTags");
        for (String t : linkedTags(posts, tag, (int) r.longParam("linkedTagSize", 5))) {
            linked.addObject().put("body", t);
        }
        return Reply.success(result);
    }

    Reply tagAlbums(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        List<ObjectNode> posts = postsByTag().getOrDefault(tagParam(r), new ArrayList<ObjectNode>());
        List<ObjectNode> albums = albumsOf(posts);
        int size = (int) r.longParam("size", 20);
        int offset = ((int) r.longParam("page", 1) - 1) * size;
        ObjectNode result = object();
        ArrayNode list = result.putArray("albumList");
        for (ObjectNode a : page(albums, offset, size)) {
            list.add(album(r, viewer, a));
        }
        result.put("hasNextPage", offset + size < albums.size());
        result.put("totalCount", albums.size());
        return Reply.success(result);
    }

    /** Newest first. */
    private ObjectNode postList(ApiRequest r, Member viewer, List<ObjectNode> posts) {
        List<ObjectNode> sorted = new ArrayList<ObjectNode>(posts);
        sorted.sort(Comparator.comparingLong(p -> -p.path("createdAt").getLongValue()));
        int size = (int) r.longParam("size", 20);
        int offset = ((int) r.longParam("page", 1) - 1) * size;
        ObjectNode result = object();
        ArrayNode list = result.putArray("postList");
        for (ObjectNode p : page(sorted, offset, size)) {
            list.add(post(r, viewer, p));
        }
        result.put("hasNextPage", offset + size < sorted.size());
        result.put("totalCount", sorted.size());
        return result;
    }

    Reply tagPosts(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        return Reply.success(postList(r, viewer, postsByTag().getOrDefault(tagParam(r), new ArrayList<ObjectNode>())));
    }

    private List<ObjectNode> postsAt(String code) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (code != null && code.equals(p.path("location").path("code").getValueAsText())) {
                list.add(p);
            }
        }
        return list;
    }

    Reply locationInfo(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        List<ObjectNode> posts = postsAt(r.param("locationCode"));
        ObjectNode result = object();
        ArrayNode linked = result.putArray("linkedTags");
        for (String t : linkedTags(posts, null, (int) r.longParam("linkedTagSize", 5))) {
            linked.add(t);
        }
        result.put("postCount", posts.size());
        return Reply.success(result);
    }

    Reply locationPosts(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        return Reply.success(postList(r, viewer, postsAt(r.param("locationCode"))));
    }

    /** The static map: a picture of the size asked ("size=WxH", or w and h with scale), in the marker's colour. */
    Reply staticMap(ApiRequest r) throws Exception {
        int w;
        int h;
        if (r.param("size") != null) {
            String[] wh = r.param("size").split("x");
            w = Integer.parseInt(wh[0]);
            h = Integer.parseInt(wh[1]);
        } else {
            int scale = (int) r.longParam("scale", 1);
            w = (int) r.longParam("w", 0) * scale;
            h = (int) r.longParam("h", 0) * scale;
        }
        if (w <= 0 || h <= 0 || w > 2048 || h > 2048) {
            return Reply.fail(400, 400, "bad map size");
        }
        // Only the requested size is read here: any centre, zoom or marker parameters are ignored,
        // and the reply is always a PNG filled with one fixed colour, not one taken from a marker.
        // A real static map service draws the map of the area asked for.
        return Reply.bytes("image/png", Png.solid(w, h, 0xd8d0c0));
    }

    /** The viewer's address book as sent: phoneList and emailList, JSON array strings. */
    private static List<String> list(ApiRequest r, String key) throws Exception {
        List<String> list = new ArrayList<String>();
        for (JsonNode n : StandInServer.MAPPER.readTree(r.param(key, "[]"))) {
            list.add(n.getValueAsText());
        }
        return list;
    }

    Reply saveMyPhonebook(ApiRequest r) throws Exception {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ArrayNode phones = viewer.config.putArray("phonebook");
        for (String p : list(r, "phoneList")) {
            phones.add(p);
        }
        ArrayNode mails = viewer.config.putArray("mailbook");
        for (String m : list(r, "emailList")) {
            mails.add(m);
        }
        viewer.config.put("phonebookFinding", true);
        ObjectNode result = object();
        result.put("count", phones.size() + mails.size());
        return Reply.success(result);
    }

    /** Members whose phone or email is in the list sent; personalNo is the matching entry. */
    Reply phonebookFriends(ApiRequest r) throws Exception {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        List<String> phones = list(r, "phoneList");
        List<String> mails = list(r, "emailList");
        ObjectNode result = object();
        ArrayNode phoneFriends = result.putArray("phoneFriends");
        ArrayNode mailFriends = result.putArray("mailFriends");
        for (Member m : state.members.values()) {
            String phone = m.config.path("phone").getTextValue();
            String email = m.config.path("email").getTextValue();
            if (phone != null && phones.contains(phone)) {
                phoneFriends.add(with(profile(r, viewer, m), "personalNo", phone));
            } else if (email != null && mails.contains(email)) {
                mailFriends.add(with(profile(r, viewer, m), "personalNo", email));
            }
        }
        viewer.config.put("phonebookFinding", true);
        return Reply.success(result);
    }

    /** Stops finding friends of that type (PHONEBOOK, FACEBOOK): what was sent for it is dropped. */
    Reply closeFriendsFinding(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        String type = r.param("friendsType", "");
        if ("PHONEBOOK".equals(type)) {
            viewer.config.remove("phonebook");
            viewer.config.remove("mailbook");
            viewer.config.put("phonebookFinding", false);
        } else if ("FACEBOOK".equals(type)) {
            SettingApis.snsLinks(viewer).remove("facebook");
        } else {
            return Reply.fail(400, "unknown friendsType: " + type);
        }
        return Reply.success(object());
    }

    /** The other members who linked Facebook, when the viewer has. */
    Reply facebookFriends(ApiRequest r) {
        Member viewer = r.member();
        if (viewer == null) {
            return Reply.fail(AccountApis.AUTH_FAIL, "login required");
        }
        ObjectNode result = object();
        ArrayNode friends = result.putArray("friends");
        if (SettingApis.snsLinks(viewer).has("facebook")) {
            for (Member m : state.members.values()) {
                if (m != viewer && SettingApis.snsLinks(m).has("facebook")) {
                    friends.add(with(profile(r, viewer, m), "facebookName", m.nickname));
                }
            }
        }
        return Reply.success(result);
    }
}
