// Part of the stand-in for the app's API server, which can't be had here: the calls of composing
// and uploading a post. A photo upload (session key and photo host, see AlbumApis) names the stored
// file; postingV2 / modifyPostV2 make or change
// the post from its form (body, albumNo, attachments JSON with each item's upload info, place).
// A video upload: getUploadKey.do (file name, size, chunk size) gives a key; chunk.do posts each
// chunk's raw bytes (cn from 1); completeUploadFile.do joins them once all have come and the size
// matches; getVideoInfo.do describes the joined file (its fileName is what the post names).
// The map service's place search (searchPlace.xml) and the Google places calls (autocomplete,
// details, nearbysearch, add; all named "json") search the data file's places; an added place
// joins them.
// The cloud drive: the photo list of the SNS account whose token the request bears (XML), their
// thumbnails on the thumbnail host (/<id>), the photos themselves under /files/.
// Each reply is computed from the request and the state; uploaded files go into state.files.
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;
import com.naver.android.pholar.standin.StandInState.Member;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

class ComposeApis {
    private static final int AUTH_FAIL = AccountApis.AUTH_FAIL;
    private final StandInState state;
    /** Video uploads in progress by key: the chunks received, by number. */
    private final Map<String, TreeMap<Integer, byte[]>> videoChunks = new HashMap<String, TreeMap<Integer, byte[]>>();
    private final Map<String, ObjectNode> videoUploads = new HashMap<String, ObjectNode>();

    private ComposeApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        ComposeApis c = new ComposeApis(server.state());
        server.api("postingV2", c::posting);
        server.api("modifyPostV2", c::modifyPost);
        server.api("searchPlace.xml", c::searchPlace);
        server.unsignedApi("json", c::googlePlaces);
        server.api("o2_extImage_getAllUploadImageList.xml", c::cloudImages);
        server.unsignedApi("cloudThumb", c::cloudThumb);
        server.unsignedApi("getUploadKey.do", c::uploadKey);
        server.unsignedApi("chunk.do", c::chunk);
        server.unsignedApi("completeUploadFile.do", c::completeUpload);
        server.unsignedApi("getVideoInfo.do", c::videoInfo);
    }

    private static Reply video(boolean ok, ObjectNode data) {
        ObjectNode root = StandInServer.MAPPER.createObjectNode();
        root.put("resultCode", ok);
        if (data != null) {
            root.put("data", data);
        }
        return Reply.json(root);
    }

    Reply uploadKey(ApiRequest r) {
        if (r.param("fn") == null || r.longParam("fs", 0) <= 0 || r.longParam("cs", 0) <= 0) {
            return video(false, null);
        }
        String key = "vk" + state.nextNo();
        ObjectNode upload = StandInServer.MAPPER.createObjectNode();
        upload.put("fileName", r.param("fn"));
        upload.put("fileSize", r.longParam("fs", 0));
        videoUploads.put(key, upload);
        videoChunks.put(key, new TreeMap<Integer, byte[]>());
        ObjectNode root = StandInServer.MAPPER.createObjectNode();
        root.put("resultCode", true);
        root.put("key", key);
        return Reply.json(root);
    }

    Reply chunk(ApiRequest r) {
        TreeMap<Integer, byte[]> chunks = videoChunks.get(r.param("key"));
        int number = (int) r.longParam("cn", 0);
        if (chunks == null || number < 1 || r.body().length == 0 || r.body().length > r.longParam("cs", 0)) {
            return video(false, null);
        }
        chunks.put(number, r.body());
        ObjectNode data = StandInServer.MAPPER.createObjectNode();
        data.put("cn", number);
        data.put("size", r.body().length);
        return video(true, data);
    }

    Reply completeUpload(ApiRequest r) throws Exception {
        String key = r.param("key");
        TreeMap<Integer, byte[]> chunks = videoChunks.get(key);
        JsonNode listed = StandInServer.MAPPER.readTree(r.param("chunkList", "[]"));
        if (chunks == null || listed.size() != chunks.size() || chunks.lastKey() != chunks.size()) {
            return video(false, null);
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] part : chunks.values()) {
            joined.write(part);
        }
        ObjectNode upload = videoUploads.get(key);
        if (joined.size() != upload.path("fileSize").getLongValue()) {
            return video(false, null);
        }
        String name = "video" + state.nextNo() + ".mp4";
        state.files.put(name, joined.toByteArray());
        upload.put("stored", name);
        return video(true, null);
    }

    Reply videoInfo(ApiRequest r) {
        ObjectNode upload = videoUploads.get(r.param("key"));
        if (upload == null || !upload.has("stored")) {
            return video(false, null);
        }
        ObjectNode data = StandInServer.MAPPER.createObjectNode();
        data.put("fileName", upload.path("stored").getTextValue());
        data.put("originalName", upload.path("fileName").getTextValue());
        data.put("fileSize", upload.path("fileSize").getLongValue());
        return video(true, data);
    }

    /** The drive's photos of the bearer's SNS account, startIndex/displayCount at a time; code 200 for an account without any. */
    Reply cloudImages(ApiRequest r) {
        StringBuilder images = new StringBuilder();
        int index = 0;
        int start = (int) r.longParam("startIndex", 0);
        int count = (int) r.longParam("displayCount", 60);
        for (ObjectNode image : state.cloudImages) {
            if (image.path("snsToken").getTextValue().equals(r.bearerToken()) && index++ >= start && index <= start + count) {
                byte[] data = state.files.get(image.path("file").getTextValue());
                int[] size = {0, 0};
                try {
                    BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
                    size = new int[] {decoded.getWidth(), decoded.getHeight()};
                } catch (Exception unreadable) {
                    // sizes stay 0
                }
                images.append("<image><id>").append(image.path("id").getLongValue()).append("</id><uri>").append(r.baseUrl())
                        .append("/files/").append(image.path("file").getTextValue()).append("</uri><fileName>")
                        .append(image.path("file").getTextValue()).append("</fileName><modifiedTime>")
                        .append(image.path("dateTaken").getLongValue()).append("</modifiedTime><dateTaken>")
                        .append(image.path("dateTaken").getLongValue()).append("</dateTaken><width>").append(size[0])
                        .append("</width><height>").append(size[1]).append("</height></image>");
            }
        }
        return xml("<result><resultcode>" + (index == 0 ? 200 : 0) + "</resultcode><message/><resultvalue>" + images + "</resultvalue></result>");
    }

    Reply cloudThumb(ApiRequest r) {
        for (ObjectNode image : state.cloudImages) {
            if (r.path().equals("/" + image.path("id").getLongValue())) {
                return Reply.bytes("image/png", state.files.get(image.path("file").getTextValue()));
            }
        }
        return Reply.fail(404, 404, "no such thumbnail");
    }

    private static Reply xml(String body) {
        return Reply.bytes("text/xml;charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes of the multipart part of that name, or null. */
    static byte[] filePart(ApiRequest r, String partName) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = text.indexOf(sep, start)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(sep, start + sep.length());
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + partName + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    /**
     * The map service's place search (JSON despite the name): places whose name holds "query", or
     * with useNullQuery=true those within "radius" metres of xPos/yPos, nearest first; at most
     * pageSize. Reply {message: {result: {items: [{code, name, address, latitude, longitude}]}}};
     * with no place found, {message: {}}.
     */
    Reply searchPlace(ApiRequest r) {
        final double lat = Double.parseDouble(r.param("yPos", "200"));
        final double lng = Double.parseDouble(r.param("xPos", "200"));
        boolean nearby = "true".equals(r.param("useNullQuery"));
        String query = r.param("query", "").toLowerCase();
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode p : state.places) {
            if (nearby ? metres(p, lat, lng) <= r.longParam("radius", 0) : p.path("name").getTextValue().toLowerCase().contains(query)) {
                found.add(p);
            }
        }
        if (nearby) {
            found.sort((a, b) -> Double.compare(metres(a, lat, lng), metres(b, lat, lng)));
        }
        ObjectNode root = StandInServer.MAPPER.createObjectNode();
        if (found.isEmpty()) {
            root.putObject("message");
            return Reply.json(root);
        }
        ArrayNode items = root.putObject("message").putObject("result").putArray("items");
        for (ObjectNode p : found.subList(0, (int) Math.min(found.size(), r.longParam("pageSize", 20)))) {
            items.add(p);
        }
        return Reply.json(root);
    }

    /** /maps/api/place/{autocomplete,details,nearbysearch,add}/json in the places service's shape. */
    Reply googlePlaces(ApiRequest r) throws Exception {
        // The stub never reads a key parameter and answers every call, whereas the public places
        // service answers REQUEST_DENIED to a call without a valid API key.
        String call = r.path().replace("/maps/api/place/", "").replace("/json", "");
        ObjectNode root = StandInServer.MAPPER.createObjectNode();
        ArrayNode found = StandInServer.MAPPER.createArrayNode();
        if ("add".equals(call)) {
            JsonNode body = StandInServer.MAPPER.readTree(r.body());
            ObjectNode place = StandInServer.MAPPER.createObjectNode();
            place.put("code", "G" + state.nextNo());
            place.put("name", body.path("name").getTextValue());
            place.put("address", body.path("address").getTextValue());
            place.put("latitude", body.path("location").path("lat").getDoubleValue());
            place.put("longitude", body.path("location").path("lng").getDoubleValue());
            state.places.add(place);
            root.put("place_id", place.path("code").getTextValue());
            root.put("status", "OK");
            return Reply.json(root);
        }
        for (ObjectNode p : state.places) {
            // An absent or empty input matches every place here, since each name contains the
            // empty string; the public autocomplete call treats input as required and answers
            // INVALID_REQUEST without it.
            if ("autocomplete".equals(call) && p.path("name").getTextValue().toLowerCase().contains(r.param("input", "").toLowerCase())) {
                ObjectNode prediction = found.addObject();
                prediction.put("description", p.path("name").getTextValue() + ", " + p.path("address").getTextValue());
                prediction.put("place_id", p.path("code").getTextValue());
                prediction.putArray("terms").addObject().put("value", p.path("name").getTextValue());
            } else if ("details".equals(call) && p.path("code").getTextValue().equals(r.param("placeid"))) {
                ObjectNode result = root.putObject("result");
                result.put("name", p.path("name").getTextValue());
                result.put("formatted_address", p.path("address").getTextValue());
                ObjectNode at = result.putObject("geometry").putObject("location");
                at.put("lat", p.path("latitude").getDoubleValue());
                at.put("lng", p.path("longitude").getDoubleValue());
                found.add(result);
            } else if ("nearbysearch".equals(call)) {
                // Without a location parameter the stub falls back to "200,200" and still
                // searches. The public nearby search treats location as required and answers
                // INVALID_REQUEST without it.
                String[] at = r.param("location", "200,200").split(",");
                if (metres(p, Double.parseDouble(at[0]), Double.parseDouble(at[1])) <= r.longParam("radius", 0)) {
                    ObjectNode result = found.addObject();
                    result.put("name", p.path("name").getTextValue());
                    result.put("place_id", p.path("code").getTextValue());
                    result.put("vicinity", p.path("address").getTextValue());
                }
            }
        }
        if ("autocomplete".equals(call)) {
            root.put("predictions", found);
        } else if ("nearbysearch".equals(call)) {
            // Every place within the radius goes into results, in the order of state.places, in
            // one reply. The public nearby search returns at most 20 results per page, ranked by
            // prominence by default, and adds a next_page_token when there are more.
            root.put("results", found);
        }
        root.put("status", found.size() > 0 ? "OK" : "ZERO_RESULTS");
        return Reply.json(root);
    }

    private static double metres(JsonNode place, double lat, double lng) {
        double dLat = Math.toRadians(place.path("latitude").getDoubleValue() - lat);
        double dLng = Math.toRadians(place.path("longitude").getDoubleValue() - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    Reply posting(ApiRequest r) throws Exception {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        ObjectNode post = StandInServer.MAPPER.createObjectNode();
        post.put("postNo", state.nextNo());
        post.put("memberNo", m.memberNo);
        post.put("createdAt", System.currentTimeMillis());
        return fill(r, post, m);
    }

    Reply modifyPost(ApiRequest r) throws Exception {
        Member m = r.member();
        if (m == null) {
            return Reply.fail(AUTH_FAIL, "login required");
        }
        long postNo = r.longParam("postNo", 0);
        for (ObjectNode p : state.posts) {
            if (p.path("postNo").getLongValue() == postNo && p.path("memberNo").getLongValue() == m.memberNo) {
                return fill(r, p, m);
            }
        }
        return Reply.fail(404, "no such post of the member");
    }

    /** Sets body, album, attachments (from each item's upload info) and place from the form; new posts are added. */
    private Reply fill(ApiRequest r, ObjectNode post, Member m) throws Exception {
        JsonNode items = StandInServer.MAPPER.readTree(r.param("attachments", "[]"));
        ArrayNode attachments = StandInServer.MAPPER.createArrayNode();
        for (JsonNode item : items) {
            String file = item.has("clipFileInfo") ? item.path("clipFileInfo").path("fileName").getTextValue()
                    : item.path("picFileInfo").path("fileName").getTextValue();
            String kept = item.path("originalObjectId").getTextValue();
            if (kept != null) {
                // An attachment the post already had: the post page names it by its file, the feed "<postNo>_<index>".
                file = state.files.containsKey(kept) ? kept
                        : post.path("attachments").path(Integer.parseInt(kept.substring(kept.indexOf('_') + 1))).path("file").getTextValue();
            }
            if (file == null || !state.files.containsKey(file)) {
                return Reply.fail(400, "attachment not uploaded: " + item);
            }
            // A new clip's file is its video; a kept one keeps the video it had.
            String video = item.has("clipFileInfo") ? file : null;
            for (JsonNode old : post.path("attachments")) {
                if (kept != null && file.equals(old.path("file").getTextValue())) {
                    video = old.path("video").getTextValue();
                }
            }
            ObjectNode a = attachments.addObject();
            a.put("file", file);
            a.put("caption", item.path("caption").getTextValue());
            a.put("type", item.path("fileType").getTextValue());
            if (video != null) {
                a.put("video", video);
            }
        }
        if (attachments.size() == 0) {
            return Reply.fail(400, "no attachments");
        }
        long albumNo = r.longParam("albumNo", 0);
        post.put("albumNo", albumNo);
        post.put("text", r.param("body", ""));
        post.put("attachments", attachments);
        if (r.param("name") != null) {
            ObjectNode place = post.putObject("location");
            place.put("code", r.param("code"));
            place.put("name", r.param("name"));
            place.put("address", r.param("address"));
            place.put("latitude", Double.parseDouble(r.param("latitude", "0")));
            place.put("longitude", Double.parseDouble(r.param("longitude", "0")));
            place.put("locationType", r.param("locationType"));
            place.put("isNaverMap", Boolean.parseBoolean(r.param("naverMap")));
        } else {
            post.remove("location");
        }
        if (!state.posts.contains(post)) {
            state.posts.add(post);
        }
        ObjectNode result = StandInServer.MAPPER.createObjectNode();
        result.put("postNo", post.path("postNo").getLongValue());
        result.put("memberNo", m.memberNo);
        result.put("albumNo", albumNo);
        return Reply.success(result);
    }
}
