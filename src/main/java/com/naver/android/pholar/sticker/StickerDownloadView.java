/*
 * Shows the download or update panel for one sticker or GIF sticker category and runs its
 * downloads. setCategory or setGifCategory picks what to show and remembers the category number
 * and kind; a click starts a FileDownloader and appends the category to downloadQueue, whose head
 * is treated as the active download and the rest as waiting. The download callbacks pop the head,
 * store the saved file's path in preferences under a key chosen by the number prefix of the file
 * name, and notify the completion listener. Errors pop the head too, show a toast and restore the
 * buttons.
 */
package com.naver.android.pholar.sticker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.download.DownloadCallback;
import com.naver.android.pholar.download.FileDownloader;
import com.naver.android.pholar.sticker.gifsticker.GifStickerCategory;
import com.naver.android.pholar.sticker.sticker.StickerCategory;
import com.naver.android.pholar.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDownloadView extends RelativeLayout {

	private View rootView;

	private View waitView;
	private ProgressBar progressBar;
	private View downloadButton;

	private View updateButton;
	private ProgressBar circleProgressBar;

	private Context context;
	/**
	 * Metadata of the category last set; the click listener reads its downloadId, so a category
	 * must be set before any click.
	 */
	private StickerInfo categoryInfo;
	/**
	 * Category number last set; indexes preference keys in startDownload and decides the state
	 * shown by updateDownloadState.
	 */
	private int categoryNo;
	private boolean isGifCategory;
	private OnCompleteListener completeListener;
	/**
	 * Category numbers in click order; index 0 is the one downloading, and every callback outcome
	 * removes index 0.
	 */
	private List<Integer> downloadQueue = new ArrayList<>();

	public static interface OnCompleteListener {
		public void onDownloaded(int categoryNo);
	}

	public StickerDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		initViews();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.completeListener = listener;
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.layout_sticker_download, this);

		waitView = rootView.findViewById(R.id.sticker_download_wait);
		progressBar = (ProgressBar) rootView.findViewById(R.id.sticker_download_progress);
		// Max 100 so the percentage from onProgress maps straight onto the bar.
		progressBar.setMax(100);
		circleProgressBar = (ProgressBar) rootView.findViewById(R.id.sticker_download_circle_progress);
		downloadButton = rootView.findViewById(R.id.sticker_download_btn);

		updateButton = rootView.findViewById(R.id.sticker_download_update);

		downloadButton.setOnClickListener(clickListener);
		updateButton.setOnClickListener(clickListener);
	}

	public void setCategory(StickerCategory category) {
		// With no server metadata the panel is hidden by the fall-through at the end.
		if (category.mInfo != null) {
			categoryInfo = category.mInfo;
			isGifCategory = false;
			categoryNo = category.mNo;

			// not downloaded category
			if (category.mIsDownloaded == false) {
				((ImageView) rootView.findViewById(R.id.sticker_download_category_bg)).setImageResource(category.mBgId);
				((ImageView) rootView.findViewById(R.id.sticker_download_category_thumb))
						.setImageResource(category.mTagImageId);
				((TextView) rootView.findViewById(R.id.sticker_download_category_name)).setText(categoryInfo.title);
				((TextView) rootView.findViewById(R.id.sticker_download_info)).setText(String.format(
						context.getString(R.string.sticker_category_info), categoryInfo.count, Formatter
								.formatFileSize(getContext(), (long) categoryInfo.size)));
				((UrlSetableImageView) rootView.findViewById(R.id.sticker_download_preview))
						.setImageUrl(categoryInfo.imageUrl);

				// Picks progress, waiting or download button for this category based on its place
				// in downloadQueue.
				updateDownloadState();

				rootView.findViewById(R.id.sticker_download_view).setVisibility(VISIBLE);
				updateButton.setVisibility(GONE);
				setVisibility(VISIBLE);
				return;
			} else {

				// The update button appears only when a stored version exists (not -1) and is
				// older, e.g. stored 2 and server 3 shows it; stored -1 or 3 hides the view.
				if (category.mVersionPref != -1 && category.mVersionPref < category.mInfo.version) {
					rootView.findViewById(R.id.sticker_download_view).setVisibility(GONE);
					updateButton.setVisibility(VISIBLE);
					setVisibility(VISIBLE);
					return;
				}
			}
		}

		setVisibility(GONE);
	}

	/**
	 * Same decisions as setCategory for GIF categories; it also re-enables the update button,
	 * which a click disables.
	 */
	public void setGifCategory(GifStickerCategory category) {
		if (category.mInfo != null) {
			categoryInfo = category.mInfo;
			isGifCategory = true;
			categoryNo = category.mNo;

			// not downloaded category
			if (category.mIsDownloaded == false) {
				((ImageView) rootView.findViewById(R.id.sticker_download_category_bg)).setImageResource(category.mBgId);
				((ImageView) rootView.findViewById(R.id.sticker_download_category_thumb))
						.setImageResource(category.mTagImageId);
				((TextView) rootView.findViewById(R.id.sticker_download_category_name)).setText(categoryInfo.title);
				((TextView) rootView.findViewById(R.id.sticker_download_info)).setText(String.format(
						context.getString(R.string.sticker_category_info), categoryInfo.count, Formatter
								.formatFileSize(getContext(), (long) categoryInfo.size)));
				((UrlSetableImageView) rootView.findViewById(R.id.sticker_download_preview))
						.setImageUrl(categoryInfo.imageUrl);

				updateDownloadState();

				rootView.findViewById(R.id.sticker_download_view).setVisibility(VISIBLE);
				updateButton.setVisibility(GONE);
				setVisibility(VISIBLE);
				return;
			} else {

				if (category.mVersionPref != -1 && category.mVersionPref < category.mInfo.version) {
					rootView.findViewById(R.id.sticker_download_view).setVisibility(GONE);
					updateButton.setClickable(true);
					updateButton.setVisibility(VISIBLE);
					setVisibility(VISIBLE);
					return;
				}
			}
		}

		setVisibility(GONE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Queue first, then refresh, so updateDownloadState already sees this category as
			// downloading or waiting.
			startDownload(categoryInfo.downloadId);

			updateDownloadState();

			// update
			if (view.getId() == R.id.sticker_download_update) {
				// The update button stays disabled with a spinner until a callback succeeds or
				// fails.
				updateButton.setClickable(false);
				circleProgressBar.setVisibility(VISIBLE);
			}

		}
	};

	/**
	 * Looks up any earlier saved path for this category and hands it to the downloader with the
	 * callback for the current kind.
	 */
	private void startDownload(String id) {
		String prefValue = null;
		try {
			if (isGifCategory) {
				// The key index is the offset from the first downloadable category, e.g.
				// FIRST_DOWNLOAD_CATEGORY_NO + 2 reads key 2; any lookup failure leaves prefValue
				// null.
				prefValue = PreferenceStore.getStringWithDefault(
						StickerConstants.PATH_PREF_KEYS[categoryNo - GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO],
						null);
			} else {
				prefValue = PreferenceStore
						.getStringWithDefault(
								StickerConstants.downloadPathKeys[categoryNo - StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO],
								null);
			}
		} catch (Exception e) {
		}
		FileDownloader downloader = new FileDownloader(context);
		downloader.download(id, prefValue, isGifCategory ? gifDownloadCallback : stickerDownloadCallback);

		// Appended after the download is started; a click on another category meanwhile queues it
		// behind this one.
		downloadQueue.add(categoryNo);
	}

	private void updateDownloadState() {
		// Head equal to categoryNo means downloading, later in the queue means waiting, absent
		// shows the download button and leaves the other indicators as they were.
		if (downloadQueue.size() > 0 && downloadQueue.get(0) == categoryNo) { // downloading

			progressBar.setVisibility(VISIBLE);
			waitView.setVisibility(GONE);

			downloadButton.setVisibility(GONE);

		} else if (downloadQueue.contains(categoryNo)) { // waiting

			progressBar.setVisibility(GONE);
			waitView.setVisibility(VISIBLE);

			downloadButton.setVisibility(GONE);
		} else {
			downloadButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Success and error each drop the queue head.
	 */
	private DownloadCallback<File> gifDownloadCallback = new DownloadCallback.DownloadCallbackAdapter<File>() {

		@Override
		public void onSuccess(File result) {

			// The size check keeps remove(0) from throwing on an empty queue.
			if (downloadQueue.size() > 0) {
				downloadQueue.remove(0);
			}

			String name = result.getName();
			if (name != null && name.contains("_")) {
				// The category number comes from the file name text before the first underscore,
				// e.g. a file named 5_pack yields 5, which indexes PATH_PREF_KEYS and is sent to
				// the listener.
				String prefix = name.substring(0, name.indexOf("_"));
				if (TextUtils.isDigitsOnly(prefix)) {
					PreferenceStore.putString(StickerConstants.PATH_PREF_KEYS[Integer.parseInt(prefix)],
							result.getAbsolutePath());

					if (completeListener != null) {
						completeListener.onDownloaded(Integer.parseInt(prefix));
					}
				}
			}
			// Hides the update spinner shown by the click listener.
			circleProgressBar.setVisibility(GONE);

		}

		@Override
		public void onProgress(int percentage) {
			// The one bar shows whichever download reports progress.
			progressBar.setProgress(percentage);
		}

		@Override
		public void onError(Exception e) {
			showDownloadFailure();
		}

		@Override
		public void onStart() {
			// Progress and waiting state are shown by updateDownloadState after queueing.
		}
	};

	/**
	 * Same as the GIF callback except that paths are saved under downloadPathKeys.
	 */
	private DownloadCallback<File> stickerDownloadCallback = new DownloadCallback.DownloadCallbackAdapter<File>() {

		@Override
		public void onSuccess(File result) {

			if (downloadQueue.size() > 0) {
				downloadQueue.remove(0);
			}

			String name = result.getName();
			if (name != null && name.contains("_")) {
				String prefix = name.substring(0, name.indexOf("_"));
				if (TextUtils.isDigitsOnly(prefix)) {
					PreferenceStore.putString(StickerConstants.downloadPathKeys[Integer.parseInt(prefix)],
							result.getAbsolutePath());

					if (completeListener != null) {
						completeListener.onDownloaded(Integer.parseInt(prefix));
					}
				}
			}
			circleProgressBar.setVisibility(GONE);

		}

		@Override
		public void onProgress(int percentage) {
			progressBar.setProgress(percentage);
		}

		@Override
		public void onError(Exception e) {
			showDownloadFailure();
		}

		@Override
		public void onStart() {
			// Progress and waiting state are shown by updateDownloadState after queueing.
		}
	};

	/**
	 * Shared failure path: drops the queue head, shows a toast, and restores the download and
	 * update buttons.
	 */
	private void showDownloadFailure() {
		if (downloadQueue.size() > 0) {
			downloadQueue.remove(0);
		}

		Toast.makeText((Activity) getContext(), getResources().getString(R.string.sticker_download_fail),
				Toast.LENGTH_SHORT).show();
		downloadButton.setVisibility(VISIBLE);

		circleProgressBar.setVisibility(GONE);
		updateButton.setClickable(true);

	}
}
