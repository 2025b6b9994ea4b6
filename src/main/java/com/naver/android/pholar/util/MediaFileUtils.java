/*
 * File and media helpers: resolving a content URI to a file path through MediaStore, naming,
 * copying, reading and deleting files, and checking whether an intent or a file holds video.
 * Missing files and read errors are reported as null or false rather than thrown, and video
 * validation also shows a toast.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.nhn.android.videosdklib.VideoSDKMediaRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFileUtils {
    /**
     * Reads the MediaStore DATA column of the first row. Returns null when the URI is null or the
     * resolver returns no cursor. getColumnIndexOrThrow throws IllegalArgumentException if that
     * column is absent, and the finally block closes the cursor on every path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
    	if (uri == null) {
    		return null;
    	}
    	
        String[] projection = { MediaStore.Images.Media.DATA };
        String imagePath = null;
        Cursor cursor = null;
        
    	try {
    		cursor = context.getContentResolver().query(uri, projection, null, null, null);

    		if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            imagePath = cursor.getString(column_index);
    		}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return imagePath;
    }
    
    public static String formatVideoFileName(Context context, long timestamp) {
        Date date = new Date(timestamp);
        // The pattern comes from a string resource and is formatted in the default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.video_file_name_format));
        return format.format(date);
    }

    /**
     * Copies in 1024-byte chunks, overwriting any existing destination. Returns false only when
     * the source is null or missing; an exception during the copy is printed and the result stays
     * true.
     */
    public static boolean copyFile(File fileSrc, String filePathDst) {
        boolean bRet = true;

        if (fileSrc != null && fileSrc.exists()) {
            
            int read = 0;
            byte[] bytes = new byte[1024];
 
            try {
                FileInputStream fis = new FileInputStream(fileSrc);
                FileOutputStream fos = new FileOutputStream(filePathDst);
               
                while ((read = fis.read(bytes, 0, 1024)) != -1) {
                    fos.write(bytes, 0, read);
                }
                
                fos.close();
                fis.close();
 
            } catch (Exception e) {
    	        e.printStackTrace();
            }

		} else {
			bRet = false;
		}

        return bRet;
    }
    
    /**
     * False for a null or missing file, otherwise whatever File.delete reports.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
        	return file.delete();
        }
        
        return false;
    }
    
    /**
     * Loads the whole file into memory through 1024-byte reads. Returns null when the file cannot
     * be opened or a read fails.
     */
    @Nullable
    public static byte[] readFileBytes(String filePath) {
    	File file = new File(filePath);
    	
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            return null;
		}
    	
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int len;
    	try {
    		while ((len = fis.read(buffer)) != -1) {
    			byteArrayOutputStream.write(buffer, 0, len);
    		}
    	} catch (IOException e) {
    		return null;
    	}

    	return byteArrayOutputStream.toByteArray();
    }

    /**
     * intent includes video/* type or content type
     */
    public static boolean isVideoIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        // A declared MIME type such as video/mp4 decides first.
        if (intent.getType() != null && intent.getType().startsWith("video")) {
            return true;
        }

        // Otherwise asks the resolver for the MIME type of the data URI.
        String type = context.getContentResolver().getType(intent.getData());

        if (type != null && type.startsWith("video")) {
            return true;
        }

        return false;
    }

    /**
     * A video counts as valid when the SDK retriever can be built for the path. A
     * NullPointerException or IllegalArgumentException from the constructor shows a different
     * error toast for each and gives false. Toasts need a thread with a Looper, such as the main
     * thread.
     */
    public static boolean isValidVideo(Context context, String pathToFile) {
        VideoSDKMediaRetriever tmr = null;
        try {
            tmr = new VideoSDKMediaRetriever(pathToFile);
        } catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
            return false;
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, context.getString(R.string.camera_error_1), Toast.LENGTH_LONG).show();
            return false;
        } finally {
            // Releases the retriever only when construction succeeded, on both the success and the
            // error path.
            if (tmr != null) {
                tmr.release();
            }
        }

        return true;
    }
}
