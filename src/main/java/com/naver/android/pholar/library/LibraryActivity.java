/*
 * Lets the user pick photos and videos for a post from local media (timeline, folder and location
 * tabs) and from a cloud photo grid, then hands the choice to PostActivity. Selection state lives
 * in two places that must stay in step: the ordered selectedItems list with each item's selection
 * order, and the PostInfo list of the shared PostInfoManager singleton. onItemSelected enforces
 * the attachment limit and the rule that a post holds either images or one video (isClip).
 * CameraActivity (1000), PostActivity (1001) and the MediaPicker (300) report back through
 * onActivityResult, which rebuilds the tabs or re-syncs selection. A long press shows a blurred
 * full-screen preview until the finger lifts.
 */
package com.naver.android.pholar.library;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.media.picker.api.MediaPicker;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.camera.CameraActivity;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ViewUtils;
import com.naver.android.pholar.custom.SectionAdapter;
import com.naver.android.pholar.library.folder.FolderAdapter;
import com.naver.android.pholar.library.folder.FolderGrouper;
import com.naver.android.pholar.library.location.LocationAdapter;
import com.naver.android.pholar.library.location.LocationClusterer;
import com.naver.android.pholar.permission.PermissionHelper;
import com.naver.android.pholar.post.PostActivity;
import com.naver.android.pholar.post.attachment.AttachmentPostInfo;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.ratio.ShareMediaHandler;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.blur.BitmapBlur;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.videoplayer.PholarVideoPlayer;
import com.naver.android.pholar.volley.ImageLoader;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.videosdklib.VideoSDK;
import com.nhncorp.nelo2.android.NeloLog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LibraryActivity extends Activity {
	/**
	 * Which tab is showing; scrollToTop and notifySelectedTabChanged choose their view or adapter
	 * from it.
	 */
	private enum Tab { TIMELINE, FOLDER, LOCATION, NAVER_CLOUD }

	/**
	 * Mode last passed to openCamera; the camera result branch reads it, and mode 1 makes the
	 * returned files a video clip.
	 */
	private int cameraModule;
	/**
	 * Sentinel for selectedFolderIndex and selectedLocationIndex meaning no folder or location
	 * grid has been opened, so the camera result has no open grid to refresh.
	 */
	private final int noSelectionIndex = -1;
	/**
	 * Media ids reported deleted by PostActivity (result 4); entries accumulate across results,
	 * and removeDeletedMedia parses each one with Long.valueOf.
	 */
	ArrayList<String> deletedMediaIds = new ArrayList<>();

	private RecyclerView timelineRecyclerView;
	private ListView folderListView;
	private ListView locationListView;
	private GridViewWithHeaderAndFooter folderGridView;
	private GridViewWithHeaderAndFooter locationGridView;
	private GridViewWithHeaderAndFooter cloudGridView;

	// 중첩된 뷰를 동적으로 처리하기 위함
	private View currentTabView;
	/**
	 * The list or grid that scrollToTop scrolls on every tab but the timeline; in the folder and
	 * location tabs it switches between the list and the opened grid.
	 */
	private AbsListView currentListView;

	/**
	 * Preview overlay shown on long press; while it is VISIBLE, dispatchTouchEvent swallows moves
	 * and hides it on finger up.
	 */
	private View previewLayout;
	private View previewBlurredBackground;
	private ImageView previewImage;
	private PholarVideoPlayer previewVideo;

	/**
	 * Selected items in selection order: index i holds the item whose selection order is i + 1,
	 * which onItemSelected relies on when it removes by order. Created in loadLocalMedia, so it
	 * stays null until local media has loaded.
	 */
	private LinkedList<PholarMediaItem> selectedItems;

	private View selectedTabView;
	private View bottomTabLayout;
	/**
	 * Tracks the bottom bar state so show and hide each animate only once per change.
	 */
	private boolean bottomTabShown;
	private View nextButton;
	private View prevButton;
	private View selectCountLayout;
	private TextView selectCountText;
	private TextView selectMaxText;
	private TextView topTitle;

	/**
	 * Set once loadLocalMedia has built the tabs; guards against loading twice and makes
	 * onClickTabButton ignore taps before that.
	 */
	private boolean dataLoaded = false;
	/**
	 * Number of selected attachments; seeded from the PostInfo list size in onCreate, so it can
	 * count entries that selectedItems does not hold yet (see refreshAfterResult).
	 */
	private int selectedCount;
	private Tab currentTab;

	/**
	 * Index into folderListAdapter of the folder whose grid is open, used to reload that grid's
	 * items after a camera result.
	 */
	private int selectedFolderIndex;
	private int selectedLocationIndex;

	private View timelineCameraView;
	private View timelineLoopicView;
	private View timelineVideoView;

	private LibraryRecyclerViewAdapter timelineAdapter;
	private MediaGridAdapter<LocalMediaItem> folderAdapter;
	private MediaGridAdapter<LocalMediaItem> locationAdapter;
	private MediaGridAdapter<NaverCloudMediaItem> cloudAdapter;

	private FolderAdapter folderListAdapter;
	private LocationAdapter locationListAdapter;

	private View timelineHeaderView;
	private View locationHeaderView;
	private View folderHeaderView;
	private View locationLayout;
	private View folderLayout;

	/**
	 * Created lazily by loadNaverCloud the first time the cloud tab opens; null until then.
	 */
	private NaverCloudManager naverCloudController;
	/**
	 * True while a cloud page request or login is in flight; stops the cloud grid scroll listener
	 * from asking for another page.
	 */
	private boolean cloudLoading;
	private ProgressDialog progressDialog;
	private LayoutInflater layoutInflater;
	private LinearLayout loadingFooterProgress;

	/**
	 * External media picker built with request code 300; its result comes through onActivityResult
	 * and then its ShareMediaHandler callbacks.
	 */
	private MediaPicker captureHelper;
	private View permissionAfterView;
	private View permissionOpenSettingView;

	private SectionAdapter sectionAdapter;
	private RecyclerView.OnScrollListener timelineScrollListener;
	/**
	 * Set when PostActivity returns result 4; onBackPressed uses it to send the user back to the
	 * post instead of closing.
	 */
	private boolean mediaDeletedFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() only schedules closing, so the rest of onCreate still runs after the toast.
		if (!VideoSDK.isInitialized()) {
			Toast.makeText(this, getString(R.string.video_init_error), Toast.LENGTH_LONG).show();
			NeloLog.error("videoSdk", "LibraryActivity onCreate called but VideoSdk is not initialized");
			finish();
		}

		setContentView(R.layout.activity_library);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		initTabs();

		findViewById(R.id.library_title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});

		prevButton = findViewById(R.id.library_prev_button);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		topTitle = (TextView) findViewById(R.id.library_top_title);
		selectCountText = (TextView) findViewById(R.id.library_select_count_text_view);
		selectMaxText = (TextView) findViewById(R.id.library_select_max_text_view);
		selectCountLayout = findViewById(R.id.library_select_count_layout);

		nextButton = findViewById(R.id.library_next_button);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.CAMERA_GALLERY_NEXT);
				goNext();
			}
		});

		previewLayout = findViewById(R.id.library_preview_layout);
		previewImage = (ImageView) findViewById(R.id.library_preview_image);
		previewVideo = (PholarVideoPlayer) findViewById(R.id.library_preview_video);
		previewBlurredBackground = findViewById(R.id.library_preview_blurred_background);

		timelineRecyclerView = (RecyclerView) findViewById(R.id.album_time_line_recycler_view);
		timelineHeaderView = layoutInflater.inflate(R.layout.library_timeline_header_view, null);

		permissionAfterView = findViewById(R.id.permission_after);
		permissionOpenSettingView = findViewById(R.id.permission_open_setting);

		// The picker flow depends on onActivityResult first appending a placeholder PostInfo; each
		// callback below treats the last entry of the PostInfo list as the media being imported.
		captureHelper = new MediaPicker(this, 300, "pholar_tmp", false);
		captureHelper.setListener(new ShareMediaHandler(this, new ShareMediaHandler.ImportCallback() {
			@Override
			public void onPathReady(String src) {
				ArrayList<PostInfo> list = PostInfoManager.getInstance().getPostInfoList();
				PostInfo recent = list.get(PostInfoManager.getInstance().getPostInfoList().size() - 1);
				if (recent instanceof VideoPostItem) {
					if (PostInfoManager.getInstance().isClip) {
						PostInfoManager.getInstance().getPostInfoList().clear();
						PostInfoManager.getInstance().addPostInfo(recent);
					} else {
						if (PostInfoManager.getInstance().getPostInfoList().size() >= 2) {
							PostInfoManager.getInstance().getPostInfoList().remove(recent);
							Toast.makeText(LibraryActivity.this, getString(R.string.library_video_image_select), Toast.LENGTH_LONG).show();
							return;
						} else {
							PostInfoManager.getInstance().isClip = true;
						}
					}
				} else {
					if (PostInfoManager.getInstance().isClip) {
						PostInfoManager.getInstance().getPostInfoList().remove(recent);
						Toast.makeText(LibraryActivity.this, getString(R.string.library_video_image_select), Toast.LENGTH_LONG).show();
						return;
					}
				}

				goNext();
			}

			@Override
			public long getTargetId() {
				ArrayList<PostInfo> postInfoList = PostInfoManager.getInstance().getPostInfoList();
				PostInfo recent = postInfoList.get(PostInfoManager.getInstance().getPostInfoList().size() - 1);
				return recent.mediaItemId;
			}

			@Override
			public void onError() {
				ArrayList<PostInfo> postInfoList = PostInfoManager.getInstance().getPostInfoList();
				if (!postInfoList.isEmpty()) {
					postInfoList.remove(postInfoList.size() - 1);
				}
			}
		}));

		timelineCameraView = timelineHeaderView.findViewById(R.id.timeline_header_camera_view);
		timelineCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkPermissions returns true when the permissions are already held; otherwise
				// the answer arrives in onRequestPermissionsResult under the same request code (50
				// here), which then opens the camera.
				if (PermissionHelper.checkPermissions(LibraryActivity.this,
					R.string.permission_dialog_camera_content, 50,
					Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)) {
					openCamera(0);
				}
			}
		});

		timelineLoopicView = timelineHeaderView.findViewById(R.id.timeline_header_loopic_view);
		timelineLoopicView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the camera button but under request code 51 and camera mode 2.
				if (PermissionHelper.checkPermissions(LibraryActivity.this,
					R.string.permission_dialog_camera_content, 51,
					Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)) {

					openCamera(2);
				}
			}
		});

		timelineVideoView = timelineHeaderView.findViewById(R.id.timeline_header_video_view);
		timelineVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When camera permission is already held, only audio and location are requested
				// (code 53); otherwise all three are requested (code 52). Both paths end in camera
				// mode 1.
				if(PermissionHelper.hasPermission(LibraryActivity.this, Manifest.permission.CAMERA)) {
					if(PermissionHelper.checkPermissions(LibraryActivity.this,
						R.string.permission_dialog_mic_content, 53,
						Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)) {
						openCamera(1);
					}
				} else {
					if (PermissionHelper.checkPermissions(LibraryActivity.this,
						R.string.permission_dialog_mic_content, 52,
						Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)) {
						openCamera(1);
					}
				}
			}
		});

		// Outside edit mode, media loads now if storage access is held; otherwise loading waits
		// for permission result 45 or PostActivity result 4.
		if (!PostInfoManager.getInstance().isEditMode && checkStoragePermission()) {
			loadLocalMedia();
		}

		locationLayout = findViewById(R.id.album_location_layout);
		folderLayout = findViewById(R.id.album_folder_layout);
		folderGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.album_folder_grid_view);
		folderGridView.addFooterView(gridFooterView());
		locationGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.album_location_grid_view);
		locationGridView.addFooterView(gridFooterView());
		cloudGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.album_naver_cloud_grid_view);

		// Starts on the timeline with the bottom bar shown and no folder or location grid open.
		currentTabView = timelineRecyclerView;
		currentTab = Tab.TIMELINE;
		bottomTabShown = true;
		selectedFolderIndex = noSelectionIndex;
		selectedLocationIndex = noSelectionIndex;

		// Restores the counter from the shared PostInfo list so a session reopened with
		// attachments shows its count right away.
		selectedCount = PostInfoManager.getInstance().getPostInfoList().size();
		if (selectedCount > 0) {
			updateSelectCount();
		}

		// Edit, saved or finished state in PostInfoManager skips the picker and reopens
		// PostActivity directly.
		if (PostInfoManager.getInstance().isEditMode) {
			openPost();
		} else if (PostInfoManager.getInstance().isSaved) {
			openPost();
		} else if (PostInfoManager.getInstance().isFinished) {
			openPost();
		}
	}

	/**
	 * Storage permission 문제로 로컬 이미지를 가져오지 못했을 때 별도의 뷰로 처리하기 위한 함수
	 */
	private boolean checkStoragePermission() {
		// Returns true only when both storage permissions are held. Otherwise it shows
		// permissionAfterView with a button to the app settings, and the request's answer comes
		// back under code 45.
		boolean permissionStatus = PermissionHelper.checkPermissions(this,
			R.string.permission_dialog_res_wes_content, 45,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionStatus) {
			permissionAfterView.setVisibility(View.GONE);
			return true;
		} else {
			permissionAfterView.setVisibility(View.VISIBLE);
			permissionOpenSettingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PermissionHelper.openAppSettings(LibraryActivity.this);
				}
			});
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the preview player so no playback outlives the activity.
		previewVideo.stopPlayback();
	}

	/**
	 * Queries every local item once and feeds the same list to the timeline, folder and location
	 * tabs, so a media item object is shared across all three and its selection order shows in
	 * each.
	 */
	private void loadLocalMedia() {

		if (!dataLoaded) {
			final MediaLoader mediaLoader = new MediaLoader(this);
			final List<LocalMediaItem> items = mediaLoader.queryAll(true);
			final Map<String, Bundle> timelineItems = mediaLoader.groupByDate(this, items);

			selectedItems = new LinkedList<>();
			initTimeline(items, timelineItems);
			initFolderTab(items);
			initLocationTab(items);
			dataLoaded = true;
		}
	}

	/**
	 * Builds the sectioned timeline grid. Called from loadLocalMedia and again after each camera
	 * result with a fresh item list. Clicks arrive in adapter positions that include the header
	 * and date rows, so they go through sectionAdapter.toDataPosition before indexing items.
	 */
	private void initTimeline(final List<LocalMediaItem> items, Map<String, Bundle> timelineItems) {

		timelineAdapter = new LibraryRecyclerViewAdapter(this, items, new LibraryRecyclerViewAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				int adjustedPosition = sectionAdapter.toDataPosition(position);
				onItemSelected(view, items.get(adjustedPosition));
			}

			@Override
			public void onItemLongClick(View view, int position) {
				int adjustedPosition = sectionAdapter.toDataPosition(position);
				onItemLongPressed(view, items.get(adjustedPosition));
			}
		});

		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		timelineRecyclerView.setLayoutManager(layoutManager);

		// Section rows: the header at 0, one per date at the bundle's "position" with its
		// subItemCount as subtitle, and the footer at items.size(). Rows follow the key order of
		// the map that groupByDate returns.
		List<SectionAdapter.Section> sections = new ArrayList<>();
		sections.add(new SectionAdapter.Section(0, "Header"));
		for (String date : timelineItems.keySet()) {
			int sectionFirstPosition = timelineItems.get(date).getInt("position");
			int numberOfSubItems = timelineItems.get(date).getInt("subItemCount");
			sections.add(new SectionAdapter.Section(sectionFirstPosition, date, String.valueOf(numberOfSubItems)));
		}
		sections.add(new SectionAdapter.Section(items.size(), "Footer"));

		SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
		sectionAdapter = new SectionAdapter(this, R.layout.library_grid_section, R.id.library_grid_section_title, R.id.library_grid_section_subtitle, timelineRecyclerView, timelineAdapter);
		sectionAdapter.setSections(sections.toArray(dummy));
		sectionAdapter.setHeaderView(timelineHeaderView);
		sectionAdapter.setFooterView(gridFooterView());

		timelineRecyclerView.setAdapter(sectionAdapter);

		// Detaches the previous listener so repeated initTimeline calls do not stack listeners on
		// the same RecyclerView.
		if (timelineScrollListener != null) {
			timelineRecyclerView.removeOnScrollListener(timelineScrollListener);
		}
		// Hides the bottom bar when the first visible position grows (scrolling down) and shows it
		// when the position shrinks. Example: previous 6, current 9 hides the bar; a return to 3
		// shows it. The -1 branch matters only after RecyclerView.NO_POSITION has been stored.
		timelineScrollListener = new RecyclerView.OnScrollListener() {
			int previousFirstPosition = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
				int currentFirstPosition = layoutManager.findFirstVisibleItemPosition();

				if (previousFirstPosition == -1) {
					previousFirstPosition = currentFirstPosition;
				}

				if (previousFirstPosition < currentFirstPosition) {
					hideBottomBar();
				} else if (previousFirstPosition > currentFirstPosition) {
					showBottomBar();
				}

				previousFirstPosition = currentFirstPosition;
			}
		};
		timelineRecyclerView.addOnScrollListener(timelineScrollListener);
	}

	/**
	 * Groups the items by folder into the list adapter; the list gets a header at position 0 and a
	 * footer after the folders, which FolderClickListener tells apart by position.
	 */
	private void initFolderTab(final List<LocalMediaItem> items) {
		final FolderGrouper folderGrouper = new FolderGrouper(items);
		folderListAdapter = new FolderAdapter(this, folderGrouper.getItemsByFolder());
		folderListView = (ListView) findViewById(R.id.album_folder_list_view);
		folderListView.addHeaderView(createHeaderView(getResources().getString(R.string.album), "", true));
		folderListView.addFooterView(folderFooterView());
		folderListView.setAdapter(folderListAdapter);
		folderListView.setOnItemClickListener(new FolderClickListener());
	}

	/**
	 * Position 0 is the header and does nothing, position count + 1 is the footer that opens the
	 * external picker, and anything else is folder index position - 1. Example: with 5 folders the
	 * footer is position 6, and tapping position 3 opens folder 2.
	 */
	private class FolderClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				return;

				// footer view
			} else if (position == folderListAdapter.getCount() + 1) {
				try {
					// The limit is checked before the picker opens, because the picker adds an
					// entry to the PostInfo list on return.
					if (PostInfoManager.getInstance().getPostInfoList().size() >= PostInfoManager.maxAttachmentCount) {
						String message = String.format(getString(R.string.library_over_max_select), PostInfoManager.maxAttachmentCount);
						Toast.makeText(LibraryActivity.this, message, Toast.LENGTH_LONG).show();
					} else {
						captureHelper.pick();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// normal view
			} else {
				// Kept so the camera result branch can reload this folder's grid.
				selectedFolderIndex = position - 1;
				List<LocalMediaItem> items = (List<LocalMediaItem>) folderListAdapter.getItem(selectedFolderIndex);

				folderListView.setVisibility(View.GONE);
				folderGridView.setVisibility(View.VISIBLE);
				currentListView = folderGridView;
				// Each opened folder gets a new grid adapter and header; the header's left text
				// acts as the back control, restoring the list and removing the header so the next
				// folder can add its own.
				folderAdapter = new MediaGridAdapter<LocalMediaItem>(LibraryActivity.this, items);
				folderHeaderView = createHeaderView(folderListAdapter.getFolderName(selectedFolderIndex), getResources().getString(R.string.album), false);
				folderHeaderView.findViewById(R.id.album_header_left_text_view).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						folderListView.setVisibility(View.VISIBLE);
						folderGridView.setVisibility(View.GONE);
						currentListView = folderListView;
						folderGridView.removeHeaderView(folderHeaderView);
						folderHeaderView = null;
					}
				});
				folderGridView.addHeaderView(folderHeaderView);
				folderGridView.setAdapter(folderAdapter);
				folderGridView.setOnItemClickListener(new GridItemClickListener(folderAdapter));
				folderGridView.setOnItemLongClickListener(new GridItemLongClickListener(folderAdapter));
			}
		}
	}

	/**
	 * Same structure as the folder tab, but the footer is added as not selectable, so its click
	 * listener only has to skip the header.
	 */
	private void initLocationTab(final List<LocalMediaItem> items) {
		final LocationClusterer clusterer = new LocationClusterer(items);

		locationListView = (ListView) findViewById(R.id.album_location_list_view);
		locationListAdapter = new LocationAdapter(this, clusterer.getClusters());
		locationListView.addHeaderView(createHeaderView(getResources().getString(R.string.album_location), "", true));
		locationListView.addFooterView(locationFooterView(), null, false);
		locationListView.setAdapter(locationListAdapter);
		locationListView.setOnItemClickListener(new LocationClickListener());
	}

	/**
	 * Position 0 is the header; any other position is cluster index position - 1, whose items fill
	 * the location grid.
	 */
	private class LocationClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (position == 0) {
				return;
			}

			selectedLocationIndex = position - 1;
			final List<LocalMediaItem> items  = (List<LocalMediaItem>) locationListAdapter.getItem(selectedLocationIndex);

			locationListView.setVisibility(View.GONE);
			locationGridView.setVisibility(View.VISIBLE);
			currentListView = locationGridView;
			locationAdapter = new MediaGridAdapter<LocalMediaItem>(LibraryActivity.this, items);
			locationHeaderView = createHeaderView(
				locationListAdapter.getAddress(selectedLocationIndex),
				getResources().getString(R.string.album_location),
				false);

			locationHeaderView.findViewById(R.id.album_header_left_text_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					locationListView.setVisibility(View.VISIBLE);
					locationGridView.setVisibility(View.GONE);
					currentListView = locationListView;
					locationGridView.removeHeaderView(locationHeaderView);
					locationHeaderView = null;
				}
			});

			locationGridView.addHeaderView(locationHeaderView);
			locationGridView.setAdapter(locationAdapter);
			locationGridView.setOnItemClickListener(new GridItemClickListener(locationAdapter));
			locationGridView.setOnItemLongClickListener(new GridItemLongClickListener(locationAdapter));
		}
	}

	/**
	 * Called once, when loadNaverCloud first creates the controller, with an empty list that
	 * onImagesLoaded fills page by page. The loading footer holds the progress view that
	 * showLoading and hideLoading animate.
	 */
	private void initNaverCloudTab(final List<NaverCloudMediaItem> items) {
		cloudAdapter = new MediaGridAdapter<NaverCloudMediaItem>(this, items);
		cloudGridView.addHeaderView(createHeaderView(getString(R.string.album_naver_cloud_title), "", true));
		cloudGridView.addFooterView(loadingFooterView(), null, false);
		cloudGridView.addFooterView(gridFooterView());
		cloudGridView.setAdapter(cloudAdapter);
		cloudGridView.setOnItemClickListener(new GridItemClickListener(cloudAdapter));
		cloudGridView.setOnItemLongClickListener(new GridItemLongClickListener(cloudAdapter));
		cloudGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Asks for the next page when the last visible row reaches the second-to-last row,
				// no request is in flight, and more than 9 rows exist. Example: total 30, first
				// 20, visible 9 gives 29 >= 29, so a request is sent.
				if (!cloudLoading && visibleItemCount > 0 && totalItemCount > 9) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						naverCloudController.requestImages();
					}
				}
			}
		});
	}

	private void scrollToTop() {
		if (currentTab == Tab.TIMELINE) {
			timelineRecyclerView.smoothScrollToPosition(0);
		} else {
			currentListView.smoothScrollToPosition(0);
		}
	}

	/**
	 * The timeline tab starts selected; onClickTabButton moves selectedTabView from here.
	 */
	private void initTabs() {
		selectedTabView = findViewById(R.id.album_timeline_tab);
		selectedTabView.setSelected(true);
		bottomTabLayout = findViewById(R.id.album_bottom_tab_layout);
	}

	/**
	 * Mode 0, 1 and 2 are logged under the camera, video and loopic click stats. The mode is kept
	 * in cameraModule because the camera result only returns file paths.
	 */
	public void openCamera(int mode) {

		if (mode == 0) {
			StatLogger.logClick(NClicks.CAMERA_CAMERA);
		} else if (mode == 1) {
			StatLogger.logClick(NClicks.CAMERA_VIDEO);
		} else if (mode == 2) {
			StatLogger.logClick(NClicks.CAMERA_LOOPIC);
		}

		cameraModule = mode;
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("MODULE_KEY", mode);
		startActivityForResult(intent, 1000);
	}

	public void openPost() {
		// Index numbers in the PostInfo list are refreshed before PostActivity (request code 1001)
		// reads them.
		PostInfoManager.getInstance().updateIndexes();

		startActivityForResult(new Intent(this, PostActivity.class), 1001);
	}

	/**
	 * Makes sure a representative entry exists, then opens the post. When the selection holds
	 * cloud images still needing download, the controller downloads them first, and
	 * onDownloadComplete (or error 5) opens the post later.
	 */
	public void goNext() {
		ensureSelection();

		if (hasCloudImages()) {
			ArrayList<NaverCloudImage> items = getCloudImagesToDownload();
			if (items == null || items.isEmpty()) {
				openPost();

			} else {
				naverCloudController.setImages(this, items);
			}

		} else {
			openPost();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode first; requestCode matters only inside the RESULT_OK and 4
		// cases.
		switch (resultCode) {
			case Activity.RESULT_OK:
				// camera activity result
				if (requestCode == 1000) {
					// New captures are now on disk, so the whole library is queried again and
					// every tab is rebuilt from the fresh list.
					ArrayList<String> cameraResult = data.getStringArrayListExtra("CAMERA_RESULT_KEY");

					final MediaLoader mediaLoader = new MediaLoader(LibraryActivity.this);
					final List<LocalMediaItem> items = mediaLoader.queryAll(true);

					// Swaps each selected local item for the freshly queried object with the same
					// URI, so selectedItems points into the new list the rebuilt adapters show.
					for(int i = 0; i < selectedItems.size(); i++) {
						if(!(selectedItems.get(i) instanceof LocalMediaItem)) {
							continue;
						}
						for (LocalMediaItem item : items) {
							if(selectedItems.get(i).getUri().equals(item.getUri())) {
								selectedItems.set(i, item);
								break;
							}
						}
					}

					boolean isExist;
					// Appends each captured file, matched by URI, to the PostInfo list and
					// selection; its order is the new list size. Example: two items already
					// selected, one capture returned, so the capture gets order 3.
					for(String path : cameraResult) {
						for (LocalMediaItem item : items) {
							isExist = path.equals(item.getUri());
							if(isExist) {
								PostInfoManager.getInstance().addPostInfo(item.getPostItem());
								selectedItems.add(item);
								item.setSelectionOrder(selectedItems.size());
								break;
							}
						}
					}

					Map<String, Bundle> itemMap = mediaLoader.groupByDate(LibraryActivity.this, items);
					initTimeline(items, itemMap);

					FolderGrouper folderGrouper = new FolderGrouper(items);
					folderListAdapter.setItems(folderGrouper.getItemsByFolder());

					// Open folder and location grids are reloaded by their saved index from the
					// regrouped data.
					if(selectedFolderIndex != noSelectionIndex && folderAdapter != null) {
						List<LocalMediaItem> itemList = (List<LocalMediaItem>) folderListAdapter.getItem(selectedFolderIndex);
						folderAdapter.setItems(itemList);
					}

					LocationClusterer clusterer = new LocationClusterer(items);
					locationListAdapter.setAlbums(clusterer.getClusters());
					if(selectedLocationIndex != noSelectionIndex && locationAdapter != null) {
						List<LocalMediaItem> itemList = (List<LocalMediaItem>) locationListAdapter.getItem(selectedLocationIndex);
						locationAdapter.setItems(itemList);
					}

					selectedCount = selectedItems.size();

					// A video capture makes the post a clip and copies each returned file to
					// Storage.DIRECTORY under a time-based name, recording that copy as
					// postingPath; other modes clear the clip flag.
					if(cameraModule == 1) {
						PostInfoManager.getInstance().isClip = true;
						for(String path : cameraResult) {
							for(PostInfo info: PostInfoManager.getInstance().getPostInfoList()) {
								if (info.originalPath.equals(path)) {
									String videoName = MediaFileUtils.formatVideoFileName(this, System.currentTimeMillis()) + ".mp4";
									info.postingPath = Storage.DIRECTORY + "/" + videoName;
									MediaFileUtils.copyFile(new File(info.originalPath), info.postingPath);
								}
							}
						}
					} else {
						PostInfoManager.getInstance().isClip = false;
					}
					goNext();

				} else if (requestCode == 300) {
					// A picked video is refused while images are selected. In clip mode the old
					// video is cleared first, so only one video remains. The placeholder video or
					// picture entry added here is the last list entry that the ShareMediaHandler
					// callbacks read during handleResult.
					if(MediaFileUtils.isVideoIntent(this, data)) {
						if(!PostInfoManager.getInstance().isClip && !PostInfoManager.getInstance().getPostInfoList().isEmpty()) {
							Toast.makeText(this, R.string.library_video_image_select, Toast.LENGTH_SHORT).show();
							return;
						}

						if(PostInfoManager.getInstance().isClip) {
							PostInfoManager.getInstance().getPostInfoList().clear();
						}

						PostInfoManager.getInstance().addPostInfo(new VideoPostItem("", 0, 0, 0.0, 0.0, -1L));
					} else {
						PostInfoManager.getInstance().addPostInfo(new PicPostInfo("", 0, 0, 0,0.0, 0.0, -1L));
					}

					captureHelper.handleResult(requestCode, data);
				}
				break;

			case 3:
				// prevButton is made visible first so onBackPressed takes its closing branch.
				prevButton.setVisibility(View.VISIBLE);
				onBackPressed();
				break;

			case 2:
				// Result 2 is passed on to this activity's caller unchanged.
				setResult(2, data);
				finish();
				break;

			case 4:
				// PostActivity reports deleted media ids; the selection is re-synced, loading
				// local media first when it was never loaded and storage access is now held.
				if (requestCode == 1001) {
					mediaDeletedFlag = true;
					ArrayList<String> postedMediaIds = data.getStringArrayListExtra("DELETE_MEDIAID");
					deletedMediaIds.addAll(postedMediaIds);
					if (dataLoaded) {
						refreshAfterResult();

					} else {
						if (checkStoragePermission()) {
							loadLocalMedia();
							refreshAfterResult();
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Re-syncs this screen with the PostInfo list after PostActivity returns. Hiding prevButton
	 * changes onBackPressed so back reopens the post while attachments remain.
	 */
	private void refreshAfterResult() {
		prevButton.setVisibility(View.GONE);
		removeCameraItems();
		// Header buttons: all disabled in clip mode or at the attachment limit; otherwise camera
		// and loopic on, video off, since a video cannot join existing images.
		selectedCount = PostInfoManager.getInstance().getPostInfoList().size();
		if (PostInfoManager.getInstance().isClip) {
			setTimelineHeaderEnabled(false, false, false);
		} else {

			if (selectedCount >= PostInfoManager.maxAttachmentCount) {
				setTimelineHeaderEnabled(false, false, false);
			} else {
				setTimelineHeaderEnabled(true, true, false);
			}
		}

		if (selectedCount > 0) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		updateSelectCount();

		if (!deletedMediaIds.isEmpty()) {
			removeDeletedMedia(deletedMediaIds);
		}

		// Re-marks timeline items that have a PostInfo with the same id but no selection order,
		// using index + 1. Items are appended to selectedItems only while it is shorter than
		// selectedCount. Example: count 3 and 2 items held, so one is appended.
		for (PostInfo item : PostInfoManager.getInstance().getPostInfoList()) {
			for (LocalMediaItem localMediaItem : timelineAdapter.getItems()) {
				if (item.mediaItemId == localMediaItem.getId()) {
					if (localMediaItem.isSelected() == false) {
						localMediaItem.setSelectionOrder(item.index + 1);
						if (selectedItems.size() < selectedCount) {
							selectedItems.add(localMediaItem);
						}
					}
				}
			}
		}

		// The open folder, location and cloud grids are refreshed as well, because their items may
		// carry changed selection orders.
		timelineAdapter.notifyDataSetChanged();

		if (selectedLocationIndex != noSelectionIndex && locationAdapter != null) {
			locationAdapter.notifyDataSetChanged();
		}
		if (selectedFolderIndex != noSelectionIndex && folderAdapter != null) {
			folderAdapter.notifyDataSetChanged();
		}

		if (naverCloudController != null && cloudAdapter != null) {
			cloudAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For each AttachmentPostInfo, drops the selected items backed by the same file: cloud items
	 * are compared through NaverCloudManager.isSameImage, others by URI equality. The i-- keeps
	 * the loop from skipping the element that shifts into the removed slot.
	 */
	private void removeCameraItems() {
		for (PostInfo info : PostInfoManager.getInstance().getPostInfoList()) {
			if (info instanceof AttachmentPostInfo) {
				for (int i = 0; i < selectedItems.size(); i++) {
					PholarMediaItem item = selectedItems.get(i);

					if (item instanceof NaverCloudMediaItem && NaverCloudManager.isSameImage(info.originalPath, item.getUri())) {
						selectedItems.remove(i--);

					} else if (info.originalPath.equals(item.getUri())) {
						selectedItems.remove(i--);
					}
				}
			}
		}
	}

	/**
	 * text goes into the title view and title into the left view, which the folder and location
	 * grids use as the back label; divider shows the underline.
	 */
	private View createHeaderView(String text, String title, boolean divider) {
		View headerView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_header_view, null);
		((TextView) headerView.findViewById(R.id.album_header_title_text_view)).setText(text);
		((TextView) headerView.findViewById(R.id.album_header_left_text_view)).setText(title);
		if (divider) {
			headerView.findViewById(R.id.album_header_under_line_view).setVisibility(View.VISIBLE);
		}
		return headerView;
	}

	private View folderFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.library_folder_list_footer, null);
	}

	private View locationFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.library_list_footer, null);
	}

	private View gridFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.library_grid_footer, null);
	}

	/**
	 * Stores the progress view for showLoading and hideLoading, so those need initNaverCloudTab to
	 * have run first.
	 */
	private View loadingFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_common_footer, null);
		loadingFooterProgress = (LinearLayout) view.findViewById(R.id.fcf_progressbar);
		return view;
	}

	private void showLoading() {
		loadingFooterProgress.setVisibility(View.VISIBLE);
		// The progress view's background must be an AnimationDrawable for the frame animation to
		// start.
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingFooterProgress.getBackground();
		frameAnimation.start();
	}

	private void hideLoading() {
		AnimationDrawable frameAnimation = (AnimationDrawable) loadingFooterProgress.getBackground();
		frameAnimation.stop();
		loadingFooterProgress.setVisibility(View.GONE);
	}

	/**
	 * Ignored until local media has loaded and when the current tab is tapped again. Otherwise the
	 * old view is hidden, the new one chosen, and its adapter refreshed so selection badges
	 * changed on another tab show up.
	 */
	public void onClickTabButton(View tabButton) {
		if(!dataLoaded) {
			return;
		}

		if (!selectedTabView.equals(tabButton)) {
			selectedTabView.setSelected(false);
			selectedTabView = tabButton;
			selectedTabView.setSelected(true);

			currentTabView.setVisibility(View.GONE);

			switch (tabButton.getId()) {
				case R.id.album_timeline_tab:
					StatLogger.logClick(NClicks.CAMERA_GALLERY_RECENT);
					currentTab = Tab.TIMELINE;
					currentTabView = timelineRecyclerView;
					if (timelineAdapter.getItemCount() > 0) {
						timelineAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.album_folder_tab:
					StatLogger.logClick(NClicks.CAMERA_GALLERY_ALBUM);
					currentTab = Tab.FOLDER;
					currentTabView = folderLayout;
					// A folder grid left open earlier is restored as the scroll target and
					// refreshed; otherwise the folder list is.
					if (folderGridView.getVisibility() == View.VISIBLE) {
						currentListView = folderGridView;
						folderAdapter.notifyDataSetChanged();
					} else {
						currentListView = folderListView;
					}
					break;
				case R.id.album_location_tab:
					StatLogger.logClick(NClicks.CAMERA_GALLERY_SITE);
					currentTab = Tab.LOCATION;
					currentTabView = locationLayout;
					if (locationGridView.getVisibility() == View.VISIBLE) {
						currentListView = locationGridView;
						locationAdapter.notifyDataSetChanged();
					} else {
						currentListView = locationListView;
					}
					break;
				case R.id.album_naver_cloud_tab:
					StatLogger.logClick(NClicks.CAMERA_NCLOUD);
					currentTab = Tab.NAVER_CLOUD;
					// The cloud grid is both the tab view and the scroll target; loadNaverCloud
					// creates it on first use.
					currentTabView = currentListView = cloudGridView;
					loadNaverCloud();
					break;
				default:
					break;
			}

			currentTabView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True as soon as one selected item is a NaverCloudImage; false for an empty selection.
	 */
	private boolean hasCloudImages() {
		for (PholarMediaItem item : selectedItems) {
			if (item instanceof NaverCloudImage) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects selected cloud images whose isChecked() is false; goNext opens the post directly
	 * when this list comes back empty.
	 */
	private ArrayList<NaverCloudImage> getCloudImagesToDownload() {
		ArrayList<NaverCloudImage> list = new ArrayList<NaverCloudImage>();

		for (PholarMediaItem item : selectedItems) {
			if (item instanceof NaverCloudImage) {
				NaverCloudImage cloudItem = (NaverCloudImage) item;
				if (!cloudItem.isChecked()) {
					list.add(cloudItem);
				}
			}
		}

		return list;
	}

	/**
	 * Receives the cloud controller's events. Loading, login and paging toggle cloudLoading and
	 * the footer spinner, and download events drive the progress dialog and open the post.
	 */
	private NaverCloudManager.NaverCloudListener naverCloudCallback = new NaverCloudManager.NaverCloudListener() {
		@Override
		public void onError(final int error, String msg) {
			Logger.logError("LibraryActivity", "NaverCloudEventListener onError(), error = " + error);
			hideLoading();
			// Codes 0 to 3 show the message and return to the timeline once confirmed, 4 returns
			// without a dialog, 5 opens the post after a toast even though a download failed, and
			// 6 starts login again with true.
			switch (error) {
				case 0:
				case 1:
				case 2:
				case 3:
					new MaterialDialog.Builder(LibraryActivity.this)
						.content(msg)
						.positiveText(R.string.confirm)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								onClickTabButton(findViewById(R.id.album_timeline_tab));
							}})
						.show();
					break;
				case 4:
					onClickTabButton(findViewById(R.id.album_timeline_tab));
					break;
				case 5:
					Toast.makeText(LibraryActivity.this, getString(R.string.naver_cloud_error_image_download), Toast.LENGTH_SHORT).show();
					dismissProgress();
					openPost();

					break;
				case 6:
					naverCloudController.login(LibraryActivity.this, true);
					break;
			}

			// Cleared after every error so scrolling can ask for pages again.
			cloudLoading = false;
		}

		@Override
		public void onRequestStarted() {
			cloudLoading = true;
			showLoading();
		}

		@Override
		public void onImagesLoaded(List<NaverCloudImage> images) {
			// Each page is appended to the adapter's list, so earlier pages stay visible.
			cloudAdapter.getItems().addAll(images);
			cloudAdapter.notifyDataSetChanged();
			hideLoading();
			cloudLoading = false;
		}

		@Override
		public void onLoginRequested() {
			cloudLoading = true;
			showLoading();
		}

		@Override
		public void onLoginSucceeded() {
			// Login arrives asynchronously from loadNaverCloud; the first page is requested only
			// after it succeeds.
			naverCloudController.requestImages();
		}

		@Override
		public void onDownloadStarted() {
			// The dialog is kept in progressDialog so dismissProgress can close it on completion
			// or on error 5.
			progressDialog = ProgressDialog.show(LibraryActivity.this, "", getString(R.string.loading), true);
		}

		@Override
		public void onDownloadComplete() {
			dismissProgress();
			openPost();
		}
	};

	/**
	 * On the first visit it creates the controller and the empty grid. Without login it starts
	 * login and waits for onLoginSucceeded; otherwise it asks for the first page when the grid is
	 * empty and only refreshes badges when pages are already loaded.
	 */
	private void loadNaverCloud() {
		if(naverCloudController == null) {
			naverCloudController = new NaverCloudManager(this, naverCloudCallback);
			initNaverCloudTab(new ArrayList<NaverCloudMediaItem>());
		}

		if(!naverCloudController.isLoggedIn()) {
			naverCloudController.login(this, false);
			return;
		}

		if (cloudAdapter.isEmpty()) {
			naverCloudController.requestImages();
		} else {
			cloudAdapter.notifyDataSetChanged();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Toggles one item and keeps four things in step: selectedItems, selectedCount, the PostInfo
	 * list and each item's selection order. Selecting checks the limit, the file itself and the
	 * image-or-video rule; deselecting renumbers the rest. The count display is updated at the
	 * end.
	 */
	private void onItemSelected(View itemView, PholarMediaItem item) {
		if (item == null) {
			return;
		}
		StatLogger.logClick(NClicks.CAMERA_GALLERY_PICS);

		// A first pick that is a video turns on clip mode before validation; the invalid-video
		// path below turns it off again.
		if(selectedCount == 0 && item instanceof LocalVideo) {
			PostInfoManager.getInstance().isClip = true;
		}

		View selectedItem = itemView.findViewById(R.id.library_grid_item_selected_view);
		TextView selectOrderText = (TextView) itemView.findViewById(R.id.library_grid_item_text_view);

		if (item.isSelected()) {
			// Selection order is 1-based, so order - 1 is the item's index in selectedItems.
			int selectOrder = item.getSelectionOrder() - 1;
			selectedCount -= 1;
			selectedItems.remove(selectOrder);

			for(int i = 0; i < PostInfoManager.getInstance().getPostInfoList().size(); i++) {
				PostInfo postInfo = PostInfoManager.getInstance().getPostInfoList().get(i);
				// Removes the first PostInfo with the item's id; null entries are also dropped
				// here when met first.
				if(postInfo == null || postInfo.mediaItemId == item.getId()) {
					PostInfoManager.getInstance().getPostInfoList().remove(i);
					break;
				}
			}

			item.clearSelectionOrder();

			// Removing the last item in order leaves the others' numbers intact, so only its own
			// badge is hidden. Otherwise every item is renumbered and the tab refreshed. Example:
			// orders 1, 2, 3 with 2 removed leave 1, 2.
			if (selectOrder >= selectedItems.size()) {
				selectedItem.setVisibility(View.GONE);
				selectOrderText.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < selectedItems.size(); i++) {
					selectedItems.get(i).setSelectionOrder(i + 1);
				}

				notifySelectedTabChanged();
			}

			if (selectedCount > 0) {
				setTimelineHeaderEnabled(true, true, false);
			} else {
				// An empty selection leaves clip mode, disables next and re-enables all three
				// camera buttons.
				PostInfoManager.getInstance().isClip = false;
				nextButton.setEnabled(false);
				topTitle.setVisibility(View.VISIBLE);
				selectCountLayout.setVisibility(View.GONE);
				nextButton.setEnabled(false);
				setTimelineHeaderEnabled(true, true, true);
			}

		} else {
			// At the limit the pick is refused with a toast and nothing changes.
			if(selectedCount >= PostInfoManager.maxAttachmentCount) {
				String message = String.format(getString(R.string.library_over_max_select), PostInfoManager.maxAttachmentCount);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				return;
			}

			if (item instanceof LocalVideo) {
				if(!MediaFileUtils.isValidVideo(this, item.getUri())) {
					if (selectedCount == 0) {
						PostInfoManager.getInstance().isClip = false;
					}
					return;
				}

			} else if (item instanceof LocalImage) {
				LocalImage limage = (LocalImage) item;
				// GIFs larger than 10485760 bytes, or whose frame count reads as -1, are refused.
				if (limage.isGif()) {
					if (limage.getFileSize() > 10485760L) {
						Toast.makeText(LibraryActivity.this, getResources().getString(R.string.gif_max_size_over_message), Toast.LENGTH_LONG).show();
						return;
					}

					if (limage.getGifFrameCount() == -1) {
						Toast.makeText(LibraryActivity.this, getResources().getString(R.string.exception_read_gif_file), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}

			// The first selection enables next and turns off the video button; a clip also turns
			// off camera and loopic.
			if(selectedCount == 0) {
				nextButton.setEnabled(true);
				if(PostInfoManager.getInstance().isClip) {
					setTimelineHeaderEnabled(false, false, false);
				} else {
					setTimelineHeaderEnabled(true, true, false);
				}

			} else {
				// In clip mode a new video replaces the current one: the count is reset, the head
				// of selectedItems loses its order, and the PostInfo list is cleared. An image is
				// refused instead.
				if(PostInfoManager.getInstance().isClip) {
					if(!(item instanceof LocalVideo)) {
						Toast.makeText(this, getString(R.string.library_video_image_select), Toast.LENGTH_LONG).show();
						return;
					}

					selectedCount = 0;

					if(!selectedItems.isEmpty()) {
						PholarMediaItem firstSelectedVideo = selectedItems.remove();
						firstSelectedVideo.clearSelectionOrder();
					}

					PostInfoManager.getInstance().getPostInfoList().clear();
					notifySelectedTabChanged();

				} else {
					// With images selected, a video is refused.
					if (item instanceof LocalVideo) {
						Toast.makeText(this, getString(R.string.library_video_image_select), Toast.LENGTH_LONG).show();
						return;
					}
				}
			}

			selectedCount += 1;
			selectedItems.add(item);

			PostInfo postInfo = item.getPostItem();
			if (postInfo != null) {
				PostInfoManager.getInstance().addPostInfo(postInfo);
			}

			// Order is set after the add, so the new item's order equals the list size.
			item.setSelectionOrder(selectedItems.size());

			selectedItem.setVisibility(View.VISIBLE);
			selectOrderText.setVisibility(View.VISIBLE);
			selectOrderText.setText(String.valueOf(item.getSelectionOrder()));

			// Reaching the limit disables every camera button.
			if (selectedCount == PostInfoManager.maxAttachmentCount) {
				setTimelineHeaderEnabled(false, false, false);
			}
		}

		updateSelectCount();
	}

	/**
	 * Only the visible tab's adapter is refreshed; other tabs catch up in onClickTabButton.
	 */
	private void notifySelectedTabChanged() {
		switch (currentTab) {
			case TIMELINE:
				timelineAdapter.notifyDataSetChanged();
				break;

			case FOLDER:
				folderAdapter.notifyDataSetChanged();
				break;

			case LOCATION:
				locationAdapter.notifyDataSetChanged();
				break;

			case NAVER_CLOUD:
				cloudAdapter.notifyDataSetChanged();
				break;

			default:
				Logger.logError("LibraryActivity", "unknown tab");
				break;
		}
	}

	/**
	 * While a preview is open further long presses are ignored. The content is chosen by item
	 * type, with invalid videos skipped, before showPreview animates the overlay in.
	 */
	private void onItemLongPressed(View itemView, PholarMediaItem item) {

		if(previewLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		if(item instanceof LocalImage) {
			showImagePreview(itemView, item);

		} else if (item instanceof LocalVideo) {
			if(!MediaFileUtils.isValidVideo(this, ((LocalVideo) item).getUri())) {
				return;
			}

			showVideoPreview(itemView, item);

		} else if (item instanceof NaverCloudImage) {
			showCloudPreview(itemView, item);
		}

		showPreview();
	}

	/**
	 * Shows count and maximum only for a non-empty selection; the maximum is maxClipCount in clip
	 * mode, otherwise maxAttachmentCount. Hiding the display is left to the callers.
	 */
	private void updateSelectCount() {
		if(selectedCount > 0) {
			int selectedMax = PostInfoManager.getInstance().isClip ? PostInfoManager.maxClipCount
				: PostInfoManager.maxAttachmentCount;
			selectCountText.setText(String.valueOf(selectedCount));
			selectMaxText.setText(String.valueOf(selectedMax));
			topTitle.setVisibility(View.GONE);
			selectCountLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setTimelineHeaderEnabled(boolean enabledCamera, boolean enabledLoopic, boolean enabledVideo) {
		timelineCameraView.setEnabled(enabledCamera);
		timelineLoopicView.setEnabled(enabledLoopic);
		timelineVideoView.setEnabled(enabledVideo);
	}

	/**
	 * Moves the bar back to its laid-out position.
	 */
	private void showBottomBar() {
		if (!bottomTabShown) {
			animateBottomBar(0);
			bottomTabShown = true;
		}
	}

	private void hideBottomBar() {
		if (bottomTabShown) {
			// Translating by the bar's own height moves it fully below its laid-out position.
			animateBottomBar(bottomTabLayout.getHeight());
			bottomTabShown = false;
		}
	}

	private void animateBottomBar(float translationY) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator bottomTabAnimator = ObjectAnimator.ofFloat(bottomTabLayout, "translationY", translationY);
		animatorSet.play(bottomTabAnimator);
		animatorSet.setDuration(300);
		animatorSet.start();
	}

	@Override
	public void onBackPressed() {
		// After a deletion result, prevButton is hidden, and back returns to the post when
		// something is still selected. Any other back, including one with nothing selected,
		// releases the shared PostInfoManager state and closes.
		if (prevButton.getVisibility() == View.GONE && mediaDeletedFlag && selectedCount > 0) {
			// goNext re-runs the representative check and cloud download before reopening
			// PostActivity.
			goNext();
		} else {
			StatLogger.logClick(NClicks.CAMERA_GALLERY_CLOSE);
			PostInfoManager.getInstance().release();
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An interrupted request delivers empty arrays and counts as cancelled.
		if (grantResults.length == 0) {
			return;
		}
		// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
		// permission was granted. Example: [0, -1] sums to -1.
		int sumOfPermissionStatus = 0;
		HashMap<String, Integer> permissionStatus = new HashMap<String, Integer>();

		for (int i = 0; i < permissions.length; i++) {
			sumOfPermissionStatus += grantResults[i];
			permissionStatus.put(permissions[i], grantResults[i]);
		}

		switch (requestCode) {
			// Storage was granted: the blocking view goes away and media loads now, and in edit
			// mode, where onCreate skipped loading, the selection is re-synced as well.
			case 45:
				if(sumOfPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					permissionAfterView.setVisibility(View.GONE);
					loadLocalMedia();
					if (PostInfoManager.getInstance().isEditMode) {
						refreshAfterResult();
					}
				} else {
					permissionAfterView.setVisibility(View.VISIBLE);
					topTitle.setVisibility(View.VISIBLE);
					selectCountLayout.setVisibility(View.GONE);
					Toast.makeText(LibraryActivity.this, getString(R.string.permission_dialog_res_wes_1_toast), Toast.LENGTH_SHORT).show();
				}
			break;

			// Only a camera denial blocks mode 0; a missing camera entry means it was already
			// held, and a location denial alone still opens the camera.
			case 50:
				if (sumOfPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					openCamera(0);
				} else {
					if(permissionStatus.containsKey(Manifest.permission.CAMERA)) {
						if(permissionStatus.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							openCamera(0);
						} else {
							Toast.makeText(this, getString(R.string.permission_dialog_c_toast), Toast.LENGTH_SHORT).show();
						}
					} else {
						openCamera(0);
					}
				}
				break;

			case 51:
				if (sumOfPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					openCamera(2);
				} else {
					if(permissionStatus.containsKey(Manifest.permission.CAMERA)) {
						if(permissionStatus.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							openCamera(2);
						} else {
							Toast.makeText(this, getString(R.string.permission_dialog_c_toast), Toast.LENGTH_SHORT).show();
						}
					} else {
						openCamera(2);
					}
				}
				break;

			// Code 53 asked only for audio and location, so audio decides.
			case 53:
				if (sumOfPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					openCamera(1);
				} else {
					if(permissionStatus.containsKey(Manifest.permission.RECORD_AUDIO)) {
						if(permissionStatus.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
							openCamera(1);
						} else {
							Toast.makeText(this, getString(R.string.permission_dialog_ra_toast), Toast.LENGTH_SHORT).show();
						}
					} else {
						openCamera(1);
					}
				}
				break;

			// Code 52 needs camera and audio both granted or already held; location is not
			// required.
			case 52:
				if (sumOfPermissionStatus == PackageManager.PERMISSION_GRANTED) {
					openCamera(1);
				} else {
					if(permissionStatus.containsKey(Manifest.permission.CAMERA)) {
						if(permissionStatus.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							if(permissionStatus.containsKey(Manifest.permission.RECORD_AUDIO)) {
								if(permissionStatus.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
									openCamera(1);
								} else {
									Toast.makeText(this, getString(R.string.permission_dialog_ra_toast), Toast.LENGTH_SHORT).show();
								}
							} else {
								openCamera(1);
							}

						} else {
							Toast.makeText(this, getString(R.string.permission_dialog_c_toast), Toast.LENGTH_SHORT).show();
						}
					} else {
						if(permissionStatus.containsKey(Manifest.permission.RECORD_AUDIO)) {
							if(permissionStatus.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
								openCamera(1);
							} else {
								Toast.makeText(this, getString(R.string.permission_dialog_ra_toast), Toast.LENGTH_SHORT).show();
							}
						} else {
							openCamera(1);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Clears the selection order of every cloud and timeline item whose id matches a removed id,
	 * drops those items from selectedItems, and renumbers the rest from 1. Example: [A, B, C] with
	 * B removed gives A order 1 and C order 2.
	 */
	private void removeDeletedMedia(List<String> removeIds) {
		if (cloudAdapter != null) {
			List<NaverCloudMediaItem> cloudItems = cloudAdapter.getItems();
			for (String mediaId : removeIds) {
				for (NaverCloudMediaItem item : cloudItems) {
					if (Long.valueOf(mediaId) == item.getId()) {
						item.clearSelectionOrder();
						break;
					}
				}
			}
		}

		if (timelineAdapter != null) {
			List<LocalMediaItem> timelineItems = timelineAdapter.getItems();
			for (String mediaId : removeIds) {
				for (LocalMediaItem item : timelineItems) {
					if (Long.valueOf(mediaId) == item.getId()) {
						item.clearSelectionOrder();
						break;
					}
				}
			}
		}

		Iterator<PholarMediaItem> iterator = selectedItems.iterator();
		while (iterator.hasNext()) {
			PholarMediaItem item = iterator.next();
			for (String mediaId : removeIds) {
				if (Long.valueOf(mediaId) == item.getId()) {
					iterator.remove();
					break;
				}
			}
		}


		for (int i = 0; i < selectedItems.size(); i++) {
			selectedItems.get(i).setSelectionOrder(i + 1);
		}
	}

	/**
	 * Marks the first PostInfo as representative when none is; an empty list is left unchanged.
	 */
	private void ensureSelection() {
		boolean repExist = false;

		for (PostInfo info : PostInfoManager.getInstance().getPostInfoList()) {
			if (info.isRepresentative()) {
				repExist = true;
				break;
			}
		}

		if (!repExist) {
			if (!PostInfoManager.getInstance().getPostInfoList().isEmpty()) {
				PostInfoManager.getInstance().getPostInfoList().get(0).setRepresentative(true);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the preview is up, move events are consumed so the lists under it do not scroll;
		// finger up starts hiding but is still dispatched.
		if(previewLayout.getVisibility() == View.VISIBLE) {
			switch(ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_UP:
					hidePreview();
					break;
				default:
					break;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	private void showImagePreview(View itemView, PholarMediaItem item) {

		// loading 하는 시간을 절약하기 위해 thumbnail을 먼저 보여주고 이미지를 load 한다
		ImageView thumbImage = (ImageView) itemView.findViewById(R.id.library_grid_item_image_view);
		previewImage.setVisibility(View.VISIBLE);
		previewImage.setImageDrawable(thumbImage.getDrawable());

		LocalImage limage = ((LocalImage) item);
		int width = limage.getWidth();
		int height = limage.getHeight();

		PhotoOrientation o = limage.getOrientation();
		// A 90 or 270 degree orientation swaps width and height so the preview size follows the
		// displayed shape.
		if(o == PhotoOrientation.ORIENTATION_ROTATE_90 || o == PhotoOrientation.ORIENTATION_ROTATE_270) {
			width = limage.getHeight();
			height = limage.getWidth();
		}

		int[] scale = SizeUtils.getStandardSize(width, height);

		// The standard size is scaled against half the screen width, and the result map supplies
		// the Glide target size.
		Map<String, Integer> result = LayoutSizeUtils.getScaledSize(ScreenUtils.getScreenWidth() / 2, scale[0], scale[1]);

		if (limage.isGif()) {
			// GIFs load as animations with the thumbnail as placeholder and the source cached on
			// disk; other images load as centre-cropped bitmaps into a target of the scaled size.
			Glide.with(this).load(limage.getUri())
				.asGif()
				.placeholder(thumbImage.getDrawable())
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.dontAnimate()
				.into(previewImage);
		} else {
			Glide.with(this).load(limage.getUri())
				.asBitmap()
				.centerCrop()
				.into(new SimpleTarget(result.get("width"), result.get("height")) {
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						showBitmap((Bitmap) resource, glideAnimation);
					}

					private void showBitmap(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
						previewImage.setImageBitmap(loadedImage);
					}
				});
		}
	}

	private void showVideoPreview(View view, PholarMediaItem item) {

		ImageView thumbImage = (ImageView) view.findViewById(R.id.library_grid_item_image_view);

		LocalVideo item1 = ((LocalVideo) item);
		// Height over width of the video, applied to the preview width. Example: a 1920x1080 video
		// on a 1080-wide screen with 40 pixels of horizontal padding gives 1040 x 585 before
		// getStandardSize.
		float ratio = (float) item1.getVideoHeight() / item1.getVideoWidth();

		int dummyVideoWidth = ScreenUtils.getScreenWidth() - (previewLayout.getPaddingLeft() + previewLayout.getPaddingRight() );
		int[] scale = SizeUtils.getStandardSize(dummyVideoWidth, (int) (dummyVideoWidth * ratio));

		Logger.logVerbose("LibraryActivity", "video view width = " + scale[0] + ", height = " + scale[1]);
		previewVideo.scaleVideoToFit(item1.getVideoWidth(), item1.getVideoHeight(), scale[0], scale[1]);

		// Playback starts muted and looping, with the grid thumbnail shown until frames arrive.
		previewVideo.setThumbnail(thumbImage.getDrawable());
		previewVideo.setVideoPath(item1.getUri());
		previewVideo.setAutoPlay(true);
		previewVideo.setLooping(true);
		previewVideo.setSound(false);
		previewVideo.play();
		previewVideo.setFrom(35);
		previewVideo.setVisibility(View.VISIBLE);
	}

	private void showCloudPreview(View itemView, PholarMediaItem item) {

		// loading 하는 시간을 절약하기 위해 thumbnail을 먼저 보여주고 이미지를 load 한다
		ImageView thumbImage = (ImageView) itemView.findViewById(R.id.library_grid_item_image_view);
		previewImage.setVisibility(View.VISIBLE);
		previewImage.setImageDrawable(thumbImage.getDrawable());

		NaverCloudImage nitem = (NaverCloudImage) item;
		// The larger image comes from thumbM3Url and needs the access token from OAuthLogin plus
		// the headers below; the listener puts it into previewImage once loaded.
		String url = PholarApiUrls.thumbM3Url(nitem.getId());

		ImageLoader imageLoader = VolleyManager.getImageLoader();
		Map<String, String> map = new HashMap<>();
		map.put("Authorization", "Bearer " + OAuthLogin.getInstance().getAccessToken(getApplicationContext()));
		map.put("consumerKey", "YOUR_CONSUMER_KEY");
		map.put("API-Agent", "NDrive_PhotoAlbum 2.1");
		imageLoader.get(url, map, ImageLoader.getImageListener(previewImage, 0, 0));
	}

	private void showPreview() {
		Logger.logVerbose("LibraryActivity", "showPreview()");

		StatLogger.logClick(NClicks.CAMERA_GALLERY_PREVIEW);

		// The blurred screenshot is taken before the preview layout becomes visible, so it
		// captures only the grid; clearAnimation cancels a running hide animation first.
		showBlurredBackground();
		previewLayout.clearAnimation();

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.library_preview_show);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				previewLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		previewLayout.startAnimation(animation);
	}

	/**
	 * Cleanup waits for the hide animation to end, so the image and video stay visible while it
	 * plays.
	 */
	private void hidePreview() {
		hideBlurredBackground();
		previewLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.library_preview_hide);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				previewLayout.setVisibility(View.GONE);

				previewImage.setImageBitmap(null);
				previewImage.setVisibility(View.GONE);

				previewVideo.stop();
				previewVideo.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
		});

		previewLayout.startAnimation(animation);
	}


	private void showBlurredBackground() {
		// Captures the current content view, blurs it and sets it as the fading background behind
		// the preview.
		View rootView = findViewById(android.R.id.content);
		Bitmap blurredBitmap = DisplayUtil.captureView(rootView, 8);
		blurredBitmap = new BitmapBlur(blurredBitmap).blur(4);

		ViewUtils.setBackground(previewBlurredBackground, new BitmapDrawable(getResources(), blurredBitmap));
		previewBlurredBackground.setVisibility(View.VISIBLE);

		previewBlurredBackground.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bitmap_fade_in_100);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				previewBlurredBackground.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		previewBlurredBackground.startAnimation(animation);
	}

	private void hideBlurredBackground() {
		previewBlurredBackground.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bitmap_fade_out_100);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				previewBlurredBackground.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }
		});

		previewBlurredBackground.startAnimation(animation);
	}

	/**
	 * Shared by the folder, location and cloud grids; it looks the item up in its own adapter and
	 * passes it to onItemSelected.
	 */
	private class GridItemClickListener implements AdapterView.OnItemClickListener {
		private MediaGridAdapter adapter;

		public GridItemClickListener(MediaGridAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PholarMediaItem item = (PholarMediaItem) adapter.getItem(position);
			onItemSelected(view, item);
		}
	}

	/**
	 * Returning true consumes the long press so no click, and no selection toggle, follows it.
	 */
	private class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private MediaGridAdapter adapter;

		GridItemLongClickListener(MediaGridAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			PholarMediaItem item = (PholarMediaItem) adapter.getItem(position);
			onItemLongPressed(view, item);
			return true;
		}
	}
}
