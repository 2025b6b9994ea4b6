package com.naver.android.pholar.custom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter built from view holders, like a RecyclerView adapter: each page is a holder
 * made by createViewHolder and filled by bindViewHolder. The page object the pager keeps is the
 * holder itself.
 */
public abstract class PagerItemAdapter<VH extends PagerItemAdapter.PagerItemViewHolder> extends PagerAdapter {

    public static class PagerItemViewHolder {
        public final View itemView;

        public PagerItemViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH holder, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = createViewHolder(container);
        bindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((PagerItemViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof PagerItemViewHolder && ((PagerItemViewHolder) object).itemView == view;
    }
}
