/*
 * Builds a sliding sticker picker: a row of category tiles above a grid of sticker thumbnails,
 * plus a download panel for categories not yet on the device. Construction queues a server request
 * for category info, inflates the layout, orders the categories with downloaded ones first, adds
 * one tile per category and attaches the grid adapter. The shared categories list, the tile
 * children of lyCategory and the selectedCategory position all use the same index, so tile i
 * always shows categories.get(i). Tapping a tile swaps the stickers list that the adapter reads,
 * and a finished download updates that tile and, if it is selected, the grid.
 */
package com.naver.android.pholar.sticker.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.sticker.StickerCategoryInfo;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.sticker.StickerDownloadView;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerDrawer extends RelativeLayout {
	private final String mode = "NORMAL";
	private View drawerView;
	private LayoutInflater mInflater;
	private Animation mAnimEnter;
	private Animation mAnimExit;
	private GridView stickerGrid; // 스티커 썸네일이 표시되는 그리드뷰
	private StickerAdapter adapter; // 그리드뷰 어댑터
	/**
	 * Swapped wholesale on each category change; a null list shows an empty grid.
	 */
	public List<StickerData.StickerInfo> stickers; // 그리드뷰로 처리되는 StickerInfo 리스트
	private List<StickerCategory> categories = new ArrayList<StickerCategory>(); // 스티커 카테고리 목록
	private LinearLayout lyCategory;
	/**
	 * Side length in pixels of every grid cell, including blank and nickname cells.
	 */
	private final int thumbSize = DisplayUtil.dpToPx(102);
	/**
	 * Position in categories and lyCategory, not a category number; getSelectedCategoryNo converts
	 * it.
	 */
	public int selectedCategory;
	/**
	 * Set by show and hide and reported by isActivated.
	 */
	private boolean activated;
	private StickerDownloadView downloadView;
	private StickerData stickerData;

	public StickerDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		// 커스텀 스티커 카테고리 이미지들 서버에서 가져옴
		loadCategoryInfo();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 슬라이드 애니메이션 세팅
		mAnimEnter = AnimationUtils.loadAnimation(context, R.anim.sticker_enter_from_bottom);
		// 슬라이드 애니메이션 세팅
		mAnimExit = AnimationUtils.loadAnimation(context, R.anim.sticker_exit_to_bottom);
		mAnimExit.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation anim) { 
			} 
			public void onAnimationRepeat(Animation anim) {}
			public void onAnimationEnd(Animation anim) {
			} 
		});

		drawerView = mInflater.inflate(R.layout.sticker_drawer_layout, this);

		// 스티커 다운로드 화면 표시
		downloadView = (StickerDownloadView) drawerView.findViewById(R.id.sticker_drawer_download_view);
		downloadView.setOnCompleteListener(new StickerDownloadView.OnCompleteListener() {
			@Override
			public void onDownloaded(int downloadId) {
				// Downloaded categories are stored from data index 3 on, so downloadId 0 loads
				// category 3 and matches the category whose mNo equals FIRST_DOWNLOAD_CATEGORY_NO.
				stickerData.loadCategory(downloadId + 3);
				for (int i = categories.size() - 1; i >= 0; i--) {
					if (categories.get(i).mNo == downloadId + StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO) {
						// Saves the server version as the installed one, so isUpdateAvailable
						// reports false for this category until the server offers a newer version.
						PreferenceStore.putInt(StickerConstants.versionKeys[downloadId], categories.get(i).mInfo.version);
						categories.get(i).mIsDownloaded = true;
						lyCategory.getChildAt(i).findViewById(R.id.sticker_category_undownloaded).setVisibility(View.GONE);
						lyCategory.getChildAt(i).findViewById(R.id.sticker_category_download).setVisibility(View.GONE);
						lyCategory.getChildAt(i).findViewById(R.id.sticker_category_new).setVisibility(View.GONE);

						// Puts the thumbnail above the hidden overlay views.
						lyCategory.getChildAt(i).findViewById(R.id.sticker_category_thumb).bringToFront();

						categories.get(i).mVersionPref = categories.get(i).mInfo.version;

						if (i == selectedCategory) {
							// 현재 선택된 카테고리면 콜백 후 화면 갱신처리
							stickers = stickerData.getCategoryStickers(downloadId + 3);
							// Same padding as a tile tap when no update is pending, since the
							// version was just brought up to date.
							stickerGrid.setPadding(DisplayUtil.dpToPx(19), DisplayUtil.dpToPx(28), DisplayUtil.dpToPx(19), DisplayUtil.dpToPx(188));
							downloadView.setVisibility(GONE);
							adapter.notifyDataSetChanged();
						}
						// Only the first matching category, searched from the end, is updated.
						break;
					}
				}
			}
		});

		// 카테고리 설정하기. 각 항목을 순환하면서 카테고리 화면으로 그려줌
		setupCategories();

		// Must follow setupCategories: the adapter constructor reads stickerData and the first two
		// tile views.
		stickerGrid = (GridView) drawerView.findViewById(R.id.sticker_drawer_grid);
		adapter = new StickerAdapter();
		stickerGrid.setAdapter(adapter);

		// 하단 영역을 누르면 드로어를 닫는다
		drawerView.findViewById(R.id.sticker_drawer_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	/**
	 * 카테고리를 화면에 그린다.
	 */
	private void setupCategories() {
		lyCategory = (LinearLayout) drawerView.findViewById(R.id.sticker_drawer_category);
		stickerData = new StickerData(getContext());
		List<StickerCategory> tempCategories = new ArrayList<>();

		// 다운로드된 카테고리를 먼저, 나머지는 뒤에 추가
		for (StickerCategory category : StickerCategory.getValues()) {
			// Categories below FIRST_DOWNLOAD_CATEGORY_NO keep their built-in mIsDownloaded flag;
			// only downloadable ones are checked again.
			if (category.mNo >= StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO)
				category.mIsDownloaded = StickerCategory.getIsDownloadedCategory(category.mNo);
			if (category.mIsDownloaded)
				categories.add(category);
			else
				tempCategories.add(category);
		}

		// Result order, downloaded first and then the rest, each group in getValues order, fixes
		// the tile positions used everywhere else.
		categories.addAll(tempCategories);

		// Tiles are added in categories order, so child i of lyCategory belongs to
		// categories.get(i).
		for (int i = 0; i < StickerCategory.TOTAL_COUNT; i++) {
			final int categoryIndex = i;
			addCategoryView(categoryIndex);
		}
	}

	private void addCategoryView(final int categoryIndex) {
		RelativeLayout mn = (RelativeLayout) mInflater.inflate(R.layout.layout_category_view, null);
		// 78dp square tiles with a 2dp gap after each one except the last.
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(78), DisplayUtil.dpToPx(78));
		if (categoryIndex < StickerCategory.TOTAL_COUNT - 1) {
			childLayoutParams.setMargins(0, 0, DisplayUtil.dpToPx(2), 0);
		}

		mn.findViewById(R.id.sticker_category_thumb).setBackgroundResource(categories.get(categoryIndex).mTagImageId);

		// Position 0 gets a solid background and starts selected, matching the recent list the
		// adapter loads first.
		if (categoryIndex == 0) {
			mn.findViewById(R.id.sticker_category_bg).setBackgroundColor(Color.parseColor("#FF393E4D"));
			mn.findViewById(R.id.sticker_category_selected).setVisibility(View.VISIBLE);
		} else {
			mn.findViewById(R.id.sticker_category_bg).setBackgroundResource(categories.get(categoryIndex).mBgId);
			if (!categories.get(categoryIndex).mIsDownloaded) {
				mn.findViewById(R.id.sticker_category_undownloaded).setVisibility(View.VISIBLE);
				mn.findViewById(R.id.sticker_category_download).setVisibility(View.VISIBLE);
				// 안 보이게 해놨던 selected 가 위로 올라오게 처리
				mn.findViewById(R.id.sticker_category_selected).bringToFront();
				mn.findViewById(R.id.sticker_category_download).bringToFront();
			}
		}

		mn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download panel is pointed at every tapped category, downloaded or not.
				downloadView.setCategory(categories.get(categoryIndex));
				// Bottom padding grows from 188dp to 251dp when isUpdateAvailable holds for the
				// tapped category.
				stickerGrid.setPadding(DisplayUtil.dpToPx(19), DisplayUtil.dpToPx(28), DisplayUtil.dpToPx(19), DisplayUtil.dpToPx(isUpdateAvailable(categories.get(categoryIndex)) ? 251 : 188));

				// Position 0 is the recent list, positions 1 and 2 pass the position straight to
				// stickerData, and later positions map by category number: mNo equal to
				// FIRST_DOWNLOAD_CATEGORY_NO + 2 reads data category 5.
				if (categoryIndex == 0) {
					stickers = StickerConstants.getRecentStickers();
				} else if (categoryIndex < 3) {
					stickers = stickerData.getCategoryStickers(categoryIndex);
				} else {
					stickers = stickerData.getCategoryStickers(categories.get(categoryIndex).mNo - StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + 3);
				}
				// The empty-recent message shows only for position 0 when there are no recent
				// stickers.
				drawerView.findViewById(R.id.sticker_drawer_empty_recent).setVisibility(categoryIndex == 0 && stickers == null ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();

				// Clears the old marker before setting the new one, which also works when the same
				// tile is tapped again.
				lyCategory.getChildAt(selectedCategory).findViewById(R.id.sticker_category_selected).setVisibility(View.GONE);
				lyCategory.getChildAt(categoryIndex).findViewById(R.id.sticker_category_selected).setVisibility(View.VISIBLE);
				selectedCategory = categoryIndex;
			}
		});

		lyCategory.addView(mn, childLayoutParams);
	}

	public class StickerAdapter extends BaseAdapter {
		/**
		 * With no recent stickers the grid opens on category 1, and the selection marker and
		 * selectedCategory move from tile 0 to tile 1.
		 */
		public StickerAdapter() {
			stickers = StickerConstants.getRecentStickers();
			if (stickers == null) {
				stickers = stickerData.getCategoryStickers(1);
				lyCategory.getChildAt(0).findViewById(R.id.sticker_category_selected).setVisibility(View.GONE);
				lyCategory.getChildAt(1).findViewById(R.id.sticker_category_selected).setVisibility(View.VISIBLE);
				selectedCategory = 1;
			}
		}

		@Override
		public final int getCount()
		{
			if (stickers == null)
				return 0;
			return stickers.size();
		}

		@Override
		public final Object getItem(int position)
		{
			if (stickers == null)
				return null;
			return stickers.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			// A null item becomes an empty cell of full size, so the grid layout stays even.
			if (getItem(position) == null)
			{
				ImageView blank = new ImageView(getContext());
				blank.setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
				return blank;
			}

			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bitmap_fade_in_400);
			anim.setDuration(400);

			// The sticker tagged "name" is drawn as text showing the login nickname, or "PHOLAR"
			// when none is set, instead of an image.
			if ("name".equals(((StickerData.StickerInfo) getItem(position)).mTag)) { // 이름은 movable 하므로 따로 관리를 해준다
				View tv = mInflater.inflate(R.layout.marquee_textview, parent, false);
				tv.setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
				TextView stickerNickname = (TextView) tv.findViewById(R.id.sticker_nickname);
				String nickname = LoginSession.getInstance().getNickname();
				if (nickname == null)
					nickname = "PHOLAR";
				stickerNickname.setText(nickname);
				stickerNickname.startAnimation(anim);
				return tv;
			}

			ImageView iv;
			// Only an ImageView convertView is reused; anything else gets a new FIT_CENTER cell.
			if (v != null && v instanceof ImageView) {
				iv = (ImageView) v;
			} else {
				iv = new ImageView(getContext());
				iv.setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			if (stickers != null) {
				// A thumbnail resource id of 0 marks a downloaded sticker, whose thumbnail is read
				// from a file path.
				if (stickers.get(position).mThumbId == 0) {
					iv.setImageDrawable(Drawable.createFromPath(getThumbnailPath(stickers.get(position))));
				} else {
					iv.setImageResource(stickers.get(position).mThumbId);
				}
			}
			// Each bound cell replays the 400ms fade-in, including recycled ones.
			iv.startAnimation(anim);

			return iv;
		}
	}

	public void show()
	{
		activated = true;
		// Starts the enter animation and makes the drawer visible in one call.
		startAnimation(mAnimEnter);
		setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		activated = false;
		startAnimation(mAnimExit);
		setVisibility(View.GONE);
	}

	/**
	 * 최근 스티커 목록으로 그리드를 다시 그려준다.
	 */
	public void refresh() {
		if (adapter != null) {
			// Always switches to the recent list, even if another category is selected.
			stickers = StickerConstants.getRecentStickers();
			adapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		// Ignored if the listener is null or the grid has not been created.
		if (stickerGrid != null && listener != null)
			stickerGrid.setOnItemClickListener(listener);
	}

	private void loadCategoryInfo() {
		String url = PholarApiUrls.stickerCategoriesUrl(mode);
		// 0: GET
		AuthJsonRequest req = new AuthJsonRequest(0, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a resultStatus of "success" is processed; any thrown exception ends
					// processing of the remaining entries without notice.
					if ("success".equals(response.getString("resultStatus"))) {
						JSONArray stickersArr = response.getJSONArray("result");
						for (int i = 0; i < stickersArr.length(); i++) {
							StickerCategoryInfo sticker = new StickerCategoryInfo();
							sticker.version = stickersArr.getJSONObject(i).getInt("version");
							sticker.count = stickersArr.getJSONObject(i).getInt("imageCount");
							sticker.size = stickersArr.getJSONObject(i).getLong("size");
							sticker.title = stickersArr.getJSONObject(i).getString("categoryName");
							sticker.imageUrl = stickersArr.getJSONObject(i).getString("thumbnailImageUrl");
							sticker.downloadId = stickersArr.getJSONObject(i).getString("stickerZipUrl");
							int categoryNo = stickersArr.getJSONObject(i).getInt("categoryNo");
							// idx counts positions in categories, which are also the tile
							// positions, so the right tile gets the new badge.
							int idx = 0;
							for (StickerCategory category : categories) {
								if (category.mNo == categoryNo) {
									category.mInfo = sticker;
									// The new badge appears only when the server version is higher
									// than the one stored on the device.
									if (isUpdateAvailable(category)) {
										lyCategory.getChildAt(idx).findViewById(R.id.sticker_category_new).bringToFront();
										lyCategory.getChildAt(idx).findViewById(R.id.sticker_category_new).setVisibility(VISIBLE);
									}
									break;
								}
								idx++;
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
		req.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(req);
	}

	private boolean isUpdateAvailable(StickerCategory sCategory) {
		// Needs server info and a stored version other than -1; stored 2 and server 3 gives true,
		// stored -1 gives false.
		return sCategory.mInfo != null
				&& sCategory.mVersionPref != -1
				&& sCategory.mVersionPref < sCategory.mInfo.version;
	}

	private String getThumbnailPath(StickerData.StickerInfo sInfo) {
		// Downloaded categories start at 3, so mCategory 3 uses downloadPathKeys[0].
		String downloadPath = PreferenceStore.getString(StickerConstants.downloadPathKeys[sInfo.mCategory - 3]);
		StringBuilder sb = null;
		try {
			sb = new StringBuilder(downloadPath);
			sb.append("/");
			// Index 7 with tag "cat" gives "<path>/007_cat_thumb.png".
			sb.append(String.format("%03d", sInfo.mIndex));
			sb.append("_");
			sb.append(sInfo.mTag);
			sb.append("_thumb");
			sb.append(".png");
		} catch (Exception e) {
			sb = null;
		}
		return sb == null ? null : sb.toString();
	}

	public int getSelectedCategory() {
		return selectedCategory;
	}

	@Override
	public boolean isActivated() {
		return activated;
	}

	public int getSelectedCategoryNo() {
		// Maps the selected tile position to its category number through the reordered list.
		return categories.get(selectedCategory).mNo;
	}

}
