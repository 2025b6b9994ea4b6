/*
 * An EditText that forwards three input signals to optional listeners: a single '@' inserted by a
 * text change, the release of the back key before the keyboard sees it, and any editor action
 * other than IME_NULL. Each listener is held in a field set by its setter and may be null, in
 * which case that signal is dropped. Every constructor calls init, so the watcher and the action
 * listener are attached however the view is built.
 */
package com.naver.android.pholar.post;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Comment input. Reports an '@' typed at the cursor, the back key before the keyboard consumes it,
 * and the end of input from the keyboard's action key.
 */
public class PholarEditText extends EditText {

    public interface MentionKeyListener {
        void onMentionKey();
    }

    public interface InputEventListener {
        void onInputEnd();

        boolean onKeyEvent(int keyCode, KeyEvent event);
    }

    private MentionKeyListener mentionKeyListener;
    private InputEventListener inputEventListener;

    public PholarEditText(Context context) {
        super(context);
        init();
    }

    public PholarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PholarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 limits this to one character inserted at start, so pasting text that
                // holds '@' or deleting never fires; e.g. typing '@' after "hi " gives start 3,
                // count 1 and s.charAt(3) == '@'.
                if (mentionKeyListener != null && count == 1 && s.charAt(start) == '@') {
                    mentionKeyListener.onMentionKey();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (inputEventListener != null && actionId != EditorInfo.IME_NULL) {
                    inputEventListener.onInputEnd();
                }
                // Returning false marks the action unconsumed, so TextView's default handling for
                // it still runs.
                return false;
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is forwarded, and the listener's boolean becomes the consumed
        // result, so true keeps the event from the keyboard. Presses, other keys and a missing
        // listener fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && inputEventListener != null) {
            return inputEventListener.onKeyEvent(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setMentionKeyListener(MentionKeyListener listener) {
        this.mentionKeyListener = listener;
    }

    public void setPholarEditTextEventListener(InputEventListener listener) {
        this.inputEventListener = listener;
    }
}
