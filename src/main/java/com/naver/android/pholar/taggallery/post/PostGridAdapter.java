/*
 * Binds each Post of a shared list to a grid cell: the cell shows the main picture's colour as a
 * placeholder, loads a thumbnail URL, and marks video, animated GIF, missing-image and
 * multi-picture posts. A tap on a cell opens an EndViewPagerFragment whose arguments carry the
 * whole post list, the tapped position, the paging state and the fragment's cursor. The loader
 * keeps that paging state current through setPageInfo and setHasNextPage, and the owning fragment
 * holds the cursor fields, so a click sends whatever values they hold at tap time.
 */
package com.naver.android.pholar.taggallery.post;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.naver.android.pholar.util.LayoutSizeUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PostGridAdapter extends ArrayAdapter<Post>{

    private String            tag;
    private LayoutInflater    inflater;
    private BaseActivity      activity;
    /**
     * The same list object the fragment owns; posts the loader adds through add() and removals the
     * fragment makes directly both land here, and getView and the click arguments read it.
     */
    private ArrayList<Post>   posts;
    private int               screenWidth;
    private TagGalleryPostFragment fragment;
    /**
     * Page number and size last reported by the loader; the loader stores the page after
     * incrementing it, so this is the number of the next page it will request.
     */
    private int               page;
    private int               size;
    private boolean           hasNextPage;

    public PostGridAdapter(
            BaseActivity activity, 
            TagGalleryPostFragment fragment, 
            ArrayList<Post> posts,
            String selectedTagName) {
        
        super(activity, Integer.MIN_VALUE, posts);
        this.tag        = selectedTagName;
        this.posts      = posts;
        this.fragment   = fragment;
        this.inflater   = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity   = activity;
        this.screenWidth= LayoutSizeUtils.getGridCellWidthSmall();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new cell is inflated on every call and convertView is never reused, so each cell
        // starts from the layout's default visibilities and no badge from an earlier post carries
        // over.
        View  view            = inflater.inflate(R.layout.fragment_common_cell, null);
        UrlSetableImageView iv              = (UrlSetableImageView) view.findViewById(R.id.fcc_imageview);
        View  imgBackground = view.findViewById(R.id.fcc_background);
        View  fccPlayVideo = view.findViewById(R.id.fcc_play_video);
        View  fccPlayGif = view.findViewById(R.id.fcc_play_gif);
        View  fccNoImage   = view.findViewById(R.id.fcc_noimage);
        View  multiImg     = view.findViewById(R.id.fcc_multi_post);
        TextView multiCnt  = (TextView)view.findViewById(R.id.fcc_multi_post_count);

        Post currentPost = posts.get(position); 
        // With no main picture the cell stays at the layout defaults and gets no click listener.
        if ( currentPost.majorPic != null ){
            imgBackground.setBackgroundColor(currentPost.majorPic.getColorInt());
            
            // Pictures without a source URL are shown as a No-Image block.
            if ( StringUtils.isBlank(currentPost.majorPic.imageUrl)){
                fccNoImage.setVisibility(View.VISIBLE);
                
            }else{
                // The thumbnail URL is the source URL plus a suffix from ThumbUrlBuilder, chosen
                // from the Thumb type and the source URL.
                String imgUrl = currentPost.majorPic.imageUrl 
                    + ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, currentPost.majorPic.imageUrl);
    
                // MapLruCache serves as a record of URLs already shown: the first display of a URL
                // fades in, and later displays, such as after scrolling back, appear without
                // animation.
                if( ! MapLruCache.contains(imgUrl)){
                    MapLruCache.put(imgUrl, "Y");
                    iv.setImageAnimation(R.anim.bitmap_fade_in_100);                    
                }else{
                    iv.setImageAnimation(0);
                }
    
                iv.setImageUrl(imgUrl);
                // Only cells that have an image URL are clickable.
                iv.setOnClickListener(createClickListener(position));
                
                if ( "CLIP".equals(currentPost.majorPic.fileType) ){
                    fccPlayVideo.setVisibility(View.VISIBLE);
                }else if ( "ANIGIF".equals(currentPost.majorPic.fileType) ){
                    fccPlayGif.setVisibility(View.VISIBLE);
                }
            }
            
            // Multi post (picCount > 1)
            if ( currentPost.picCount > 1 ){
                multiImg.setVisibility(View.VISIBLE);
                // Shows the number of extra pictures: picCount 4 gives "+3".
                multiCnt.setText("+" + (currentPost.picCount-1));
            }
            
        }

        return view;
    }
    
    
    public void setPageInfo(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    
    /**
     * position is captured per cell, but tag, page, size, hasNextPage, the list and the cursor are
     * read when the tap happens, so they reflect the latest loaded page.
     */
    private OnClickListener createClickListener(final int position){

        return new OnClickListener() {            
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("tag", tag);
                args.putInt   ("position", position);
                args.putInt   ("page", page);
                args.putInt   ("size", size);
                args.putInt   ("from", 4);
                args.putBoolean("hasNextPage", hasNextPage);
                args.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));
                // These read the TagGalleryPostFragment field, since the local of the same name is
                // declared only below.
                args.putLong  ("lastPostMemberNo", fragment.lastPostMemberNo);
                args.putLong  ("lastPostNo", fragment.lastPostNo);
                
                EndViewPagerFragment fragment = new EndViewPagerFragment();
                fragment.setArguments(args);

                activity.showFragment(fragment);
                
                StatLogger.logClick(NClicks.TAG_THUMB);
            }
        };
    }

}
