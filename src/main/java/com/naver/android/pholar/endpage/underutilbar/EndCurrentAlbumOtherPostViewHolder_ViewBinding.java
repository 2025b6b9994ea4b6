/*
 * ButterKnife binding for EndCurrentAlbumOtherPostViewHolder: the constructor finds each annotated
 * view in source, assigns it to the holder's field and routes clicks on the album layout to the
 * holder's onClick. unbind reverses this by nulling the fields and removing the click listener,
 * and it may be called only once.
 */
package com.naver.android.pholar.endpage.underutilbar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;

public class EndCurrentAlbumOtherPostViewHolder_ViewBinding implements Unbinder {
  private EndCurrentAlbumOtherPostViewHolder target;

  private View moreAlbumLayoutView;

  @UiThread
  public EndCurrentAlbumOtherPostViewHolder_ViewBinding(
      final EndCurrentAlbumOtherPostViewHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has a different
    // type.
    target.ivAlbumThumb = Utils.findRequiredViewAsType(source, R.id.end_more_album_navi_thumb, "field 'ivAlbumThumb'", ImageView.class);
    target.tvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.end_more_album_navi_album_title, "field 'tvAlbumTitle'", FontSettableTextView.class);
    // This view is both a field and a click target, so it is also kept in moreAlbumLayoutView for
    // unbind.
    view = Utils.findRequiredView(source, R.id.end_more_album_layout, "field 'rlMoreAlbumLayout' and method 'onClick'");
    target.rlMoreAlbumLayout = Utils.castView(view, R.id.end_more_album_layout, "field 'rlMoreAlbumLayout'", RelativeLayout.class);
    moreAlbumLayoutView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.otherPostingRecyclerView = Utils.findRequiredViewAsType(source, R.id.end_more_other_posting_recyclerview, "field 'otherPostingRecyclerView'", RecyclerView.class);
    target.tvAblbums = Utils.findRequiredViewAsType(source, R.id.end_more_album_navi_album_title_right, "field 'tvAblbums'", FontSettableTextView.class);
    target.ivPostingProfile = Utils.findRequiredViewAsType(source, R.id.end_more_profile_thumb, "field 'ivPostingProfile'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EndCurrentAlbumOtherPostViewHolder target = this.target;
    // Clearing target first makes a second unbind fail with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlbumThumb = null;
    target.tvAlbumTitle = null;
    target.rlMoreAlbumLayout = null;
    target.otherPostingRecyclerView = null;
    target.tvAblbums = null;
    target.ivPostingProfile = null;

    moreAlbumLayoutView.setOnClickListener(null);
    moreAlbumLayoutView = null;
  }
}
