/*
 * Wraps Android runtime permission requests behind a per-request-code callback.
 * `requestPermissions` either answers the callback at once (already granted, or flagged as
 * auto-denied), or asks the system and stores the callback under its request code. The activity
 * must forward its result to the static `onRequestPermissionsResult` here, which removes that
 * callback, decides whether every permission was granted, and updates the code's flag from how
 * fast the answer came. Request codes also serve as indices into `PERMISSION_NAMES`,
 * `grantedFlags` and the toast switch, and all of this state is static and shared by every
 * activity.
 */
package com.nhn.android.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.nhn.android.appcore.res.StringResources;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {
	/**
	 * Indexed by request code: `markPermissionAsked` stores a preference under the name at that
	 * index, so codes 0 to 5 map to camera, contact, gps, mic, storage and file_attach.
	 */
	public static final String[] PERMISSION_NAMES = {"camera","contact","gps","mic","storage","file_attach"};
	// Set when a request was denied so quickly that the system dialog was not shown
	public static final boolean[] grantedFlags = new boolean[]{false, false, false, false, false, false, false};
	
	/**
	 * Wall-clock time of the latest system request, shared by all request codes; the result
	 * handler subtracts it to time the user's answer.
	 */
	static long requestTimeMillis = 0;
	
	private static String[] phonePermissions = new String[] {
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	private static String[] cameraPermissions = new String[]{
		Manifest.permission.CAMERA};
	
	private static String[] contactPermissions = new String[]{
		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS};
	
	private static String[] locationPermissions = new String[]{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION};
	
	private static String[] micPermissions = new String[]{
		Manifest.permission.RECORD_AUDIO};

	private static String[] storagePermissions = new String[]{
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	private static String[] cameraMicPermissions = new String[]{
		Manifest.permission.CAMERA,
		Manifest.permission.RECORD_AUDIO};

	static String[][] permissionGroups = {cameraPermissions, contactPermissions, locationPermissions,
		micPermissions, storagePermissions, cameraMicPermissions};

	
	public static boolean hasCameraPermission(Context context) {
		return hasPermissions(context, cameraPermissions);
	}
	
	
	public static boolean hasMicPermission(Context context) {
		return hasPermissions(context, micPermissions);
	}
	
	public static boolean hasStoragePermission(Context context) {
		return hasPermissions(context, storagePermissions);
	}
	
	public static boolean requestMicPermission(Activity activity, PermissionCallback permissionCallback) {
		return requestPermissions(activity, 3, micPermissions, permissionCallback);
	}
	
	public static boolean requestCameraPermission(Activity activity, PermissionCallback permissionCallback) {
		return requestPermissions(activity, 0, cameraPermissions, permissionCallback);
	}
	
	public static boolean requestLocationPermission(Activity activity, PermissionCallback permissionCallback) {
		return requestPermissions(activity, 2, locationPermissions, permissionCallback);
	}
	
	
	/**
	 * Below API 23 permissions are granted at install, so this returns true. Otherwise it returns
	 * false at the first denied entry, and true for an empty array.
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Answers only from the flag the result handler last left for this request code; the flag
	 * stays set until a later result for the same code clears it.
	 */
	public static boolean isPermanentlyDenied(Activity activity, int requestCode, String[] permissions) {
		return grantedFlags[requestCode];
	}
	
	public interface PermissionCallback {
		void onPermissionResult(int requestCode, boolean granted, String[] permissions);
	}
	
	/**
	 * Returns true when the callback was called at once or stored for later. It returns false when
	 * a callback for this code is still pending; in that case the system request is still made,
	 * but the new callback is not kept and only the earlier one hears the result.
	 */
	public static boolean requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback permissionCallback) {
		if (hasPermissions(activity, permissions)) {
			permissionCallback.onPermissionResult(requestCode, true, permissions);
			return true;
			
		} else if (isPermanentlyDenied(activity, requestCode, permissions)) {
			permissionCallback.onPermissionResult(requestCode, false, permissions);
			return true;
			
		} else {
			// Recording and timing happen before the system request, so the elapsed time in the
			// result handler is measured from this moment.
			markPermissionAsked(activity, requestCode);
			requestTimeMillis = System.currentTimeMillis();
			if (shouldShowRationale(activity, permissions)) {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			} else {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
			PermissionCallback callback = pendingCallbacks.get(requestCode);
			if (callback != null) {
				return false;
			}
			pendingCallbacks.put(requestCode, permissionCallback);
			return true;
		}
	}


	public static boolean shouldShowRationale(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		
		return false;
	}
	
	static Map<Integer,PermissionCallback> pendingCallbacks = new HashMap<Integer, PermissionCallback>();
	/**
	 * Called from the activity's own result handler. Results for codes with no stored callback are
	 * ignored, and removing the callback means each request is answered once.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionCallback pendingCallback = pendingCallbacks.remove(requestCode);
		if (pendingCallback != null) {
			boolean allGranted = true;
			// An empty `grantResults` array leaves `allGranted` true.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
				}
			}

			
			long timeElapsed = System.currentTimeMillis() - requestTimeMillis;
			// Example: a request at 1000 ms and a denial at 1150 ms gives 150, under 300, so the
			// flag is set and the next request for this code reports denial without asking. A
			// denial at 1400 ms gives 400 and clears the flag.
			if (allGranted || (timeElapsed >= 300)) {
				grantedFlags[requestCode] = false;
			} else {
				grantedFlags[requestCode] = true;
			}
			
			pendingCallback.onPermissionResult(requestCode, allGranted, permissions);
		}
	}
	
	public static void markPermissionAsked(Context context, int requestCode) {
		// Written to the app-private "permissions" file; `commit` saves synchronously before
		// returning.
		SharedPreferences prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PERMISSION_NAMES[requestCode], 1);
		editor.commit();
	}

	public static void showDeniedToast(Context context, int requestCode) {
		int toastMessage = StringResources.appcore_toast_deny_perm;
		// Codes with no case here, such as 1, keep the generic denial message.
		switch (requestCode) {
			case 0:
				toastMessage = StringResources.appcore_toast_deny_camera;
				break;
				
			case 2:
				toastMessage = StringResources.appcore_toast_deny_location;
				break;
				
			case 3:
				toastMessage = StringResources.appcore_toast_deny_mic;
				break;

			case 4:
				toastMessage = StringResources.appcore_toast_deny_storage;
				break;

			case 5:
				toastMessage = StringResources.appcore_toast_deny_file_attach;
				break;
		}
		Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
	}
}
