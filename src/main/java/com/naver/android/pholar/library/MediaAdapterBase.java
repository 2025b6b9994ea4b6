/*
 * Base adapter that keeps the Context and a LayoutInflater obtained from it, so subclasses can
 * inflate item views.
 */
package com.naver.android.pholar.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class MediaAdapterBase extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    public MediaAdapterBase(final Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
