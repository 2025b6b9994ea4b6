/*
 * Callback that receives a clicked End item together with its position.
 */
package com.naver.android.pholar.endpage;

import com.naver.android.pholar.api.model.End;

public interface OnEndItemClickListener {
    void onItemClick(End end, int position);
}
