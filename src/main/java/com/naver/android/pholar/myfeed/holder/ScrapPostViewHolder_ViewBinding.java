/*
 * Connects ScrapPostViewHolder's scrap info TextView to the inflated item view after the parent
 * binding has bound the shared post views. Unbind clears that reference again before the parent
 * clears its own fields.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class ScrapPostViewHolder_ViewBinding extends NormalPostViewHolder_ViewBinding {
  private ScrapPostViewHolder target;

  @UiThread
  public ScrapPostViewHolder_ViewBinding(ScrapPostViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvScrapInfo = Utils.findRequiredViewAsType(source, R.id.item_feed_post_scrap_tv_scrap_info, "field 'tvScrapInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    ScrapPostViewHolder target = this.target;
    // Because target is nulled just below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvScrapInfo = null;

    super.unbind();
  }
}
