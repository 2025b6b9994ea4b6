/*
 * Binds the comment-list screen of EndCommentListFragment to its layout. Each view is a required
 * lookup that fails when the layout lacks the id or the view has another type. The add-comment
 * button, the back button and the go-to-original-page text all send clicks to the fragment's
 * single onClick, which has to tell them apart by view id. The three clickable views are kept here
 * as well, so unbind can detach their listeners after it has cleared the fragment's fields.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.post.PholarEditText;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EndCommentListFragment_ViewBinding implements Unbinder {
    private EndCommentListFragment target;

    /**
     * These three fields exist only to remove the click listeners in unbind. They become null
     * after the first unbind.
     */
    private View addCommentBtnView;
    private View prevBtnView;
    private View gotoOriginalEndPageView;

    @UiThread
    public EndCommentListFragment_ViewBinding(final EndCommentListFragment target, View source) {
        this.target = target;

        View view;
        target.commentRecyclerView = Utils.findRequiredViewAsType(source, R.id.end_comment_list_recyclerview, "field 'commentRecyclerView'", RecyclerView.class);
        target.tvEmptyCommentHint = Utils.findRequiredViewAsType(source, R.id.endfragment_comment_list_no_comment, "field 'tvEmptyCommentHint'", TextView.class);
        // This view is both a field target and a click source, so it is looked up once, cast to
        // TextView for the field, and then given the listener.
        view = Utils.findRequiredView(source, R.id.end_comment_list_addbtn, "field 'ivAddCommentBtn' and method 'onClick'");
        target.ivAddCommentBtn = Utils.castView(view, R.id.end_comment_list_addbtn, "field 'ivAddCommentBtn'", TextView.class);
        addCommentBtnView = view;
        // Debouncing drops quick repeat taps, which keeps the add-comment action from firing twice
        // from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.etCommentEdit = Utils.findRequiredViewAsType(source, R.id.end_comment_list_edittext, "field 'etCommentEdit'", PholarEditText.class);
        // The back button is bound the same way as the add button and forwards to the same
        // onClick.
        view = Utils.findRequiredView(source, R.id.end_top_navi_prev, "field 'ivPrevBtn' and method 'onClick'");
        target.ivPrevBtn = Utils.castView(view, R.id.end_top_navi_prev, "field 'ivPrevBtn'", ImageView.class);
        prevBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvEndCommentTopNaviTitle = Utils.findRequiredViewAsType(source, R.id.end_common_top_navi_title, "field 'tvEndCommentTopNaviTitle'", TextView.class);
        target.tvEndCommentTopNaviTitleCount = Utils.findRequiredViewAsType(source, R.id.end_common_top_navi_count, "field 'tvEndCommentTopNaviTitleCount'", TextView.class);
        // SwipyRefreshLayout comes from a third-party library. Only the reference is stored here;
        // refresh listeners are not set in this binding.
        target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
        target.commentViewGroup = Utils.findRequiredViewAsType(source, R.id.endfragment_comment_list_edittext_layout, "field 'commentViewGroup'", LinearLayout.class);
        target.mentionListView = Utils.findRequiredViewAsType(source, R.id.endfragment_comment_mention_list, "field 'mentionListView'", ListView.class);
        // The go-to-original link is a FontSettableTextView. The cast fails if the layout declares
        // some other view type for this id.
        view = Utils.findRequiredView(source, R.id.end_common_top_navi_goto_original_page, "field 'tvGotoOriginalEndPage' and method 'onClick'");
        target.tvGotoOriginalEndPage = Utils.castView(view, R.id.end_common_top_navi_goto_original_page, "field 'tvGotoOriginalEndPage'", FontSettableTextView.class);
        gotoOriginalEndPageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and clearing this.target first means any later call to unbind throws
        // instead of nulling fields a second time.
        EndCommentListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every bound field lets the fragment drop its view tree after onDestroyView. Any
        // fragment code that reaches these fields afterwards gets null.
        target.commentRecyclerView = null;
        target.tvEmptyCommentHint = null;
        target.ivAddCommentBtn = null;
        target.etCommentEdit = null;
        target.ivPrevBtn = null;
        target.tvEndCommentTopNaviTitle = null;
        target.tvEndCommentTopNaviTitleCount = null;
        target.swipyRefreshLayout = null;
        target.commentViewGroup = null;
        target.mentionListView = null;
        target.tvGotoOriginalEndPage = null;

        // Each listener is removed before the reference to its view is dropped, so the views no
        // longer call into the fragment.
        addCommentBtnView.setOnClickListener(null);
        addCommentBtnView = null;
        prevBtnView.setOnClickListener(null);
        prevBtnView = null;
        gotoOriginalEndPageView.setOnClickListener(null);
        gotoOriginalEndPageView = null;
    }
}
