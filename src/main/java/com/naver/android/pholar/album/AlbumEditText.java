/*
 * An EditText for album tags that reports each single character typed or deleted to listeners. It
 * also lets a listener take the back key before the keyboard handles it, and reads hashtags out of
 * its text. A TextWatcher snapshots the text and selection before each edit, so onTextChanged can
 * tell which character a deletion removed. Callers such as the tag input handler use
 * getCurrentParagraph to measure the word under the cursor. They use collectTags and getRecentTags
 * to find duplicates and to rebuild the text from its distinct tags.
 */
package com.naver.android.pholar.album;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.util.PostTextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumEditText extends FontSettableEditText {

    // react to key pre ime event
    public interface OnKeyPreImeListener {
        /**
         * @param keyCode
         * @param event
         * @return true: consume event, false: just return
         */
        boolean onPreImeKey(int keyCode, KeyEvent event);
    }

    public interface OnCharacterAddListener {
        void onCharacterAdded(char c, int index);
    }

    public interface OnCharacterRemoveListener {
        void onCharacterRemoved(char c, int index);
    }

    /**
     * Matches '#' followed by 1 to 20 characters from the listed class, and the lookahead requires
     * a letter, mark or digit within the first 20 characters after '#'. The '#' is part of each
     * match, so callers skip it with start() + 1.
     */
    private final Pattern hashtagPattern = Pattern
            .compile("#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df"
                    + "\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20}");
    /**
     * Text as it was just before the latest change, used to look up which character a deletion
     * removed.
     */
    private String previousText;
    private OnKeyPreImeListener keyPreImeListener;
    private OnCharacterAddListener addListener;
    private OnCharacterRemoveListener removeListener;

    /**
     * Character just before the cursor after the latest change, or a space when there is none.
     */
    private char lastChar;
    private char previousChar;

    /**
     * Selection as of the last beforeTextChanged call or confirmed cursor move.
     */
    private int lastSelectionStart = 0;
    private int lastSelectionEnd = 0;

    public AlbumEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AlbumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // addTextChangedListener in order to get text string before onTextChanged be called
        // for exact change text position when insert/delete characters
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // cache previous text
                // s: getText()
                previousText = s.toString();

                // Saved here because the selection has already moved by the time onTextChanged
                // runs.
                lastSelectionStart = getSelectionStart();
                lastSelectionEnd = getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);

        // Nothing to record when the reported selection equals the cached one.
        if (lastSelectionStart == selectionStart && lastSelectionEnd == selectionEnd) {
            // do nothing if nothing changed
            return;
        }

        // in case, if the same value, it is a cursor change.
        if (selectionStart == getSelectionStart() && selectionEnd == getSelectionEnd()) {
            // Stored only when the reported values match the field's live selection.
            lastSelectionStart = selectionStart;
            lastSelectionEnd = selectionEnd;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The do/while(false) runs once and lets break skip the rest of the body.
        do {
            // Net change in length: positive for an insertion, negative for a deletion, and zero
            // for a same-length replacement, which reports nothing.
            int textLength = lengthAfter - lengthBefore;
            // After an edit the cursor sits just past the inserted text, so insertPos - 1 is the
            // last inserted character.
            final int insertPos = getSelectionEnd();
            lastChar = insertPos > 0 && insertPos - 1 < text.length() ? text.charAt(insertPos - 1) : ' ';
            previousChar = (insertPos - 1) > 0 ? text.charAt(insertPos - 2) : ' ';

            // Text inserted with the cursor at 0 has no character before the cursor to report.
            if (insertPos == 0 && textLength > 0) {
                break;
            }

            // inserted
            if (textLength > 0) {
                // having single character
                if (textLength == 1) {
                    // For example, typing 'x' at the end of "ab" gives insertPos 3, so c is
                    // text[2] = 'x', reported at index 2.
                    char c = text.charAt(insertPos - 1);

                    onCharacterAdded(c, text, insertPos - 1);

                    if (addListener != null) {
                        addListener.onCharacterAdded(c, insertPos - 1);
                    }

                } else {
                    // not having single character
                    onTextInserted(text, insertPos - 1 - textLength, insertPos - 1);
                }

            } else if (textLength < 0) {
                // deleted
                // will delete position in previous text

                // get deleted char
                final int deletePosInPreviousText = start + lengthAfter;

                // Example: deleting 'c' from "abc" gives start 2 and lengthAfter 0. That
                // gives 2 + 0 = 2, the offset of 'c' in previousText.
                char c;

                // deletePos 0보다 작게 됨
                if (deletePosInPreviousText < 0) {

                    // previousText에 글자가 있을 때만(아닐 경우 빈 값으로 뜸)
                    c = previousText.length() > 0 ? previousText.charAt(0) : ' ';

                } else if (deletePosInPreviousText < previousText.length()) {

                    // 이전 칸 글자 때기
                    c = previousText.charAt(deletePosInPreviousText);

                } else {
                    // A position past the end of previousText reports a space.
                    c = ' ';
                }

                // The listener gets the position in the text before the deletion, not in the
                // current text.
                if (removeListener != null) {
                    removeListener.onCharacterRemoved(c, deletePosInPreviousText);
                }
            }
        } while (false);
    }

    private void onCharacterAdded(char c, CharSequence text, final int insertPos) {}

    private void onTextInserted(CharSequence text, final int startPos, final int insertPos) {}

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key's down press goes to the listener, whose return value decides whether
        // the event is consumed; other keys, the up press, or no listener fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyPreImeListener != null) {
                return keyPreImeListener.onPreImeKey(keyCode, event);
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public int getCurrentLine() {
        Layout l = getLayout();
        // Converts the selection start offset into a line index of the laid-out text.
        int curRNum = l.getLineForOffset(getSelectionStart());

        return curRNum;
    }

    public char getLastChar() {
        return lastChar;
    }

    public void setOnCharacterAddListener(OnCharacterAddListener listener) {
        addListener = listener;
    }

    public void setOnCharacterRemoveListener(OnCharacterRemoveListener listener) {
        removeListener = listener;
    }

    public String getCurrentParagraph() {
        // Returns the word around the selection, bounded by whitespace, '#' or a separator
        // character.
        return extractParagraph(getSelectionStart(), getSelectionEnd());
    }

    private String extractParagraph(int start, int end) {
        String line = getText().toString();
        // For example, in "#abc def" with the cursor at 3, the start scan stops at '#' at 0 and
        // the end scan stops at the space at 4, giving "#abc".
        int startIndex = findParagraphStart(line, start);
        int endIndex = findParagraphEnd(line, end);

        // Falls back to the whole text when the bounds cannot form a substring.
        if (startIndex < 0 || endIndex < 0) {
            return line;
        }

        if (startIndex > endIndex) {
            return line;
        }

        return line.substring(startIndex, endIndex);
    }

    /**
     * Scans left from startIndex and returns the index of the first delimiter, so the resulting
     * paragraph includes that delimiter; returns 0 when none is found.
     */
    private int findParagraphStart(String str, int startIndex) {
        int i = startIndex;
        for (; i > 0; i--) {
            char c = str.charAt(i - 1);
            if (Character.isWhitespace(c) || c == '#') {
                return i - 1;
            } else if (PostTextUtils.isSeparatorChar(c)) {
                return i - 1;
            }
        }
        return i;
    }

    /**
     * Scans right from endIndex and returns the index of the first delimiter, which substring then
     * excludes, or the text length when there is none.
     */
    private int findParagraphEnd(String str, int endIndex) {
        for (int i = endIndex; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c) || c == '#') {
                return i;
            } else if (PostTextUtils.isSeparatorChar(c)) {
                return i;
            }
        }
        return str.length();
    }

    /**
     * Appends each tag found, without its '#', unless an equal string is already in the list.
     * Returns true when any match was a repeat, including repeats of entries the caller passed in.
     * The comparison is case-sensitive.
     */
    public boolean collectTags(ArrayList<String> tags) {
        boolean duplicated = false;
        Matcher m = hashtagPattern.matcher(getText());

        while(m.find()) {
            int start = m.start() + 1;
            int end = m.end();
            String tag = getText().subSequence(start, end).toString();

            boolean dup = false;
            for (String t : tags) {
                if (t.equals(tag)) {
                    dup = true;
                    duplicated = true;
                }
            }

            if (dup == false) {
                tags.add(tag);
            }
        }

        return duplicated;
    }

    /**
     * Builds text from the first "minimum" distinct tags in text order: "#a #b #a #c #d" with
     * minimum 3 gives "#a #b #c", and trim removes the leading space. Returns an empty string when
     * no tags match.
     */
    public String getRecentTags(int minimum) {
        Matcher m = hashtagPattern.matcher(getText());
        ArrayList<String> tags = new ArrayList<String>();
        while(m.find()) {
            int start = m.start() + 1;
            int end = m.end();
            String tag = getText().subSequence(start, end).toString();

            boolean dup = false;
            for (String t : tags) {
                if (t.equals(tag)) {
                    dup = true;
                }
            }

            if (dup) {
                continue;
            }

            tags.add(tag);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (i >= minimum) {
                break;
            }
            sb.append(" #" + tags.get(i));
        }

        return sb.toString().trim();
    }
}
