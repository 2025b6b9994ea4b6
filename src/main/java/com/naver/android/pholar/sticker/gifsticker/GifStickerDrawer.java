/*
 * Sliding drawer that shows a strip of category tabs above a grid of GIF sticker thumbnails.
 * Creating it sends a request for server category info, inflates the layout, builds GifStickerData
 * and the tab list, then creates the adapter; the adapter constructor reads categoryContainer and
 * stickerData, so loadCategories must come first. Tabs use three numberings: position in
 * categories (also the child index in categoryContainer and selectedCategoryIndex), enum mNo, and
 * the GifStickerData index, which is 0 or 1 for the first two tabs and mNo minus 201 plus 2
 * otherwise.
 */
package com.naver.android.pholar.sticker.gifsticker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.sticker.StickerDownloadView;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.sticker.StickerInfo;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifStickerDrawer extends RelativeLayout {

	private GifStickerData stickerData;
	private View rootView;
	private GridView gridView;
	private int selectedCategoryIndex;
	private StickerAdapter adapter;
	private LinearLayout categoryContainer;
	private StickerDownloadView downloadView;
	/**
	 * Tab order is downloaded categories first, then undownloaded ones, each group in enum order.
	 */
	private List<GifStickerCategory> categories = new ArrayList<GifStickerCategory>();
	/**
	 * The adapter's backing list; null shows an empty grid.
	 */
	public List<GifStickerData.StickerInfo> currentStickers;
	private final int thumbnailSize = DisplayUtil.dpToPx(102.0F);
	/**
	 * Category type passed to the category list URL.
	 */
	private final String stickerType = "GIF";
	/**
	 * True between show and hide; reported by isActivated.
	 */
	private boolean activated;
	private Animation enterAnimation;
	private Animation exitAnimation;
	private LayoutInflater inflater;

	public class StickerAdapter extends BaseAdapter {
		public StickerAdapter() {
			// Starts on the recent list. If there is none, it switches to DECO1 and moves the
			// selection marker from tab 0 to tab 1. Tabs 0 and 1 are RECENT and DECO1 because both
			// start downloaded and lead the enum.
			currentStickers = StickerConstants.getRecentStickers();
			if (currentStickers == null) {
				currentStickers = stickerData.getStickers(GifStickerCategory.CATEGORY_DECO1);
				categoryContainer.getChildAt(GifStickerCategory.CATEGORY_RECENT)
						.findViewById(R.id.sticker_category_selected)
						.setVisibility(View.GONE);
				categoryContainer.getChildAt(GifStickerCategory.CATEGORY_DECO1)
						.findViewById(R.id.sticker_category_selected)
						.setVisibility(View.VISIBLE);
				selectedCategoryIndex = GifStickerCategory.CATEGORY_DECO1;
			}
		}

		public final int getCount() {
			return currentStickers == null ? 0 : currentStickers.size();
		}

		public final Object getItem(int position) {
			return currentStickers == null ? null : currentStickers.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled ImageView, otherwise makes a square one sized to thumbnailSize.
			if (convertView == null || !(convertView instanceof ImageView)) {
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new GridView.LayoutParams(thumbnailSize, thumbnailSize));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else
				imageView = (ImageView)convertView;

			if(currentStickers != null) {
				// A gifId of 0 marks a downloaded sticker, whose thumbnail loads from its file
				// path; bundled stickers load their GIF drawable.
				if (currentStickers.get(position).mGifId == 0) {
					Glide.with(getContext())
							.load(getThumbnailUrl(currentStickers.get(position)))
							.into(imageView);
				} else {
					Glide.with(getContext())
							.load(currentStickers.get(position).mGifId)
							.into(imageView);
				}
			}
			return imageView;
		}
	}

	public GifStickerDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// Sent before the views exist; its response handler uses categories and categoryContainer,
		// which are filled later in this method.
		requestCategoryInfo();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		enterAnimation = AnimationUtils.loadAnimation(context, R.anim.sticker_enter_from_bottom);
		exitAnimation = AnimationUtils.loadAnimation(context, R.anim.sticker_exit_to_bottom);
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		rootView = inflater.inflate(R.layout.sticker_drawer_layout, this);

		downloadView = (StickerDownloadView) rootView.findViewById(R.id.sticker_drawer_download_view);
		downloadView.setOnCompleteListener(new StickerDownloadView.OnCompleteListener() {

			@Override
			public void onDownloaded(int category) {
				// category is the offset from 201, so the data index is category+2 and mNo is
				// category+201; WINTER arrives as 3 and uses data index 5.
				stickerData.loadCategory(category+GifStickerCategory.DEFAULT_COUNT);
				for(int i = categories.size()-1; i>=0; i--) {
					if (categories.get(i).mNo == category + GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO) {
						// Saves the server version as installed and copies it to mVersionPref
						// below, so isUpdateAvailable turns false.
						PreferenceStore.putInt(StickerConstants.VERSION_PREF_KEYS[category], categories.get(i).mInfo.version);
						categories.get(i).mIsDownloaded = true;
						// Hides the undownloaded overlay, the download icon and the new badge,
						// then raises the thumbnail above them.
						categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_undownloaded).setVisibility(View.GONE);
						categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_download).setVisibility(View.GONE);
						categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_new).setVisibility(View.GONE);
						categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_thumb).bringToFront();
						categories.get(i).mVersionPref = categories.get(i).mInfo.version;
						// Only the open tab refreshes its grid, using the shorter 188dp bottom
						// padding and hiding the download panel.
						if (i == selectedCategoryIndex) {
							currentStickers = stickerData.getStickers(category + GifStickerCategory.DEFAULT_COUNT);
							gridView.setPadding(
									DisplayUtil.dpToPx(19.0F),
									DisplayUtil.dpToPx(28.0F),
									DisplayUtil.dpToPx(19.0F),
									DisplayUtil.dpToPx(188.0F));
							downloadView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
						// mNo values are unique, so the first match ends the search.
						break;
					}
				}
			}
		});

		loadCategories();

		gridView = (GridView) rootView.findViewById(R.id.sticker_drawer_grid);
		adapter = new StickerAdapter();
		gridView.setAdapter(adapter);
		// Cancels Glide loads on views that leave the screen, so a recycled view does not get a
		// stale image.
		gridView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				Glide.clear(view);
			}
		});

		rootView.findViewById(R.id.sticker_drawer_bottom).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();

			}
		});
	}

	private void loadCategories() {
		categoryContainer = (LinearLayout) rootView.findViewById(R.id.sticker_drawer_category);

		stickerData = new GifStickerData(getContext());

		List<GifStickerCategory> tempCategories = new ArrayList<GifStickerCategory>();

		for (GifStickerCategory category : GifStickerCategory.getValues()) {
			// Only downloadable categories are rechecked against stored paths; RECENT and DECO1
			// keep their initial true.
			if(category.mNo >= GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO) {
				category.mIsDownloaded = GifStickerCategory.getIsDownloadedCategory(category.mNo);
			}

			// '미다운로드' 카테고리는 맨 마지막에
			if (category.mIsDownloaded) {
				categories.add(category);
			} else {
				tempCategories.add(category);
			}
		}

		// For example, with only DECO2 and TAG1 downloaded the order is RECENT, DECO1, DECO2,
		// TAG1, WINTER, TAG2.
		categories.addAll(tempCategories);

		// Views are added in list order, so child i of categoryContainer matches
		// categories.get(i).
		for (int i = 0; i < GifStickerCategory.TOTAL_COUNT; i++) {
			addCategoryView(i);
		}
	}

	private void addCategoryView(final int index) {
		final RelativeLayout categoryView = (RelativeLayout)inflater.inflate(R.layout.layout_category_view, null);
		LinearLayout.LayoutParams categoryLayoutParam
				= new LinearLayout.LayoutParams(DisplayUtil.dpToPx(78.0F), DisplayUtil.dpToPx(78.0F));

		// Adds a 2dp gap after every tab but the last.
		if (index < GifStickerCategory.TOTAL_COUNT - 1) {
			categoryLayoutParam.setMargins(0, 0, DisplayUtil.dpToPx(2.0F), 0);
		}

		categoryView.findViewById(R.id.sticker_category_thumb).setBackgroundResource(categories.get(index).mTagImageId);

		// Tab 0 (recent) gets a flat dark background and starts selected.
		if (index == 0) {
			categoryView.findViewById(R.id.sticker_category_bg).setBackgroundColor(Color.parseColor("#FF393E4D"));
			categoryView.findViewById(R.id.sticker_category_selected).setVisibility(View.VISIBLE);
		} else {
			categoryView.findViewById(R.id.sticker_category_bg).setBackgroundResource(categories.get(index).mBgId);
			// Undownloaded tabs show an overlay and a download icon, with the icon raised above
			// the selection marker.
			if (!categories.get(index).mIsDownloaded) {
				categoryView.findViewById(R.id.sticker_category_undownloaded).setVisibility(View.VISIBLE);
				categoryView.findViewById(R.id.sticker_category_download).setVisibility(View.VISIBLE);
				categoryView.findViewById(R.id.sticker_category_selected).bringToFront();
				categoryView.findViewById(R.id.sticker_category_download).bringToFront();
			}
		}

		categoryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadView.setGifCategory(categories.get(index));
				// Bottom padding is 251dp instead of 188dp when the category has an update, which
				// leaves more room below the grid.
				gridView.setPadding(
						DisplayUtil.dpToPx(19.0F),
						DisplayUtil.dpToPx(28.0F),
						DisplayUtil.dpToPx(19.0F),
						DisplayUtil.dpToPx(isUpdateAvailable(categories.get(index)) ? 251.0F : 188.0F));
				// Picks the list by tab: recent for 0, the bundled DECO1 list for 1, otherwise the
				// data index from mNo, so TAG1 at 202 maps to 3. An undownloaded category's slot
				// is null and shows an empty grid.
				if (index == 0) {
					currentStickers = StickerConstants.getRecentStickers();
				} else if (index < GifStickerCategory.DEFAULT_COUNT) {
					currentStickers = stickerData.getStickers(index);
				} else {
					currentStickers = stickerData.getStickers(
							categories.get(index).mNo - GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + GifStickerCategory.DEFAULT_COUNT);
				}

				// The empty-recent message appears only on the recent tab when there is no recent
				// list.
				rootView.findViewById(R.id.sticker_drawer_empty_recent).setVisibility(
						index == GifStickerCategory.CATEGORY_RECENT && currentStickers == null ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				// Moves the selection marker from the old tab to this one.
				categoryContainer.getChildAt(selectedCategoryIndex)
						.findViewById(R.id.sticker_category_selected)
						.setVisibility(View.GONE);
				categoryContainer.getChildAt(index)
						.findViewById(R.id.sticker_category_selected)
						.setVisibility(View.VISIBLE);
				selectedCategoryIndex = index;
			}
		});

		categoryContainer.addView(categoryView, categoryLayoutParam);
	}

	private void requestCategoryInfo() {
		String url = PholarApiUrls.stickerCategoriesUrl(stickerType);
		AuthJsonRequest request = new AuthJsonRequest(0, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Each server entry replaces the mInfo of the category with the same number,
					// and i counts list positions to reach the matching tab view. A JSON error
					// stops processing of the remaining entries.
					if ("success".equals(response.getString("resultStatus"))) {
						JSONArray categoryArray = response.getJSONArray("result");
						for (int j = 0; j < categoryArray.length(); j++) {
							int i = 0;
							StickerInfo updated = new StickerInfo();
							updated.version = categoryArray.getJSONObject(j).getInt("version");
							updated.count = categoryArray.getJSONObject(j).getInt("imageCount");
							updated.size = categoryArray.getJSONObject(j).getLong("size");
							updated.title = categoryArray.getJSONObject(j).getString("categoryName");
							updated.imageUrl = categoryArray.getJSONObject(j).getString("thumbnailImageUrl");
							updated.downloadId = categoryArray.getJSONObject(j).getString("stickerZipUrl");
							int categoryNo = categoryArray.getJSONObject(j).getInt("categoryNo");
							for (GifStickerCategory category : categories) {
								if (category.mNo == categoryNo) {
									category.mInfo = updated;
									// Shows the new badge when the installed version is older than
									// the server's.
									if (isUpdateAvailable(category)) {
										categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_new).bringToFront();
										categoryContainer.getChildAt(i).findViewById(R.id.sticker_category_new).setVisibility(View.VISIBLE);
									}
									break;
								}
								i++;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * show and hide each flip activated, post the same event map to the application event bus, and
	 * play the matching animation.
	 */
	public void show() {
		activated = true;
		sendEventLog();
		startAnimation(enterAnimation);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		activated = false;
		sendEventLog();
		startAnimation(exitAnimation);
		setVisibility(View.GONE);
	}

	public void refreshRecent() {
		// Does nothing until the adapter exists; otherwise it reloads the recent list into the
		// grid.
		if (adapter != null) {
			currentStickers = StickerConstants.getRecentStickers();
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickLisntener) {
		// Ignored while detached, when gridView is null, or for a null listener.
		if (gridView != null && onItemClickLisntener != null) {
			gridView.setOnItemClickListener(onItemClickLisntener);
		}
	}

	private boolean isUpdateAvailable(GifStickerCategory category) {
		// Requires server info, an installed version other than -1, and a server version above it.
		// Installed 2 with server 3 gives true, while a never-downloaded category at -1 gives
		// false.
		return category.mInfo != null && category.mVersionPref != -1 && category
				.mVersionPref < category.mInfo.version;
	}

	private String getThumbnailUrl(GifStickerData.StickerInfo info) {
		// mCategory holds the data index, so the path key is that index minus 2.
		String categoryPath = PreferenceStore.getString(
				StickerConstants.PATH_PREF_KEYS[info.mCategory - GifStickerCategory.DEFAULT_COUNT]);
		StringBuilder path = null;
		try {
			// Builds the category path, then /NNN_tag/thumb.gif with a three-digit index, so index
			// 3 and tag heart give .../003_heart/thumb.gif. A missing path makes the builder
			// throw, and the method returns null.
			path = new StringBuilder(categoryPath);
			return path.append("/").append(String.format("%03d", info.mIndex)).append("_")
					.append(info.mTag).append("/thumb.gif").toString();
		} catch (Exception e) {
			path = null;
		}
		return path == null ? null : path.toString();
	}

	public int getSelectedCategory() {
		return selectedCategoryIndex;
	}

	@Override
	public boolean isActivated() {
		return activated;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Looked up again because onDetachedFromWindow clears gridView.
		gridView = (GridView) rootView.findViewById(R.id.sticker_drawer_grid);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears pending Glide loads on the visible thumbnails before dropping the grid reference.
		for(int i=0;i<gridView.getChildCount();i++) {
			Glide.clear(gridView.getChildAt(i));
		}
		gridView = null;
		super.onDetachedFromWindow();
	}

	public int getSelectedCategoryNo() {
		// Converts the selected tab position to its category number.
		return categories.get(selectedCategoryIndex).mNo;
	}

	private void sendEventLog() {
		Map dataMap = new HashMap<>();
		dataMap.put("event", "egod");
		MainApplication.getInstance().getEventBus().post(dataMap);
	}

}
