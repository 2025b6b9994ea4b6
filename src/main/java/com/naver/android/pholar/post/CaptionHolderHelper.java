package com.naver.android.pholar.post;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;

/**
 * Watches one item row's caption field and writes its text into the PostInfo whose index the row
 * currently shows (rows are reused, so setIndex follows each bind).
 */
public class CaptionHolderHelper implements TextWatcher {
    private final EditText editText;
    private int index = -1;

    public CaptionHolderHelper(EditText editText) {
        this.editText = editText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (PostInfo info : PostInfoManager.getInstance().getPostInfoList()) {
            if (info != null && info.index == index) {
                info.caption = editText.getText().toString();
                return;
            }
        }
    }
}
