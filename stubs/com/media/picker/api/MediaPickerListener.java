// Stand-in for the media-picker library's listener (not served by any registry; the app called it
// through an obfuscated name).
package com.media.picker.api;

import com.image.picker.api.PickedImage;

public interface MediaPickerListener {
    void onImagePicked(PickedImage image);

    void onVideoPicked(PickedVideo video);

    void onError(String error);
}
