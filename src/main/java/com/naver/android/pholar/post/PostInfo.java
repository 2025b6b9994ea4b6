/*
 * Mutable data holder for a linked post: URL, title, times, checked state.
 */
package com.naver.android.pholar.post;

public class PostInfo {

    public String linkUrl;
    public String title;
    public long startTime;
    public long endTime;
    public boolean checked = false;

}
