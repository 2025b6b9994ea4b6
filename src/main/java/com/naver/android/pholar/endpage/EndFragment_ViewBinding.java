/*
 * Connects EndFragment to its layout by looking up the required RecyclerView and like-animation
 * views and storing them in the fragment's fields. unbind clears both fields, and a second call
 * throws.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.LikeMotion;
import butterknife.internal.Utils;

public class EndFragment_ViewBinding implements Unbinder {
    private EndFragment target;

    @UiThread
    public EndFragment_ViewBinding(EndFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mLikeMotiion = Utils.findRequiredViewAsType(source, R.id.likeMotion, "field 'mLikeMotiion'", LikeMotion.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EndFragment target = this.target;
        // Clearing the target first makes any later unbind throw. This binding has no listeners to
        // remove.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mLikeMotiion = null;
    }
}
