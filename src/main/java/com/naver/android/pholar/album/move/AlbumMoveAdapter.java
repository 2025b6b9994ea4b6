/*
 * Builds the grid cells for choosing posts to move to another album. Cells are drawn like
 * AlbumPostAdapter's, plus a selected overlay. The selected post numbers live in a list shared
 * with AlbumMoveFragment. Tapping a cell toggles its number in that list, updates the overlay in
 * place and asks the fragment to refresh its count and button. Each cell gets a square size and
 * its own click listener.
 */
package com.naver.android.pholar.album.move;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.album.list.AlbumPostAdapter;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

/**
 * 앨범 이동 포스트 리스트 목록 생성
 */
public class AlbumMoveAdapter extends AlbumPostAdapter {
    private AlbumMoveFragment moveFragment;
    /**
     * Shared with AlbumMoveFragment, which joins it into the move request; this adapter adds and
     * removes post numbers.
     */
    private List<Long> selectedPostNos;

    public AlbumMoveAdapter(BaseActivity a, List<Post> objects, List<Long> selectedPostNos, AlbumMoveFragment mainFragment) {
        super(a, objects);
        moveFragment = mainFragment;
        this.selectedPostNos = selectedPostNos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.fragment_common_cell, null);

        UrlSetableImageView imageView = (UrlSetableImageView) convertView.findViewById(R.id.fcc_imageview);
        View noImageView = convertView.findViewById(R.id.fcc_penalty);
        View playVideoView = convertView.findViewById(R.id.fcc_play_video);
        View playGifView = convertView.findViewById(R.id.fcc_play_gif);
        View noImageView2 = convertView.findViewById(R.id.fcc_noimage);
        View multiPostView = convertView.findViewById(R.id.fcc_multi_post);
        View selectedView = convertView.findViewById(R.id.fcc_selected);
        TextView multiPostCountView = (TextView) convertView.findViewById(R.id.fcc_multi_post_count);

        Post post = posts.get(position);
        if (post.penalty != null) {
            noImageView.setVisibility(View.VISIBLE);
        }
        else {
            if (post.majorPic != null) {
                // Unlike the parent, this puts the colour on the image view itself.
                imageView.setBackgroundColor(post.majorPic.getColorInt());
                if (post.majorPic.imageUrl != null) {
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

            if (post.picCount > 1) {
                multiPostView.setVisibility(View.VISIBLE);
                multiPostCountView.setText("+" + (post.picCount - 1));
            }
            else {
                // Hidden explicitly here, unlike in the parent, so single-picture posts show no
                // count.
                multiPostView.setVisibility(View.GONE);
            }
        }

        // The overlay follows the shared list on every redraw, so selections persist across
        // scrolling and new pages.
        selectedView.setVisibility(selectedPostNos.contains(post.postNo) ? View.VISIBLE : View.GONE);

        // Each cell is a cellSize by cellSize square.
        convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        // The click goes to the cell itself rather than to a grid item listener, which
        // AlbumMoveFragment does not set.
        convertView.setOnClickListener(selectClickListener);
        convertView.setTag(post.postNo);

        return convertView;
    }

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v.getTag() != null) {
                // The tag is the boxed post number set in getView.
                long postNo = (Long)v.getTag();

                if (selectedPostNos.contains(postNo)) {
                    // The cast to Long makes List.remove(Object) remove the value; with a plain
                    // long, remove(int) would treat it as an index.
                    selectedPostNos.remove((Long)postNo);
                    v.findViewById(R.id.fcc_selected).setVisibility(View.GONE);

                    StatLogger.logClick(NClicks.MOVE_ALBUM_SELECT_POST_UNCHECK);
                } else {
                    // At most 100 posts can be selected: the tap that brings the count from 99 to
                    // 100 is accepted, and later taps only show a toast.
                    if (selectedPostNos.size() >= 100) {
                        // 100개까지만 선택 가능합니다.
                        Toast.makeText(activity, activity.getString(R.string.album_move_max_toast), Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPostNos.add(postNo);
                        v.findViewById(R.id.fcc_selected).setVisibility(View.VISIBLE);
                    }

                    // Logged as a check click even when the limit blocked the selection.
                    StatLogger.logClick(NClicks.MOVE_ALBUM_SELECT_POST_CHECK);
                }

                // Runs after every toggle, including a blocked one, so the count and button match
                // the shared list.
                moveFragment.updateSelectionUi();
            }
        }
    };
}
