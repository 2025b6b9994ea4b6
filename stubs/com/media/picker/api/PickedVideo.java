// Stand-in for the media-picker library's picked video (not served by any registry; the app called
// it through an obfuscated name). A picked video as a local file.
package com.media.picker.api;

public class PickedVideo {
    private final String filePath;

    public PickedVideo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
