/*
 * Holds one photo attached to a post together with its edit state (filter, adjustments, crop,
 * rotation, flip, out-focus, vignetting, stickers and a GIF sticker) and turns that state into
 * output. render decodes the original and caps its short side at 1080, then runs FilterEngine. It
 * then rotates, flips, draws the stickers and the GIF sticker's first frame, and writes a JPEG
 * whose path goes to postingPath. loadInfo uploads that file and keeps the returned info as JSON.
 * bind and bindLayout size the list row and show the preview, prepareEdited rebuilds the preview
 * from the original, and toJson and duplicate carry the state onward.
 */
package com.naver.android.pholar.post.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.naver.android.helloyako.imagecrop.model.CropInfo;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.edit.FilterEngine;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.upload.PhotoUploader;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.sticker.gifsticker.GifSticker;
import com.naver.android.pholar.sticker.sticker.Sticker;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;

import io.renravik.lib.unified.filter.UnifiedFilter;
import io.renravik.lib.unified.filter.UnifiedFilterRenderParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit values are public fields that other classes set directly; the constructor gives each its
 * default, and the matching private default field keeps that value so hasEdits can tell an
 * untouched photo from an edited one.
 */
public class PicPostInfo extends PostInfo {

    /***
     * GifSticker Control variable
     */
    public GifSticker gifSticker;

    /***
     * Size of the edit preview bitmap, used to scale the effect options when rendering
     */
    public float previewWidth;
    public float previewHeight;

    /***
     * Crop Bitmap Information for render
     */
    public CropInfo cropInfo;
    /**
     * Size of the cropped image; bind lays the row out with these instead of the original size
     * whenever cropInfo is set.
     */
    public int cropWidth;
    public int cropHeight;

    /**
     * Orientation passed to the constructor; bind and bindLayout swap width and height when it is
     * 90 or 270, so a 4000x3000 file with 90 lays out as 3000x4000.
     */
    public int originalDegrees;

    /***
     * Filter Information
     */
    public int[] pixelData;
    /**
     * Filtered copy shown in the list; when present, showPreview draws it rotated and flipped, and
     * bind takes the row's aspect ratio from it.
     */
    public Bitmap previewBitmap;

    public int filterIndex;
    /**
     * The default fields are set once in the constructor and read only by hasEdits.
     */
    private int defaultFilterIndex;

    public int filterIntensity;
    private int defaultFilterIntensity;

    public boolean isAutoLevel;
    private boolean defaultAutoLevel;

    public boolean isAutoWhiteBalance;
    private boolean defaultAutoWhiteBalance;

    public int brightness;
    private int defaultBrightness;

    public int contrast;
    private int defaultContrast;

    public int saturation;
    private int defaultSaturation;

    /***
     * Matrix variable
     */
    private int defaultRotation;
    /**
     * Applied after filtering in render and showPreview; bind swaps the preview's sides when its
     * absolute value is 90 or 270.
     */
    public int rotatedDegrees;

    private boolean defaultFlipped;
    public boolean isFlipped;

    /**
     * outFocus and vignetting start as clones of their defaults, so edits never change the default
     * objects hasEdits compares against.
     */
    public UnifiedFilterRenderParameter.OutFocusOption outFocus;
    private UnifiedFilterRenderParameter.OutFocusOption defaultOutFocus;
    public UnifiedFilterRenderParameter.VignettingOption vignetting;
    private UnifiedFilterRenderParameter.VignettingOption defaultVignetting;

    /***
     * Represent Information of Sticker Control Parameter(List) & RenderBitmap Information
     */
    public String[] stickerPaths;
    public List<Sticker> stickers;
    public float imageRatio;
    /**
     * Width of the view the sticker points were laid out in; bind scales them by the screen width
     * over this value and hides the sticker view while it is 0 or less.
     */
    public float stickerViewWidth;

    /**
     * Photo info returned by the upload in loadInfo and handed out by getExtra; null until an
     * upload succeeds.
     */
    private JSONObject infoJson;

    // Factor already applied to the sticker points by bind, 0 while unscaled. The next bind with the
    // same factor scales by 1 and does not multiply the points twice.
    private float stickerAdjust;

    /**
     * Sets every edit value to its default; the stored size is taken as given unless either side
     * is 0, in which case the file is read for it.
     */
    public PicPostInfo(
            final String path,
            int w, int h,
            int degree,
            double latitude, double longitude,
            final long mediaItemId
    ) {
        super(path, w, h, latitude, longitude, mediaItemId);

        originalDegrees = degree;

        defaultFilterIndex = 0;
        filterIndex = defaultFilterIndex;

        defaultFilterIntensity = 100;
        filterIntensity = defaultFilterIntensity;

        defaultAutoLevel = false;
        isAutoLevel = defaultAutoLevel;

        defaultAutoWhiteBalance = false;
        isAutoWhiteBalance = defaultAutoWhiteBalance;

        defaultBrightness = 0;
        brightness = defaultBrightness;

        defaultContrast = 0;
        contrast = defaultContrast;

        defaultSaturation = 0;
        saturation = defaultSaturation;

        defaultRotation = 0;
        rotatedDegrees = defaultRotation;

        defaultFlipped = false;
        isFlipped = defaultFlipped;

        defaultOutFocus = new UnifiedFilterRenderParameter.OutFocusOption();
        // The default intensity comes from an integer resource, so the application instance must
        // exist before any PicPostInfo is built.
        defaultOutFocus.intensity = MainApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.outfocus_default_value);
        outFocus = (UnifiedFilterRenderParameter.OutFocusOption) (defaultOutFocus.clone());

        defaultVignetting = new UnifiedFilterRenderParameter.VignettingOption();
        vignetting = (UnifiedFilterRenderParameter.VignettingOption) (defaultVignetting.clone());

        if(w == 0 || h == 0) {     // size unknown: read the bounds from the file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
            // outHeight, so a 3000x2000 JPEG sets 3000 and 2000 without decoding pixels; an
            // unreadable file leaves them at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            originalWidth = options.outWidth;
            originalHeight = options.outHeight;
        }
    }

    /***
     * Resize Bitmap for Scale Down
     */
    public Bitmap resize(Bitmap bitmap) {
        Bitmap resizedBitmap = bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The shorter side is capped at 1080 with the aspect kept: 3000x4000 becomes 1080x1440,
        // 4000x3000 becomes 1440x1080, and a square 2000x2000 takes the else branch and becomes
        // 1080x1080. A bitmap whose shorter side is already 1080 or less is passed on unscaled,
        // and a non-null result goes through DisplayUtil.normalizeBitmap.
        int bound = 1080;

        if(width < height) {
            if(width > bound) {
                resizedBitmap = DisplayUtil.scaleBitmap(bitmap, bound, (int) (bound * ((float) height / width)));
            }
        } else {
            if(height > bound) {
                resizedBitmap = DisplayUtil.scaleBitmap(bitmap, (int) (bound * ((float) width / height)), bound);
            }
        }

        return  resizedBitmap == null ? null : DisplayUtil.normalizeBitmap(resizedBitmap);
    }

    /***
     * Bitmap Load
     */
    private Bitmap loadBitmap(final String path) {
        // With a crop, CropInfo cuts the region from the file; otherwise the file is decoded
        // sampled against a 4000 by 4000 bound before resize scales it further. render treats a
        // null result as failure.
        Bitmap bitmap = null;
        if(cropInfo != null) {
            bitmap = cropInfo.getCroppedImage(path);
        } else {
            bitmap = DisplayUtil.decodeSampledBitmap(path, 4000, 4000);
        }

        return bitmap;
    }

    /**
     * Render bitmap based crop & filter
     */
    @Override
    public void render(final RenderCallback callback) {

        // Once a render has succeeded, the JPEG at postingPath is reused and success is reported
        // at once, without touching the effect options again.
        if(isEdited) {
            callback.onSuccess();
            return;
        }

        final Bitmap source = loadBitmap(originalPath);
        if(source == null) {
            callback.onFailure();
            return;
        }

        // Each null check below ends the render through onFailure before anything is written.
        final Bitmap sourceBitmap = resize(source);
        if(sourceBitmap == null) {
            callback.onFailure();
            return;
        }

        /***
         * getConfig 이 null인 경우 copy 안됨...
         */
        Bitmap.Config config =  sourceBitmap.getConfig();

        if(config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        // The filter writes into this mutable copy while sourceBitmap stays the unchanged input.
        final Bitmap outputBitmap = sourceBitmap.copy(config, true);
        if(outputBitmap == null) {
            callback.onFailure();
            return;
        }

        final float fWidth = sourceBitmap.getWidth();
        final float fHeight = sourceBitmap.getHeight();

        // Effect positions are in preview pixels, so each is rescaled to source pixels: x values
        // and radii by the width ratio, y values by the height ratio. With a 1080-wide preview and
        // a 2160-wide source, linearX 300 becomes 600. The fields are overwritten, so afterwards
        // they hold source-pixel values.
        outFocus.linearRadius = outFocus.linearRadius * fWidth / previewWidth;
        outFocus.linearX = outFocus.linearX * fWidth / previewWidth;
        outFocus.linearY = outFocus.linearY * fHeight / previewHeight;

        outFocus.circleRadius = outFocus.circleRadius * fWidth / previewWidth;
        outFocus.circleX = outFocus.circleX * fWidth / previewWidth;
        outFocus.circleY = outFocus.circleY * fHeight / previewHeight;

        vignetting.centerX = vignetting.centerX * fWidth / previewWidth;
        vignetting.centerY = vignetting.centerY * fHeight / previewHeight;
        vignetting.width = vignetting.width * fWidth / previewWidth;
        vignetting.height = vignetting.height * fHeight / previewHeight;

        FilterEngine.getInstance().resetAdjustments();

        // The shared engine is handed this object, the source and the mutable output; everything
        // after filtering runs in onComplete.
        FilterEngine.getInstance().renderFilteredBitmap(this, sourceBitmap, outputBitmap, new UnifiedFilter.CaptureResponse(){

            @Override
            public void onComplete(Bitmap bitmap) {
                // The filtered bitmap is rotated, then flipped, and only then are stickers and the
                // GIF frame drawn, so their screen positions apply to the final orientation.
                Bitmap destBitmap = null;

                if(rotatedDegrees != 0) {
                    destBitmap = DisplayUtil.rotateBitmap(bitmap, rotatedDegrees, false);
                } else {
                    destBitmap = bitmap;
                }

                if(isFlipped) {
                    destBitmap = DisplayUtil.flipBitmap(destBitmap);
                }

                /***
                 * Sticker Draw On a copy of the result
                 */
                if(stickers != null && stickers.size() > 0) {
                    // Stickers go onto a fresh bitmap of the same size and config, with the
                    // rotated image drawn first at 0,0.
                    Bitmap stickerBitmap = Bitmap.createBitmap(destBitmap.getWidth(), destBitmap.getHeight(), destBitmap.getConfig());

                    Canvas canvas = new Canvas(stickerBitmap);

                    canvas.drawBitmap(destBitmap, 0, 0, null);

                    for (Sticker sticker : stickers) {

                        Bitmap sBitmap = null;
                        Bitmap shadowBitmap = null;

                        boolean isStickerDownload = false;

                        // Images come from one of three sources: drawable resources when zOrder
                        // and typeId are both non-zero, files at label and extraData when both are
                        // set, otherwise the sticker's own bitmap serves as both image and shadow
                        // and isStickerDownload is set.
                        if(sticker.zOrder != 0 && sticker.typeId != 0) {

                            sBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), sticker.zOrder);
                            shadowBitmap = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), sticker.typeId);

                        } else if(sticker.label != null && sticker.extraData != null){
                            sBitmap = BitmapFactory.decodeFile(sticker.label);
                            shadowBitmap = BitmapFactory.decodeFile(sticker.extraData);

                        } else {
                            sBitmap = sticker.bitmap;
                            shadowBitmap = sticker.bitmap;
                            isStickerDownload = true;
                        }

                        /**
                         * Bitmap 을 가진 스티커는 그림자에 다른 Matrix 와 offset 을 사용함
                         */
                        float widthRatio = (float)destBitmap.getWidth() / ScreenUtils.getScreenWidth();

                        RectF rectF = sticker.getMappedBounds();

                        float left = rectF.left * widthRatio;
                        float top = rectF.top * widthRatio;

                        if (shadowBitmap != null) {

                            // The shadow is drawn before the sticker so the sticker lands on top;
                            // for isStickerDownload stickers it uses matrix2 and is shifted right
                            // and down by scale times 2, otherwise it uses matrix at the sticker's
                            // own top-left.
                            Bitmap shadowResize = Bitmap.createBitmap(shadowBitmap, 0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight(), isStickerDownload ? sticker.matrix2 : sticker.matrix, false);
                            Bitmap shadowResultBitmap = DisplayUtil.scaleBitmap(shadowResize, (int)(shadowResize.getWidth() * widthRatio), (int)(shadowResize.getHeight() * widthRatio));

                            canvas.drawBitmap(shadowResultBitmap, (int) left + (isStickerDownload ? sticker.scale * 2 : 0), (int) top + (isStickerDownload ? sticker.scale * 2 : 0), sticker.shadowPaint);
                        }

                        if (sBitmap != null) {
                            Bitmap stickerResize = Bitmap.createBitmap(sBitmap, 0, 0, sBitmap.getWidth(), sBitmap.getHeight(), sticker.matrix, false);

                            Bitmap resultBitmap = DisplayUtil.scaleBitmap(stickerResize, (int)(stickerResize.getWidth() * widthRatio), (int)(stickerResize.getHeight() * widthRatio));

                            canvas.drawBitmap(resultBitmap, (int) left, (int) top, sticker.paint);
                        }
                    }

                    destBitmap = stickerBitmap;
                }

                // Drawn after the stickers, so the GIF frame covers them where they overlap.
                destBitmap = withGifSticker(destBitmap);

                final String signature = DateUtils2.getCurrentDateTime();
                // The name joins the current date-time string and this attachment's index; the
                // file is saved as JPEG at quality 95.
                final String filePath = Storage.PHOLAR_DIRECTORY + "/pholar_" + signature + "_" + index + ".jpg";

                File destFile = DisplayUtil.saveAsJpeg(destBitmap, 95, filePath);
                if (destFile == null) {
                    callback.onFailure();
                    return;
                }

                // postingPath is set only after the file is written, and isEdited only after EXIF
                // is copied, just before success is reported.
                postingPath = destFile.getAbsolutePath();

                /***
                 * set exif
                 */
                DisplayUtil.copyExif(originalPath, postingPath);

                isEdited = true;

                callback.onSuccess();

            }
        });
    }

    @Override
    public void saveToGallery() {
        // 편집되었고 스캔 설정이 Y 이면 갤러리에 등록하고, 아니면 생성한 이미지를 삭제한다.
        if (postingPath != null) {
            // Reached only once render has produced postingPath; the flag is compared ignoring
            // case, so y and Y both register the file with the media scanner, and any other value
            // or an unedited photo deletes it.
            if (hasEdits() && "Y".equalsIgnoreCase(FileTypeUtils.getSavePhotoFlag())) {
                MediaScannerConnection.scanFile(MainApplication.getAppContext(), new String[]{postingPath}, null, null);
            } else {
                MediaFileUtils.deleteFile(new File(postingPath));
            }
        }
    }

    @Override
    public String getFileInfoKey() {
        return "picFileInfo";
    }

    @Override
    public Object getExtra() {
        return infoJson;
    }

    @Override
    public void loadInfo(final InfoCallback callback) {
        // After one successful upload later calls succeed at once; a failure leaves isInfoLoaded
        // false so the next call uploads again.
        if(isInfoLoaded) {
            callback.onSuccess();
            return;
        }

        // Uploads the file render wrote, so a successful render must come first to set
        // postingPath.
        final File file = new File(postingPath);
        PhotoUploader uploader = new PhotoUploader();
        uploader.upload(file, new PhotoUploader.PhotoUploadCallback() {
            @Override
            public void onSuccess(HashMap<String, String> photoInfo) {
                // The returned string map becomes infoJson for getExtra.
                infoJson = new JSONObject(photoInfo);
                isInfoLoaded = true;
                callback.onSuccess();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    @Override
    public PostInfo duplicate() {

        // Built through the constructor, so the clone starts with isEdited and isInfoLoaded false
        // and no postingPath or infoJson, and must be rendered again; passing the stored size
        // skips reading the file unless a side is 0.
        PicPostInfo clone = new PicPostInfo(originalPath, originalWidth, originalHeight, originalDegrees, latitude, longitude, mediaItemId);

        if(stickers != null) {
            // Stickers get a new list of new Sticker(element) copies, while gifSticker below is
            // the same object in both.
            List<Sticker> stickerList = new ArrayList<>();

            Iterator<Sticker> iterator = stickers.iterator();
            while(iterator.hasNext()) {
                Sticker element = iterator.next();
                stickerList.add(new Sticker(element));
            }

            clone.stickers = stickerList;
        }

        clone.stickerViewWidth = stickerViewWidth;
        // Carried over with stickerViewWidth, so bind treats the copied points as already scaled
        // by that factor.
        clone.stickerAdjust = stickerAdjust;
        clone.gifSticker = gifSticker;

        clone.index = index;
        clone.caption = caption;

        // The edited bitmap is shared and sets previewWidth and previewHeight from it;
        // setPreviewBitmap then sets them again from the copied preview.
        clone.setEditedBitmap(editedBitmap);

        if(previewBitmap != null) {
            clone.setPreviewBitmap(previewBitmap.copy(previewBitmap.getConfig(), true));
        }

        clone.filterIndex = filterIndex;
        clone.filterIntensity = filterIntensity;
        clone.isAutoLevel = isAutoLevel;
        clone.isAutoWhiteBalance = isAutoWhiteBalance;
        clone.brightness = brightness;
        clone.contrast = contrast;
        clone.saturation = saturation;

        clone.rotatedDegrees = rotatedDegrees;
        clone.isFlipped = isFlipped;

        if(cropInfo != null) {
            clone.cropInfo = new CropInfo(cropInfo.getScale(), cropInfo.getViewBitmapWidth(), cropInfo.getViewImageTop(), cropInfo.getViewImageLeft(), cropInfo.getCropTop(), cropInfo.getCropLeft(), cropInfo.getCropWidth(), cropInfo.getCropHeight());
        }
        clone.cropWidth = cropWidth;
        clone.cropHeight = cropHeight;

        // Effect options are cloned rather than shared.
        clone.outFocus = (UnifiedFilterRenderParameter.OutFocusOption)(outFocus.clone());
        clone.vignetting = (UnifiedFilterRenderParameter.VignettingOption)(vignetting.clone());

        clone.isRepresentative = isRepresentative;

        return clone;
    }

    /**
     * True when any edit value differs from its default, a crop exists, or a sticker or GIF
     * sticker is attached. Out-focus and vignetting compare only their type, so moving a focus
     * point with the type unchanged does not count as an edit.
     */
    private boolean hasEdits() {
        if(filterIndex != defaultFilterIndex) {
            return true;
        }

        if(cropInfo != null) {
            return true;
        }

        if(filterIntensity != defaultFilterIntensity) {
            return true;
        }

        if(isAutoLevel != defaultAutoLevel) {
            return true;
        }

        if(isAutoWhiteBalance != defaultAutoWhiteBalance) {
            return true;
        }

        if(rotatedDegrees != defaultRotation) {
            return true;
        }

        if(isFlipped != defaultFlipped) {
            return true;
        }

        if(brightness != defaultBrightness) {
            return true;
        }

        if(contrast != defaultContrast) {
            return true;
        }

        if(saturation != defaultSaturation) {
            return true;
        }

        if(outFocus.type != defaultOutFocus.type) {
            return true;
        }

        if(vignetting.type != defaultVignetting.type) {
            return true;
        }

        if (stickers != null && !stickers.isEmpty()) {
            return true;
        }

        if (gifSticker != null) {
            return true;
        }

        return false;
    }

    /***
     * Edit Bitmap
     */
    @Override
    public void setEditedBitmap(Bitmap bitmap) {

        // A null bitmap is ignored, keeping the current bitmap and preview size.
        if(bitmap == null) {
            return;
        }

        super.setEditedBitmap(bitmap);

        // This size becomes the preview size that render scales effect coordinates from.
        previewWidth = bitmap.getWidth();
        previewHeight = bitmap.getHeight();
    }

    /***
     * Preview Bitmap
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        // The bitmap must not be null, since its size is read right away.
        previewBitmap = bitmap;

        previewWidth = bitmap.getWidth();
        previewHeight = bitmap.getHeight();
    }

    @Override
    public void clearEditedBitmap() {
        super.clearEditedBitmap();
        // previewWidth and previewHeight keep their values, so prepareEdited can rebuild the
        // preview at the same size.
        previewBitmap = null;
    }

    @Override
    public String getType() { return "PIC"; }

    @Override
    public JSONObject toJson() throws JSONException {

        // Base fields come first; cropInfo is written only when set, stickers only when the list
        // is non-empty, and postInfo always holds PicPostInfo.
        JSONObject data = super.toJson();

        data.put("originalDegrees", originalDegrees);

        data.put("mStickerViewWidth", stickerViewWidth);
        data.put("imageRatio", imageRatio);

        data.put("filterIndex", filterIndex);

        data.put("filterIntensity", filterIntensity);

        data.put("isAutoLevel", isAutoLevel);
        data.put("isAutoWB", isAutoWhiteBalance);

        data.put("brightness", brightness);
        data.put("contrast", contrast);
        data.put("saturation", saturation);

        data.put("rotatedDegrees", rotatedDegrees);
        data.put("isFlipped", isFlipped);

        if(cropInfo != null) {
            JSONObject crop = new JSONObject();
            crop.put("scale", cropInfo.getScale());
            crop.put("viewBitmapWidth", cropInfo.getViewBitmapWidth());
            crop.put("viewImageTop", cropInfo.getViewImageTop());
            crop.put("viewImageLeft", cropInfo.getViewImageLeft());
            crop.put("cropTop", cropInfo.getCropTop());
            crop.put("cropLeft", cropInfo.getCropLeft());
            crop.put("cropWidth", cropInfo.getCropWidth());
            crop.put("cropHeight", cropInfo.getCropHeight());

            data.put("cropInfo", crop);
        }

        data.put("cropWidth", cropWidth);
        data.put("cropHeight", cropHeight);

        // Effect coordinates are written as they stand, in preview pixels before a render and in
        // source pixels after it, together with previewWidth and previewHeight.
        data.put("outFocusType", outFocus.type);
        data.put("outFocusLinearRadian", outFocus.linearRadian);
        data.put("outFocusLinearRadius", outFocus.linearRadius);
        data.put("outFocusLinearX", outFocus.linearX);
        data.put("outFocusLinearY", outFocus.linearY);
        data.put("outFocusCircleRadius", outFocus.circleRadius);
        data.put("outFocusCircleX", outFocus.circleX);
        data.put("outFocusCircleY", outFocus.circleY);

        data.put("vignettingType", vignetting.type);
        data.put("vignettingCenterX", vignetting.centerX);
        data.put("vignettingCenterY", vignetting.centerY);
        data.put("vignettingWidth", vignetting.width);
        data.put("vignettingHeight", vignetting.height);

        data.put("previewWidth", previewWidth);
        data.put("previewHeight", previewHeight);

        if (stickers != null && !stickers.isEmpty()) {
            JSONArray stickerArray = new JSONArray();

            for(Sticker element : stickers) {
                JSONObject stickerJson = new JSONObject();
                // Both image sources render can choose from are recorded: zOrder and typeId, and
                // label and extraData.
                stickerJson.put("stickerId", element.zOrder);
                stickerJson.put("shadowId", element.typeId);
                stickerJson.put("stickerPath", element.label);
                stickerJson.put("shadowPath", element.extraData);
                stickerJson.put("imageWidth", element.width);
                stickerJson.put("imageHeight", element.height);

                JSONArray pointsFocus = new JSONArray();
                for(float point : element.center) {
                    pointsFocus.put(point);
                }

                JSONArray pointsLeftTop = new JSONArray();
                for(float point : element.topLeftCorner) {
                    pointsLeftTop.put(point);
                }

                JSONArray pointsRightTop = new JSONArray();
                for(float point : element.topRightCorner) {
                    pointsRightTop.put(point);
                }

                JSONArray pointsRightBottom = new JSONArray();
                for(float point : element.bottomRightCorner) {
                    pointsRightBottom.put(point);
                }

                JSONArray pointsLeftBottom = new JSONArray();
                for(float point : element.bottomLeftCorner) {
                    pointsLeftBottom.put(point);
                }

                stickerJson.put("focus", pointsFocus);
                stickerJson.put("leftTop", pointsLeftTop);
                stickerJson.put("leftBottom", pointsRightTop);
                stickerJson.put("rightTop", pointsRightBottom);
                stickerJson.put("rightBottom", pointsLeftBottom);

                stickerJson.put("rotationDegrees", element.rotation);
                stickerJson.put("scaleFactor", element.scale);

                stickerJson.put("alpha", element.alpha);
                stickerJson.put("shadowAlpha", element.borderAlpha);
                stickerJson.put("tag", element.dataKey);
                stickerJson.put("category", element.layerIndex);
                stickerJson.put("color", element.colorIndex);

                stickerArray.put(stickerJson);
            }

            data.put("sticker", stickerArray);
        }

        data.put("postInfo", "PicPostInfo");
        return data;
    }

    /***
     * PicPost Edit 시 편집 내용이 있는 경우
     * bitmap 생성한다.
     */
    public void prepareEdited(final EditCallback callback) {
        // Without edits nothing is built; onDone is called on every path, including when the image
        // can't be decoded, so the callback alone cannot tell these apart.
        if(hasEdits()) {
            /***
             * 편집할 Bitmap을 원본 경로로부터 얻어 온다.
             */
            if(cropInfo != null) {
                editedBitmap = cropInfo.getCroppedImage(originalPath);
            } else {
                // Decoded against the stored preview size, so previewWidth and previewHeight must
                // already be set, for example by setEditedBitmap or setPreviewBitmap.
                editedBitmap = DisplayUtil.decodeSampledBitmap(originalPath, (int)previewWidth, (int)previewHeight);
            }

            if(editedBitmap == null) {
                callback.onDone();
                return;
            }

            /***
             * 미리보기 크기보다 큰 경우
             */
            if(editedBitmap.getWidth() > previewWidth) {
                // Only width is checked: a decoded 1600x1200 against a 1080x810 preview is fitted
                // to that size, while an image no wider than the preview is kept as decoded.
                editedBitmap = DisplayUtil.fitBitmap(editedBitmap, (int) previewWidth, (int) previewHeight);
            }

            // The filter renders into this mutable copy, leaving editedBitmap as the unfiltered
            // input.
            previewBitmap = editedBitmap.copy(editedBitmap.getConfig(), true);

            FilterEngine.getInstance().resetAdjustments();

            FilterEngine.getInstance().renderFilteredBitmap(this, editedBitmap, previewBitmap, new UnifiedFilter.CaptureResponse() {
                @Override
                public void onComplete(Bitmap bitmap) {

                    callback.onDone();
                }
            });
        } else {
            callback.onDone();
        }
    }

    @Override
    public void bindLayout(PostItemViewHolder holder) {

        // Drag-mode layout: the photo takes 60% of the screen width, and its height is
        // computeScaledSize for the oriented original size at full screen width, times 0.6; crop
        // and preview sizes are not used here.
        int originalWidth = this.originalWidth;
        int originalHeight = this.originalHeight;
        int screenWidth = ScreenUtils.getScreenWidth();

        /**
         * 90, 270도 회전
         */
        if(originalDegrees == 90 || originalDegrees == 270){
            int temp = originalWidth;
            originalWidth = originalHeight;
            originalHeight = temp;
        }

        float ratio = 0.6f;

        int finalWidth = (int)(screenWidth * ratio);
        int finalHeight = (int)(SizeUtils.computeScaledSize(9, 16, originalWidth, originalHeight, ScreenUtils.getScreenWidth()) * ratio);

        /***
         * Attached Photo
         */
        showPreview(holder.getPostItemImageViewDragging(), holder, finalWidth, finalHeight);

        RelativeLayout.LayoutParams params;
        // While dragging, the row is half transparent and the final size is stored as a tag keyed
        // by the item view's id.
        if( holder.isDragging() ) {
            holder.itemView.setAlpha(0.5f);
            params = (RelativeLayout.LayoutParams)holder.getPostItemImageViewDragging().getLayoutParams();
            params.width = finalWidth;
            params.height = finalHeight;

            int[] data = new int[] { finalWidth, finalHeight };
            holder.itemView.setTag(holder.itemView.getId(), data);
        } else {
            holder.itemView.setAlpha(1f);
            params = (RelativeLayout.LayoutParams)holder.getPostItemImageViewDragging().getLayoutParams();
            params.width = finalWidth;
            params.height = finalHeight;
        }

        holder.getPostItemImageViewDragging().setLayoutParams(params);
    }

    @Override
    public void bind(PostItemViewHolder holder, PostListAdapter.OnItemKeyListener listener) {

        // The aspect source rises in priority: the original size, swapped for a 90 or 270
        // orientation; the crop size when cropInfo is set; then the preview bitmap's size, swapped
        // when rotatedDegrees is 90 or 270 either way.
        int originalWidth = this.originalWidth;
        int originalHeight = this.originalHeight;
        int screenWidth = ScreenUtils.getScreenWidth();

        /**
         * cropInfo가 있는 경우
         * cropping된 width / height를 가져온다.
         */
        if(cropInfo != null) {
            originalWidth = this.cropWidth;
            originalHeight = this.cropHeight;
        } else {
            /**
             * 90, 270도 회전
             */
            if(originalDegrees == 90 || originalDegrees == 270){
                int temp = originalWidth;
                originalWidth = originalHeight;
                originalHeight = temp;
            }
        }

        /***
         * 미리보기 Bitmap 이 있는 경우 회전을 반영한 크기를 사용한다.
         */
        if(previewBitmap != null) {
            if(Math.abs(rotatedDegrees) != 90 && Math.abs(rotatedDegrees) != 270) {
                originalWidth = previewBitmap.getWidth();
                originalHeight = previewBitmap.getHeight();
            } else {
                originalWidth = previewBitmap.getHeight();
                originalHeight = previewBitmap.getWidth();
            }
        }

        /***
         * Sticker 가 있는 경우에 Sticker View Setting
         */
        if(stickers != null && stickers.size() > 0) {
            if(stickerViewWidth > 0) {
                // The sticker view gets this same list, not a copy, so the scaling below changes
                // these stickers.
                holder.getStickerView().stickers = stickers;
                holder.getStickerView().reset();

                // With a 1080-wide screen and stickers laid out at 720, adjust is 1.5; the first
                // bind multiplies the points by 1.5, and later binds at the same screen width
                // scale by 1.
                float adjust = ScreenUtils.getScreenWidth() / stickerViewWidth;

                for (Sticker sticker : holder.getStickerView().stickers) {

                    /***
                     * 이미 같은 배율로 조정된 경우 다시 조정하지 않는다.
                     */
                    if(adjust == stickerAdjust) {
                        sticker.scalePoints(1);
                    } else {
                        sticker.scalePoints(adjust);
                    }

                    sticker.updateMatrices();
                }
                stickerAdjust = adjust;

                holder.getStickerView().invalidate();
                holder.getStickerView().setVisibility(View.VISIBLE);
            } else {
                holder.getStickerView().setVisibility(View.GONE);
            }
        } else {
            holder.getStickerView().setVisibility(View.GONE);
        }

        // The photo fills the width inside the content layout's padding, so 1080 with 24 on each
        // side gives 1032, and computeScaledSize gives the height for that width.
        screenWidth -= holder.getPostContentLayout().getPaddingRight() + holder.getPostContentLayout().getPaddingLeft();

        int finalHeight = SizeUtils.computeScaledSize(9, 16, originalWidth, originalHeight, screenWidth);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, finalHeight);
        holder.getPostItemImageLayout().setLayoutParams(params);

        /***
         * Attached Photo
         */
        showPreview(holder.getPostItemImageView(), holder, screenWidth, finalHeight);

        /***
         * 첨부된 사진 편집 버튼
         */
        holder.getEditPicImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries this attachment's index and is posted only when an edited
                // bitmap exists; otherwise the click is just logged.
                if (PicPostInfo.this.editedBitmap != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("event", "eepp");
                    eventMap.put("type", "pic");
                    eventMap.put("index", PicPostInfo.this.index);
                    MainApplication.getInstance().getEventBus().post(eventMap);
                } else {
                    Logger.logError("PostInfo", " >> Edit btn click but source bitmap is null...");
                }
            }
        });
    }

    /**
     * A copy of the bitmap with the GIF sticker's first frame drawn on it, placed as the stickers
     * are: in screen pixels, scaled by the bitmap's width over the screen's. Without a GIF sticker
     * the bitmap itself.
     */
    private Bitmap withGifSticker(Bitmap bitmap) {
        if (gifSticker == null || gifSticker.frames.isEmpty()) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float widthRatio = (float) result.getWidth() / ScreenUtils.getScreenWidth();
        // A 2160-wide bitmap on a 1080-wide screen scales the canvas by 2, so the sticker's
        // screen-pixel matrix lands at output size.
        canvas.scale(widthRatio, widthRatio);
        canvas.drawBitmap(gifSticker.frames.get(0), gifSticker.matrix, gifSticker.paint);
        return result;
    }

    /***
     * Post Attach Photo Show
     */
    private void showPreview(ImageView imageView, PostItemViewHolder holder, int width, int height) {

        // Cleared first so an older image does not stay visible while the new one is set or loads.
        if(imageView != null) {
            imageView.setImageBitmap(null);
        }

        // Shown in priority order: the filtered preview with rotation, flip and GIF frame; then an
        // edited bitmap that is not recycled; otherwise the original file loaded by Glide at half
        // size and fitted into the given width and height.
        if(previewBitmap != null) {
            Bitmap bitmap = previewBitmap;

            if(rotatedDegrees != 0) {
                bitmap = DisplayUtil.rotateBitmap(bitmap, rotatedDegrees, false);
            }

            if(isFlipped) {
                bitmap = DisplayUtil.flipBitmap(bitmap);
            }

            imageView.setImageBitmap(withGifSticker(bitmap));
        } else if (editedBitmap != null && !editedBitmap.isRecycled()) {
            imageView.setImageBitmap(editedBitmap);
        } else {
            Glide.with(holder.itemView.getContext())
                    .load(originalPath)
                    .asBitmap()
                    .sizeMultiplier(0.5f)
                    .fitCenter()
                    .into(holder.loadImage(imageView, width, height));
        }
    }
}
