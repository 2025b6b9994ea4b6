/*
 * Shows one location's gallery screen: a collapsible header with a static map image, the location
 * name, up to five related tags and a post count, above a two-page ViewPager whose map page (0)
 * and post list (1) come from LocationGalleryPagerAdapter. onCreate reads the arguments and starts
 * the location-info request before any view exists, and showRelatedTags later fills the header
 * views from the response. Tab changes go through selectTab, which moves the content pager,
 * animates a separate indicator pager, switches page visibility through the adapter and collapses
 * the header. Taps on the tabs and related tags are ignored unless the header is within 30 of
 * LayoutConstants.HEADER_HEIGHT.
 */
package com.naver.android.pholar.locationgallery;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.IndicatorPagerAdapter;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.ShareHelper;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationGalleryFragment extends BaseFragment
{
	private final String logTag = "LocationGalleryFragment";

	private String locationName;
	private String locationCode;
	/**
	 * Initial tab from the arguments; "post" in any letter case opens the post list, and any other
	 * value keeps the map page.
	 */
	private String tab;
	/**
	 * Coordinates used for the header map image and handed to the pager adapter for the map page.
	 */
	public double latitude;
	public double longitude;
	/**
	 * Picks which static map URL builder is used here and in the map page; false when the argument
	 * is absent.
	 */
	public boolean useNaverMap;

	private TextView tagView;
	private View relatedTagLayout;
	private FontSettableTextView relatedTagView1;
	private FontSettableTextView relatedTagView2;
	private FontSettableTextView relatedTagView3;
	private FontSettableTextView relatedTagView4;
	private FontSettableTextView relatedTagView5;
	private TextView postingCountView;

	private RelativeLayout rootLayout;
	private LocationGalleryHeaderLayout headerLayout;
	private UrlSetableImageView headerImage;

	/**
	 * Made visible and faded in by showRelatedTags once a tag response has been handled.
	 */
	private View floatingSeparator;

	private View mapView;
	private View postingView;

	/**
	 * Kept only for callers of the getter and setter; nothing else in this class reads it.
	 */
	private String selectedTag = null;

	/**
	 * The content pager holds the real pages, while the indicator pager only drives the underline
	 * animation and is kept in step by selectTab.
	 */
	private ViewPager contentViewPager;
	private ViewPager indicatorViewPager;
	private LocationGalleryPagerAdapter pagerAdapter;

	/**
	 * Page positions; they must match getItem in LocationGalleryPagerAdapter, which builds the map
	 * at 0 and the post list at 1.
	 */
	private final int mapTabIndex = 0;
	private final int postTabIndex = 1;

	/**
	 * Set at the end of showRelatedTags; loadTagsIfNeeded checks it to skip a second request.
	 */
	private boolean tagsLoaded = false;

    public String getSelectedTag() {
		return selectedTag;
	}

	public void setSelectedTag(String selectedTag) {
		this.selectedTag = selectedTag;
	}


	public LocationGalleryFragment()
	{
		super();

		screenName = "LocationGalleryFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Precondition: the fragment was given an arguments Bundle; missing latitude and longitude
		// read as 0.0.
		Bundle args = getArguments();
		locationName = args.getString("locationName");
		locationCode = args.getString("locationCode");
		latitude = args.getDouble("latitude");
		longitude = args.getDouble("longitude");
		tab = args.getString("tab");
		useNaverMap = args.getBoolean("isNaverMap", false);

		// Runs before onCreateView, and showRelatedTags writes into views built there, so the
		// response handling depends on those views existing.
		loadRelatedTags();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_locationgallery, container, false);

		// A new adapter is made each time the view is built; the child fragment manager nests the
		// two pages inside this fragment.
		pagerAdapter = new LocationGalleryPagerAdapter(activity, LocationGalleryFragment.this, getChildFragmentManager(), locationCode, latitude, longitude, useNaverMap);

		//ViewPager with Content
		contentViewPager = (ViewPager) rootLayout.findViewById(R.id.fl_viewpager);
		contentViewPager.setAdapter(pagerAdapter);

		//ViewPager for animated indicator.
		indicatorViewPager = (ViewPager) rootLayout.findViewById(R.id.fl_indicator_viewpager);
		// The indicator pager has its own adapter so its position can be set independently of the
		// content pager.
		indicatorViewPager.setAdapter(new IndicatorPagerAdapter(activity));

		//Underline indicator bound to the indicator viewpager
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) rootLayout.findViewById(R.id.fl_viewpager_indicator);
		indicator.setViewPager(indicatorViewPager);
		indicator.setFades(false);
		// The underline is 60 dp wide, converted to pixels for the current screen density.
		indicator.setBarWidth(DisplayUtil.dpToPx(60.0F));
		indicator.setSelectedColor(Color.parseColor("#5A56EC"));

		mapView = rootLayout.findViewById(R.id.fl_map_view);
		postingView = rootLayout.findViewById(R.id.fl_posting_view);
		// Marks the map tab selected to match the content pager's starting position 0.
		mapView.setSelected(true);

		//fold the header when the fold button is clicked
		rootLayout.findViewById(R.id.fl_header_fold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Folds the page at the content pager's current position and expands the header.
				onResumeHook();
			}
		});

		headerLayout = (LocationGalleryHeaderLayout)rootLayout.findViewById(R.id.fl_header);
		headerImage = (UrlSetableImageView)rootLayout.findViewById(R.id.fl_header_image);
		headerImage.setImageAnimation(R.anim.bitmap_fade_in_200);
		if (useNaverMap) {
			// The header map is requested at 720 by 504; the map page asks for 720 by 840 at the
			// same coordinates.
			headerImage.loadImage(PholarApiUrls.staticMapUrl(latitude, longitude, 720, 504), true, 22);
		} else {
			headerImage.loadImage(PholarApiUrls.googleStaticMapUrl(latitude, longitude, 720, 504), true, 22);
		}

		tagView = (TextView) rootLayout.findViewById(R.id.fl_tag);
		tagView.setTypeface(TextViewUtils.getRegularTypeface());
		tagView.setText(locationName);

		((TextView) rootLayout.findViewById(R.id.fl_tag_fold)).setText(locationName);

		relatedTagLayout = rootLayout.findViewById(R.id.fl_related_tag);
		// Five fixed slots, so only the first five related tags can ever be shown.
		relatedTagView1 = (FontSettableTextView) rootLayout.findViewById(R.id.fl_related_tag_01);
		relatedTagView2 = (FontSettableTextView) rootLayout.findViewById(R.id.fl_related_tag_02);
		relatedTagView3 = (FontSettableTextView) rootLayout.findViewById(R.id.fl_related_tag_03);
		relatedTagView4 = (FontSettableTextView) rootLayout.findViewById(R.id.fl_related_tag_04);
		relatedTagView5 = (FontSettableTextView) rootLayout.findViewById(R.id.fl_related_tag_05);

		floatingSeparator = rootLayout.findViewById(R.id.fl_floating_separator);
		postingCountView = (TextView) rootLayout.findViewById(R.id.fl_posting_count);

		postingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ignore taps until the header is (nearly) fully expanded
				if (getHeaderHeight() < LayoutConstants.HEADER_HEIGHT - 30) {
					return;
				}

				// For example, with a HEADER_HEIGHT of 300, a header at 269 ignores the tap and
				// one at 270 or more selects the post tab.
				selectTab(postTabIndex);
				StatLogger.logClick(NClicks.LOCATION_POSTVIEW);
			}
		});
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ignore taps until the header is (nearly) fully expanded
				if (getHeaderHeight() < LayoutConstants.HEADER_HEIGHT - 30) {
					return;
				}

				selectTab(mapTabIndex);
				StatLogger.logClick(NClicks.LOCATION_MAPVIEW);
			}
		});

		rootLayout.findViewById(R.id.fh_prev_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.LOCATION_PRE);
				activity.onBackPressed();
			}
		});
		rootLayout.findViewById(R.id.fh_share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.LOCATION_SHARE);
				// Shares using the location code and name read in onCreate.
				ShareHelper.shareUrlByNames(activity, locationCode, locationName);
			}
		});

		// equalsIgnoreCase returns false for a null tab, so a missing argument keeps the map page.
		if ("post".equalsIgnoreCase(tab)) {
			selectTab(postTabIndex);
		}

		return rootLayout;
	}

	/**
	 * Does nothing when tabIndex is already current, and indexes other than 0 and 1 fall through
	 * the switch unchanged.
	 */
	public void selectTab(int tabIndex)
	{
		int activityIndex = getCurrentTab();
		if (activityIndex == tabIndex)
			return;

		switch (tabIndex) {
			case mapTabIndex:
				// The content page jumps without animation while the indicator pager animates, so
				// only the underline slides.
				contentViewPager.setCurrentItem(mapTabIndex, false);
				indicatorViewPager.setCurrentItem(mapTabIndex, true);
				// Hides the post list and shows the map; the adapter skips a page whose fragment
				// has not been created yet.
				pagerAdapter.setListVisible(false);
				pagerAdapter.setMapVisible(true);
				postingView.setSelected(false);
				mapView.setSelected(true);
				// Every tab change collapses the header to height 0.
				headerLayout.setHeight(0);
				return;
			case postTabIndex:
				contentViewPager.setCurrentItem(postTabIndex, false);
				indicatorViewPager.setCurrentItem(postTabIndex, true);
				pagerAdapter.setListVisible(true);
				pagerAdapter.setMapVisible(false);
				postingView.setSelected(true);
				mapView.setSelected(false);
				// The post list always returns to its first item when its tab is chosen.
				pagerAdapter.scrollListTo(0);
				headerLayout.setHeight(0);
				return;
		}
	}

	/**
	 * Also run by the fold button; folds whichever page is current and then expands the header.
	 */
	@Override
	public void onResumeHook()
	{
		pagerAdapter.foldTab(contentViewPager.getCurrentItem());
		headerLayout.expand();
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		// Before onCreateView has built the adapter there is nothing to forward to.
		if (pagerAdapter == null) {
			return;
		}
		pagerAdapter.setUserVisible(visible);
	}

	/**
	 * Requests location info and hands every linked tag plus the post count to showRelatedTags; a
	 * non-success status shows no tags and a count of 0, while a null response or a parse error
	 * leaves the header as it was and tagsLoaded false.
	 */
	private void loadRelatedTags()
	{
		String url = PholarApiUrls.locationInfoUrl(locationCode);
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				if (response == null) {
					return;
				}

				try {
					if ("success".equals(response.getString("resultStatus"))) {
						JSONObject resultObj = response.getJSONObject("result");
						final ArrayList<String> relatedTags = new ArrayList<>();
						JSONArray tagArray = resultObj.getJSONArray("linkedTags");
						// Every linked tag is collected, though only the first five have views.
						for (int i = 0; i < tagArray.length(); i++)
							relatedTags.add(tagArray.getString(i));

						int postCount = resultObj.getInt("postCount");
						showRelatedTags(relatedTags, postCount);
					} else {
						showRelatedTags(new ArrayList<String>(), 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Writes the post count and fills as many tag slots as there are tags, up to five, each
	 * showing the tag after a # and opening that tag's gallery on tap. A null or empty list hides
	 * the whole tag row. For example, three tags fill slots 1 to 3 and leave slots 4 and 5 as they
	 * were.
	 */
	private void showRelatedTags(ArrayList<String> relatedTags, int postCount)
	{
		// The count is shown in the short form produced by PostTextUtils.abbreviateCount.
		postingCountView.setText(PostTextUtils.abbreviateCount(postCount));

		if (relatedTags == null || relatedTags.size() == 0) {
			relatedTagLayout.setVisibility(View.GONE);
		} else {
			relatedTagLayout.setVisibility(View.VISIBLE);
			if (relatedTags.size() > 0) {
				// Held in a final local so each listener opens its own tag.
				final String tag = relatedTags.get(0);
				relatedTagView1.setVisibility(View.VISIBLE);
				relatedTagView1.setText("#" + tag);
				relatedTagView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openTagList(tag);
					}
				});
			}
			if (relatedTags.size() > 1) {
				final String tag = relatedTags.get(1);
				relatedTagView2.setVisibility(View.VISIBLE);
				relatedTagView2.setText("#" + tag);
				relatedTagView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openTagList(tag);
					}
				});
			}
			if (relatedTags.size() > 2) {
				final String tag = relatedTags.get(2);
				relatedTagView3.setVisibility(View.VISIBLE);
				relatedTagView3.setText("#" + tag);
				relatedTagView3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openTagList(tag);
					}
				});
			}
			if (relatedTags.size() > 3) {
				final String tag = relatedTags.get(3);
				relatedTagView4.setVisibility(View.VISIBLE);
				relatedTagView4.setText("#" + tag);
				relatedTagView4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openTagList(tag);
					}
				});
			}
			if (relatedTags.size() > 4) {
				final String tag = relatedTags.get(4);
				relatedTagView5.setVisibility(View.VISIBLE);
				relatedTagView5.setText("#" + tag);
				relatedTagView5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openTagList(tag);
					}
				});
			}
		}

		// The separator appears after every handled response, including one with no tags.
		floatingSeparator.setVisibility(View.VISIBLE);
		floatingSeparator.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.taggallery_separator_fade_in));

		tagsLoaded = true;
	}

	@Override
	public void onBackPressedHook()
	{
		// Reloads tags and count every time, unlike loadTagsIfNeeded, which checks tagsLoaded
		// first.
		loadRelatedTags();
	}

	public void loadTagsIfNeeded()
	{
		if (!tagsLoaded)
			loadRelatedTags();
	}

	private int getHeaderHeight() {
		if (headerLayout != null) {
			return headerLayout.getCurrentHeight();
		}

		// -1 before the view is built, which makes the tap guards ignore taps whenever
		// HEADER_HEIGHT - 30 is above -1.
		return -1;
	}

	public LocationGalleryHeaderLayout getHeader() {
		return headerLayout;
	}

	public int getCurrentTab() {
		// Reads the content pager, so it needs onCreateView to have run.
		return contentViewPager.getCurrentItem();
    }

	private void openTagList(final String tag)
	{
        // ignore taps until the header is (nearly) fully expanded
        if (getHeaderHeight() < LayoutConstants.HEADER_HEIGHT - 30) {
            return;
        }

		//JSON key describing this location, passed along to the tag gallery
		String key = "{\"locationCode\":\"" + locationCode + "\",\"locationName\":\"" + locationName + "\"}";
		// For code A1 and name Park, the key above is {"locationCode":"A1","locationName":"Park"};
		// it goes to the tag gallery with the tag and the source name locationPics.
		ScreenNavigator.openTagGalleryWithLog(activity, tag, "locationPics", key);
		StatLogger.logClick(NClicks.LOCATION_TAGLIST);
	}

	@Override
	public void onRetry() {
		// The adapter's onPause calls onRetry on each page that exists.
		pagerAdapter.onPause();
	}

	@Override
	public void onSearch() {
		// The adapter's onResume calls onSearch on each page that exists.
		pagerAdapter.onResume();
	}

	@Override
	public void onScrollToTop() {
		// The adapter's onStop calls onScrollToTop on each page that exists.
		pagerAdapter.onStop();
	}
}
