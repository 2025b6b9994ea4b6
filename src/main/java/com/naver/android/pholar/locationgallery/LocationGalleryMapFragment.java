/*
 * Shows a static map image of one point, loaded with Glide, and opens a larger map when the image
 * is tapped. The pager adapter sets latitude, longitude, useNaverMap and placeId right after
 * construction. onSaveInstanceState writes those four fields and onCreate reads them back, because
 * a fragment recreated by the system is built with the empty constructor and does not pass through
 * the adapter again.
 */
package com.naver.android.pholar.locationgallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.nhn.android.navernotice.NoticeHelper;

public class LocationGalleryMapFragment extends BaseFragment
{
	private final String logTag = "LocationGalleryMapFragment";

	/**
	 * 0 until setLocation or restored state sets them.
	 */
	public double latitude = 0;
	public double longitude = 0;
	private ScrollView scrollView;
	private ImageView mapImageView;
	public boolean useNaverMap;
	/**
	 * The adapter fills this with the location code; only the useNaverMap branch of the tap
	 * handler reads it.
	 */
	public String placeId;

	private LocationGalleryFragment parentFragment;

	public LocationGalleryMapFragment()
	{
		super();

		screenName = "LocationGalleryMapFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Each restored value falls back to the current field, so a key missing from the
			// bundle keeps what the adapter set.
			latitude = savedInstanceState.getDouble("latitude", latitude);
			longitude = savedInstanceState.getDouble("longitude", longitude);
			useNaverMap = savedInstanceState.getBoolean("useNaverMap", useNaverMap);
			placeId = savedInstanceState.getString("placeId", placeId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
		outState.putBoolean("useNaverMap", useNaverMap);
		outState.putString("placeId", placeId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		scrollView = (ScrollView) inflater.inflate(R.layout.fragment_locationgallery_map, container, false);

		mapImageView = (ImageView) scrollView.findViewById(R.id.mapImage);
		try {
			String url = null;
			if (useNaverMap) {
				// 720 by 840, taller than the 720 by 504 header image of the parent screen.
				url = PholarApiUrls.staticMapUrl(latitude, longitude, 720, 840);
			} else {
				url = PholarApiUrls.googleStaticMapUrl(latitude, longitude, 720, 840);
			}

			// Glide loads into the view asynchronously; the catch covers only exceptions thrown
			// while the request is being set up.
			Glide.with(activity).load(url)
				.into(mapImageView);
		} catch (Exception e) {
			// the map image is left empty if it cannot be loaded
		}

		mapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (useNaverMap) {
					final String formatUrlNaverMap = "https://m.store.naver.com/places/detailMap?id=%s";
					// placeId replaces the %s as the id query value.
					String urlNaverMap = String.format(formatUrlNaverMap, placeId);
					NoticeHelper.openUrl(activity, urlNaverMap);
				} else {
					Intent intent = new Intent(activity, GoogleMapViewActivity.class);
					// The coordinates travel as extras named latitude and longitude.
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					activity.startActivity(intent);
				}
			}
		});

		return scrollView;
	}

	public void setParentFragment(LocationGalleryFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

    public void setLocation(double latitude, double longitude)
    {
    	this.latitude = latitude;
    	this.longitude = longitude;
    }
}
