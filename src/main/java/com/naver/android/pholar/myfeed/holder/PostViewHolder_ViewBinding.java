/*
 * Connects a PostViewHolder to the views of one feed post layout. The constructor looks up each
 * view by id and stores it in the holder's fields. It sends clicks on header views to
 * onClickHeader and clicks on footer views to onClickFooter. Every view that gets a click listener
 * is also kept in a private field here, so unbind can later detach exactly those listeners. All
 * lookups are required, so a layout that lacks a listed id, or holds a view of another type there,
 * fails during construction. The binding is single use: unbind clears the holder's fields and
 * these references, and a second unbind throws.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;

/**
 * Holds the bound holder until unbind, plus one reference per clickable view. target becomes null
 * once unbound, and unbind uses that to detect a repeat call.
 */
public class PostViewHolder_ViewBinding implements Unbinder {
    private PostViewHolder target;

    /**
     * Clickable views are kept apart from the holder's fields because unbind nulls those fields
     * first and still needs these views to remove the listeners. Two of them, the more and comment
     * buttons, have no holder field at all.
     */
    private View viewIvProfile;
    private View viewTvNickname;
    private View viewTvLocation;
    private View viewTvAlbumTitle;
    private View viewTvAlbum;
    private View viewBtnFollow;
    private View viewBtnLike;
    private View viewTvLikeCnt;
    private View viewTvCommentCnt;
    private View viewBtnScrap;
    private View viewTvScrapCnt;
    private View viewBtnShare;
    private View viewBtnMore;
    private View viewBtnComment;

    /**
     * Runs on the UI thread, with source being the inflated post layout. Each listener is Butter
     * Knife's debouncing listener, which drops a repeat click that arrives before the earlier one
     * has been handled, so a fast double tap calls the handler once. Each handler receives the
     * clicked view, so one method serves many views and can tell them apart by id.
     */
    @UiThread
    public PostViewHolder_ViewBinding(final PostViewHolder target, View source) {
        this.target = target;

        View view;
        // The description string only appears in the exception thrown when the id is missing,
        // where it names both the field and the method that needed the view.
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_iv_profile, "field 'ivProfile' and method 'onClickHeader'");
        // castView checks the found view against the field's type, so a view of any other type
        // under this id throws instead of being assigned.
        target.ivProfile = Utils.castView(view, R.id.layout_feed_post_header_iv_profile, "field 'ivProfile'", UrlSetableRoundedImageView.class);
        viewIvProfile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_tv_nickname, "field 'tvNickname' and method 'onClickHeader'");
        target.tvNickname = Utils.castView(view, R.id.layout_feed_post_header_tv_nickname, "field 'tvNickname'", TextView.class);
        viewTvNickname = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        // Posting time and location dot are display-only. They are assigned directly with no
        // listener and no stored view, so unbind only clears their holder fields.
        target.tvPostingTime = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_header_tv_posting_time, "field 'tvPostingTime'", TextView.class);
        target.ivLocationDot = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_header_iv_location_dot, "field 'ivLocationDot'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_tv_location, "field 'tvLocation' and method 'onClickHeader'");
        target.tvLocation = Utils.castView(view, R.id.layout_feed_post_header_tv_location, "field 'tvLocation'", TextView.class);
        viewTvLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_tv_album_title, "field 'tvAlbumTitle' and method 'onClickHeader'");
        target.tvAlbumTitle = Utils.castView(view, R.id.layout_feed_post_header_tv_album_title, "field 'tvAlbumTitle'", TextView.class);
        viewTvAlbumTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_tv_album, "field 'tvAlbum' and method 'onClickHeader'");
        target.tvAlbum = Utils.castView(view, R.id.layout_feed_post_header_tv_album, "field 'tvAlbum'", TextView.class);
        viewTvAlbum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_btn_follow, "field 'btnFollow' and method 'onClickHeader'");
        target.btnFollow = Utils.castView(view, R.id.layout_feed_post_header_btn_follow, "field 'btnFollow'", FollowButtonSmall.class);
        viewBtnFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        // The post body text is likewise display-only; this binding routes no clicks from it.
        target.tvPostBody = Utils.findRequiredViewAsType(source, R.id.layout_feed_post_body_tv_body, "field 'tvPostBody'", TextView.class);
        // Footer views start here. The like button and the counters beside it all go to
        // onClickFooter, so tapping a count also counts as a footer click.
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_btn_like, "field 'btnLike' and method 'onClickFooter'");
        target.btnLike = Utils.castView(view, R.id.layout_feed_post_footer_btn_like, "field 'btnLike'", LikeButton.class);
        viewBtnLike = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_tv_like_cnt, "field 'tvLikeCnt' and method 'onClickFooter'");
        target.tvLikeCnt = Utils.castView(view, R.id.layout_feed_post_footer_tv_like_cnt, "field 'tvLikeCnt'", TextView.class);
        viewTvLikeCnt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_tv_comment_ctn, "field 'tvCommentCnt' and method 'onClickFooter'");
        target.tvCommentCnt = Utils.castView(view, R.id.layout_feed_post_footer_tv_comment_ctn, "field 'tvCommentCnt'", TextView.class);
        viewTvCommentCnt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_btn_scrap, "field 'btnScrap' and method 'onClickFooter'");
        target.btnScrap = Utils.castView(view, R.id.layout_feed_post_footer_btn_scrap, "field 'btnScrap'", ScrapButton.class);
        viewBtnScrap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_tv_scrap_cnt, "field 'tvScrapCnt' and method 'onClickFooter'");
        target.tvScrapCnt = Utils.castView(view, R.id.layout_feed_post_footer_tv_scrap_cnt, "field 'tvScrapCnt'", TextView.class);
        viewTvScrapCnt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_btn_share, "field 'btnShare' and method 'onClickFooter'");
        target.btnShare = Utils.castView(view, R.id.layout_feed_post_footer_btn_share, "field 'btnShare'", ImageButton.class);
        viewBtnShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
        // The more button is bound only for its click and has no holder field, so the holder can
        // reach it only through the view passed to onClickHeader.
        view = Utils.findRequiredView(source, R.id.layout_feed_post_header_btn_more, "method 'onClickHeader'");
        viewBtnMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHeader(v);
            }
        });
        // The comment button, like the more button, has only a listener and is reached through the
        // view passed to onClickFooter.
        view = Utils.findRequiredView(source, R.id.layout_feed_post_footer_btn_comment, "method 'onClickFooter'");
        viewBtnComment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFooter(v);
            }
        });
    }

    /**
     * Reads target into a local and fails if it is already cleared. It nulls this.target before
     * doing anything else, so a second call throws IllegalStateException rather than clearing
     * again.
     */
    @Override
    @CallSuper
    public void unbind() {
        PostViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears all fifteen holder fields so the holder no longer references views of this
        // layout.
        target.ivProfile = null;
        target.tvNickname = null;
        target.tvPostingTime = null;
        target.ivLocationDot = null;
        target.tvLocation = null;
        target.tvAlbumTitle = null;
        target.tvAlbum = null;
        target.btnFollow = null;
        target.tvPostBody = null;
        target.btnLike = null;
        target.tvLikeCnt = null;
        target.tvCommentCnt = null;
        target.btnScrap = null;
        target.tvScrapCnt = null;
        target.btnShare = null;

        // Listeners are removed through the stored views, which are still set after the holder
        // fields are nulled. The fourteen stored views are exactly those given listeners in the
        // constructor.
        viewIvProfile.setOnClickListener(null);
        viewIvProfile = null;
        viewTvNickname.setOnClickListener(null);
        viewTvNickname = null;
        viewTvLocation.setOnClickListener(null);
        viewTvLocation = null;
        viewTvAlbumTitle.setOnClickListener(null);
        viewTvAlbumTitle = null;
        viewTvAlbum.setOnClickListener(null);
        viewTvAlbum = null;
        viewBtnFollow.setOnClickListener(null);
        viewBtnFollow = null;
        viewBtnLike.setOnClickListener(null);
        viewBtnLike = null;
        viewTvLikeCnt.setOnClickListener(null);
        viewTvLikeCnt = null;
        viewTvCommentCnt.setOnClickListener(null);
        viewTvCommentCnt = null;
        viewBtnScrap.setOnClickListener(null);
        viewBtnScrap = null;
        viewTvScrapCnt.setOnClickListener(null);
        viewTvScrapCnt = null;
        viewBtnShare.setOnClickListener(null);
        viewBtnShare = null;
        viewBtnMore.setOnClickListener(null);
        viewBtnMore = null;
        viewBtnComment.setOnClickListener(null);
        viewBtnComment = null;
    }
}
