// Part of the stand-in for the app's API server, which can't be had here: the sticker shop. Each
// category is a zip file in StandInState.files named "sticker-<categoryNo>-v<version>.zip" (the run
// puts them there; the "files" API serves them); its thumbnail, when there is one, is
// "sticker-<categoryNo>.png". NORMAL lists the still-sticker categories (1xx), GIF the GIF ones (2xx).
package com.naver.android.pholar.standin;

import com.naver.android.pholar.standin.StandInServer.Reply;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class EditApis {
    private static final Pattern ZIP = Pattern.compile("sticker-(\\d+)-v(\\d+)\\.zip");
    private final StandInState state;

    private EditApis(StandInState state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        EditApis apis = new EditApis(server.state());
        server.api("getStickerCategoriesV2", apis::stickerCategories);
    }

    /** The categories of categoryType, in category order; name and sticker count read from the zip. */
    Reply stickerCategories(ApiRequest r) throws IOException {
        int hundreds = "GIF".equals(r.param("categoryType")) ? 2 : 1;
        ArrayNode result = state.newArray();
        for (Map.Entry<String, byte[]> file : state.files.entrySet()) {
            Matcher m = ZIP.matcher(file.getKey());
            if (!m.matches() || Integer.parseInt(m.group(1)) / 100 != hundreds) {
                continue;
            }
            ObjectNode c = result.addObject();
            c.put("categoryNo", Integer.parseInt(m.group(1)));
            c.put("version", Integer.parseInt(m.group(2)));
            c.put("size", file.getValue().length);
            String folder = "";
            Set<String> stickers = new HashSet<>();   // a sticker's numbered files (or GIF frames' folder) share its number
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.getValue()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String[] path = e.getName().split("/");
                    if (e.isDirectory() && folder.isEmpty()) {
                        folder = e.getName().replaceAll("^\\d+_|/$", "");
                    } else if (path.length > 1 && path[1].matches("\\d+_.*")) {
                        stickers.add(path[1].substring(0, path[1].indexOf('_')));
                    }
                }
            }
            c.put("categoryName", folder);
            c.put("imageCount", stickers.size());
            String thumb = "sticker-" + m.group(1) + ".png";
            c.put("thumbnailImageUrl", state.files.containsKey(thumb) ? r.baseUrl() + "/files/" + thumb : "");
            c.put("stickerZipUrl", r.baseUrl() + "/files/" + file.getKey());
        }
        return Reply.success(result);
    }
}
