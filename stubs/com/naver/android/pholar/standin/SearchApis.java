// Part of the stand-in for the app's API server, which can't be had here: the calls of
// search (posts, albums, members, tags, suggestions). Each reply is computed from the request and the state.
// A query matches a text when the text contains it, ignoring case and a leading '#'.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchApis {
    private static final Pattern HASHTAG = Pattern.compile("#([^\\s#]+)");
    private final StandInState state;

    private SearchApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        SearchApis a = new SearchApis(server.state());
        server.api("recommendSearchAlbumV2", a::recommendAlbums);
        server.api("searchPostsV2", a::searchPosts);
        server.api("searchAlbumsV2", a::searchAlbums);
        server.api("searchMemberV2", a::searchMembers);
        server.api("searchTagsV2", a::searchTags);
        // The autocomplete URLs that AccountApis' connections reply hands out (optional.common.autoComplete).
        server.unsignedApi("tagAutoComplete", a::tagSuggest);
        server.unsignedApi("albumAutoComplete", a::albumSuggest);
        server.unsignedApi("userAutoComplete", a::userSuggest);
    }

    /** True when text contains the query, ignoring case and a leading '#' of the query. */
    static boolean matches(String text, String query) {
        String q = query == null ? "" : query.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        return !q.isEmpty() && text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    /** The hashtags of the posts, in order of first use, with the number of posts using each. */
    Map<String, Integer> tagCounts() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (ObjectNode post : state.posts) {
            List<String> seen = new ArrayList<String>();
            Matcher m = HASHTAG.matcher(post.path("text").getValueAsText());
            while (m.find()) {
                if (!seen.contains(m.group(1))) {
                    seen.add(m.group(1));
                    counts.merge(m.group(1), 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    private List<String> tagsOf(long albumNo) {
        List<String> tags = new ArrayList<String>();
        for (ObjectNode post : state.posts) {
            if (post.path("albumNo").getLongValue() == albumNo) {
                Matcher m = HASHTAG.matcher(post.path("text").getValueAsText());
                while (m.find()) {
                    if (!tags.contains(m.group(1))) {
                        tags.add(m.group(1));
                    }
                }
            }
        }
        return tags;
    }

    private List<ObjectNode> postsOf(long albumNo) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode post : state.posts) {
            if (post.path("albumNo").getLongValue() == albumNo) {
                list.add(post);
            }
        }
        return list;
    }

    private static String fileUrl(ApiRequest r, String file) {
        return file == null ? "" : r.baseUrl() + "/files/" + file;
    }

    private ObjectNode profile(ApiRequest r, long memberNo) {
        Member m = state.members.get(memberNo);
        ObjectNode p = StandInServer.MAPPER.createObjectNode();
        p.put("memberNo", memberNo);
        p.put("nickname", m == null ? "" : m.nickname);
        p.put("imageUrl", m == null ? "" : fileUrl(r, m.icon));
        p.put("introduceDesc", m == null ? "" : m.message);
        p.put("profileManageType", 0);
        return p;
    }

    private boolean follows(ApiRequest r, long memberNo) {
        Member me = r.member();
        return me != null && state.followings(me.memberNo).contains(state.members.get(memberNo));
    }

    /** An album as SimpleAlbum / AlbumSummary read it. */
    private ObjectNode album(ApiRequest r, ObjectNode a) {
        long albumNo = a.path("albumNo").getLongValue();
        long memberNo = a.path("memberNo").getLongValue();
        ObjectNode node = StandInServer.MAPPER.createObjectNode();
        node.put("albumNo", albumNo);
        node.put("memberNo", memberNo);
        node.put("title", a.path("title").getTextValue());
        node.put("intro", a.path("intro").getValueAsText());
        node.put("albumType", "NORMAL");
        ArrayNode tags = node.putArray("hashTag");
        for (String tag : tagsOf(albumNo)) {
            tags.add(tag);
        }
        ObjectNode cover = node.putObject("albumCover");
        cover.put("url", fileUrl(r, a.path("coverFile").getTextValue()));
        cover.put("width", 64);
        cover.put("height", 64);
        node.put("profile", profile(r, memberNo));
        node.put("postCount", postsOf(albumNo).size());
        node.put("isFollowing", follows(r, memberNo));
        return node;
    }

    private ObjectNode post(ApiRequest r, ObjectNode p) {
        ObjectNode node = StandInServer.MAPPER.createObjectNode();
        long postNo = p.path("postNo").getLongValue();
        node.put("postNo", postNo);
        node.put("albumNo", p.path("albumNo").getLongValue());
        node.put("body", p.path("text").getValueAsText());
        node.put("postType", "NORMAL");
        node.put("regDate", p.path("createdAt").getLongValue());
        node.put("profile", profile(r, p.path("memberNo").getLongValue()));
        ((ObjectNode) node.get("profile")).put("isFollowing", follows(r, p.path("memberNo").getLongValue()));
        ArrayNode attachments = node.putArray("attachments");
        for (org.codehaus.jackson.JsonNode at : p.path("attachments")) {
            ObjectNode att = attachments.addObject();
            att.put("imageUrl", fileUrl(r, at.path("file").getTextValue()));
            att.put("width", 64);
            att.put("height", 64);
            att.put("fileType", "IMAGE");
        }
        node.put("picCount", attachments.size());
        if (attachments.size() > 0) {
            node.put("picImageUrl", attachments.get(0).path("imageUrl").getTextValue());
            node.put("picImageWidth", 64);
            node.put("picImageHeight", 64);
            node.put("picFileType", "IMAGE");
        }
        node.put("likeCount", state.likeCount(postNo));
        node.put("isLike", r.member() != null && state.liked(r.member().memberNo, postNo));
        if (p.path("location").isObject()) {
            node.put("location", p.path("location"));
        }
        int replies = 0;
        for (ObjectNode c : state.comments) {
            if (c.path("postNo").getLongValue() == postNo) {
                replies++;
            }
        }
        node.put("replyCount", replies);
        state.putScrap(node, r.member() == null ? 0 : r.member().memberNo, postNo);
        return node;
    }

    /** One page (1-based) of the list into result[listName], with totalCount and hasNextPage. */
    private static <T> Reply page(ApiRequest r, String listName, List<T> all, java.util.function.Function<T, ObjectNode> toNode) {
        int page = (int) Math.max(1, r.longParam("page", 1));
        int size = (int) Math.max(1, r.longParam("size", 20));
        ObjectNode result = StandInServer.MAPPER.createObjectNode();
        ArrayNode list = result.putArray(listName);
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(toNode.apply(all.get(i)));
        }
        result.put("totalCount", all.size());
        result.put("hasNextPage", page * size < all.size());
        return Reply.success(result);
    }

    Reply recommendAlbums(ApiRequest r) {
        Member me = r.member();
        List<ObjectNode> albums = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            if ((me == null || a.path("memberNo").getLongValue() != me.memberNo) && !postsOf(a.path("albumNo").getLongValue()).isEmpty()) {
                albums.add(a);
            }
        }
        albums.sort((x, y) -> postsOf(y.path("albumNo").getLongValue()).size() - postsOf(x.path("albumNo").getLongValue()).size());
        ObjectNode result = StandInServer.MAPPER.createObjectNode();
        ArrayNode list = result.putArray("albumList");
        for (int i = 0; i < Math.min(albums.size(), r.longParam("size", 20)); i++) {
            list.add(album(r, albums.get(i)));
        }
        return Reply.success(result);
    }

    private List<ObjectNode> albumsMatching(String query) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode a : state.albums) {
            boolean tagged = false;
            for (String tag : tagsOf(a.path("albumNo").getLongValue())) {
                tagged |= matches(tag, query);
            }
            if (tagged || matches(a.path("title").getTextValue(), query)) {
                found.add(a);
            }
        }
        return found;
    }

    private List<Member> membersMatching(String query) {
        List<Member> found = new ArrayList<Member>();
        for (Member m : state.members.values()) {
            if (matches(m.nickname, query)) {
                found.add(m);
            }
        }
        return found;
    }

    private List<String> tagsMatching(String query) {
        List<String> found = new ArrayList<String>();
        for (String tag : tagCounts().keySet()) {
            if (matches(tag, query)) {
                found.add(tag);
            }
        }
        return found;
    }

    /** Posts whose text matches, newest first. */
    Reply searchPosts(ApiRequest r) {
        String query = r.param("query");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.posts) {
            if (matches(p.path("text").getValueAsText(), query)) {
                found.add(p);
            }
        }
        found.sort((x, y) -> Long.compare(y.path("createdAt").getLongValue(), x.path("createdAt").getLongValue()));
        return page(r, "postList", found, p -> post(r, p));
    }

    /** Albums whose title or one of whose posts' tags matches. */
    Reply searchAlbums(ApiRequest r) {
        return page(r, "searchAlbums", albumsMatching(r.param("query")), a -> album(r, a));
    }

    /** Members whose nickname matches. */
    Reply searchMembers(ApiRequest r) {
        return page(r, "searchUsers", membersMatching(r.param("nickname")), m -> {
            ObjectNode node = profile(r, m.memberNo);
            node.putArray("tags");
            return node;
        });
    }

    /** Hashtags of posts that match, with the number of posts using each. */
    Reply searchTags(ApiRequest r) {
        Map<String, Integer> counts = tagCounts();
        return page(r, "searchTags", tagsMatching(r.param("query")), tag -> {
            ObjectNode node = StandInServer.MAPPER.createObjectNode();
            node.put("tag", tag);
            node.put("documentCount", counts.get(tag));
            return node;
        });
    }

    /** {"query":[q], "items":[[entry, ...]]}, each entry a list of one-element lists. */
    private static Reply suggestions(String query, List<List<String>> entries) {
        ObjectNode root = StandInServer.MAPPER.createObjectNode();
        root.putArray("query").add(query);
        ArrayNode items = root.putArray("items");
        if (!entries.isEmpty()) {
            ArrayNode group = items.addArray();
            for (List<String> entry : entries) {
                ArrayNode e = group.addArray();
                for (String field : entry) {
                    e.addArray().add(field);
                }
            }
        }
        return Reply.json(root);
    }

    /** Tags: [[tag], [post count]]. */
    Reply tagSuggest(ApiRequest r) {
        String q = r.param("q", "");
        Map<String, Integer> counts = tagCounts();
        List<List<String>> entries = new ArrayList<List<String>>();
        for (String tag : tagsMatching(q)) {
            entries.add(List.of(tag, String.valueOf(counts.get(tag))));
        }
        return suggestions(q, entries);
    }

    /** Albums: [title], [], [albumNo], [cover URL], [tag] x3, [memberNo], [owner's nickname]. */
    Reply albumSuggest(ApiRequest r) {
        String q = r.param("q", "");
        List<List<String>> entries = new ArrayList<List<String>>();
        for (ObjectNode a : albumsMatching(q)) {
            String albumNo = String.valueOf(a.path("albumNo").getLongValue());
            List<String> tags = new ArrayList<String>(tagsOf(a.path("albumNo").getLongValue()));
            while (tags.size() < 3) {
                tags.add("");
            }
            entries.add(List.of(a.path("title").getTextValue(), "", albumNo, fileUrl(r, a.path("coverFile").getTextValue()),
                    tags.get(0), tags.get(1), tags.get(2), String.valueOf(a.path("memberNo").getLongValue()),
                    profile(r, a.path("memberNo").getLongValue()).path("nickname").getTextValue()));
        }
        return suggestions(q, entries);
    }

    /** Members: [nickname], [album count], [memberNo], [], [icon URL], [], [message], [manage type]. */
    Reply userSuggest(ApiRequest r) {
        String q = r.param("q", "");
        List<List<String>> entries = new ArrayList<List<String>>();
        for (Member m : membersMatching(q)) {
            int albums = 0;
            for (ObjectNode a : state.albums) {
                albums += a.path("memberNo").getLongValue() == m.memberNo ? 1 : 0;
            }
            entries.add(List.of(m.nickname, String.valueOf(albums), String.valueOf(m.memberNo), "",
                    fileUrl(r, m.icon), "", m.message == null ? "" : m.message, "0"));
        }
        return suggestions(q, entries);
    }
}
