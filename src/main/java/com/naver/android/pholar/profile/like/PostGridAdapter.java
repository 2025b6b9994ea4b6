/*
 * Fills a grid with one thumbnail cell per post and opens a paged end view when a cell is tapped.
 * Each cell shows the post's major picture over its colour, with badges for clips, animated GIFs
 * and extra pictures. The loader pushes the current page, page size and hasNextPage flag into this
 * adapter, and the click listener copies them into the end view's arguments together with the
 * whole post list.
 */
package com.naver.android.pholar.profile.like;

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
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.LayoutSizeUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PostGridAdapter extends ArrayAdapter<Post> {

    private int columnWidth;
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * size, page and hasNextPage are only stored here and handed on when a cell is clicked.
     */
    private int size;
    /**
     * The same list the fragment holds, so its removals show up in this adapter.
     */
    private ArrayList<Post> posts;
    private int page;
    private boolean hasNextPage;

    public PostGridAdapter( BaseActivity a, ArrayList<Post> p ){
        super( a , Integer.MIN_VALUE , p);
        posts = p;
        activity = a;
        inflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        columnWidth = LayoutSizeUtils.getGridCellWidthSmall();
    }

    @Override
    public View getView( int position , View convertView , ViewGroup parent ) {
        // Every call inflates a new cell, so each badge starts in its layout's default state and
        // only the branches below make it visible.
        View gridrow = inflater.inflate( R.layout.fragment_common_cell , null );

        UrlSetableImageView mainImage = ( UrlSetableImageView )gridrow.findViewById( R.id.fcc_imageview );

        View bgview = gridrow.findViewById( R.id.fcc_background );
        View cellvideo = gridrow.findViewById( R.id.fcc_play_video );
        View cellgif = gridrow.findViewById( R.id.fcc_play_gif );
        View noimage = gridrow.findViewById( R.id.fcc_noimage );
        View multipost = gridrow.findViewById( R.id.fcc_multi_post );
        TextView multipostCnt = ( TextView )gridrow.findViewById( R.id.fcc_multi_post_count );

        Post post = posts.get( position );
        // A post without a major picture gets a bare cell with no colour, image or click listener.
        if (post.majorPic == null) {
            return gridrow;
        }
        bgview.setBackgroundColor(post.majorPic.getColorInt());
        // A blank URL shows the no-image marker, and this cell also gets no click listener.
        if( StringUtils.isBlank(post.majorPic.imageUrl )) {
            noimage.setVisibility( View.VISIBLE );
        } else {
            // The thumbnail address is the image URL with a grid-size suffix chosen for the
            // image's host appended.
            String thumbUrl = post.majorPic.imageUrl + ThumbUrlBuilder.getThumbUrlForHost( Thumb.ALBUM_GALLERY_GRID_11 , post.majorPic.imageUrl );
            // fade in only the first time a thumbnail is shown
            if( !MapLruCache.contains( thumbUrl )) {
                // The stored value only marks the URL as seen.
                MapLruCache.put( thumbUrl, "Y" );
                mainImage.setImageAnimation( R.anim.bitmap_fade_in_100 );
            } else {
                mainImage.setImageAnimation( 0 );
            }
            mainImage.setImageUrl( thumbUrl );
            // Only cells with an image URL can open the end view.
            mainImage.setOnClickListener( createClickListener( post , position ));
            if( "CLIP".equals( post.majorPic.fileType )){
                cellvideo.setVisibility( View.VISIBLE );
            } else if( "ANIGIF".equals( post.majorPic.fileType )){
                cellgif.setVisibility( View.VISIBLE );
            }
        }

        if( post.picCount > 1 ){
            multipost.setVisibility( View.VISIBLE );
            // The badge counts the pictures beyond the first: a post with 4 pictures shows "+3".
            multipostCnt.setText( "+" + ( post.picCount - 1));
        }

        return gridrow;
    }

    public void setPageInfo( int page , int size ) {
        this.page = page;
        this.size = size;
    }

    public void setHasNextPage( boolean hasNextPage ){
        this.hasNextPage = hasNextPage;
    }

    /**
     * The listener reads size, page and hasNextPage when it is clicked, not when the cell is
     * built, so it passes whatever the loader set last.
     */
    public View.OnClickListener createClickListener( final Post post, final int position  ) {
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Bundle agArgument = new Bundle();
                agArgument.putInt( "size" , size );
                agArgument.putInt( "page" , page );
                agArgument.putInt( "position" , position );
                agArgument.putInt( "from" , 25 );
                agArgument.putBoolean( "hasNextPage" , hasNextPage );
                // The end view gets the whole current list, and "position" points into it.
                agArgument.putSerializable( "endArgs", EndModelAdapter.makeEndListForPost( posts ));
                EndViewPagerFragment ag = new EndViewPagerFragment();
                ag.setArguments( agArgument );
                // End-page mode is switched on before the fragment is shown.
                activity.setEndPageMode( true );
                activity.showFragment( ag );
            }
        };
    }

}
