/*
 * Represents a video clip attached to a post. The class probes the source file and picks an encode
 * size and bitrate from the nearest standard aspect ratio. It re-encodes the clip through VideoSDK
 * on render, then uploads the encoded file to get server metadata. encodeParam holds the settings
 * an editor may change, while sourceParam keeps the defaults built by prepare; comparing the two
 * decides whether saveToGallery keeps the encoded file. The expected order is construction,
 * optional edits, render (which sets postingPath), loadInfo (which uploads it) and saveToGallery.
 * Progress and errors are reported to PostInfoManager as numeric status codes.
 */
package com.naver.android.pholar.post.attachment;

import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.upload.VideoUploader;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;
import com.naver.android.pholar.util.AspectRatioCalculator;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.NetworkUtil;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;
import com.nhn.android.videosdklib.EncodeParam;
import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.VideoSDKListener;
import com.nhn.android.videosdklib.VideoSDKMediaRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPostItem extends PostInfo {

	/**
	 * Passed to VideoSDK.encode, serialized by toJson and copied field by field in duplicate. It
	 * is public, so edits are made directly on it.
	 */
	public EncodeParam encodeParam;

	/**
	 * Defaults as prepare built them. hasEditsChanged compares them with encodeParam.
	 */
	private EncodeParam sourceParam;


	private JSONObject metadata;

	/**
	 * Target file of an encode that is in progress. On completion it moves into postingPath and is
	 * cleared.
	 */
	private String outputPath;

	/**
	 * prepare resets this to 0. toJson serializes it and duplicate copies it.
	 */
	public int filterIndex;

	/**
	 * The ratio last chosen through setAspectRatio. getAspectRatio returns it.
	 */
	private int aspectW;
	private int aspectH;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the item.
	 * render uses it to deliver status updates and encode completion on that thread.
	 */
	private Handler handler;

	public VideoPostItem(String path, int originalWidth, int originalHeight,
						 double latitude, double longitude, long mediaItemId) {
		super(path, originalWidth, originalHeight, latitude, longitude,
				mediaItemId);
		prepare(path);
		handler = new Handler();
	}

	/**
	 * Rebuilds both parameter sets from the file: it reads duration and size, picks the aspect
	 * ratio, and clears the filter and trim. If the retriever cannot open the path, duration is 0,
	 * the width and height passed in are kept, and endTime becomes 0.
	 */
	public void prepare(String path) {

		encodeParam = new EncodeParam();
		sourceParam = new EncodeParam();
		VideoSDKMediaRetriever mediaRetriever;
		try {
			mediaRetriever = new VideoSDKMediaRetriever(path);
		} catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
			mediaRetriever = null;
		}
		int duration;
		if (mediaRetriever != null) {
			duration = mediaRetriever.getDuration();
			originalWidth = mediaRetriever.getWidth();
			originalHeight = mediaRetriever.getHeight();
			mediaRetriever.release();
		} else {
			duration = 0;
		}
		applyAspectRatio(originalWidth, originalHeight);
		filterIndex = 0;

		sourceParam.filterType = FilterType.NONE;
		encodeParam.filterType = sourceParam.filterType;

		sourceParam.startTime = 0;
		encodeParam.startTime = sourceParam.startTime;

		// The end time is capped by a resource value. Example: a duration of 20000 with a cap of
		// 15000 gives endTime 15000, while shorter clips keep their full length.
		int maxLength = MainApplication.getInstance().getResources().getInteger(
				R.integer.max_video_recording_length);
		sourceParam.endTime = duration <= maxLength ? duration : maxLength;
		encodeParam.endTime = sourceParam.endTime;

		sourceParam.bUseHWEncoder = false;
		encodeParam.bUseHWEncoder = sourceParam.bUseHWEncoder;

	}

	/**
	 * setAspectRatio sets encodeParam's size. Only width and height are then mirrored into
	 * sourceParam, so both start equal and hasEditsChanged sees no size change.
	 */
	private void applyAspectRatio(int width, int height) {
		int[] ratio = AspectRatioCalculator.getClosestAspectRatio(width, height);
		setAspectRatio(ratio[0], ratio[1]);
		sourceParam.width = encodeParam.width;
		sourceParam.height = encodeParam.height;
	}

	/**
	 * Returns a new array each call, so callers cannot change the stored ratio through it.
	 */
	public int[] getAspectRatio() {
		return new int[]{aspectW, aspectH};
	}

	/**
	 * Maps six supported ratios to fixed encode sizes. 16:9 and 9:16 get 960x540 and 540x960 at a
	 * bitrate of 4000*1000. 3:2, 4:3 and their portrait forms get 720x480, 640x480, 480x640 or
	 * 480x720 at 3500*1000. Any other pair, such as 1:1, falls back to 640x640 at 4000*1000.
	 * sourceParam is not touched here.
	 */
	public void setAspectRatio(int width, int height) {
		aspectW = width;
		aspectH = height;
		if (aspectW == 16 && aspectH == 9) {
			encodeParam.width = 960;
			encodeParam.height = 540;
			encodeParam.videoBitrate = 4000 * 1000;
		} else if (aspectW == 3 && aspectH == 2) {
			encodeParam.width = 720;
			encodeParam.height = 480;
			encodeParam.videoBitrate = 3500 * 1000;
		} else if (aspectW == 4 && aspectH == 3) {
			encodeParam.width = 640;
			encodeParam.height = 480;
			encodeParam.videoBitrate = 3500 * 1000;
		} else if (aspectW == 3 && aspectH == 4) {
			encodeParam.width = 480;
			encodeParam.height = 640;
			encodeParam.videoBitrate = 3500 * 1000;
		} else if (aspectW == 2 && aspectH == 3) {
			encodeParam.width = 480;
			encodeParam.height = 720;
			encodeParam.videoBitrate = 3500 * 1000;
		} else if (aspectW == 9 && aspectH == 16) {
			encodeParam.width = 540;
			encodeParam.height = 960;
			encodeParam.videoBitrate = 4000 * 1000;
		} else {
			encodeParam.width = 640;
			encodeParam.height = 640;
			encodeParam.videoBitrate = 4000 * 1000;
		}
	}

	@Override
	public void render(final RenderCallback callback) {
		// Once encoding has finished, or an existing posting file was accepted, later calls
		// succeed at once without re-encoding.
		if (isEdited == true) {
			callback.onSuccess();
		} else {
			if (postingPath == null) {
				// 새 mp4 파일 생성
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Status 5 is sent on the handler's thread before encoding starts. The
						// error paths below send 4 and 6.
						PostInfoManager.getInstance().notifyStatus(5);
					}
				});

				long dateTaken = System.currentTimeMillis();
				String title = MediaFileUtils.formatVideoFileName(
						MainApplication.getInstance(), dateTaken);
				File dir = new File(Storage.PHOLAR_DIRECTORY);

				if (!dir.exists()) {
					dir.mkdir();
				}

				// The file name comes from the current time through formatVideoFileName. mkdir
				// creates only the last directory level.
				outputPath = Storage.PHOLAR_DIRECTORY + "/" + title + ".mp4";


				// The listener is set on VideoSDK itself, so it has to be in place before encode
				// is called. On COMPLETE the handler thread moves outputPath into postingPath and
				// sets isEdited, so a later render succeeds at once.
				VideoSDK.setVideoSDKListener(new VideoSDKListener() {

					@Override
					public void onProgress(int progress, STATUS status,
										   int msg) {
						if (status == STATUS.COMPLETE) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									postingPath = outputPath;
									outputPath = null;
									isEdited = true;
									callback.onSuccess();
								}
							});
						}
					}

					@Override
					public void onError(int error, int msg) {
						// This path only reports status 4; the render callback is not called here.
						PostInfoManager.getInstance().notifyStatus(4);
					}
				});


				// A return of -3 reports status 4 and a return of 2 reports status 6. Other values
				// leave the outcome to the listener.
				int ret = VideoSDK.encode(originalPath, outputPath,
						encodeParam, null);

				if (ret == -3) {
					PostInfoManager.getInstance().notifyStatus(4);
				} else if (ret == 2) {
					PostInfoManager.getInstance().notifyStatus(6);
				}
			} else {
				// A postingPath that is already set, for example one copied by duplicate, is taken
				// as the encoded result.
				isEdited = true;
				callback.onSuccess();
			}
		}
	}

	@Override
	public void saveToGallery() {
		// The encoded file is kept only if the post was saved to prefs, or if it has edits and the
		// save-video flag is exactly "Y". Example: an unedited clip with flag "Y" and
		// isSavedToPrefs false is deleted. The media scanner is run on the path in both cases.
		if (postingPath != null) {
			if (!PostInfoManager.getInstance().isSavedToPrefs
					&& (!hasEditsChanged() || !"Y".equals(FileTypeUtils
					.getSaveVideoFlag())) ) {
				MediaFileUtils.deleteFile(new File(postingPath));
			} else {
				Logger.logVerbose("PostInfo", " >> cleanUpFile call.... ");
			}

			MediaScannerConnection.scanFile(
					MainApplication.getAppContext(),
					new String[] { postingPath }, null, null);
		}
	}

	@Override
	public Object getExtra() {
		return metadata;
	}

	@Override
	public void loadInfo(final InfoCallback callback) {
		// Cached: after one successful upload, later calls succeed at once.
		if (isInfoLoaded) {
			callback.onSuccess();
		} else {
			if (postingPath != null) {
				File uploadFile = new File(postingPath);
				VideoUploader requestor = new VideoUploader(uploadFile,
						5242880L);
				requestor.setCallback(new VideoUploader.VideoUploadCallback() {
					@Override
					public void onSuccess(JSONObject result) {

						try {
							// Success needs a true "resultCode" and a "data" object. A missing key
							// or wrong type throws JSONException, which is reported as failure and
							// leaves isInfoLoaded false.
							boolean succeed = result.getBoolean("resultCode");
							if (succeed) {
								metadata = result.getJSONObject("data");
								isInfoLoaded = true;
								callback.onSuccess();
							} else {
								callback.onFailure();
							}
						} catch (JSONException e) {
							callback.onFailure();
						}
					}

					@Override
					public void onFailure() {
						callback.onFailure();
					}
				});
				requestor.requestUploadKey();
			} else {
				// Without a postingPath from render there is no file to upload, so this fails at
				// once.
				callback.onFailure();
			}

		}
	}

	@Override
	public PostInfo duplicate() {
		// Builds a new item: the constructor probes the file again, then the editable state is
		// copied over. sourceParam comes from the new probe rather than from this item.
		VideoPostItem newItem = new VideoPostItem(originalPath, originalWidth,
				originalHeight, latitude, longitude, mediaItemId);
		newItem.index = index;
		newItem.caption = caption;
		newItem.setEditedBitmap(editedBitmap);

		newItem.postingPath = postingPath;
		newItem.postingWidth = postingWidth;
		newItem.postingHeight = postingHeight;

		newItem.filterIndex = filterIndex;
		newItem.encodeParam.filterType = encodeParam.filterType;
		newItem.encodeParam.startTime = encodeParam.startTime;
		newItem.encodeParam.endTime = encodeParam.endTime;
		newItem.encodeParam.width = encodeParam.width;
		newItem.encodeParam.height = encodeParam.height;
		newItem.encodeParam.videoBitrate = encodeParam.videoBitrate;

		newItem.isRepresentative = isRepresentative;

		return newItem;
	}

	@Override
	public String getType() {
		return "CLIP";
	}

	@Override
	public String getFileInfoKey() {
		return "clipFileInfo";
	}

	/**
	 * Covers filter, trim and size, but not bitrate. An aspect change shows up through width and
	 * height, because setAspectRatio rewrites them.
	 */
	private boolean hasEditsChanged() {
		if (encodeParam.filterType != sourceParam.filterType) {
			return true;
		}

		if (encodeParam.startTime != sourceParam.startTime) {
			return true;
		}

		if (encodeParam.endTime != sourceParam.endTime) {
			return true;
		}

		if (encodeParam.width != sourceParam.width) {
			return true;
		}

		if (encodeParam.height != sourceParam.height) {
			return true;
		}

		return false;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("width", encodeParam.width);
		json.put("height", encodeParam.height);
		json.put("videoBitrate", encodeParam.videoBitrate);
		json.put("startTime", encodeParam.startTime);
		json.put("endTime", encodeParam.endTime);
		json.put("filterIndex", filterIndex);
		// The "postInfo" tag marks the item kind in the serialized JSON.
		json.put("postInfo", "ClipPostInfo");

		return json;
	}

	@Override
	public void bindLayout(PostItemViewHolder postItemViewHolder) {

	}

	@Override
	public void bind(PostItemViewHolder postItemViewHolder, PostListAdapter.OnItemKeyListener itemKeyListener) {

		int screenWidth = ScreenUtils.getScreenWidth();


		String videoPath;
		int videoWidth = 0;
		int videoHeight = 0;
		// Before render, the source file and its probed size are shown. After render, the encoded
		// file is shown with encodeParam's size.
		if (postingPath == null) {
			videoPath = originalPath;
			videoWidth = originalWidth;
			videoHeight = originalHeight;
		} else {
			videoPath = postingPath;
			videoWidth = encodeParam.width;
			videoHeight = encodeParam.height;
		}
		int postContentWidth = screenWidth
				- (postItemViewHolder.getPostContentLayout().getPaddingRight() + postItemViewHolder
				.getPostContentLayout().getPaddingLeft());


		// The height is computed for the padded content width, but the video view's layout size
		// below uses the full screen width with that height.
		int postItemHeight = SizeUtils.computeScaledSize(9.0f,16.0f,videoWidth,videoHeight,postContentWidth);
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(
				postContentWidth, postItemHeight);

		postItemViewHolder.getPostItemImageLayout().setLayoutParams(iparams);

		// set video
		postItemViewHolder.getVideoView().setVideoPath(videoPath);
		postItemViewHolder.getVideoView().setFrom(12);
		postItemViewHolder.getVideoView().setLayoutSize(screenWidth, postItemHeight);
		// The thumbnail is extracted synchronously on every bind.
		postItemViewHolder.getVideoView().setThumbnail(
				ThumbnailUtils.createVideoThumbnail(videoPath,
						MediaStore.Images.Thumbnails.MINI_KIND));
		postItemViewHolder.getVideoView().setSound(true);
		// The click posts an "eepp" event map to the app event bus. index is read at click time,
		// not at bind time.
		postItemViewHolder.getEditPicImageView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("event", "eepp");
						params.put("type", "clip");
						params.put("index", index);
						MainApplication.getInstance().getEventBus()
								.post(params);
					}
				});
		postItemViewHolder.getVideoView().setVisibility(View.VISIBLE);

		// Autoplay is switched on when isAutoPlayOff(1) is true, or when isAutoPlayOn(1) is true
		// and Wi-Fi is connected. Otherwise setAutoPlay is not called here.
		if (AutoPlaySettings.isAutoPlayOff(1)) {
			postItemViewHolder.getVideoView().setAutoPlay(true);
		} else if (AutoPlaySettings.isAutoPlayOn(1)) {
			if (NetworkUtil.isWifiConnected(MainApplication.getInstance())) {
				postItemViewHolder.getVideoView().setAutoPlay(true);
			}
		}

	}
}
