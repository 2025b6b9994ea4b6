/*
 * Binds RecommendUserItemViewHolder's five view fields and its two click handlers to an item
 * layout, and undoes that on unbind. Three views get listeners: the profile image and the nickname
 * both call onClickProfile, and the follow button calls onClickFollow. Each of those views is also
 * kept in a private field, so unbind can remove its listener after nulling the holder's fields.
 * unbind works once; a second call throws IllegalStateException.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FollowButtonMiddle;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;

public class RecommendUserItemViewHolder_ViewBinding implements Unbinder {
  private RecommendUserItemViewHolder target;

  private View profileView;

  private View followView;

  private View nicknameView;

  @UiThread
  public RecommendUserItemViewHolder_ViewBinding(final RecommendUserItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The badge has no click handler, so only its type is checked on lookup.
    target.ivTravelerBadge = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_user_list_item_iv_traveler_badge, "field 'ivTravelerBadge'", ImageView.class);
    // Looked up as a plain View first so the same instance can take the listener, then cast to the
    // field's type.
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_user_list_item_iv_profile, "field 'ivProfile' and method 'onClickProfile'");
    target.ivProfile = Utils.castView(view, R.id.item_feed_recommend_user_list_item_iv_profile, "field 'ivProfile'", UrlSetableRoundedImageView.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_user_list_item_btn_follow, "field 'btnFollow' and method 'onClickFollow'");
    target.btnFollow = Utils.castView(view, R.id.item_feed_recommend_user_list_item_btn_follow, "field 'btnFollow'", FollowButtonMiddle.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollow();
      }
    });
    // The nickname reuses onClickProfile, so a tap on the name acts like a tap on the picture.
    view = Utils.findRequiredView(source, R.id.item_feed_recommend_user_list_item_tv_nickname, "field 'tvNickname' and method 'onClickProfile'");
    target.tvNickname = Utils.castView(view, R.id.item_feed_recommend_user_list_item_tv_nickname, "field 'tvNickname'", TextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfile();
      }
    });
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_user_list_item_tv_desc, "field 'tvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendUserItemViewHolder target = this.target;
    // Prevents a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTravelerBadge = null;
    target.ivProfile = null;
    target.btnFollow = null;
    target.tvNickname = null;
    target.tvDesc = null;

    // Each listener is removed so these views stop calling into the holder.
    profileView.setOnClickListener(null);
    profileView = null;
    followView.setOnClickListener(null);
    followView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
  }
}
