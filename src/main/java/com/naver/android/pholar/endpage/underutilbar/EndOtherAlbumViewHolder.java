/*
 * View holder for one album card in the end page's other-album list: three collage images with
 * file-type marks, the album name, hashtags, and post and follower counts. onItemClick maps the
 * adapter position to an album through offset, fills the card and stores the album in the root
 * view's tag. The click handler reads that tag back to open the album gallery.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndApiHelper;
import com.naver.android.pholar.endpage.EndViewHolder;
import com.naver.android.pholar.util.PostTextUtils;

import java.util.ArrayList;
import java.util.List;

public class EndOtherAlbumViewHolder extends EndViewHolder {
    @BindView(R.id.end_other_or_recommend_album_layout) ViewGroup rlRootViewGroup;
    @BindView(R.id.iv_end_other_posting_left) UrlSetableImageView ivImageLeft;
    @BindView(R.id.iv_end_other_posting_right_top) UrlSetableImageView ivImageRightTop;
    @BindView(R.id.iv_end_other_posting_right_bottom) UrlSetableImageView ivImageRightBottom;


    @BindView(R.id.iv_end_other_posting_left_type_mark) ImageView ivImageLeftTypeMark;
    @BindView(R.id.iv_end_other_posting_right_top_type_mark) ImageView ivImageRightTopTypeMark;
    @BindView(R.id.iv_end_other_posting_right_bottom_type_mark) ImageView ivImageRightBottomTypeMark;

    @BindView(R.id.tv_album_name) FontSettableTextView tvAlbumName;
    @BindView(R.id.tv_posting_count) FontSettableTextView tvPostingCount;
    @BindView(R.id.tv_follower_count) FontSettableTextView tvFollowerCount;
    @BindView(R.id.tv_album_hashes) FontSettableTextView tvHashTags;

    @BindView(R.id.sp_no_more_bottom_margine) Space spNoMoreBottomMargine;

    BaseActivity activity3;
    End item;
    /**
     * Adapter position of the first album row; subtracted from position to index albums.
     */
    int offset;
    List<Album> albums;
    List<Attachment> thumbnails;

    /**
     * Total album count; when it is at most 3, the last card shows an extra bottom space.
     */
    int albumTotalCount = 0;

    public EndOtherAlbumViewHolder(View itemView, BaseActivity activity, List<Album> albums, int offset, int albumTotalCount) {
        super(itemView, activity);
        this.activity3 = activity;
        ButterKnife.bind(this, itemView);
        this.albums = albums;
        this.offset = offset;
        this.thumbnails = new ArrayList<>();
        this.albumTotalCount = albumTotalCount;
    }

    @Override
    public void onItemClick(End endItem, int position) {
        this.item = endItem;
        // With offset 2, position 4 binds albums.get(2); positions past the list return early and
        // leave the card as it was.
        int thumbIndex = position - offset;
        if (thumbIndex >= albums.size()) {
            return;
        }

        thumbnails.clear();

        Album album = albums.get(thumbIndex);

        // Takes at most the first three posts as attachments.
        for (AlbumPost ap : album.postList) {
            Attachment a = EndApiHelper.toAttachment(ap);
            thumbnails.add(a);
            if (thumbnails.size() >= 3) {
                break;
            }
        }

        // Pads with blank attachments so the list always holds exactly three.
        if (thumbnails.size() < 3) {
            int needMore = 3 - thumbnails.size();
            for (int i = 0; i < needMore; i++) {
                thumbnails.add(new Attachment());    // blank attachment
            }
        }

        bindAlbumInfo(album);

        // The click handler reads the album back from this tag, so it has to be set before any
        // click.
        rlRootViewGroup.setTag(R.id.end_other_or_recommend_album_layout, album);


        // A copy, so the padding below never changes album.postList; it is padded to three entries
        // because the collage helpers bind three image views.
        List<AlbumPost> postAlbums = new ArrayList<>(album.postList);

        if (postAlbums.size() < 3) {
            int needMore = 3 - album.postList.size();
            for (int i = 0; i < needMore; i++) {
                postAlbums.add(new AlbumPost());    // blank post
            }
        }

        EndApiHelper.bindCollageImages(activity3, postAlbums, R.drawable.noimage_small, ivImageLeft, ivImageRightTop, ivImageRightBottom);
        EndApiHelper.bindFileTypeIcons(postAlbums, ivImageLeftTypeMark, ivImageRightTopTypeMark, ivImageRightBottomTypeMark);

        // Extra bottom space appears only on the final album card, and only when there are three
        // or fewer albums in total.
        if (albumTotalCount <= 3 && thumbIndex == albums.size() - 1) {
            spNoMoreBottomMargine.setVisibility(View.VISIBLE);
        } else {
            spNoMoreBottomMargine.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.end_other_or_recommend_album_layout)
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.end_other_or_recommend_album_layout:
                Album album = (Album) rlRootViewGroup.getTag(R.id.end_other_or_recommend_album_layout);
                ScreenNavigator.openAlbumGalleryDefault(activity3, album.memberNo,
                        album.albumNo);
                break;
        }
    }


    private void bindAlbumInfo(Album album) {
        tvHashTags.setTextColor(activity3.getResources().getColor(R.color.end_other_album_hash_bg));

        tvAlbumName.setText(album.title);

        String hashStr_1st = "";
        String hashStr_2nd = "";
        String hashStr_3rd = "";

        // Up to three tags, each with every # removed and a single # put in front, joined with no
        // separator: ["#trip", "food"] gives #trip#food.
        if (album.hashTag.size() >= 1) {
            hashStr_1st = "#" + album.hashTag.get(0).replace("#", "");
        }
        if (album.hashTag.size() >= 2) {
            hashStr_2nd = "#" + album.hashTag.get(1).replace("#", "");
        }
        if (album.hashTag.size() >= 3) {
            hashStr_3rd = "#" + album.hashTag.get(2).replace("#", "");
        }

        StringBuilder hashTagBuilder = new StringBuilder();
        hashTagBuilder.append(hashStr_1st);
        hashTagBuilder.append(hashStr_2nd);
        hashTagBuilder.append(hashStr_3rd);

        // With no tags the view is hidden rather than left showing empty text.
        if (hashTagBuilder.toString().isEmpty()) {
            tvHashTags.setVisibility(View.GONE);
        } else {
            tvHashTags.setText(hashTagBuilder.toString());
            tvHashTags.setVisibility(View.VISIBLE);
        }

        int followCount = album.followerCount;

        // Negative counts are shown as 0 before abbreviation.
        if (followCount < 0) {
            followCount = 0;
        }

        int postCount = album.postCount;
        if (postCount < 0) {
            postCount = 0;
        }

        tvFollowerCount.setText(String.format(activity3.getString(R.string.end_other_album_follower_count), PostTextUtils.abbreviateCount(followCount)));
        tvPostingCount.setText(String.format(activity3.getString(R.string.end_other_album_post_count), PostTextUtils.abbreviateCount(postCount)));

    }

}
