/*
 * Callback that receives an id together with a message as a result.
 */
package com.naver.android.pholar.endpage;

public interface ResultListener {
    public void onResult(long id, String message);

}
