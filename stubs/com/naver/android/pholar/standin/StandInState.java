// Part of the stand-in for the app's API server, which can't be had here: the server's whole
// state, in memory (members and sessions, SNS accounts, device tokens, settings, albums, posts and
// their attachments, comments, likes, follows, notifications, uploaded files). Loaded at start from
// the data file a run names; from there the app's requests change it.
//
// Data file (JSON): {"members":[{memberNo, idNo, nickname, message, sns:{cd, token}, locationAgreed, icon,
// config:{...}}], "snsAccounts":[{snsCd, snsToken, nickname}] (SNS accounts that have not joined),
// "albums":[{albumNo, memberNo, title, ...}], "posts":[{postNo, memberNo, albumNo, text,
// attachments:[{file}]}], "files":{name:{width,height,color} | {path}}, "follows":[{from, to}],
// "comments":[{postNo, memberNo, text}], "likes":[{memberNo, postNo}], "fadeOut":{isPopup, date, url},
// "contentsBanners":[{bannerName, file, memberNo, linkMobileUrl}] (the home feed's top banners),
// "places":[{code, name, address, latitude, longitude}] (the map service's place search),
// "cloudImages":[{id, snsToken, file, dateTaken}] (the photos in an SNS account's cloud drive),
// "notifications":[{activityId, type: LIKE|COMMENT|FOLLOW, actorNo, memberNo, postNo, commentNo, date, readBy:[]}],
// "notices":[{seq, type, title, content, linkURL, updateVersion, updateVersionName, osVersion, required, date}],
// "pages":{name:html}, "neoIdConfirm":[snsToken] (token logins the NeoID server confirms in a page first), "connections":{down:[host], common:{...}} (config hosts that answer an error, optional config)}
// (the data file's follows, likes and comments by others also become notifications, see addActivity)
package com.naver.android.pholar.standin;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInState {

    public static class Member {
        public long memberNo;
        public String idNo;
        public String nickname;
        public String message = "";
        public String snsCd;
        public String snsToken;
        public boolean locationAgreed;
        /** The name of the member's profile image in files, or null. */
        public String icon;
        /** The member's settings (modifyConfigV2 / getConfigV2). */
        public ObjectNode config = StandInServer.MAPPER.createObjectNode();
    }

    /** An SNS account known to the sign-in provider that has not joined yet. */
    public static class SnsAccount {
        public String snsCd;
        public String snsToken;
        public String nickname;
    }

    /** A push registration of a device. */
    public static class Device {
        public String deviceId;
        public String appKey;
        public long memberNo;
        public String useYn = "Y";
        public String appVersion;
    }

    public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    public final List<SnsAccount> snsAccounts = new ArrayList<SnsAccount>();
    /** session token -> memberNo */
    public final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    /** appKey -> device */
    public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    public final List<ObjectNode> albums = new ArrayList<ObjectNode>();
    public final List<ObjectNode> posts = new ArrayList<ObjectNode>();
    public final List<ObjectNode> comments = new ArrayList<ObjectNode>();
    public final List<ObjectNode> notifications = new ArrayList<ObjectNode>();
    public final List<ObjectNode> contentsBanners = new ArrayList<ObjectNode>();
    /** The map service's places: {code, name, address, latitude, longitude}. */
    public final List<ObjectNode> places = new ArrayList<ObjectNode>();
    /** The cloud drive's photos of each SNS account: {id, snsToken, file, dateTaken}. */
    public final List<ObjectNode> cloudImages = new ArrayList<ObjectNode>();
    /** {from, to} memberNo pairs */
    public final List<long[]> follows = new ArrayList<long[]>();
    /** {memberNo, postNo} pairs */
    public final List<long[]> likes = new ArrayList<long[]>();
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public ObjectNode fadeOut = StandInServer.MAPPER.createObjectNode();
    /** The app notices (popups, update notices, the notice archive) and the web pages the in-app browser opens. */
    public final List<ObjectNode> notices = new ArrayList<ObjectNode>();
    public final Map<String, String> pages = new LinkedHashMap<String, String>();
    public ObjectNode connections = StandInServer.MAPPER.createObjectNode();
    public final List<String> neoIdConfirm = new ArrayList<String>();
    private long nextNo = 100000;

    public static StandInState load(File dataFile) throws IOException {
        JsonNode root = StandInServer.MAPPER.readTree(dataFile);
        StandInState state = new StandInState();
        state.read(root, dataFile.getAbsoluteFile().getParentFile());
        return state;
    }

    private void read(JsonNode root, File dir) throws IOException {
        for (JsonNode m : root.path("members")) {
            Member member = new Member();
            member.memberNo = m.path("memberNo").getLongValue();
            member.idNo = m.path("idNo").getTextValue();
            member.nickname = m.path("nickname").getTextValue();
            member.message = m.path("message").getValueAsText();
            member.snsCd = m.path("sns").path("cd").getTextValue();
            member.snsToken = m.path("sns").path("token").getTextValue();
            member.locationAgreed = m.path("locationAgreed").getBooleanValue();
            member.icon = m.path("icon").getTextValue();
            if (m.path("config").isObject()) {
                member.config.putAll((ObjectNode) m.path("config"));
            }
            members.put(member.memberNo, member);
            nextNo = Math.max(nextNo, member.memberNo + 1);
        }
        for (JsonNode a : root.path("snsAccounts")) {
            SnsAccount account = new SnsAccount();
            account.snsCd = a.path("snsCd").getTextValue();
            account.snsToken = a.path("snsToken").getTextValue();
            account.nickname = a.path("nickname").getTextValue();
            snsAccounts.add(account);
        }
        addAll(albums, root.path("albums"));
        addAll(posts, root.path("posts"));
        addAll(comments, root.path("comments"));
        addAll(notifications, root.path("notifications"));
        addAll(contentsBanners, root.path("contentsBanners"));
        addAll(notices, root.path("notices"));
        for (Iterator<Map.Entry<String, JsonNode>> p = root.path("pages").getFields(); p.hasNext(); ) {
            Map.Entry<String, JsonNode> e = p.next();
            pages.put(e.getKey(), e.getValue().getTextValue());
        }
        addAll(places, root.path("places"));
        addAll(cloudImages, root.path("cloudImages"));
        for (JsonNode f : root.path("follows")) {
            follows.add(new long[] {f.path("from").getLongValue(), f.path("to").getLongValue()});
        }
        for (JsonNode l : root.path("likes")) {
            likes.add(new long[] {l.path("memberNo").getLongValue(), l.path("postNo").getLongValue()});
        }
        Iterator<Map.Entry<String, JsonNode>> it = root.path("files").getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode f = e.getValue();
            if (f.has("path")) {
                files.put(e.getKey(), Files.readAllBytes(new File(dir, f.path("path").getTextValue()).toPath()));
            } else {
                files.put(e.getKey(), Png.solid(f.path("width").getIntValue(), f.path("height").getIntValue(),
                        Integer.parseInt(f.path("color").getTextValue().substring(1), 16)));
            }
        }
        for (long[] f : follows) {
            addActivity("FOLLOW", f[0], f[1], 0, 0);
        }
        for (long[] l : likes) {
            addActivity("LIKE", l[0], ownerOfPost(l[1]), l[1], 0);
        }
        for (ObjectNode c : comments) {
            addActivity("COMMENT", c.path("memberNo").getLongValue(), ownerOfPost(c.path("postNo").getLongValue()),
                    c.path("postNo").getLongValue(), c.path("commentNo").getLongValue());
        }
        for (JsonNode token : root.path("neoIdConfirm")) {
            neoIdConfirm.add(token.getTextValue());
        }
        if (root.path("connections").isObject()) {
            connections = (ObjectNode) root.path("connections");
        }
        if (root.path("fadeOut").isObject()) {
            fadeOut = (ObjectNode) root.path("fadeOut");
        }
    }

    private static void addAll(List<ObjectNode> list, JsonNode array) {
        for (JsonNode node : array) {
            list.add((ObjectNode) node);
        }
    }

    public synchronized long nextNo() {
        return nextNo++;
    }

    /** True when the member "from" follows the member "to". */
    public boolean follows(long from, long to) {
        for (long[] f : follows) {
            if (f[0] == from && f[1] == to) {
                return true;
            }
        }
        return false;
    }

    /** How many members like the post. */
    public int likeCount(long postNo) {
        int n = 0;
        for (long[] l : likes) {
            if (l[1] == postNo) {
                n++;
            }
        }
        return n;
    }

    /** True when the member likes the post. */
    public boolean liked(long memberNo, long postNo) {
        for (long[] l : likes) {
            if (l[0] == memberNo && l[1] == postNo) {
                return true;
            }
        }
        return false;
    }

    /** The member's SCRAP album holding the post, or null. */
    public ObjectNode scrapAlbumOf(long memberNo, long postNo) {
        for (ObjectNode a : albums) {
            if (a.path("memberNo").getLongValue() == memberNo && FeedApis.contains(a.path("scraps"), postNo)) {
                return a;
            }
        }
        return null;
    }

    /** Puts the viewer's scrap of the post (isScrap, scrapAlbumNo) and its scrap count into a post node. */
    public void putScrap(ObjectNode node, long viewer, long postNo) {
        ObjectNode scrapAlbum = scrapAlbumOf(viewer, postNo);
        node.put("isScrap", scrapAlbum != null);
        node.put("scrapAlbumNo", scrapAlbum == null ? 0 : scrapAlbum.path("albumNo").getLongValue());
        node.put("scrapCount", scrapCount(postNo));
    }

    /** How many albums hold the post as a scrap. */
    public int scrapCount(long postNo) {
        int n = 0;
        for (ObjectNode a : albums) {
            if (FeedApis.contains(a.path("scraps"), postNo)) {
                n++;
            }
        }
        return n;
    }

    /** The member's alarm settings: config.alarms {"kind:id": on}. */
    public ObjectNode alarms(Member member) {
        if (!member.config.path("alarms").isObject()) {
            member.config.putObject("alarms");
        }
        return (ObjectNode) member.config.path("alarms");
    }

    /** True when the member's alarm of that kind ("pic", "album", "user") and number is on; on unless turned off. */
    public boolean alarmOn(Member member, String kind, long no) {
        return alarms(member).path(kind + ":" + no).getValueAsBoolean(true);
    }

    /** The post of that number, or null. */
    public ObjectNode post(long postNo) {
        return byNo(posts, "postNo", postNo);
    }

    /** The album of that number, or null. */
    public ObjectNode album(long albumNo) {
        return byNo(albums, "albumNo", albumNo);
    }

    private static ObjectNode byNo(List<ObjectNode> list, String key, long no) {
        for (ObjectNode o : list) {
            if (o.path(key).getLongValue() == no) {
                return o;
            }
        }
        return null;
    }

    public Member memberBySession(String token) {
        if (token == null) {
            return null;
        }
        Long memberNo = sessions.get(token);
        return memberNo == null ? null : members.get(memberNo);
    }

    public Member memberBySns(String snsCd, String snsToken) {
        for (Member m : members.values()) {
            if (m.snsCd != null && m.snsCd.equalsIgnoreCase(snsCd) && m.snsToken != null && m.snsToken.equals(snsToken)) {
                return m;
            }
        }
        return null;
    }

    public SnsAccount snsAccount(String snsCd, String snsToken) {
        for (SnsAccount a : snsAccounts) {
            if (a.snsCd.equalsIgnoreCase(snsCd) && a.snsToken.equals(snsToken)) {
                return a;
            }
        }
        return null;
    }

    public Member memberByNickname(String nickname) {
        for (Member m : members.values()) {
            if (m.nickname != null && m.nickname.equalsIgnoreCase(nickname)) {
                return m;
            }
        }
        return null;
    }

    /** Opens a session for the member and returns its token. */
    public String openSession(Member member) {
        String token = "session-" + UUID.randomUUID();
        sessions.put(token, member.memberNo);
        return token;
    }

    public List<Device> devicesOf(long memberNo) {
        List<Device> list = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (d.memberNo == memberNo) {
                list.add(d);
            }
        }
        return list;
    }

    /** Removes the member and everything that is theirs. */
    public void removeMember(long memberNo) {
        Member m = members.remove(memberNo);
        sessions.values().removeIf(no -> no == memberNo);
        devices.values().removeIf(d -> d.memberNo == memberNo);
        albums.removeIf(a -> a.path("memberNo").getLongValue() == memberNo);
        posts.removeIf(p -> p.path("memberNo").getLongValue() == memberNo);
        comments.removeIf(c -> c.path("memberNo").getLongValue() == memberNo);
        follows.removeIf(f -> f[0] == memberNo || f[1] == memberNo);
        likes.removeIf(l -> l[0] == memberNo);
        if (m != null && m.snsCd != null) {
            // The SNS account itself stays with the provider and may join again.
            SnsAccount account = new SnsAccount();
            account.snsCd = m.snsCd;
            account.snsToken = m.snsToken;
            account.nickname = m.nickname;
            snsAccounts.add(account);
        }
    }

    /** The members that memberNo follows. */
    public List<Member> followings(long memberNo) {
        List<Member> list = new ArrayList<Member>();
        for (long[] f : follows) {
            if (f[0] == memberNo && members.containsKey(f[1])) {
                list.add(members.get(f[1]));
            }
        }
        return list;
    }

    /**
     * Notes another member's LIKE, COMMENT or FOLLOW on memberNo (or on memberNo's post postNo) as an
     * activity of the notifications; the calls that make a like, comment or follow call it too.
     */
    public ObjectNode addActivity(String type, long actorNo, long memberNo, long postNo, long commentNo) {
        if (actorNo == memberNo || memberNo == 0) {
            return null;
        }
        ObjectNode a = StandInServer.MAPPER.createObjectNode();
        a.put("activityId", nextNo());
        a.put("type", type);
        a.put("actorNo", actorNo);
        a.put("memberNo", memberNo);
        a.put("postNo", postNo);
        a.put("commentNo", commentNo);
        a.put("date", System.currentTimeMillis());
        a.putArray("readBy");
        notifications.add(a);
        return a;
    }

    private long ownerOfPost(long postNo) {
        for (ObjectNode p : posts) {
            if (p.path("postNo").getLongValue() == postNo) {
                return p.path("memberNo").getLongValue();
            }
        }
        return 0;
    }

    public ArrayNode newArray() {
        return StandInServer.MAPPER.createArrayNode();
    }
}
