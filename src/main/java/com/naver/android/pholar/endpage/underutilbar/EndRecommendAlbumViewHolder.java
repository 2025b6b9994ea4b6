/*
 * Fills one recommended-album card from a shared list of album summaries and opens that album's
 * gallery when the card is tapped. onItemClick maps the adapter position to an album by
 * subtracting albumOffset. It then binds the title, owner nickname and counts, stores the summary
 * as a tag on the clickable layout, and fills a three-image collage padded with empty posts.
 * onClick reads that tag back, so a tap opens a gallery only after onItemClick has bound the card.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.AlbumSummary;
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

public class EndRecommendAlbumViewHolder extends EndViewHolder {
    BaseActivity context;
    End currentEnd;
    @BindView(R.id.end_album_collagelayout_image_1)
    UrlSetableImageView ivImageLeft;
    @BindView(R.id.end_album_collagelayout_image_1_type_mark)
    ImageView ivImageLeftTypeMark;
    @BindView(R.id.end_album_collagelayout_image_3)
    UrlSetableImageView ivImageRightBottom;
    @BindView(R.id.end_album_collagelayout_image_3_type_mark)
    ImageView ivImageRightBottomTypeMark;
    @BindView(R.id.end_album_collagelayout_image_2)
    UrlSetableImageView ivImageRightTop;
    @BindView(R.id.end_album_collagelayout_image_2_type_mark)
    ImageView ivImageRightTopTypeMark;
    @BindView(R.id.end_other_or_recommend_album_layout)
    View layoutViewGroup;
    @BindView(R.id.end_other_or_recommend_album_root)
    View rootView;
    @BindView(R.id.end_other_or_recommend_top)
    FontSettableTextView tvAlbumName;
    @BindView(R.id.end_other_or_recommend_bottom_follower_count)
    FontSettableTextView tvFollowerCount;
    @BindView(R.id.end_other_or_recommend_middle)
    FontSettableTextView tvNickName;
    @BindView(R.id.end_other_or_recommend_bottom_posting_count)
    FontSettableTextView tvPostingCount;
    /**
     * Up to three attachments built from the album's first posts; they are rebuilt on every
     * onItemClick.
     */
    List<Attachment> thumbs;
    /**
     * Adapter position of the first album; onItemClick subtracts it to index into albums.
     */
    int albumOffset = -1;
    /**
     * Indexed by position minus albumOffset.
     */
    List<AlbumSummary> albums;

    public EndRecommendAlbumViewHolder(View itemView, BaseActivity context, List<AlbumSummary> albums, int albumOffset) {
        super(itemView, context);
        // Fills the @BindView fields and wires onClick to the album layout.
        ButterKnife.bind(this, itemView);
        this.albums = albums;
        this.albumOffset = albumOffset;
        this.thumbs = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void onItemClick(End currentEnd, int position) {
        this.rootView.setBackgroundColor(this.context.getResources().getColor(R.color.end_recommend_album_bg));
        this.thumbs.clear();
        this.currentEnd = currentEnd;
        // For example, with albumOffset 5, position 7 gives index 2, the third album; an index
        // outside the list makes get throw.
        int index = position - this.albumOffset;
        AlbumSummary albumInfo = this.albums.get(index);
        for (AlbumPost post : albumInfo.postList) {
            this.thumbs.add(EndApiHelper.toAttachment(post));
            // Stops after the third attachment; a five-post album yields its first three.
            if (this.thumbs.size() >= 3) {
                break;
            }
        }
        bindAlbumInfo(albumInfo);
        // Keyed by the layout's own ID, which is where onClick reads it.
        this.layoutViewGroup.setTag(R.id.end_other_or_recommend_album_layout, albumInfo);
        // Pad with empty posts so the three-image collage is always filled
        List<AlbumPost> albumPost4Bind = new ArrayList<>(albumInfo.postList);
        // For example, a one-post album gets two empty posts, giving three. An album with three or
        // more posts is passed whole.
        if (albumPost4Bind.size() < 3) {
            int emptyCount = 3 - albumInfo.postList.size();
            for (int i = 0; i < emptyCount; i++) {
                albumPost4Bind.add(new AlbumPost());
            }
        }
        // Receives the padded list, so all three collage slots get a post, even if some posts are
        // empty.
        EndApiHelper.bindCollageImages(this.context, albumPost4Bind, R.drawable.noimage_small, this.ivImageLeft, this.ivImageRightTop, this.ivImageRightBottom);
        EndApiHelper.bindFileTypeIcons(albumPost4Bind, this.ivImageLeftTypeMark, this.ivImageRightTopTypeMark, this.ivImageRightBottomTypeMark);
    }

    @OnClick
    void onClick(View view) {
        // Only the album layout is wired to this method.
        if (view.getId() == R.id.end_other_or_recommend_album_layout) {
            AlbumSummary albumData = (AlbumSummary) view.getTag(R.id.end_other_or_recommend_album_layout);
            // The member and album numbers come from the summary tagged in onItemClick.
            ScreenNavigator.openAlbumGalleryDefault(this.context, albumData.memberNo, albumData.albumNo);
        }
    }

    private void bindAlbumInfo(AlbumSummary albumInfo) {
        this.tvNickName.setTextColor(this.context.getResources().getColor(R.color.end_recommend_album_name_bg));
        this.tvAlbumName.setText(albumInfo.title);
        // The prefix from album_gallery_by, a space, then the owner's nickname.
        String nickName = this.context.getString(R.string.album_gallery_by) + " " + albumInfo.profile.nickname;
        this.tvNickName.setText(nickName);
        // Negative counts are clamped to 0 before abbreviation, so -1 is shown the same as 0.
        this.tvFollowerCount.setText(String.format(this.context.getString(R.string.end_other_album_follower_count), PostTextUtils.abbreviateCount(albumInfo.followerCount < 0 ? 0 : albumInfo.followerCount)));
        this.tvPostingCount.setText(String.format(this.context.getString(R.string.end_other_album_post_count), PostTextUtils.abbreviateCount(albumInfo.postCount < 0 ? 0 : albumInfo.postCount)));
    }
}
