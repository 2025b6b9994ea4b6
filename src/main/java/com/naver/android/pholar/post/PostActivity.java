package com.naver.android.pholar.post;

import android.os.Bundle;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.post.attachment.PostInfoManager;

/**
 * The composer screen, started by the library for request 1001. It shows PostFragment over the
 * items held by PostInfoManager. When the process was stopped while composing, the draft it saved
 * is loaded back first and the form opens once every item has loaded.
 *
 * Results: 2 after the post is sent, 3 to close the library (edit cancelled), 4 to go back to the
 * library with the ids of the items removed here ("DELETE_MEDIAID").
 */
public class PostActivity extends BaseActivity implements PostInfoManager.PostInfoCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        if (PostInfoManager.getInstance().isPostListEmpty()) {
            // Saved items are listed at once and finish loading later; none listed means no draft.
            PostInfoManager.getInstance().loadSavedPostInfo(this);
            if (PostInfoManager.getInstance().isPostListEmpty()) {
                finish();
            }
        } else {
            showFragment(new PostFragment());
        }
    }

    @Override
    public void onFinished() {
        PostInfoManager.getInstance().updateIndexes();
        showFragment(new PostFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager lives only as long as the process; the draft lets a recreated screen reload it.
        if (!PostInfoManager.getInstance().isPostListEmpty()) {
            PostInfoManager.getInstance().savePostInfo();
        }
    }
}
