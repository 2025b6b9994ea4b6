/*
 * Wires a RecommendAlbumItemViewHolder to its item layout. Seven views are looked up by id and
 * assigned to the holder. Two views get debounced click listeners: the follow button calls
 * onClickFollow and the item container calls onClickItem. A missing id or a wrong view type throws
 * during construction. unbind clears the holder's fields, removes both listeners, and can run only
 * once.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FollowButtonBig;
import com.naver.android.pholar.custom.UrlSetableImageView;

public class RecommendAlbumItemViewHolder_ViewBinding implements Unbinder {
    private RecommendAlbumItemViewHolder target;

    /**
     * The two clicked views are kept here so unbind can detach their listeners. The container has
     * no holder field of its own.
     */
    private View viewBtnFollow;
    private View viewContainer;

    @UiThread
    public RecommendAlbumItemViewHolder_ViewBinding(final RecommendAlbumItemViewHolder target, View source) {
        this.target = target;

        View view;
        target.ivImageLeft = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_iv_image_1, "field 'ivImageLeft'", UrlSetableImageView.class);
        target.ivImageRightTop = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_iv_image_2, "field 'ivImageRightTop'", UrlSetableImageView.class);
        target.ivImageRightBottom = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_iv_image_3, "field 'ivImageRightBottom'", UrlSetableImageView.class);
        target.tvPostingCnt = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_tv_posting_cnt, "field 'tvPostingCnt'", TextView.class);
        // The follow button is both a holder field and a click target. It is looked up once, then
        // cast and given a listener.
        view = Utils.findRequiredView(source, R.id.item_feed_recommend_album_list_item_btn_follow, "field 'btnFollow' and method 'onClickFollow'");
        target.btnFollow = Utils.castView(view, R.id.item_feed_recommend_album_list_item_btn_follow, "field 'btnFollow'", FollowButtonBig.class);
        viewBtnFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFollow();
            }
        });
        target.tvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_tv_album_title, "field 'tvAlbumTitle'", TextView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list_item_tv_nickname, "field 'tvNickname'", TextView.class);
        // The container only carries the item click, and its handler takes no view argument
        // because this one view maps to that method.
        view = Utils.findRequiredView(source, R.id.item_feed_recommend_album_list_item_container, "method 'onClickItem'");
        viewContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickItem();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendAlbumItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivImageLeft = null;
        target.ivImageRightTop = null;
        target.ivImageRightBottom = null;
        target.tvPostingCnt = null;
        target.btnFollow = null;
        target.tvAlbumTitle = null;
        target.tvNickname = null;

        viewBtnFollow.setOnClickListener(null);
        viewBtnFollow = null;
        viewContainer.setOnClickListener(null);
        viewContainer = null;
    }
}
