// Stand-in for the image-picker library's ImagePickerListener (not served by any registry; the app
// also called it through obfuscated names).
package com.image.picker.api;

public interface ImagePickerListener {
    void onImagePicked(PickedImage image);

    void onError(String error);
}
