/*
 * Callback reporting whether a load is currently running.
 */
package com.naver.android.pholar.endpage;

public interface LoadStateListener {
    public void onLoading(boolean loading);

}
