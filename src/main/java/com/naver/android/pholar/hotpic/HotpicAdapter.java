/*
 * Grid adapter for the post list. Each cell shows a post's main picture over the post's colour,
 * with play badges for animated GIFs and clips and a "+n" badge for extra pictures. Tapping a
 * picture opens a pager fragment over the whole endPosts list, starting at the tapped position.
 * ArrayAdapter shares the displayed list, so add and clear on the adapter change it directly.
 */
package com.naver.android.pholar.hotpic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HotpicAdapter extends ArrayAdapter<SimplePost> {

    /**
     * The same list handed to ArrayAdapter, which works on it in place.
     */
    private ArrayList<SimplePost> posts;
    /**
     * Full list the tapped cell's pager moves through. A cell position indexes it, so it must
     * share the order of posts.
     */
    private ArrayList<SimplePost> endPosts;
    private LayoutInflater inflater;

    private BaseActivity activity;

    private int screenWidth;

    public HotpicAdapter(BaseActivity activity, ArrayList<SimplePost> objects, ArrayList<SimplePost> endPosts) {
        // The grid goes through the overridden getView, so this resource id is never inflated for
        // cells.
        super(activity, Integer.MIN_VALUE, objects);

        this.posts = objects;
        this.endPosts = endPosts;
        
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.activity = activity;

        screenWidth = LayoutSizeUtils.getGridCellWidthSmall();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call instead of reusing convertView, so a badge made
        // visible for one post never shows on another.
        View ll = inflater.inflate(R.layout.fragment_common_cell, null);

        UrlSetableImageView iv = (UrlSetableImageView) ll.findViewById(R.id.fcc_imageview);

        TextView multiPostCount = (TextView) ll.findViewById(R.id.fcc_multi_post_count);
        View background = ll.findViewById(R.id.fcc_background);

        View playVideo = ll.findViewById(R.id.fcc_play_video);
        View playGif = ll.findViewById(R.id.fcc_play_gif);

        View noimage = ll.findViewById(R.id.fcc_noimage);

        View multiPost = ll.findViewById(R.id.fcc_multi_post);
        SimplePost post = posts.get(position);
        Attachment pic = post.majorPic;
        
        // The background colour is set whether or not an image URL exists.
        background.setBackgroundColor(pic.getColorInt());

        if(StringUtils.isBlank(pic.imageUrl)) {
            // 사진 정보가 없을때
            noimage.setVisibility(View.VISIBLE);
        } else {
            // The thumbnail URL is the image URL with a grid-thumbnail suffix for its host
            // appended.
            iv.setImageUrl(pic.imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, pic.imageUrl));
            // Only cells with an image get a click listener.
            iv.setOnClickListener(createClickListener(position));

            if("ANIGIF".equals(pic.fileType)) {
                playGif.setVisibility(View.VISIBLE);
            } else if("CLIP".equals(pic.fileType)) {
                playVideo.setVisibility(View.VISIBLE);
            }

            if(post.picCount > 1) {
                multiPost.setVisibility(View.VISIBLE);
                // A post with 3 pictures shows "+2", which counts the pictures beyond the one
                // shown.
                multiPostCount.setText("+"+(post.picCount - 1));
            }
        }

        return ll;
    }

    /**
     * Each cell captures its position. On click, the arguments carry that position, a from value
     * of 1 and the end list built from endPosts, and the activity shows the pager fragment.
     */
    private View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.HOTPIC_THUMB);
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putInt("from", 1);
                args.putSerializable("endArgs", EndModelAdapter.makeEndListForSimplePost(endPosts));
                EndViewPagerFragment pager = new EndViewPagerFragment();
                pager.setArguments(args);
                activity.showFragment(pager);
            }
        };
    }

}
