/*
 * Binds the post-body view holder. The constructor fills eleven of the holder's view fields from
 * the layout under source. It also attaches debounced click listeners to four of them (location,
 * imported-from, statistics and the more button), and all four forward to the holder's onClick.
 * unbind undoes both steps and may run once per binding. The views that carry listeners are also
 * held here, so their listeners can be removed independently of the holder.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class EndRecyclerViewAdapter$BodyViewHolder_ViewBinding implements Unbinder {
  private EndRecyclerViewAdapter.BodyViewHolder target;

  /**
   * The four View fields below mirror the clickable holder fields; unbind uses them to clear
   * listeners, so each one must be set wherever a listener is attached.
   */
  private View locationLayoutView;

  private View importedFromLayoutView;

  private View statisticLayoutView;

  private View moreButtonView;

  @UiThread
  public EndRecyclerViewAdapter$BodyViewHolder_ViewBinding(
      final EndRecyclerViewAdapter.BodyViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name if the id is absent or the view is
    // not a TextView. A layout missing any of these ids therefore fails at bind time rather than
    // later with a null.
    target.creationTime = Utils.findRequiredViewAsType(source, R.id.creationTime, "field 'creationTime'", TextView.class);
    target.locationName = Utils.findRequiredViewAsType(source, R.id.locationName, "field 'locationName'", TextView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
    view = Utils.findRequiredView(source, R.id.locationLayout, "field 'locationLayout' and method 'onClick'");
    target.locationLayout = Utils.castView(view, R.id.locationLayout, "field 'locationLayout'", LinearLayout.class);
    locationLayoutView = view;
    // The anonymous listener captures target, so the view keeps the holder reachable until unbind
    // clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The id importedEndLayout and the field name importedFromLayout differ; the lookup goes by
    // id, and the quoted name only labels error messages.
    view = Utils.findRequiredView(source, R.id.importedEndLayout, "field 'importedFromLayout' and method 'onClick'");
    target.importedFromLayout = Utils.castView(view, R.id.importedEndLayout, "field 'importedFromLayout'", LinearLayout.class);
    importedFromLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.viewCount, "field 'viewCount'", TextView.class);
    target.viewCountLayout = Utils.findRequiredViewAsType(source, R.id.viewCountLayout, "field 'viewCountLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.statisticLayout, "field 'statisticLayout' and method 'onClick'");
    target.statisticLayout = Utils.castView(view, R.id.statisticLayout, "field 'statisticLayout'", LinearLayout.class);
    statisticLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.importedFrom = Utils.findRequiredViewAsType(source, R.id.txtImportedFrom, "field 'importedFrom'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_body_btnMore, "field 'ivBtnMoreLayout' and method 'onClick'");
    target.ivBtnMoreLayout = Utils.castView(view, R.id.item_body_btnMore, "field 'ivBtnMoreLayout'", LinearLayout.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // This is looked up as a RelativeLayout, unlike the LinearLayout containers above, so changing
    // the postInfo element type in the layout breaks this cast.
    target.createTimeStaticLayout = Utils.findRequiredViewAsType(source, R.id.postInfo, "field 'createTimeStaticLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EndRecyclerViewAdapter.BodyViewHolder target = this.target;
    // Clearing this.target before nulling anything makes a repeated call throw instead of reaching
    // the already-null listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.creationTime = null;
    target.locationName = null;
    target.body = null;
    target.locationLayout = null;
    target.importedFromLayout = null;
    target.viewCount = null;
    target.viewCountLayout = null;
    target.statisticLayout = null;
    target.importedFrom = null;
    target.ivBtnMoreLayout = null;
    target.createTimeStaticLayout = null;

    // Removing the listener drops the view's reference to the holder through the anonymous class;
    // nulling the field then lets this binding release the view.
    locationLayoutView.setOnClickListener(null);
    locationLayoutView = null;
    importedFromLayoutView.setOnClickListener(null);
    importedFromLayoutView = null;
    statisticLayoutView.setOnClickListener(null);
    statisticLayoutView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
  }
}
