/*
 * Loads animated GIFs into image views with Glide and inspects GIF files on disk. The public load
 * overloads funnel into loadGifInternal, which builds the full-size request and can layer a static
 * first-frame preview in front of it. On failure it re-enters loadGif for up to five retries,
 * counted in one static field. The file helpers check names, magic bytes and frame counts, and
 * hand out a timestamped file path inside the app storage directory for GIF output.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.transcode.BitmapToGlideDrawableTranscoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.config.ServerHostRewriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class GifUtils {
	/**
	 * Shared by every load in the process, not kept per view. It is reset to zero on any success
	 * or after the fifth retry.
	 */
	private static int retryCount;

    public interface GifLoadCallback {
        void onLoaded();
    }

    public static void loadGif(final Context context, final String path, final ImageView imageView,
            boolean loadByServer, GifLoadCallback callback) {
        // Defaults to showing the preview thumbnail.
        loadGif(context, path, imageView, loadByServer, callback, true);
    }

    public static void loadGif(final Context context, final String path, final ImageView imageView,
            boolean loadByServer, GifLoadCallback callback, boolean loadThumb) {
        // Defaults to the standard-quality server variant.
        loadGifInternal(context, path, imageView, loadByServer, callback, loadThumb, false);
    }

    public static void loadGifInternal(final Context context, final String path, final ImageView imageView,
            final boolean loadByServer, final GifLoadCallback callback, boolean loadThumb, boolean useHQ) {
        String pathToLoad;
        String thumbPathToLoad;

        // Server paths get a variant suffix appended for the animated file and for its preview;
        // local paths are used as they are for both.
        if (loadByServer) {
            if (useHQ) {
                pathToLoad = path + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_HQ);
                thumbPathToLoad = path + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_PREVIEW_HQ);
            } else {
                pathToLoad = path + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF);
                thumbPathToLoad = path + ThumbUrlBuilder.getThumbUrl(Thumb.ANIMATED_GIF_PREVIEW);
            }
        } else {
            pathToLoad = path;
            thumbPathToLoad = path;
        }

        // SOURCE caching stores the original fetched data on disk instead of transformed output.
        DrawableRequestBuilder<String> builder = Glide
        		.with(context)
        		.load(ServerHostRewriter.rewriteImageUrl(pathToLoad))
        		.diskCacheStrategy(DiskCacheStrategy.SOURCE);

        // The preview is decoded as a still bitmap and transcoded to GlideDrawable, so it matches
        // the main request's resource type and shows until the animation arrives.
        if (loadThumb) {
            builder.thumbnail(Glide.with(context)
                            .load(ServerHostRewriter.rewriteImageUrl(thumbPathToLoad))
                            .asBitmap()
                            .transcode(new BitmapToGlideDrawableTranscoder(context), GlideDrawable.class)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            );
        }

        builder
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoaded();
                        }

                        retryCount = 0;

                        // Returning false lets Glide go on to set the drawable on the view itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // Retries go through the five-argument overload, so each retry shows the
                        // thumbnail and uses standard-quality suffixes whatever this call used.
                        // After five retries the error is logged and the counter cleared.
                        if (retryCount < 5) {
                            retryCount++;
                            loadGif(context, path, imageView, loadByServer, callback);
                        } else {
                            Logger.logError("GifUtils", "gif load fail");

                            retryCount = 0;
                        }

                        // Returning false lets Glide apply its normal error handling to the
                        // target.
                        return false;
                    }
                })
                .into(imageView);
    }
	
	/**
	 * Case-insensitive check of the .gif suffix; null or empty paths give false.
	 */
	public static boolean isGifPath(String path) {
		if (StringUtils.isNotEmpty(path)
                && path.toLowerCase().endsWith(".gif")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decides by content, not by name: it compares the first six bytes with the two GIF
	 * signatures, ignoring case. A missing file fails to open with FileNotFoundException, which is
	 * an IOException, and gives false. A file under six bytes leaves zeros in the buffer and fails
	 * the match.
	 */
	public static boolean isGifFile(String imagePath) {
        File file = new File(imagePath);
        FileInputStream is = null;
        try {
                is = new FileInputStream(file);
            } catch (IOException e1) {
                return false;
            }
        boolean gif = false;

        try {
            byte[] buf = new byte[6];
            is.read(buf);
            final String s = new String(buf);
            gif = "GIF89a".equalsIgnoreCase(s) || "GIF87a".equalsIgnoreCase(s);
        } catch (IOException e2) {
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gif;
    }

	/**
	 * Reads the whole file into memory and lets Glide's header parser count the frames. Returns -1
	 * when the file cannot be read or the parser rejects the data.
	 */
	public static int getGifFrameCount(String filePath) {
		GifHeaderParser gifHeaderParser = new GifHeaderParser();
		byte[] fileDatas = MediaFileUtils.readFileBytes(filePath);

        if (fileDatas == null) {
            return -1;
        }

        try {
        	return gifHeaderParser.setData(fileDatas).parseHeader().getNumFrames();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
		}
	}
	
	public static File getGifCacheFile() {
        File file = new File(Storage.PHOLAR_DIRECTORY, "");
        // mkdir creates only the last directory level. The returned file is just a path and is not
        // created here.
        if (!file.exists()) {
        	file.mkdir();
        }

        String fileName = buildGifFileName();
        file = new File(file, fileName);
        
        return file;
	}
	
    /**
     * Second-resolution timestamp, so names repeat within the same second.
     */
    public static String buildGifFileName() {
        return "pholar_" + DateUtils2.getCurrentDateTime() + ".gif";
    }
}
