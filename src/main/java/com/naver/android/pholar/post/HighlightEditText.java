package com.naver.android.pholar.post;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.naver.android.pholar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text editor for post bodies and comments. "#tags" and "@mentions" are drawn in the post
 * colour as they are typed. It reports when the word at the cursor starts or stops
 * being a "#tag" or an "@mention", when the text reaches its maximum length, and the back key
 * before the keyboard consumes it.
 */
public class HighlightEditText extends EditText {

    /** Longest text the editor accepts; longer input is cut and reported. */
    private static final int MAX_LENGTH = 2000;
    private static final Pattern HIGHLIGHT_PATTERN = Pattern.compile("[#@][^\\s#@]+");

    public interface ValidationChecker {
        void onExceeded();
    }

    public interface MentionKeyListener {
        /** The word at the cursor starts with '@'; called again as it changes. */
        void onMentionStarted();

        /** The '@' was removed. */
        void onMentionCanceled();

        /** The mention word was ended with a space or the cursor left it. */
        void onMentionEnded();
    }

    public interface OnTagModeChangeListener {
        void onTagModeChanged(boolean mode, String query);

        void onTagChanged(String query);
    }

    public interface BackKeyListener {
        boolean onBackKeyDown(int keyCode, KeyEvent event);
    }

    private ValidationChecker validationChecker;
    private MentionKeyListener mentionKeyListener;
    private OnTagModeChangeListener tagModeChangeListener;
    private BackKeyListener backKeyListener;
    private boolean tagMode;
    private boolean mentionMode;
    private boolean deleting;

    public HighlightEditText(Context context) {
        super(context);
        init();
    }

    public HighlightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HighlightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
                deleting = count < before;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > MAX_LENGTH) {
                    s.delete(MAX_LENGTH, s.length());
                    if (validationChecker != null) {
                        validationChecker.onExceeded();
                    }
                    return;
                }
                highlight(s);
                updateModes(s);
            }
        });
    }

    private void highlight(Editable text) {
        for (HighlightSpan span : text.getSpans(0, text.length(), HighlightSpan.class)) {
            text.removeSpan(span);
        }
        int color = getResources().getColor(R.color.point_color_post);
        Matcher matcher = HIGHLIGHT_PATTERN.matcher(text);
        while (matcher.find()) {
            text.setSpan(new HighlightSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** A colour span of its own, so only the spans set here are replaced. */
    private static class HighlightSpan extends ForegroundColorSpan {
        HighlightSpan(int color) {
            super(color);
        }
    }

    /** The word that ends at the cursor, or "" when the cursor follows whitespace. */
    private String currentWord(CharSequence text) {
        int end = getSelectionEnd();
        if (end < 0 || end > text.length()) {
            return "";
        }
        int start = end;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        return text.subSequence(start, end).toString();
    }

    private void updateModes(CharSequence text) {
        String word = currentWord(text);

        boolean isTag = word.startsWith("#");
        if (tagModeChangeListener != null) {
            String query = isTag ? word.substring(1) : null;
            if (isTag != tagMode) {
                tagModeChangeListener.onTagModeChanged(isTag, query);
            } else if (isTag) {
                tagModeChangeListener.onTagChanged(query);
            }
        }
        tagMode = isTag;

        boolean isMention = word.startsWith("@");
        if (mentionKeyListener != null) {
            if (isMention) {
                mentionKeyListener.onMentionStarted();
            } else if (mentionMode) {
                if (word.length() == 0 && getSelectionEnd() > 0 && !deleting) {
                    mentionKeyListener.onMentionEnded();
                } else {
                    mentionKeyListener.onMentionCanceled();
                }
            }
        }
        mentionMode = isMention;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {
            return backKeyListener.onBackKeyDown(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setValidationChecker(ValidationChecker validationChecker) {
        this.validationChecker = validationChecker;
    }

    public void setMentionKeyListener(MentionKeyListener mentionKeyListener) {
        this.mentionKeyListener = mentionKeyListener;
    }

    public void setOnTagModeChangeListener(OnTagModeChangeListener listener) {
        this.tagModeChangeListener = listener;
    }

    public void setOnBackKeyDownPreIme(BackKeyListener listener) {
        this.backKeyListener = listener;
    }
}
