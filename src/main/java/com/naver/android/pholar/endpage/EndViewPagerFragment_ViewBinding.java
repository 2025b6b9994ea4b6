/*
 * Binds the views of EndViewPagerFragment's layout to its fields and routes taps on seven of them
 * to its onClick method. The constructor looks up each view in the source view, checks its type
 * and stores it. unbind undoes this by nulling the fields and removing the listeners. Both run on
 * the UI thread, and unbind can run only once per binding.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.RoundedImageView;
import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FollowButtonSmall;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.custom.LikeButton;
import com.naver.android.pholar.custom.ScrapButton;

public class EndViewPagerFragment_ViewBinding implements Unbinder {
  /**
   * Set until unbind, which also uses it to detect a second call.
   */
  private EndViewPagerFragment target;

  /**
   * References to the clickable views are kept so unbind can detach their listeners after the
   * fragment's fields are cleared.
   */
  private View viewBtnComment;

  private View viewBtnScrap;

  private View viewBtnShare;

  private View viewBtnFollowing;

  private View viewPrev;

  private View viewBtnTopProfile;

  private View viewBtnLike;

  /**
   * Every lookup is required: a missing id throws, and the quoted text names the field and method
   * in the message. castView also throws when the view is not of the expected class.
   */
  @UiThread
  public EndViewPagerFragment_ViewBinding(final EndViewPagerFragment target, View source) {
    this.target = target;

    View view;
    // mViewPager must be an EndViewPager; any other class under this id fails the type check.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.endViewPager, "field 'mViewPager'", EndViewPager.class);
    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.end_topNavigationBar, "field 'mNavigationBar'", RelativeLayout.class);
    target.mEndUtilityBar = Utils.findRequiredView(source, R.id.end_utility_bar, "field 'mEndUtilityBar'");
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnComment, "field 'ivBtnComment' and method 'onClick'");
    // The id is looked up once as a plain View for the listener, then cast for the typed field.
    target.ivBtnComment = Utils.castView(view, R.id.end_utilbar_btnComment, "field 'ivBtnComment'", ImageView.class);
    viewBtnComment = view;
    // DebouncingOnClickListener shares one enabled flag across all its listeners, so a tap on any
    // of these buttons is dropped if it comes before the re-enable posted by the previous tap has
    // run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Count label for comments; it gets no listener, like the other plain lookups.
    target.tvBtnCommentCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnComment_cnt, "field 'tvBtnCommentCnt'", FontSettableTextView.class);
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnScrap, "field 'cvBtnScrap' and method 'onClick'");
    target.cvBtnScrap = Utils.castView(view, R.id.end_utilbar_btnScrap, "field 'cvBtnScrap'", ScrapButton.class);
    viewBtnScrap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBtnScrapCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnScrap_cnt, "field 'tvBtnScrapCnt'", FontSettableTextView.class);
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnShare, "field 'ivBtnShare' and method 'onClick'");
    target.ivBtnShare = Utils.castView(view, R.id.end_utilbar_btnShare, "field 'ivBtnShare'", ImageView.class);
    viewBtnShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two views are only stored, not given listeners.
    target.mMainSplash = Utils.findRequiredView(source, R.id.loading, "field 'mMainSplash'");
    target.mTopDivider = Utils.findRequiredView(source, R.id.topLine, "field 'mTopDivider'");
    view = Utils.findRequiredView(source, R.id.btnFollowing, "field 'mBtnFollowing' and method 'onClick'");
    target.mBtnFollowing = Utils.castView(view, R.id.btnFollowing, "field 'mBtnFollowing'", FollowButtonSmall.class);
    viewBtnFollowing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev, "field 'ivPrevBtn' and method 'onClick'");
    target.ivPrevBtn = Utils.castView(view, R.id.prev, "field 'ivPrevBtn'", ImageView.class);
    viewPrev = view;
    // All seven listeners pass the tapped view to the same onClick, which can tell them apart only
    // by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTopProfile, "field 'ivProfile' and method 'onClick'");
    target.ivProfile = Utils.castView(view, R.id.btnTopProfile, "field 'ivProfile'", LinearLayout.class);
    viewBtnTopProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The profile image, invalid-contents text and nickname are looked up by type only.
    target.profileView = Utils.findRequiredViewAsType(source, R.id.topProfile, "field 'profileView'", RoundedImageView.class);
    target.tvInavalidContents = Utils.findRequiredViewAsType(source, R.id.txtCenterInvalidContents, "field 'tvInavalidContents'", TextView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.txtCenter, "field 'tvNickName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.end_utilbar_btnLike, "field 'likeButton' and method 'onClick'");
    target.likeButton = Utils.castView(view, R.id.end_utilbar_btnLike, "field 'likeButton'", LikeButton.class);
    viewBtnLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvLikeButtonCnt = Utils.findRequiredViewAsType(source, R.id.end_utilbar_btnLike_cnt, "field 'tvLikeButtonCnt'", FontSettableTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EndViewPagerFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulled so the fragment does not hold views after unbind.
    target.mViewPager = null;
    target.mNavigationBar = null;
    target.mEndUtilityBar = null;
    target.ivBtnComment = null;
    target.tvBtnCommentCnt = null;
    target.cvBtnScrap = null;
    target.tvBtnScrapCnt = null;
    target.ivBtnShare = null;
    target.mMainSplash = null;
    target.mTopDivider = null;
    target.mBtnFollowing = null;
    target.ivPrevBtn = null;
    target.ivProfile = null;
    target.profileView = null;
    target.tvInavalidContents = null;
    target.tvNickName = null;
    target.likeButton = null;
    target.tvLikeButtonCnt = null;

    // Removing the listeners drops the anonymous listeners' references to target from the views.
    viewBtnComment.setOnClickListener(null);
    viewBtnComment = null;
    viewBtnScrap.setOnClickListener(null);
    viewBtnScrap = null;
    viewBtnShare.setOnClickListener(null);
    viewBtnShare = null;
    viewBtnFollowing.setOnClickListener(null);
    viewBtnFollowing = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewBtnTopProfile.setOnClickListener(null);
    viewBtnTopProfile = null;
    viewBtnLike.setOnClickListener(null);
    viewBtnLike = null;
  }
}
