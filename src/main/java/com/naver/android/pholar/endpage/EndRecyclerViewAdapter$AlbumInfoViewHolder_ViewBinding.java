/*
 * Wires an album-info view holder to its layout with ButterKnife. The constructor looks up the
 * title text and the more-button layout inside the given root view, stores both on the holder, and
 * routes clicks on either to the holder's single onClick. unbind reverses all of this and may run
 * only once.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class EndRecyclerViewAdapter$AlbumInfoViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.AlbumInfoViewHolder target;

  /**
   * Kept apart from the holder's fields so unbind can still detach the click listener after those
   * fields are nulled.
   */
  private View albumTitleView;

  private View moreButtonView;

  @UiThread
  public EndRecyclerViewAdapter$AlbumInfoViewHolder_ViewBinding(
      final EndRecyclerViewAdapter.AlbumInfoViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source, and castView then throws if the view is not a
    // TextView.
    view = Utils.findRequiredView(source, R.id.item_album_info_albumTitle, "field 'tvAlbumTitle' and method 'onClick'");
    target.tvAlbumTitle = Utils.castView(view, R.id.item_album_info_albumTitle, "field 'tvAlbumTitle'", TextView.class);
    albumTitleView = view;
    // Debounced, so rapid repeat taps do not reach onClick twice; onClick has to tell the two
    // views apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_album_info_btnMore, "field 'ivBtnMoreLayout' and method 'onClick'");
    target.ivBtnMoreLayout = Utils.castView(view, R.id.item_album_info_btnMore, "field 'ivBtnMoreLayout'", LinearLayout.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.AlbumInfoViewHolder target = this.target;
    // A second unbind fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbumTitle = null;
    target.ivBtnMoreLayout = null;

    albumTitleView.setOnClickListener(null);
    albumTitleView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
  }
}
