/*
 * Builds the grid cells for a member's posts and opens the full-screen post pager when a cell is
 * tapped. getView fills each cell from the Post at its position, choosing between a penalty
 * overlay, a thumbnail with video or GIF badges, a no-image placeholder and a "+N" extra-picture
 * badge. The page, size and next-page flag are pushed in by PostLoader and are only read when a
 * click builds the pager's arguments, so they reflect the loader's state at tap time.
 */
package com.naver.android.pholar.profile.post;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.profile.ProfileFragment;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PostGridAdapter extends ArrayAdapter<Post> {

	/**
	 * Same list the ArrayAdapter superclass holds, so add, clear and direct removals on it are
	 * seen by both.
	 */
	private ArrayList<Post> posts;
	private BaseActivity activity;
	private LayoutInflater inflater;

	private int size;
	/**
	 * Set by PostLoader after it advances its own counter, so it holds the number of the next page
	 * to request, not the last page loaded.
	 */
	private int page;
	private int thumbSize;

	private ProfileFragment profileFragment;
	private boolean hasNextPage;

	public PostGridAdapter(BaseActivity context, ArrayList<Post> posts, ProfileFragment profile) {
		super(context, Integer.MIN_VALUE, posts);
		this.posts = posts;
		this.activity = context;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		profileFragment = profile;
		thumbSize = LayoutSizeUtils.getGridCellWidthSmall();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so overlays only ever
		// need to be switched on here and none is left visible from another post.
		View view = inflater.inflate(R.layout.fragment_common_cell, null);

		UrlSetableImageView imageView = (UrlSetableImageView) view.findViewById(R.id.fcc_imageview);
		View background = view.findViewById(R.id.fcc_background);
		View penalty = view.findViewById(R.id.fcc_penalty);
		View playVideo = view.findViewById(R.id.fcc_play_video);
		View playGif = view.findViewById(R.id.fcc_play_gif);
		View noImage = view.findViewById(R.id.fcc_noimage);
		View multiPost = view.findViewById(R.id.fcc_multi_post);
		TextView multiPostCount = (TextView) view.findViewById(R.id.fcc_multi_post_count);

		Post post = posts.get(position);

		// A penalised post shows only the penalty overlay; its image and picture-count badge are
		// skipped, but tapping the overlay still opens the pager at this position.
		if (post.penalty != null) {
			penalty.setVisibility(View.VISIBLE);
			View.OnClickListener clickListener = createClickListener(position);
			penalty.setOnClickListener(clickListener);
		} else {
			if (post.majorPic != null) {
				background.setBackgroundColor(post.majorPic.getColorInt());
				String url = post.majorPic.imageUrl;
				if (StringUtils.isBlank(url)) {
					noImage.setVisibility(View.VISIBLE);
				} else {
					// The thumbnail suffix is derived from the original image URL and appended to
					// it, and the combined string is the key checked in the cache below.
					url += ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, post.majorPic.imageUrl);
					// fade in only the first time a thumbnail is shown
					if (MapLruCache.contains(url)) {
						imageView.setImageAnimation(0);
					} else {
						// The cache is used only as a seen-set, and the stored value is just a
						// marker.
						MapLruCache.put(url, "Y");
						imageView.setImageAnimation(R.anim.bitmap_fade_in_100);
					}
					imageView.setImageUrl(url);
					imageView.setOnClickListener(createClickListener(position));

					if ("CLIP".equals(post.majorPic.fileType)) {
						playVideo.setVisibility(View.VISIBLE);
					} else if ("ANIGIF".equals(post.majorPic.fileType)) {
						playGif.setVisibility(View.VISIBLE);
					}
				}
			}

			// Shown whenever a post has more than one picture, even when majorPic is null; for
			// picCount 4 the badge reads "+3".
			if (post.picCount > 1) {
				multiPost.setVisibility(View.VISIBLE);
				multiPostCount.setText("+" + (post.picCount - 1));
			}
		}
		return view;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	private View.OnClickListener createClickListener(final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are read when the tap happens, so the pager gets the loader's latest
				// page, size and next-page flag, and endArgs is built from every post loaded so
				// far.
				Bundle bundle = new Bundle();
				bundle.putInt("size", size);
				bundle.putInt("page", page);
				bundle.putInt("position", position);
				bundle.putLong("memberNo", profileFragment.getMemberNo());
				bundle.putInt("from", 22);
				bundle.putBoolean("hasNextPage", hasNextPage);
				bundle.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));

				EndViewPagerFragment endFragment = new EndViewPagerFragment();
				endFragment.setArguments(bundle);

				// End-page mode is set on the activity before the pager fragment is shown.
				activity.setEndPageMode(true);
				activity.showFragment(endFragment);

				StatLogger.logClick(NClicks.MYACCOUNT_POSTVIEW_THUMB);
			}
		};
	}

}
