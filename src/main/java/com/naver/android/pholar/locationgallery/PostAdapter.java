package com.naver.android.pholar.locationgallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Grid cells for the posts of one location. The adapter keeps the same list that the posting
 * fragment holds, so add() and clear() change the list that getView and the clicks read. A tap
 * opens the end page over these posts, paging on with the location's cursor.
 */
public class PostAdapter extends ArrayAdapter<Post> {

    /** The end page's "from" value for a location's posts (EndPageFactory.newLocationEndPage). */
    public static final int FROM_LOCATION = 5;

    private LayoutInflater inflater;
    private BaseActivity activity;
    private ArrayList<Post> posts;
    private LocationGalleryPostingFragment fragment;
    private String locationCode;
    private int page;
    private int size;
    private boolean hasNextPage;

    public PostAdapter(BaseActivity activity, LocationGalleryPostingFragment fragment, ArrayList<Post> posts, String locationCode) {
        // The layout resource is never used: getView inflates every cell itself.
        super(activity, 0, posts);
        this.activity = activity;
        this.fragment = fragment;
        this.posts = posts;
        this.locationCode = locationCode;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_common_cell, null);
        UrlSetableImageView iv = (UrlSetableImageView) view.findViewById(R.id.fcc_imageview);
        View imgBackground = view.findViewById(R.id.fcc_background);
        View playVideo = view.findViewById(R.id.fcc_play_video);
        View playGif = view.findViewById(R.id.fcc_play_gif);
        View noImage = view.findViewById(R.id.fcc_noimage);
        View multiImg = view.findViewById(R.id.fcc_multi_post);
        TextView multiCnt = (TextView) view.findViewById(R.id.fcc_multi_post_count);

        Post post = posts.get(position);
        if (post.majorPic != null) {
            imgBackground.setBackgroundColor(post.majorPic.getColorInt());

            if (StringUtils.isBlank(post.majorPic.imageUrl)) {
                noImage.setVisibility(View.VISIBLE);
            } else {
                String imgUrl = post.majorPic.imageUrl
                        + ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, post.majorPic.imageUrl);

                // 처음 보이는 셀만 fade in
                if (!MapLruCache.contains(imgUrl)) {
                    MapLruCache.put(imgUrl, "Y");
                    iv.setImageAnimation(R.anim.bitmap_fade_in_100);
                } else {
                    iv.setImageAnimation(0);
                }
                iv.setImageUrl(imgUrl);
                iv.setOnClickListener(createClickListener(position));

                if ("CLIP".equals(post.majorPic.fileType)) {
                    playVideo.setVisibility(View.VISIBLE);
                } else if ("ANIGIF".equals(post.majorPic.fileType)) {
                    playGif.setVisibility(View.VISIBLE);
                }
            }

            if (post.picCount > 1) {
                multiImg.setVisibility(View.VISIBLE);
                multiCnt.setText("+" + (post.picCount - 1));
            }
        }

        return view;
    }

    /**
     * The loader passes the page after the one it just requested.
     */
    public void setPaging(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    private OnClickListener createClickListener(final int position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("locationCode", locationCode);
                args.putInt("position", position);
                args.putInt("page", page);
                args.putInt("size", size);
                args.putInt("from", FROM_LOCATION);
                args.putBoolean("hasNextPage", hasNextPage);
                args.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));
                // The posting fragment keeps the location cursor (member and post number of the
                // last post loaded) in these two fields.
                args.putLong("lastPostMemberNo", fragment.lastClickTime);
                args.putLong("lastPostNo", fragment.lastRefreshTime);

                EndViewPagerFragment end = new EndViewPagerFragment();
                end.setArguments(args);
                activity.showFragment(end);

                StatLogger.logClick(NClicks.LOCATION_THUMB);
            }
        };
    }
}
