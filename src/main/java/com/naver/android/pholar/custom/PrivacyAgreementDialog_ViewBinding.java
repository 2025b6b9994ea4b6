/*
 * Binds PrivacyAgreementDialog's views: the constructor stores the agree button in the dialog's
 * field and sends disagree clicks to its onClick, and unbind undoes both.
 */
package com.naver.android.pholar.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class PrivacyAgreementDialog_ViewBinding implements Unbinder {
  private PrivacyAgreementDialog target;

  private View disagreeView;

  @UiThread
  public PrivacyAgreementDialog_ViewBinding(final PrivacyAgreementDialog target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a FontSettableButton; the quoted text names the
    // field in the error message.
    target.btnAgree = Utils.findRequiredViewAsType(source, R.id.privacy_btn_agree, "field 'btnAgree'", FontSettableButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.privacy_btn_disagree, "method 'onClick'");
    disagreeView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before it calls doClick.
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
    PrivacyAgreementDialog target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAgree = null;

    // Removes the listener so the disagree view no longer calls back into the dialog.
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
