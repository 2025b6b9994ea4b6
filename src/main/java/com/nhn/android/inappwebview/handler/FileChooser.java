/*
 * Drives the file picker for a web view. showFileChooser or openChooser picks an accept type and
 * capture mode and asks for mic or camera permission; startFileChooser then launches a chooser
 * activity with request code 128. The host has to forward activity results to onActivityResult,
 * which gives the picked Uri to whichever stored callback is set and then clears the shared state.
 * photoPath is set when a camera intent is built, so a photo that comes back without intent data
 * can still be returned. context must be an Activity, since it is cast to one to start activities
 * and request permissions.
 */
package com.nhn.android.inappwebview.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.nhn.android.device.PermissionManager;
import com.nhn.android.device.PermissionManager.PermissionCallback;
import com.nhn.android.resources.values.StringResources;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.FileChooserWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 파일 선택.
 */
public class FileChooser {
    Context context = null;
    Fragment fragment = null;
    /**
     * Path the camera intent was told to write to. onActivityResult reads it when a result carries
     * no data and clears it after each result.
     */
    String photoPath = null;

    /**
     * Single-Uri callback handed to startFileChooser. When both callbacks are set, this one takes
     * precedence over filePathCallback.
     */
    ValueCallback<Uri> uploadCallback = null;
    /**
     * Array callback stored by showFileChooser. It receives a one-element array, or null when
     * nothing was picked.
     */
    ValueCallback<Uri[]> filePathCallback = null;

    public interface ChooserCallback {
        boolean showFileChooser(NaverWebView webView, ValueCallback<Uri[]> cb, FileChooserWrapper p);
    }

    public FileChooser(Context ctx, Fragment frag) {
        fragment = frag;
        context = ctx;
    }

    /**
     * Always returns true. openChooser gets a null single-Uri callback, so the picked result
     * reaches filePathCallback.
     */
    public boolean showFileChooser(NaverWebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserWrapper params) {

        this.filePathCallback = filePathCallback;
        if (params.isCaptureEnabled()) {
            // Only the first accept type is used, and its prefix picks the capture mode:
            // "video/mp4" gives "camcorder", while "text/plain" stays "filesystem".
            String fileType = "*/*";
            String[] types = params.getAcceptTypes();
            if (types != null) {
                fileType = types[0];
            }

            String captureType = "filesystem";
            if (fileType.startsWith("image")) {
                captureType = "camera";
            } else if (fileType.startsWith("video")) {
                captureType = "camcorder";
            } else if (fileType.startsWith("audio")) {
                captureType = "microphone";
            }

            openChooser(null, fileType, captureType);
        } else {
            String[] acceptTypes = params.getAcceptTypes();
            String fileType = "*/*";
            if (acceptTypes != null && acceptTypes.length != 0) {
                fileType = acceptTypes[0];
            }
            openChooser(null, fileType, null);
        }
        return true;

    }

    /**
     * Asks for a permission before the chooser opens. Audio types or microphone capture ask for
     * the mic; image, video, camera or camcorder ask for the camera. Every other type, including
     * an empty one, also goes through the camera request.
     */
    public void openChooser(final ValueCallback<Uri> callback, final String acceptType,
                            final String capture) {
        final Activity activity = (Activity) context;

        if (acceptType == null || acceptType.length() == 0) {
            openChooserWithPermission(callback, acceptType, capture);
        } else {
            if (acceptType.equals("audio/*") || (capture != null && capture.equals("microphone"))) {
                // The chooser is started whatever granted says. createDefaultIntent later
                // re-checks permissions to decide which capture apps to offer.
                PermissionManager.requestMicPermission(activity, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean granted, String[] permissions) {
                        startFileChooser(callback, acceptType, capture);
                    }
                });
            } else if (acceptType.equals("video/*") || acceptType.equals("image/*") || ((capture != null) && (capture.equals("camera") || capture.equals("camcorder")))) {
                PermissionManager.requestCameraPermission(activity, new PermissionCallback() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean granted, String[] permissions) {
                        startFileChooser(callback, acceptType, capture);
                    }
                });
            } else if (acceptType.equals("*/*")) {
                openChooserWithPermission(callback, acceptType, capture);
            } else {
                openChooserWithPermission(callback, acceptType, capture);
            }
        }
    }

    void openChooserWithPermission(final ValueCallback<Uri> callback, final String acceptType,
                                   final String capture) {
        final Activity activity = (Activity) context;
        PermissionManager.requestCameraPermission(activity, new PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted, String[] permissions) {
                startFileChooser(callback, acceptType, capture);
            }
        });
    }

    /**
     * open file chooser or recorder app.
     *
     * @param callback   선택 결과를 받을 콜백.
     * @param acceptType filter, mimetype include wildcards('*').
     * @param capture    capture mode.
     */
    public void startFileChooser(ValueCallback<Uri> callback, String acceptType,
                                 String capture) {
        if (acceptType == null && capture == null) {
            this.uploadCallback = callback;
            startChooserActivity(Intent.createChooser(createContentIntent("*/*"),
                    "Select File"));
            return;
        }
        if (acceptType == null || acceptType.trim().length() == 0) {
            acceptType = "*/*";
        }

        String captureMode = "filesystem";
        String[] elements = acceptType.split(";");
        acceptType = elements[0];

        if (capture != null && capture.length() > 0) {
            captureMode = capture;
        }

        // accept 값에 capture=... 파라미터가 있으면 그 값을 capture mode로 사용한다.
        if (capture != null && capture.equals("filesystem")) {
            for (String ele : elements) {
                String[] param = ele.split("=");
                if (param.length == 2) {
                    if ("capture".equals(param[0])) {
                        captureMode = param[1];
                    }
                }
            }

        }

        // mime type별 처리 메서드를 reflection으로 호출한다.
        String action = mimeActions.get(acceptType);
        // The named method is looked up on this class with two String parameters. If the lookup or
        // the call throws, the exception is printed and the default chooser opens instead. Types
        // not in mimeActions, such as "image/png", go straight to the default chooser.
        if (action != null) {
            try {
                getClass().getDeclaredMethod(action, String.class, String.class).invoke(
                        this, acceptType, captureMode);
            } catch (Exception e) {
                e.printStackTrace();
                launchDefaultChooser(acceptType, captureMode);
            }
        } else {
            launchDefaultChooser(acceptType, captureMode);
        }

        // uploadCallback is replaced here even when callback is null, which drops any earlier
        // single-Uri callback.
        this.uploadCallback = callback;
    }

    /**
     * Both arguments are ignored. The intent comes from createDefaultIntent and depends on the
     * permissions granted at that moment.
     */
    void launchDefaultChooser(String type, String mode) {
        startChooserActivity(createDefaultIntent());
    }

    /**
     * chooser 실행에 실패하면 기본 intent로 다시 시도한다.
     */
    private void startChooserActivity(Intent intent) {
        // Request code 128 is the code onActivityResult checks for. When a fragment was given, it
        // starts the activity, so the result comes back through it.
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 128);
            } else {
                ((Activity) context).startActivityForResult(intent, 128);
            }
        } catch (ActivityNotFoundException ex) {
            try {
                // Marks the retry, so that a cancel from it is answered with null before the
                // request code is checked.
                pendingCapture = true;
                ((Activity) context).startActivityForResult(createDefaultIntent(),
                        128);
            } catch (ActivityNotFoundException e) {
                // If even the default intent has no handler, only a toast is shown and no callback
                // is answered here.
                Toast.makeText(context, StringResources.appcore_msg_error_upload_file_failed,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Intent createChooserIntent(Intent... intents) {
        // EXTRA_INITIAL_INTENTS lists the capture apps. createDefaultIntent adds the main content
        // intent afterwards as EXTRA_INTENT.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "Select File");
        return chooser;
    }

    /**
     * create exclusive content intent.
     *
     * @param mime
     * @return Intent
     */
    private Intent createContentIntent(String mime) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mime);
        return i;
    }

    private Intent createDefaultIntent() {
        Intent fileChooser = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooser.addCategory(Intent.CATEGORY_OPENABLE);
        fileChooser.setType("*/*");

        Intent chooser = null;
        // Camera permission alone offers photo and video capture, mic alone offers sound
        // recording, and both offer all three. With neither, a bare content intent is returned
        // with no chooser. Building the camera intent also sets photoPath.
        boolean camera = PermissionManager.hasCameraPermission(context);
        boolean mic = PermissionManager.hasMicPermission(context);
        if (camera && !mic) {
            chooser = createChooserIntent(createCameraIntent(),
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        } else if (!camera && mic) {
            chooser = createChooserIntent(new Intent[] { new Intent(
                    MediaStore.Audio.Media.RECORD_SOUND_ACTION) });
        } else if (camera && mic) {
            chooser = createChooserIntent(new Intent[] { createCameraIntent(),
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                    new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION) });
        } else {
            return createContentIntent("*/*");
        }

        chooser.putExtra(Intent.EXTRA_INTENT, fileChooser);
        return chooser;
    }

    /**
     * 기본 intent로 다시 실행했는지 여부.
     */
    boolean pendingCapture = false;

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel after the fallback launch is handled before the request-code check: whichever
        // callback is set gets null.
        if (resultCode == Activity.RESULT_CANCELED && pendingCapture) {
            pendingCapture = false;
            photoPath = null;
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        if (requestCode != 128) {
            return;
        }
        if (this.uploadCallback == null && filePathCallback == null) {
            return;
        }

        Uri result;
        // A missing intent or any result other than OK yields null.
        if (intent == null || resultCode != Activity.RESULT_OK) {
            result = null;
        } else {
            result = intent.getData();
        }

        // 카메라 촬영 결과는 intent data 없이 photoPath에 저장된다.
        if (photoPath != null && result == null && resultCode == Activity.RESULT_OK) {
            // The file exists only if the camera app wrote it. In that case its file Uri is
            // returned and the file is sent to the media scanner.
            if (new File(photoPath).exists()) {
                result = Uri.fromFile(new File(photoPath));
                scanMediaFile(result);
            }
        }
        // When both callbacks are set, the single-Uri callback is the one answered. Each callback
        // is used once and then cleared.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (filePathCallback != null) {
            Uri[] uris = (result != null) ? new Uri[] { result } : null;
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }

        // Resets the state, so the next chooser starts without a stale photo path or retry flag.
        pendingCapture = false;
        photoPath = null;
    }

    /**
     * 갤러리에 추가.
     * @param data
     */
    private void scanMediaFile(Uri data) {
        // The data argument is ignored; the scan uses photoPath, which onActivityResult clears
        // only after this call.
        File file = new File(this.photoPath);
        if (file.exists()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * mime type별 처리 메서드 이름.
     */
    static Map<String, String> mimeActions = new HashMap<String, String>();
    static {
        // Keys are exact accept types. Each value is a method name that startFileChooser looks up
        // on this class with two String parameters.
        mimeActions.put("*/*", "selectAll"); // all
        mimeActions.put("image/*", "selectImage"); // photo
        mimeActions.put("video/*", "selectVideo"); // video
        mimeActions.put("audio/*", "selectAudio"); // audio
    }

    @SuppressLint("NewApi")
    private Intent createCameraIntent() {
        // The photo goes into a browser-photos folder under DCIM. Without storage permission it
        // goes under the parent of the app's external files directory instead. The folder is
        // created if missing, and the file is named by the current time in milliseconds with
        // ".jpg".
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        File publicRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String directoryName = "browser-photos";

        // 저장소 권한이 없으면 앱 전용 외부 저장소 폴더를 사용한다.
        boolean isAbbleToExternalStorage = PermissionManager.hasStoragePermission(context);
        if (!isAbbleToExternalStorage) {
            publicRootDir = context
                    .getExternalFilesDir(null)
                    .getParentFile();
        }

        File storageDir = new File(publicRootDir.getAbsolutePath() + File.separator
                + directoryName);

        // create path
        storageDir.mkdirs();

        // photoPath is set as a side effect, so onActivityResult can find the photo when the
        // result carries no data.
        photoPath = storageDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoPath);

        Uri outputFileUri = Uri.fromFile(photoFile);
        i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
        return i;
    }
}
