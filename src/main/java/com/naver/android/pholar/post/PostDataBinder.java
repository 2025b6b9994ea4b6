package com.naver.android.pholar.post;

/**
 * The write form's header data: the post screen that receives the place restored into the form.
 */
public interface PostDataBinder {
    void restorePlace(PostLocation place);
}
