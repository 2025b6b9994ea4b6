/*
 * Builds one grid cell per post from the list it shares with AlbumGalleryGridFragment. Each cell
 * shows the post's picked image as a thumbnail over that image's colour, plus marks for GIF, clip,
 * extra pictures, missing image and penalty. Tapping a cell opens EndViewPagerFragment with the
 * whole list, the tapped position, and the paging state that PostPageLoader last stored through
 * setPage, setSize and setHasNextPage.
 */
package com.naver.android.pholar.albumgallery.grid;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PostGridAdapter extends ArrayAdapter<Post> {

    private BaseActivity activity;
    private AlbumGalleryFragment listener;
    private ArrayList<Post> posts = new ArrayList<>();
    private LayoutInflater inflater;
    private int page;
    private int size;
    private boolean hasNextPage;

    public PostGridAdapter(BaseActivity activity, ArrayList<Post> posts, AlbumGalleryFragment listener) {
        // getView is overridden and never calls super, so the resource id passed here isn't used
        // for cells. posts becomes the adapter's backing list, so add and clear also change the
        // fragment's list.
        super(activity, Integer.MIN_VALUE, posts);

        this.posts = posts;
        this.activity = activity;
        this.listener = listener;

        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Receives the next page number, because PostPageLoader advances before calling: after page 1
     * is requested, this holds 2.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setHasNextPage(boolean hasNext) {
        hasNextPage = hasNext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Post post = posts.get(position);

        // Falls back to the first attachment when none is flagged isPickImage. A post with no
        // attachments throws here.
        Attachment pickedImage = post.attachments.get(0);
        for(Attachment image : post.attachments) { // 선택된 이미지 찾기
            if (image.isPickImage) {
                pickedImage = image;
                break;
            }
        }

        // A new cell is inflated on every call and convertView is not used, so the VISIBLE flags
        // set below never need resetting.
        View line = inflater.inflate(R.layout.fragment_common_cell, null);

        final View cellBackground = line.findViewById(R.id.fcc_background);
        cellBackground.setBackgroundColor(pickedImage.getColorInt());
        cellBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end page gets the full post list plus the position, so it can page through
                // all loaded posts starting at the tapped one.
                Bundle args = new Bundle();
                args.putInt("size", size);
                args.putInt("page", page);
                args.putInt("position", position);
                args.putLong("memberNo", post.profile.memberNo);
                args.putLong("albumNo", post.albumNo);
                args.putInt("from", 24);
                args.putBoolean("hasNextPage", hasNextPage);
                args.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));

                EndViewPagerFragment fragment = new EndViewPagerFragment();
                fragment.setArguments(args);

                activity.setEndPageMode(true); // 내 메뉴 감추기
                activity.showFragment(fragment);

                if (listener.isScrapAlbum) {
                    StatLogger.logClick(NClicks.SCRAPALBUM_POSTVIEW_THUMB);
                } else {
                    StatLogger.logClick(NClicks.ALBUM_POSTVIEW_THUMB);
                }
            }
        });

        if (StringUtils.isNotBlank(pickedImage.imageUrl)) {
            UrlSetableImageView imageView = (UrlSetableImageView)line.findViewById(R.id.fcc_imageview);
            // The thumbnail URL is the image URL with a host-specific suffix from ThumbUrlBuilder
            // appended.
            imageView.setImageUrl(pickedImage.imageUrl + ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_GALLERY_GRID_11, pickedImage.imageUrl));

            if("ANIGIF".equals(pickedImage.fileType)) {
                line.findViewById(R.id.fcc_play_gif).setVisibility(View.VISIBLE);
            } else if("CLIP".equals(pickedImage.fileType)) {
                line.findViewById(R.id.fcc_play_video).setVisibility(View.VISIBLE);
            }

            // Shows how many more pictures the post has: picCount 4 gives "+3".
            if (post.picCount > 1) {
                line.findViewById(R.id.fcc_multi_post).setVisibility(View.VISIBLE);
                TextView countText = (TextView)line.findViewById(R.id.fcc_multi_post_count);
                countText.setText("+" + (post.picCount - 1));
            }
        } else {
            line.findViewById(R.id.fcc_noimage).setVisibility(View.VISIBLE);
        }

        // Any non-null penalty shows the marker, whichever image branch ran above.
        if (post.penalty != null) {
            line.findViewById(R.id.fcc_penalty).setVisibility(View.VISIBLE);
        }

        return line;
    }
}
