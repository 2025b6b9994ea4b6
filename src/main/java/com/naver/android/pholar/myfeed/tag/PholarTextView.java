/*
 * Turns hashtags in the view's current text into colored, styled and optionally clickable spans,
 * or colors every match of a regex the caller supplies. highlightTags scans with one shared static
 * pattern, skips tags whose body is only underscores, and hands each remaining range to
 * applySpans. It returns the spanned copy without displaying it. showHighlightedText and
 * highlightMatches put their result back with setText. Clicks reach the caller through
 * OnTagClickListener, and that only works once the view uses LinkMovementMethod.
 */
package com.naver.android.pholar.myfeed.tag;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.custom.FontSettableTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PholarTextView extends FontSettableTextView {

    /**
     * A tag is '#' followed by 1 to 20 characters from the listed ranges, underscore or any
     * letter. The lookahead also requires a digit, letter or mark somewhere in the next 20
     * characters, and that character may lie past the tag. So in "#__ a" the text "#__" still
     * matches.
     */
    private static Pattern hashtagPattern = Pattern.compile("#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20}");

    public PholarTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PholarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Color 0 is fully transparent, so tapping a tag leaves no visible highlight behind it.
        setHighlightColor(0);
    }

    public SpannableString highlightTags(int highlightColor, int highlightStyle, OnTagClickListener clickListener) {
        SpannableString spannableString = new SpannableString(getText());
        Matcher matcher = hashtagPattern.matcher(spannableString);
        while (matcher.find()) {
            // The checked body starts after the '#'. So "#__" gets no spans while "#_a" keeps
            // them. A match body has at least one character, so the empty case of isUnderscoreOnly
            // never comes up here.
            if (!isUnderscoreOnly(spannableString.subSequence(matcher.start() + 1, matcher.end()))) {
                applySpans(spannableString, matcher.start(), matcher.end(), highlightColor, highlightStyle, clickListener);
            }
        }
        return spannableString;
    }

    private boolean isUnderscoreOnly(CharSequence content) {
        if (content == null) {
            return false;
        }
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) != '_') {
                return false;
            }
        }
        return true;
    }

    public void showHighlightedText(int highlightColor, int highlightStyle, OnTagClickListener clickListener) {
        SpannableString highlightedText = highlightTags(highlightColor, highlightStyle, clickListener);
        setText(highlightedText);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public void highlightMatches(int highlightColor, String regex) {
        SpannableString spannableString = new SpannableString(getText());
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException to the caller.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);

        while (matcher.find()) {
            applyColor(spannableString, matcher.start(), matcher.end(), highlightColor);
        }

        setText(spannableString);
    }

    private void applyColor(SpannableString spannableString, int start, int end, int highlightColor) {
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void applySpans(final SpannableString spannableString, final int start, final int end, final int highlightColor, final int highlightStyle, final OnTagClickListener clickListener) {
        // Apply ForegroundColorSpan for text color
        spannableString.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Apply StyleSpan for text style (e.g., bold)
        spannableString.setSpan(new StyleSpan(highlightStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Apply a clickable span for tag clicks
        if (clickListener != null) {
            // ColoredClickableSpan with its default color adds no color of its own and only turns
            // off the underline, so the spans set above decide how the tag looks.
            spannableString.setSpan(new ColoredClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Call the click listener with the tag text
                    String tag = spannableString.subSequence(start, end).toString();
                    // The reported tag includes the leading '#' because start is the match start,
                    // e.g. "#cat".
                    clickListener.onTagClick(tag);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This is set for every clickable tag, because without LinkMovementMethod the TextView
            // never passes taps to the span's onClick.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
