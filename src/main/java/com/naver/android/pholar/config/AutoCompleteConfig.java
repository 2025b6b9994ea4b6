/*
 * Holds four autocomplete endpoint URLs (tag, pic, user, album) and fills them from an optional
 * JSON config, with built-in defaults as the fallback. onConfigChanged resets every URL to its
 * default. onOptionalConfig reads the "common" → "autoComplete" object and takes each key that is
 * present and non-null. It also forwards a "photoInfraDomain" value to ServerHostRewriter, which
 * changes that class's static state.
 */
package com.naver.android.pholar.config;

import com.naver.android.gpop.config.GpopConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteConfig extends GpopConfig {

    private String tagUrl;
    private String picUrl;
    private String userUrl;
    private String albumUrl;

    @Override
    protected void onConfigChanged() {
        // These defaults are repeated as literals in onOptionalConfig, so a changed default must
        // be changed in both places.
        tagUrl = "http://autocomplete.example/tag.json";
        picUrl = "http://autocomplete.example/pic.json";
        userUrl = "http://autocomplete.example/user.json";
        albumUrl = "http://autocomplete.example/album.json";
    }

    @Override
    protected void onOptionalConfig(JSONObject optionalConfig) {
        // Defaults are restored in three cases: there is no "common" object, "common" has no
        // "autoComplete", or a JSONException is thrown anywhere in the block.
        if (optionalConfig.has("common")) {
            try {
                JSONObject pageJson = optionalConfig.getJSONObject("common");
                if (pageJson.has("autoComplete")) {
                    JSONObject common = pageJson.getJSONObject("autoComplete");

                    // isNull is true for a missing key as well as a JSON null, so each URL is
                    // decided on its own. For example, {"tag":"t"} gives tag "t" and the other
                    // three defaults.
                    if (!common.isNull("tag")) {
                        tagUrl = common.getString("tag");
                    } else {
                        tagUrl = "http://autocomplete.example/tag.json";
                    }

                    if (!common.isNull("pic")) {
                        picUrl = common.getString("pic");
                    } else {
                        picUrl = "http://autocomplete.example/pic.json";
                    }

                    if (!common.isNull("user")) {
                        userUrl = common.getString("user");
                    } else {
                        userUrl = "http://autocomplete.example/user.json";
                    }

                    if (!common.isNull("album")) {
                        albumUrl = common.getString("album");
                    } else {
                        albumUrl = "http://autocomplete.example/album.json";
                    }
                } else {
                    onConfigChanged();
                }

                // This is read even when "autoComplete" is absent. If getString throws here, the
                // catch resets the URLs parsed above to their defaults.
                if (pageJson.has("photoInfraDomain")) {
                    ServerHostRewriter.setPhotoInfraDomain(pageJson.getString("photoInfraDomain"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onConfigChanged();
            }
        } else {
            onConfigChanged();
        }

    }

    public String getTagUrl() {
        return tagUrl;
    }
    public String getUserUrl() {
        return userUrl;
    }
    public String getAlbumUrl() {
        return albumUrl;
    }
}
