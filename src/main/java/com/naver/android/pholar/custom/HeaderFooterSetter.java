package com.naver.android.pholar.custom;

import android.view.View;

/**
 * Accepts views to be placed before and after a list's content.
 */
public interface HeaderFooterSetter {
    public void setHeaderView(View view);
    public void setFooterView(View view);
}
