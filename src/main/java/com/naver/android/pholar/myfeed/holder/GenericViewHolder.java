package com.naver.android.pholar.myfeed.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 구현을 위한 {@link android.support.v7.widget.RecyclerView.ViewHolder}.
 * 아래 기능들을 제공한다.
 * <ol>
 * <li>데이터와 RecyclerView의 아이템을 연결한다.</li>
 * <li>아이템 뷰가 재사용되기 전의 작업(예:이미지 릴리스)을 처리한다.</li>
 * </ol>
 * @param <T> the type of data
 */
public abstract class GenericViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Constructor
     */
    public GenericViewHolder(View itemView) {
        // The item view stays the same for the holder's life. RecyclerView may call bindData on it
        // many times as the holder is reused.
        super(itemView);
    }

    /**
     * 뷰홀더와 데이터를 연결할때 호출된다. <p/>이 콜백에서 실제 뷰홀더의 뷰에 원하는 데이터를 바인딩하면 된다.
     * @param data 바인딩을 위한 데이터
     */
    public abstract void bindData(T data);

    /**
     * RecyclerView내의 아이템 뷰가 재사용되기전에 호출된다. <br/>주로 이미지를 릴리스하여 리소스를 확보할때 적합하다.
     */
    public abstract void recycle();

}
