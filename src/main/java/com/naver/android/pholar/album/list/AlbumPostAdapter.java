/*
 * Turns each Post into one grid cell for the album post list. A cell shows either a penalty
 * overlay, or the post's main picture with its colour, thumbnail, video or GIF badge and a count
 * of extra pictures. Cells are inflated fresh on each call and tagged with the post number, which
 * click handlers read back. AlbumPostPager pushes its page, page size and next-page flag into this
 * adapter.
 */
package com.naver.android.pholar.album.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

/**
 * 모아보기. 앨범 안에 들어있는 포스트를 모아보기
 */
public class AlbumPostAdapter extends ArrayAdapter<Post> {
    /**
     * The list passed to the constructor; getView reads cells from it by position.
     */
    protected List<Post> posts;
    protected BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Square cell edge from LayoutSizeUtils; the subclass AlbumMoveAdapter sizes its cells with
     * it.
     */
    protected int cellSize;
    protected int page;
    protected int pageSize;
    protected boolean hasNextPage;

    public AlbumPostAdapter(BaseActivity a, List<Post> objects) {
        // getView is overridden and inflates its own layout, so the resource id given here is not
        // used for grid cells.
        super(a, Integer.MIN_VALUE, objects);

        posts = objects;
        activity = a;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cellSize = LayoutSizeUtils.getGridCellWidthSmall();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed in is replaced, so every badge starts from the layout's own
        // visibility and is only switched to VISIBLE below.
        convertView = inflater.inflate(R.layout.fragment_common_cell, null);

        UrlSetableImageView imageView = (UrlSetableImageView) convertView.findViewById(R.id.fcc_imageview);
        View background = convertView.findViewById(R.id.fcc_background);
        View noImageView = convertView.findViewById(R.id.fcc_penalty);
        View playVideoView = convertView.findViewById(R.id.fcc_play_video);
        View playGifView = convertView.findViewById(R.id.fcc_play_gif);
        View noImageView2 = convertView.findViewById(R.id.fcc_noimage);
        View multiPostView = convertView.findViewById(R.id.fcc_multi_post);
        TextView multiPostCountView = (TextView) convertView.findViewById(R.id.fcc_multi_post_count);

        Post post = posts.get(position);
        // A post with a penalty shows only the penalty overlay; the picture, badges and count are
        // all skipped.
        if (post.penalty != null) {
            noImageView.setVisibility(View.VISIBLE);
        }
        else {
            if (post.majorPic != null) {
                background.setBackgroundColor(post.majorPic.getColorInt());
                if (post.majorPic.imageUrl != null) {
                    // The thumbnail URL is the picture URL with the suffix from ThumbUrlBuilder
                    // for the grid thumb appended.
                    imageView.setImageUrl(post.majorPic.imageUrl +
                            ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, post.majorPic.imageUrl));

                    if ("CLIP".equals(post.majorPic.fileType)) {
                        playVideoView.setVisibility(View.VISIBLE);
                    }
                    else if ("ANIGIF".equals(post.majorPic.fileType)) {
                        playGifView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    noImageView2.setVisibility(View.VISIBLE);
                }
            }

            // Counts pictures beyond the first: a post with 4 pictures shows "+3", and 1 or 0
            // pictures shows no badge.
            if (post.picCount > 1) {
                multiPostView.setVisibility(View.VISIBLE);
                multiPostCountView.setText("+" + (post.picCount - 1));
            }
        }

        // AlbumPostListFragment's item click opens the end page only when this tag is set.
        convertView.setTag(post.postNo);
        return convertView;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
