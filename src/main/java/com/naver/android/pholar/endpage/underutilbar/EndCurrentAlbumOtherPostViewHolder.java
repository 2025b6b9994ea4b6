/*
 * View holder for the end page row that shows an album or author header above a horizontal strip
 * of the user's posts. The constructor binds the views, finds the current post's index in
 * userPostList, attaches the strip adapter and scrolls the strip toward that post. onItemClick
 * later refreshes the header from a new End, and a click on the header opens the album gallery or
 * the profile.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.endpage.EndViewHolder;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.Map;

public class EndCurrentAlbumOtherPostViewHolder extends EndViewHolder {

    @BindView(R.id.end_more_album_navi_thumb) ImageView ivAlbumThumb;
    @BindView(R.id.end_more_profile_thumb) RoundedImageView ivPostingProfile;
    @BindView(R.id.end_more_album_navi_album_title) FontSettableTextView tvAlbumTitle;
    @BindView(R.id.end_more_album_navi_album_title_right) FontSettableTextView tvAblbums;
    @BindView(R.id.end_more_album_layout)
    RelativeLayout rlMoreAlbumLayout;
    @BindView(R.id.end_more_other_posting_recyclerview) RecyclerView otherPostingRecyclerView;

    BaseActivity activity2;
    End item;
    EndOtherPostRvAdapter otherPostAdapter;

    /**
     * Index of the current post in item.userPostList; equals the list size when the post is
     * absent.
     */
    int currentIndex = 0;

    public EndCurrentAlbumOtherPostViewHolder(View itemView, BaseActivity activity, End endItem) {
        super(itemView, activity);
        this.activity2 = activity;
        // Binding must come before copyUrl and modifyPost, which use the bound RecyclerView.
        ButterKnife.bind(this, itemView);
        item = endItem;
        copyUrl();
        modifyPost();
    }

    @OnClick(R.id.end_more_album_layout)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.end_more_album_layout :
                // With an album the click opens its gallery; otherwise it opens the author's
                // profile.
                if (item.hasAlbum()) {
                    ScreenNavigator.openAlbumGalleryDefault(activity2, item.album.memberNo,
                            item.album.albumNo);
                } else {
                    ScreenNavigator.openProfileDefault(activity2, item.memberNo);
                }
                break;
        }
    }


    @Override
    public void onItemClick(End endItem, int position) {
        item = endItem;

        // A nonzero albumNo shows the album title and cover and so needs endItem.album; otherwise
        // the header names the author's posts and shows the profile image from endItem.profile.
        if (endItem.albumNo != 0) {
            tvAlbumTitle.setText(endItem.album.title);
            tvAblbums.setVisibility(View.VISIBLE);
            ivPostingProfile.setVisibility(View.GONE);
            ivAlbumThumb.setVisibility(View.VISIBLE);
            String profileThumbs = endItem.album.albumCover.url + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_ICON);
            ImageLoader.loadWithPlaceholder(ivAlbumThumb, profileThumbs, 0, R.drawable.end_album_noimg);
        } else {
            String title = String.format(activity2.getString(R.string.end_list_more_post), endItem.profile.nickname);
            tvAblbums.setVisibility(View.GONE);
            ivAlbumThumb.setVisibility(View.INVISIBLE);
            ivPostingProfile.setVisibility(View.VISIBLE);
            tvAlbumTitle.setText(title);
            String profileThumbs = endItem.profile.imageUrl + ThumbUrlBuilder.getThumbUrl(Thumb.END_BODY_ICON);
            ImageLoader.loadWithPlaceholder(ivPostingProfile, profileThumbs, 0, R.drawable.common_noneprofile_ss);
        }

    }


    private void copyUrl() {

        // Linear search that stops at the first matching postNo, leaving currentIndex at its
        // position.
        for (SimplePost simplePost : item.userPostList) {

            if (item.postNo == simplePost.postNo) {
                break;
            }
            currentIndex++;

        }

        otherPostingRecyclerView.setLayoutManager(new LinearLayoutManager(activity2, LinearLayoutManager.HORIZONTAL, false));
        // The flag is true for posts that have no album.
        otherPostAdapter = new EndOtherPostRvAdapter(item.userPostList, item.albumNo == 0 ? true : false, currentIndex);
        otherPostingRecyclerView.setAdapter(otherPostAdapter);
    }

    private void modifyPost() {

        if (otherPostingRecyclerView.isComputingLayout()) {
            return;
        }

        // Also covers a current post that was not found, since currentIndex then equals the item
        // count.
        if (otherPostAdapter.getItemCount() <= currentIndex) {
            return;
        }

        // Short strips with the current post at index 2 or later just jump to the end: 4 posts
        // with current index 2 scroll to position 3.
        if (currentIndex >= 2 && otherPostAdapter.getItemCount() < 5) {
            otherPostingRecyclerView.scrollToPosition(otherPostAdapter.getItemCount() - 1);
        } else {
            // The first two posts already sit near the start, so the strip stays at position 0.
            if (currentIndex < 2) {
                otherPostingRecyclerView.scrollToPosition(0);
            } else {
                otherPostingRecyclerView.scrollToPosition(currentIndex);
                if (!otherPostingRecyclerView.isComputingLayout()) {
                    // center the current post horizontally once it is laid out
                    otherPostingRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (otherPostingRecyclerView != null) {
                                EndOtherPostRvAdapter.OtherPostViewHolder vh =
                                        (EndOtherPostRvAdapter.OtherPostViewHolder) otherPostingRecyclerView.findViewHolderForAdapterPosition(currentIndex);
                                if (vh != null) {
                                    Map<String, Integer> postImgDatas = (Map<String, Integer>) vh.itemView.getTag(R.id.end_other_posting_thumb_img);
                                    // Width and left come from the item view's tag under the thumb
                                    // image id; the tag must hold both keys.
                                    int width = postImgDatas.get("width");
                                    int left = postImgDatas.get("left");

                                    // Offset from the item's center to the screen's center: left
                                    // 600, width 200 on a 1080 screen gives 600 - 540 + 100 = 160,
                                    // so the strip scrolls 160 pixels right.
                                    int moreSize = left - ScreenUtils.getScreenWidth() / 2 + width / 2;
                                    otherPostingRecyclerView.smoothScrollBy(moreSize, 0);
                                }
                            }
                        }
                    }, 200);
                }
            }
        }
    }

}
