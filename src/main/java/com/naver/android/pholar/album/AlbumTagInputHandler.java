/*
 * Enforces tag-entry rules on an AlbumEditText after each typed character. Tags start with '#', at
 * most three are kept, repeats and separator characters are refused, and a word may not exceed 21
 * characters including its '#'. Breaking a rule rewrites the field's text, restores the cursor and
 * shows an alert through the hosting activity. A whitespace that breaks no rule types a '#' to
 * begin the next tag.
 */
package com.naver.android.pholar.album;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.util.PostTextUtils;

import java.util.ArrayList;

public class AlbumTagInputHandler extends BaseFragment {

    protected void handleTagInput(AlbumEditText editText, char typedChar, int cursorStart) {

        // A first character that is neither '#' nor whitespace gets a '#' put in front of it.
        if (cursorStart == 0 && typedChar != '#' && !Character.isWhitespace(typedChar)) {
            editText.getText().insert(0, "#");
            return;
        }

        ArrayList<String> tags = new ArrayList<String>();
        boolean duplicated = editText.collectTags(tags);
        if (Character.isWhitespace(typedChar)) {

            //  1. 중복된 tag가 포함될 경우 알럿 표시하고 중복된 태그는 표시하지 않는다
            //  2. 또한, 전에 있던 태그가 유지가 되어야 한다 (기존 태그 지우면 안됨).
            if (duplicated) {
                // Rebuilds the text from the first three distinct tags, which drops the repeats
                // but keeps the earlier tags.
                editText.setText(editText.getRecentTags(3));

                setCursorPosition(editText, cursorStart);
                activity.showMessage(getString(R.string.album_alert_tag_duplication));
            } else if (tags.size() >= 3) {
                // With the cursor at the end, the text is cut at cursorStart, dropping what was
                // just typed; otherwise the text is rebuilt from the first three tags.
                if (editText.getSelectionEnd() == editText.getText().length()) {
                    editText.setText(editText.getText().subSequence(0, cursorStart));
                    setCursorPosition(editText, editText.length());
                } else {
                    editText.setText(editText.getRecentTags(3));

                    setCursorPosition(editText, cursorStart);
                }
                activity.showMessage(getString(R.string.album_alert_tag_count));
            } else {
                // if nothing wrong, type a '#' to start the next tag
                sendKeyCode(editText, KeyEvent.KEYCODE_POUND);
            }

        } else {
            // a non-whitespace character was typed
            int pos = cursorStart;

            // special characters are not allowed: cut the text at the cursor
            if (PostTextUtils.isSeparatorChar(typedChar)) {
                // Cuts the text at cursorStart, removing the separator and anything after it.
                editText.setText(editText.getText().subSequence(0, cursorStart));
                setCursorPosition(editText, editText.length());

                activity.showMessage(getString(R.string.album_alert_special_character));
                return;
            }

            String paragraph = editText.getCurrentParagraph();

            // The paragraph includes its leading '#' or space, so 21 leaves room for a
            // 20-character tag.
            if (paragraph != null && paragraph.length() > 21) {
                // 태그가 21자 넘게 입력했을 때 '#' 추가가 되도록 한다

                // workaround: get rid of last entered char
                editText.setText(editText.getText().subSequence(0, pos));

                setCursorPosition(editText, editText.length());

                if (tags.size() < 3) {
                    // modify tags
                    // background: to change edited tag into adding state(by #)
                    tags.clear();
                    // Tags are collected again after the cut; with no duplicates, " #" is appended
                    // so typing continues in a new tag.
                    if (editText.collectTags(tags)) {
                        activity.showMessage(getString(R.string.album_alert_tag_duplication));
                    } else {
                        editText.setText(editText.getText() + " #");
                        setCursorPosition(editText, editText.length());
                    }
                } else {
                    // With three tags already present, no new tag is opened and the length alert
                    // is shown instead.
                    activity.showMessage(getString(R.string.album_alert_tag_len));
                }
            }
        }
    }

    protected void setCursorPosition(EditText editText, int position) {
        // Clamps to the text length because the text may have been shortened above.
        if (position > editText.length()) {
            editText.setSelection(editText.length());
        } else {
            editText.setSelection(position);
        }
    }

    protected void sendKeyCode(EditText editText, int keycode) {
        // Sends only a key-down event, through a new input connection on the field.
        InputConnection ic = new BaseInputConnection(editText, true);
        KeyEvent mKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
        ic.sendKeyEvent(mKeyEvent);
    }

    protected boolean isScrap(String classification) {
        // The comparison ignores case, and a null classification gives false.
        if ("SCRAP".equalsIgnoreCase(classification) == false) {
            return false;
        } else {
            return true;
        }
    }

    protected boolean isNormal(String classification) {
        if ("NORMAL".equalsIgnoreCase(classification) == false) {
            return false;
        } else {
            return true;
        }
    }
}
