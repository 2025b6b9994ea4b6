// Stand-in for the image-picker library's PickedImage (not served by any registry; the app also
// called it through obfuscated names). A picked image as a local file.
package com.image.picker.api;

public class PickedImage {
    private final String filePath;

    public PickedImage(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
