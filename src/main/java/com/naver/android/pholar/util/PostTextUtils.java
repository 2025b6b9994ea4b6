/*
 * Formats post text for display. It unescapes HTML entities, swaps "@memberNo" tokens for
 * nicknames, adds bold, color and click spans to mentions, hashtags and URLs, abbreviates counts,
 * and fits a body into a fixed number of TextView lines ending in a "more" label. The
 * ellipsize*Body entry points share one pipeline: unescapeHtml, then resolveMentions, then
 * wrapLinesToLimit (through wrapText and the recursive wrapTextInto), then
 * truncateLinesWithSuffix. Each line is measured by getTruncateIndex against the view's paint. The
 * only shared state is the static patterns, the emoji code-point list and the count formatter,
 * which are built in the static block and only read afterwards.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.api.model.PostFeed;
import com.naver.android.pholar.endpage.OnNameSelectListener;
import com.naver.android.pholar.endpage.ResultListener;
import com.naver.android.pholar.myfeed.tag.ColoredClickableSpan;
import com.nhn.android.navernotice.NoticeHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTextUtils {
    // tags, mentions and the "more" labels, so the labels are not taken for a tag
    private static Pattern tagOrMentionPattern = Pattern.compile("(#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20})|(@[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,15})|(...\ub354\ubcf4\uae30)|(...more)|(...m\u00e1s)|(...\uacc4\uc18d \ubcf4\uae30)|(...continue)|(...continuar)");
    private static Pattern urlPattern = Pattern.compile("((https?:\\/\\/)|(www\\.)|(m\\.))([-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)|\\w+\\.blog\\.me\\/*[\\w\\/]*");
    /**
     * Single code points that containsEmoji accepts on top of its ranges. The list is filled only
     * in the static block, and contains() boxes the int and scans all 40 entries.
     */
    private static ArrayList<Integer> emojiCodePoints = new ArrayList<Integer>();
    /**
     * "###,###,###,###" groups digits in threes using the default locale's grouping separator, so
     * 1234567 gives "1,234,567" where that separator is a comma.
     */
    private static DecimalFormat countFormat;

    static {
        // add supported emoji which used 2 bytes for the moment
        int[] cpList = { 169, 174, 126980, 127183, 8252, 8617, 8618, 8986, 8987, 9194, 9195, 9196, 9200, 9203, 9410, 9642
                , 9643, 9654, 9664, 9723, 9724, 9725, 9726, 11013, 11014, 11015, 11035, 11036, 11088, 11093, 12349};
        for (int i=0; i<cpList.length; i++) {
            emojiCodePoints.add(cpList[i]);
        }

        // The second batch goes into the same list; lookup is by contains(), so the order of
        // entries has no effect.
        int[] cpList2 = { 8597, 8599, 8600, 8601, 10548, 10549, 8505, 12953, 12951 };

        for (int i=0; i<cpList2.length; i++) {
            emojiCodePoints.add(cpList2[i]);
        }
        countFormat = new DecimalFormat("###,###,###,###");
    }

    /**
     * A null input gives "", not null. A longer string is cut to breakPoint chars, trailing
     * whitespace is trimmed, then "..." is added: ("hello world", 6) gives substring "hello ",
     * trimmed to "hello", result "hello...". Strings at or under breakPoint come back unchanged.
     */
    public static String ellipsize(String s, int breakPoint) {
        String out = "";
        if (s == null) {
            return out;
        }

        if (s.length() > breakPoint) {
            out = s.substring(0, breakPoint).trim();
            out += "...";
            return out;
        }
        return s;
    }

    /**
     * Returns the char index at which content must be cut to fit width pixels in the view's paint.
     * It returns 0 when the whole string fits or width is 0, so 0 means "no cut", never "cut at
     * the start". For example, a 30-char string where 20 chars fit returns 20, while an 18-char
     * string in the same width returns 0.
     */
    public static int getTruncateIndex(TextView view, int width, String content, boolean emojiFilter) {
        if (width == 0) {
            return 0;
        }

        // With measureForwards true, breakText counts how many leading chars fit within width.
        int maxChars = view.getPaint().breakText(content, true, width, null);
        int surrogateOffest = 0;
        // Below API 21, and only when an emoji is found, the count is widened by one char for each
        // two-char code point inside it. On newer versions the breakText count is used as it is.
        if (emojiFilter && Build.VERSION.SDK_INT < 21 && containsEmoji(content)) {
            // add byte for emoji supported by surrogate pair in android OS versions under Lollipop
            surrogateOffest = getSurrogateOffset(content, maxChars);
        }

        int contentLength = content.length();
        int realsize = maxChars + surrogateOffest;
        // The widened count is returned only when it is strictly shorter than the content;
        // otherwise the text fits and 0 is returned.
        return contentLength > realsize ?  realsize : 0;//need to get trunctation size

    }

    /**
     * Steps through every char index. codePointAt on a high surrogate returns the full code point,
     * and on the following low surrogate it returns the lone surrogate, which lies outside every
     * range here. It returns true at the first code point in a listed range or in emojiCodePoints,
     * and false for an empty string.
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length();i++) {
            int cp = source.codePointAt(i);

            if (cp >= 0x1f300 && cp <= 0x1f5ff) {
                return true;
            } else if (cp >= 0x1f600 &&  cp <= 0x1f64f) {
                return true;
            } else if (cp >=0x1f680 && cp <= 0x1f6ff) {
                return true;
            } else if (cp >= 0x2600 && cp <= 0x26ff) {
                return true;
            } else if (cp >= 0x2702 && cp <= 0x27b0) {
                return true;
            } else if (cp >= 0x1f170 && cp <= 0x1f251) {
                return true;
            } else if (emojiCodePoints.contains(cp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks text one char index at a time until size single-char code points have been counted,
     * adding charCount - 1 for each code point that needs two chars. Trace for "a" + one two-char
     * emoji + "b" with size 2: 'a' makes count 1, the high surrogate adds 1 to offset, the low
     * surrogate reads as one char and makes count 2, then the loop stops, returning offset 1.
     */
    public static int getSurrogateOffset(String text, int size) {
        int offset = 0;
        int count = 0;
        for (int idx=0; idx<text.length(); idx++) {
            if (size == count) break;
            int cp = text.codePointAt(idx);

            int cc = Character.charCount(cp);
            if (cc > 1) {
                offset += cc - 1;
            } else {
                count++;
            }
        }
        return offset;
    }

    /**
     * True when fewer chars fit in width than the string holds. A width of 0 gives false, and
     * unlike getTruncateIndex there is no surrogate adjustment.
     */
    public static boolean isTextOverflowing(TextView view, int width, String content) {
        if (width == 0) {
            return false;
        }
        int maxChars = view.getPaint().breakText(content, true, width, null);
        return content.length() > maxChars;
    }

    /**
     * A null input returns null. Each listed entity is replaced everywhere it occurs, in the fixed
     * order below, and any entity not listed is left as written.
     */
    public static String unescapeHtml(String str) {
        String out = str;
        if (str == null) {
            return null;
        }
        // &amp; is replaced first. As a result, an escaped entity such as "&amp;lt;" becomes
        // "&lt;" and then "<" in the later step. Moving this step changes that output.
        if (out.indexOf("&amp;") > -1) {
            out = out.replace("&amp;", "&");
        }
        if (out.indexOf("&#38;") > -1) {
            out = out.replace("&#38;", "&");
        }
        if (out.indexOf("&quot;") > -1) {
            out = out.replace("&quot;", "\"");
        }
        if (out.indexOf("&lt;") > -1) {
            out = out.replace("&lt;", "<");
        }
        if (out.indexOf("&gt;") > -1) {
            out = out.replace("&gt;", ">");
        }
        if (out.indexOf("&#33;") > -1) {
            out = out.replace("&#33;", "!");
        }
        if (out.indexOf("&#34;") > -1) {
            out = out.replace("&#34;", "\"");
        }
        if (out.indexOf("&#35;") > -1) {
            out = out.replace("&#35;", "#");
        }
        if (out.indexOf("&#36;") > -1) {
            out = out.replace("&#36;", "$");
        }
        if (out.indexOf("&#37;") > -1) {
            out = out.replace("&#37;", "%");
        }
        if (out.indexOf("&#39;") > -1) {
            out = out.replace("&#39;", "'");
        }
        if (out.indexOf("&#94;") > -1) {
            out = out.replace("&#94;", "^");
        }
        if (out.indexOf("&apos;") > -1) {
            out = out.replace("&apos;", "'");
        }
        if (out.indexOf("&ldquo;") > -1) {
            out = out.replace("&ldquo;", "\"");
        }
        if (out.indexOf("&lsquo;") > -1) {
            out = out.replace("&lsquo;", "'");
        }
        if (out.indexOf("&rsquo;") > -1) {
            out = out.replace("&rsquo;", "'");
        }
        if (out.indexOf("&rdquo;") > -1) {
            out = out.replace("&rdquo;", "\"");
        }
        if (out.indexOf("&middot;") > -1) {
            out = out.replace("&middot;", "\u00b7");
        }
        return out;
    }

    /**
     * Example: 1234567 gives "1,234,567" in a locale whose grouping separator is a comma.
     */
    public static String formatNumberWithCommas(int number) {
        return countFormat.format(number);
    }
    /**
     * Integer.parseInt throws NumberFormatException for input such as "12a", "", or a value beyond
     * int range.
     */
    public static String formatNumericString(String number) {
        return countFormat.format(Integer.parseInt(number));
    }

    /**
     * Shortens a count into bands. Under 1000 the count is shown in full. Up to 99949 it uses K
     * with one decimal, up to 999499 whole K, up to 99949999 M with one decimal, and above that
     * whole M. Each band's upper limit is the point where rounding would move the value into the
     * next band's format. For example, 99950 would round to "100.0K", so it is handled as whole K
     * instead.
     */
    public static String abbreviateCount(int count) {
        String b;
        if (count < 1000) {
            b = "" + count;
        } else if (count < 99950) {
            // Rounds the hundreds to one decimal: 1250 gives 250/100 = 2.5, rounded to 3, so
            // "1.3K"; 1040 gives 0.4, rounded to 0, so "1K"; 1960 gives 9.6, rounded to 10, which
            // carries into "2K".
            int decimal = (int) Math.round((double)(count % 1000) / 100);
            if (decimal == 0 ) {
                b="" + count/1000 + "K";
            } else if (decimal == 10) {
                b="" + (count/1000+1) + "K";
            } else {
                b="" + (count/1000) + "." + decimal + "K";
            }
        } else if (count < 999500) {
            // Tens of thousands plus a rounded thousands digit: 123456 gives 3456/1000 = 3.456,
            // rounded to 3, so "12" + "3" + "K" = "123K". 99960 rounds 9.96 up to 10, which
            // carries into "100K".
            int dec = (int) Math.round((double)(count % 10000) / 1000);
            if (dec == 0) {
                b="" + (count/10000) + "0K";
            } else if (dec == 10) {
                b="" + (count/10000+1) + "0K";
            } else {
                b="" + (count/10000) + dec + "K";
            }
        } else if (count < 99950000) {
            // Same rounding as the K band: 1250000 gives 2.5, rounded to 3, so "1.3M".
            int dec = (int) Math.round((double)(count % 1000000) / 100000);
            if (dec == 0) {
                b="" + (count/1000000) + "M";
            } else  if (dec == 10) {
                b="" + (count/1000000+1) + "M";
            } else {
                b="" + (count/1000000) + "." + dec + "M";
            }
        } else {
            // Tens of millions plus a rounded millions digit: 123456789 gives 3.46, rounded to 3,
            // so "123M".
            int dec = (int) Math.round((double)(count % 10000000) / 1000000);
            if (dec == 0) {
                b="" + (count/10000000) + "0M";
            } else if (dec == 10) {
                b="" + (count/10000000+1) + "0M";
            } else {
                b="" + (count/10000000) + (dec) + "M";
            }
        }
        return b;
    }

    /**
     * Same bands and rounding as abbreviateCount, except that counts below 10000 are shown in
     * full: 9999 gives "9999" and 10000 gives "10K".
     */
    public static String abbreviateCountMan(int count) {
        String b;
        if (count < 10000) {
            b = "" + count;
        } else if (count < 99950) {
            int decimal = (int) Math.round((double)(count % 1000) / 100);
            if (decimal == 0 ) {
                b="" + count/1000 + "K";
            } else if (decimal == 10) {
                b="" + (count/1000+1) + "K";
            } else {
                b="" + (count/1000) + "." + decimal + "K";
            }
        } else if (count < 999500) {
            int dec = (int) Math.round((double)(count % 10000) / 1000);
            if (dec == 0) {
                b="" + (count/10000) + "0K";
            } else if (dec == 10) {
                b="" + (count/10000+1) + "0K";
            } else {
                b="" + (count/10000) + dec + "K";
            }
        } else if (count < 99950000) {
            int dec = (int) Math.round((double)(count % 1000000) / 100000);
            if (dec == 0) {
                b="" + (count/1000000) + "M";
            } else  if (dec == 10) {
                b="" + (count/1000000+1) + "M";
            } else {
                b="" + (count/1000000) + "." + dec + "M";
            }
        } else {
            int dec = (int) Math.round((double)(count % 10000000) / 1000000);
            if (dec == 0) {
                b="" + (count/10000000) + "0M";
            } else if (dec == 10) {
                b="" + (count/10000000+1) + "0M";
            } else {
                b="" + (count/10000000) + (dec) + "M";
            }
        }
        return b;
    }

    /**
     * Returns {before, match, after} around the first case-insensitive occurrence of token,
     * keeping the original casing: ("Hello World", "world") gives {"Hello ", "World", ""}. If
     * there is no occurrence the result is {string, "", ""}. A blank string or token gives null
     * rather than an array.
     */
    public static String[] splitAroundIgnoreCase(String string, String token) {
        if(StringUtils.isBlank(string) || StringUtils.isBlank(token)) {
            return null;
        }
        String[] outPut = new String[3];
        String subString = string.toLowerCase();
        String lowerToken = token.toLowerCase();
        if (subString.contains(lowerToken)) {
            int contOne = subString.indexOf(lowerToken);
            outPut[0] = string.substring(0, contOne);
            outPut[1] = string.substring(contOne, contOne + token.length());
            outPut[2] = string.substring(contOne + token.length());
        } else {
            outPut[0] = string;
            outPut[1] = "";
            outPut[2] = "";
        }
        return outPut;

    }

    /**
     * Colors only the first occurrence of subString; if it is not found, the text comes back with
     * no span.
     */
    public static SpannableString colorizeSubstring(String content, int color, String subString) {
        SpannableString ss = new SpannableString(content);
        final int start = content.indexOf(subString);
        final int end = start + subString.length();

        if (start != -1) {
            ss.setSpan(new ForegroundColorSpan(color),
                    start, end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * True when s holds any char outside the class used by the mention and hashtag patterns in
     * this class. An empty string gives false. The pattern is compiled again on every call.
     */
    public static boolean hasDisallowedChars(String s) {
        Pattern p = Pattern.compile("[^a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]");
        Matcher m = p.matcher(s);
        return m.find();
    }

    public static SpannableString applyMentionSpans(String content) {
        // make every mention in the string bold
        SpannableString ss = new SpannableString(content);
        // '@' plus 1 to 15 allowed chars, with no check of the neighbouring chars. In "a@bob",
        // "@bob" is still bolded, and in a longer name only '@' and its first 15 chars are bolded.
        Pattern pattern = Pattern.compile("@[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,15}");
        Matcher match = pattern.matcher(content);

        while (match.find()) {
            int start = match.start();
            int end = match.end();
            PostTextUtils.applyBoldSpan(ss, start, end);
        }
        return ss;
    }

    public static void linkMentionedUsers(final SpannableString content, List<MentionedUser> mentionedUsers, final ResultListener listener) {
        String str = content.toString();
        for (int i = 0; i < mentionedUsers.size(); i++) {

            final String memberNo = String.valueOf(mentionedUsers.get(i).memberNo);
            final String nickName = mentionedUsers.get(i).nickname;

            if (memberNo == null || nickName == null || memberNo.equalsIgnoreCase("null") || nickName.equalsIgnoreCase("null"))
                continue;

            Pattern pattern = Pattern.compile("@" + nickName);
            Matcher match = pattern.matcher(str);

            while (match.find()) {
                final int start = match.start();
                final int end;

                int originalEnd = match.end();
                char s;
                if (Character.isWhitespace(str.charAt(originalEnd - 1))) { // if last character include whitespace, remove from string for process
                    end = originalEnd - 1;
                } else {
                    end = originalEnd;
                }
                // process before char of '@' must be white space space except start point.
                if (start == 0) {
                    s = ' '; // include whitespace char condition
                } else {
                    s = str.charAt(start - 1);
                }

                // process after char of '@nickname' must be white space or last point.
                char e;
                if (end >= str.length()) {
                    e = ' '; // include whitespace char condition
                } else {
                    e = str.charAt(end);
                }

                // The start of the string and the end of the string both count as whitespace here,
                // so a mention at either edge still qualifies.
                if (Character.isWhitespace(s) && Character.isWhitespace(e)) {
                    applyBoldSpan(content, start, end);
                    addMemberClickSpan(content, start, end, Long.parseLong(memberNo), listener);
                }
            }
        }
    }

    /**
     * Does the same work as linkMentionedUsers, but takes a map from member number to nickname and
     * returns a new SpannableString built from content. Long.parseLong throws on a key that is not
     * a number, but only once a qualifying match is found.
     */
    public static SpannableString linkMentionNicknames(String content, Map<String, String> mm, final ResultListener listener) {
        SpannableString ss = new SpannableString(content);
        for (final String memberNo : mm.keySet()) {
            final String nickName = mm.get(memberNo);

            if (memberNo == null || nickName == null || memberNo.equalsIgnoreCase("null") || nickName.equalsIgnoreCase("null"))
                continue;

            Pattern pattern = Pattern.compile("@" + nickName);
            Matcher match = pattern.matcher(content);

            while (match.find()) {
                int start = match.start();
                int end = match.end();
                // process before char of '@' must be white space space except start point.
                char s;
                if (start == 0) {
                    s = ' '; // include whitespace char condition
                } else {
                    s = content.charAt(start - 1);
                }

                // process after char of '@nickname' must be white space or last point.
                char e;
                if (end >= content.length()) {
                    e = ' '; // include whitespace char condition
                } else {
                    e = content.charAt(end);
                }

                if (Character.isWhitespace(s) && Character.isWhitespace(e)) {
                    applyBoldSpan(ss, start, end);
                    addMemberClickSpan(ss, start, end, Long.parseLong(memberNo), listener);
                }
            }
        }
        return ss;
    }

    /**
     * Wraps the Editable's text in a new SpannableString and bolds start to end.
     */
    public static SpannableString boldRange(Editable feedStr, int start, int end) {
        SpannableString spannableString = new SpannableString(feedStr);
        applyBoldSpan(spannableString, start, end);
        return spannableString;
    }

    /**
     * With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range is not bolded.
     * start and end must lie within the text with start <= end, or setSpan throws.
     */
    public static void applyBoldSpan(SpannableString spannableString, int start, int end) {
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Bolds only the first occurrence; subString must occur in content for the indexes to be
     * valid.
     */
    public static SpannableString boldSubstring(String content, String subString) {
        SpannableString ss = new SpannableString(content);
        final int start = content.indexOf(subString);
        final int end = start + subString.length();

        applyBoldSpan(ss, start, end);
        return ss;
    }

    /**
     * On click, the span reads the current text from start + 1 to end, which drops the '@', and
     * passes the member number and that name to the listener.
     */
    private static void addMemberClickSpan(SpannableString content, final int start, final int end, final long memberNo, final ResultListener listener) {
        ClickableSpan span = new ColoredClickableSpan() {
            @Override
            public void onClick(View widget) {
                final String mentionedName = content.subSequence(start + 1, end).toString();
                listener.onResult(memberNo, mentionedName);
            }
        };
        content.setSpan(span, start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * colorID goes straight into ForegroundColorSpan as a color int, and tagID is used as a
     * StyleSpan style such as Typeface.BOLD. The click span is added only when a listener is
     * given, and it passes the tag text with its '#'.
     */
    private static void addColorAndTagSpan(SpannableString spannableString, final int start, final int end, final int colorID, int tagID, final OnNameSelectListener listener) {
        spannableString.setSpan(
                new ForegroundColorSpan(colorID), start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new StyleSpan(tagID), start, end,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) {
            ClickableSpan span = new ColoredClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String hashtagName = spannableString.subSequence(start, end).toString();
                    listener.onNameSelected(hashtagName);
                }
            };
            spannableString.setSpan(span, start, end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A null ss is ignored. A tag is '#' plus 1 to 20 allowed chars, and the lookahead requires a
     * letter, digit or mark somewhere in the 20 chars after '#'. "#___" alone therefore does not
     * match. The matcher runs directly on ss, which is a CharSequence.
     */
    public static void applyHashtagSpans(SpannableString ss, int colorID, OnNameSelectListener listener) {
        if(ss==null) return;
        Pattern pattern = Pattern.compile("#(?=.{0,19}[0-9\\p{L}\\p{M}])[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,20}");
        Matcher match = pattern.matcher(ss);

        while (match.find()) {
            addColorAndTagSpan(ss, match.start(), match.end(), colorID, Typeface.BOLD, listener);
        }
    }

    public static ArrayList<String> extractMentionedNicknames(String content) {
        ArrayList<String> nicknames = new ArrayList<>();
        Pattern pattern = Pattern.compile("@[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u00b7\u30fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e4\u00f6\u00df\u00c4\u00d6\u00df\u3041-\u3093\u30fc\u30a1-\u30f4\u30fc\u4e00-\u9fa0_\\p{L}]{1,15}");
        if (content != null && !content.isEmpty()) {
        Matcher match = pattern.matcher(content);

        char s, e;
        while (match.find()) {
            int start = match.start();
            int end = match.end();

            // processing before position char for white space if not start point.
            if (start == 0) {
                s = ' ';
            } else {
                s = content.charAt(start - 1);
            }

            // processing after position char for white space if not end point.
            if (end < content.length()) {
                e = content.charAt(end);
            } else {
                e = ' ';    // set white space for exception
            }

            if (Character.isWhitespace(s) && Character.isWhitespace(e)) {
                    // sublist by @, nickname
                nicknames.add(content.subSequence(match.start() + 1, match.end()).toString());
                }
            }
        }
        return nicknames;
    }

    public static String replaceMentionsFromJson(String body, JSONObject mentionedUsers) {
        try {
            body += " ";
            Iterator<String> keys = mentionedUsers.keys();

            while (keys.hasNext()) {
                String keyValue = keys.next(); // member No
                String nickName = mentionedUsers.getString(keyValue); // nickName
                if (nickName == null || keyValue == null || keyValue.equalsIgnoreCase("null"))
                    continue;
                // gap is how much shorter body gets per replacement. The matcher keeps scanning
                // the string as it was before any edit, so diff, the sum of the gaps so far, maps
                // its indexes onto the edited body. Trace with key "1002" and nick "amy" (gap 1)
                // on "@1002 @1002 ": the first replacement gives "@amy @1002 " and diff 1, so the
                // second match at 6 maps to 6 - 1 = 5. A longer nickname makes gap, and so diff,
                // negative.
                int gap = keyValue.length() - nickName.length();
                final String target = "@" + keyValue;
                Pattern pattern = Pattern.compile(target);
                Matcher match = pattern.matcher(body);
                int diff = 0; // used for whole offset of string content
                char s, e;

                while (match.find()) { // iterate the targeted keyword
                    // The char after the match is read only when body is longer than the match
                    // end; otherwise the token is replaced without the whitespace test.
                    if (body.length() > match.end()) { // check index position of content not to overflow
                        // processing before position char for white space
                        if (match.start() == 0) {
                            s = ' '; // set white space for exception
                        } else {
                            s = body.charAt(match.start() - 1 - diff); // indexs for offseted content
                        }
                        e = body.charAt(match.end() - diff);  // indexs for offseted content

                        if (Character.isWhitespace(s) && Character.isWhitespace(e)) { // processing before/after position char for white space
                            // matching targeted keyword and offset calc
                            body = replaceMentionTokenAt(body, match.start() - diff, match.end() - diff, target, keyValue, nickName);
                            if (gap != 0) {
                                diff += gap;
                            }
                        }
                    } else {
                        // matching targeted keyword and offset calc
                        body = replaceMentionTokenAt(body, match.start() - diff, match.end() - diff, target, keyValue, nickName);
                        if (gap != 0) {
                            diff += gap;
                        }
                    }
                }
            }
            // Drops the space appended at the start.
            return body.subSequence(0, body.length() - 1).toString();
        } catch (JSONException je) {
            return body.subSequence(0, body.length() - 1).toString();
        }
    }

    /** Replaces the mention at [start, end) of body only, not an earlier copy of the same text. */
    private static String replaceMentionTokenAt(String body, int start, int end, String target, String keyValue, String nickName) {
        return body.substring(0, start) + replaceMentionToken(body.substring(start, end), target, keyValue, nickName) + body.substring(end);
    }

    private static String replaceMentionToken(String body, String target, String keyValue, String nickName) {
        if (nickName.equalsIgnoreCase("null")) {
            body = body.replaceFirst(target, "\uff20" + keyValue);
        } else {
            body = body.replaceFirst(target, "@" + nickName);
        }
        return body;
    }

    public static String replaceMentionNicknames(String body, Map<String, String> mm) {
        for(String memberNo : mm.keySet()) {
            String nickName = mm.get(memberNo);
            if(memberNo==null || nickName==null) continue;
            body = replaceMemberNo(body, memberNo, nickName);
        }
        return body;
    }

    /** "@memberNo" becomes "@nickname", as plain text, but not where more digits follow: "@1002" leaves "@10021". */
    private static String replaceMemberNo(String text, Object memberNo, String nickname) {
        return text.replaceAll("@" + memberNo + "(?![0-9])", Matcher.quoteReplacement("@" + nickname));
    }

    public static String replaceMemberNosWithNicknames(String content, List<MentionedUser> nm) {
        for(MentionedUser user : nm) {
            if(StringUtils.isBlank(user.nickname)) continue;

            content = replaceMemberNo(content, user.memberNo, user.nickname);
        }
        return content;
    }

    /**
     * Adds a click span over each non-empty URL match that opens the matched text through
     * NoticeHelper.openUrl. updateDrawState turns off the underline and does not call super, so
     * the link color is not applied either. The first find() only checks that there is a match;
     * reset() then rewinds so the loop sees the first match again.
     */
    public static SpannableString applyLinkSpans(final Context context, String body){
        Matcher m = urlPattern.matcher(body);
        SpannableString ssBuilder = new SpannableString(body);

        if(m.find()) {
            m.reset(); // reset the pattern matcher for another iteration
            for (int i = 0; i < m.groupCount(); i++) {
                while (m.find()) {
                    final int start = m.start(i), end= m.end(i);
                    // skip empty matches
                    if(start==end) continue;

                    ssBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            NoticeHelper.openUrl(context, body.substring(start, end));
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false); // remove underline urlspan
                        }
                    }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ssBuilder;
    }

    /**
     * Uses the show_more string resource as the label. The caller's mentionedNicknames map is
     * filled with nickname to member number as a side effect.
     */
    public static String ellipsizePostBody(Post post,
                                           TextView v,
                                           HashMap<String, Long> mentionedNicknames,
                                           int maxLineWidth,
                                           int maxLineCount) {
        return ellipsizeBody(post.body, v, post.mentionedUsers, mentionedNicknames, maxLineWidth, maxLineCount, MainApplication.getAppContext().getString(R.string.show_more));
    }

    /**
     * Same as ellipsizePostBody, but the caller supplies the "more" label.
     */
    public static String ellipsizePostBodyWithLabel(Post post,
                                           TextView v,
                                           HashMap<String, Long> mentionedNicknames,
                                           int maxLineWidth,
                                           int maxLineCount,
                                           String moreLabel) {
        return ellipsizeBody(post.body, v, post.mentionedUsers, mentionedNicknames, maxLineWidth, maxLineCount, moreLabel);
    }

    /**
     * Same pipeline, fed from a PostFeed's body and mentioned users, with the show_more resource
     * as the label.
     */
    public static String ellipsizeFeedBody(PostFeed pf,
                                        TextView v,
                                        HashMap<String, Long> mentionedNicknames,
                                        int maxLineWidth,
                                        int maxLineCount) {
        return ellipsizeBody(pf.body, v, pf.mentionedUsers, mentionedNicknames, maxLineWidth, maxLineCount, MainApplication.getAppContext().getString(R.string.show_more));
    }

    /**
     * PostFeed version that takes a caller-supplied label.
     */
    public static String ellipsizeFeedBodyWithLabel(PostFeed pf,
                                           TextView v,
                                           HashMap<String, Long> mentionedNicknames,
                                           int maxLineWidth,
                                           int maxLineCount,
                                           String moreLabel) {
        return ellipsizeBody(pf.body, v, pf.mentionedUsers, mentionedNicknames, maxLineWidth, maxLineCount, moreLabel);
    }

    /**
     * The order matters. Entities are unescaped and mentions resolved first, so widths are
     * measured on the text that is shown. Wrapping then turns long paragraphs into view-width
     * lines, so truncateLinesWithSuffix counts visual lines rather than paragraphs.
     */
    private static String ellipsizeBody(String body, TextView v, List<MentionedUser> mentionedUsers, HashMap<String, Long> mentionedNicknames, int maxLineWidth, int maxLineCount, String moreLabel) {
        body = unescapeHtml(body); // unescape HTML entities

        body = resolveMentions(body, mentionedUsers, mentionedNicknames);
        body = wrapLinesToLimit(v, maxLineWidth, body, maxLineCount);
        return truncateLinesWithSuffix(body, v, maxLineWidth, maxLineCount, moreLabel);
    }

    private static String resolveMentions(String body, List<MentionedUser> mentionedUsers, HashMap<String, Long> mentionedNicknames) {
        if (mentionedUsers == null || mentionedUsers.size() == 0) {
            return body;
        }

        for (MentionedUser mu : mentionedUsers) {
            mentionedNicknames.put(mu.nickname, mu.memberNo);
            body = replaceMemberNo(body, mu.memberNo, mu.nickname);
        }
        return body;
    }

    /**
     * Splits on '\n', trims each paragraph, wraps it to the view width and joins the results with
     * '\n'. count starts at 1 and the loop stops when it reaches max + 2, so at most max + 1
     * paragraphs are kept. That is enough for truncateLinesWithSuffix to see that there are more
     * than max lines. String.split drops trailing empty strings, so a final '\n' adds no
     * paragraph.
     */
    private static String wrapLinesToLimit(TextView v, int maxLineWidth, String content, int max) {
        StringBuffer resultContent = new StringBuffer("");
        int count = 1;
        for(String s : content.split("\n")) {
            String fixed = s.trim();
            if(count == max+2) break;

            String modified = fixed.length()==0 ? "" : wrapText(v, maxLineWidth, fixed);
            if(resultContent.length()>0) resultContent.append("\n");
            resultContent.append(modified);
            // fitsInLine is true when modified would need a cut at 90% of the width, so the space
            // is added when it does not. An empty paragraph, for example, measures as needing no
            // cut and gets a single " ".
            if(!fitsInLine(v, maxLineWidth, modified)) {
                resultContent.append(" ");
            }

            count++;
        }
        return resultContent.toString();
    }

    private static boolean fitsInLine(TextView v, int maxLineWidth, String s) {
        // Integer math multiplies first: a width of 1000 gives 900, and 15 gives 135/10 = 13. The
        // result is true when s is wider than that reduced width.
        return getTruncateIndex(v, maxLineWidth * 9/10, s, true) > 0;
    }

    /**
     * A width of 0 returns content untouched. Otherwise wrapTextInto builds '\n'-separated lines,
     * and the outer whitespace is trimmed.
     */
    public static String wrapText(TextView v, int maxLineWidth, final String content) {

        if (maxLineWidth == 0) {
            return content;
        }

        StringBuffer mContent = new StringBuffer();
        wrapTextInto(v, maxLineWidth, content, mContent);
        return mContent.toString().trim();
    }

    /**
     * Recursive: each call appends one line plus '\n', then recurses on the trimmed rest, so the
     * recursion depth equals the number of lines. A blank rest ends it. So does a getTruncateIndex
     * result of 0, which appends the rest whole; that happens both when it fits and when the width
     * is too narrow for even one char. Example with 10 chars fitting: "hello big world" has its
     * last space at 9 in the prefix, so it emits "hello big\n" and recurses on "world".
     */
    public static void wrapTextInto(TextView v, int maxLineWidth,
                                    final String content, StringBuffer sb) {

        if(StringUtils.isBlank(content)) {
            return;
        }

        int maxChars = getTruncateIndex(v, maxLineWidth, content, true);
        if (maxChars == 0) {
            sb.append(content);
            return;
        }
        String restContent = "";
        int recentIndex = content.substring(0, maxChars).lastIndexOf(" ");
        if (recentIndex > 0) {
            sb.append(content.substring(0, recentIndex));
            sb.append("\n");
            restContent = content.substring(recentIndex + 1); // avoid whitespace for the next line

        // no space to break at: break before the last tag or mention
        } else {
            // The two indexes can be equal only when both are -1, so exactly one of the three
            // branches below runs. The break goes before the later of the two markers so the tag
            // or mention moves whole to the next line. A marker at index 0 cannot move, so the
            // line is cut hard at maxChars.
            int recentTagIndex = content.substring(0, maxChars).lastIndexOf("#");
            int recentMentionIndex = content.substring(0, maxChars).lastIndexOf("@");

            if(recentTagIndex == -1 && recentMentionIndex == -1) {
                sb.append(content.substring(0, maxChars));
                sb.append("\n");
                restContent = content.substring(maxChars);
            } else if(recentTagIndex > recentMentionIndex) {
                if(recentTagIndex == 0) {
                    sb.append(content.substring(0, maxChars));
                    sb.append("\n");
                    restContent = content.substring(maxChars);
                } else {
                    sb.append(content.substring(0, recentTagIndex));
                    sb.append("\n");
                    restContent = content.substring(recentTagIndex);
                }
            } else if(recentMentionIndex > recentTagIndex) {
                if(recentMentionIndex == 0) {
                    sb.append(content.substring(0, maxChars));
                    sb.append("\n");
                    restContent = content.substring(maxChars);
                } else {
                    sb.append(content.substring(0, recentMentionIndex));
                    sb.append("\n");
                    restContent = content.substring(recentMentionIndex);
                }
            }
        }

        wrapTextInto(v, maxLineWidth, restContent.trim(), sb);
    }

    private static String truncateLinesWithSuffix(String content, TextView v, int maxLineWidth, int max, String moreLabel) {


        // 먼저 최대 Line count에 size과 비교
        String[] lines = content.split("\n");
        // String.split drops trailing empty strings, so a body ending in '\n' does not gain a
        // counted line.
        if (lines.length < max) {
            return content;
        } else {
            StringBuffer resultContent = new StringBuffer("");
            int count = 1;
            for (String s : lines) {
                if (count == max + 1)
                    break;
                if (resultContent.length() > 0)
                    resultContent.append("\n");

                if (count < max) {
                    resultContent.append(s);
                } else if (lines.length == max) {

                    // if there are exactly max lines, do not cut the last one, just append it
                    resultContent.append(s);
                }
                // add more only on the last line
                else {
                    s = s.trim();
                    int maxChars = getTruncateIndex(v, maxLineWidth, s + moreLabel, true);

                    // check if the line is greater than max chars
                    if (maxChars > 0) {
                        // Shortening trace with no '#' or '@': "abcdefghijklmnop" (16 chars) loses
                        // 3 chars to become "abcdefghijklm", then 8 more to become "abcde", and
                        // the label is added. A line of 8 chars or fewer after the first cut is
                        // dropped, leaving only the label.
                        if (s.length() > 3) {
                            s = s.substring(0, s.length() - 3).trim();
                        }
                        int recentTagIndex = s.lastIndexOf("#");
                        int recentMentionIndex = s.lastIndexOf("@");

                        if (recentTagIndex == -1 && recentMentionIndex == -1) {
                            if (s.length() > 8) {
                                s = s.substring(0, s.length() - 8);
                                resultContent.append(s);
                            }
                            // Tag and mention only compatible feature...
                        } else if (recentTagIndex > recentMentionIndex) {
                            // With a tag or mention present, the cut goes at the last space when
                            // one exists past index 0; otherwise it goes before the later marker,
                            // which gives "" when that marker is at index 0.
                            if (s.lastIndexOf(" ") > 0) {
                                s = s.substring(0, s.lastIndexOf(" "));
                            } else
                                s = s.substring(0, recentTagIndex);
                            resultContent.append(s);
                        } else {
                            if (s.lastIndexOf(" ") > 0) {
                                s = s.substring(0, s.lastIndexOf(" "));
                            } else
                                s = s.substring(0, recentMentionIndex);
                            resultContent.append(s);
                        }
                        resultContent.append(moreLabel);
                    } else {
                        resultContent.append(s);
                        resultContent.append(moreLabel);
                    }
                }
                count++;
            }
            return resultContent.toString();
        }
    }

    /**
     * True for chars that end a tag or mention word: anything that is not a letter or digit, other
     * than '_', '#', and the three escaped characters that also appear in the tag and mention
     * character class.
     */
    public static boolean isSeparatorChar(char c) {
        return !Character.isLetterOrDigit(c) && c!='_' && c!='#' && c!= '\u318d' && c!= '\u00b7' && c!='\u30fb';
    }

    public static String extractYoutubeId(String url) {
        Pattern finder = Pattern.compile("(?:https?:\\/\\/)?(?:www\\.)?(?:m\\.)?(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE);
        Matcher m = finder.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public static String extractYoutubeUrl(String url) {
        // Same pattern, but it returns the whole match from the optional scheme up to the end of
        // the id, so anything after the id, such as further query parameters, is dropped.
        Pattern finder = Pattern.compile("(?:https?:\\/\\/)?(?:www\\.)?(?:m\\.)?(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE);
        Matcher m = finder.matcher(url);
        return m.find() ? m.group() : null;
    }

    /**
     * Returns the first non-empty URL match that is neither a tvcast video link nor a YouTube
     * video link, as decided by the two checks below. A blank body, or no other link, gives null.
     */
    public static String extractFirstLink(String body) {
        if(StringUtils.isBlank(body)) return null;

        Matcher m = urlPattern.matcher(body);
        if(m.find()) {
            m.reset(); // reset the pattern matcher for another iteration
            for (int i = 0; i < m.groupCount(); i++) {
                while (m.find()) {
                    final int start = m.start(i), end = m.end(i);
                    if(start == end) continue;

                    String url = body.substring(start, end);
                    if(isTvcastUrl(url)) continue;
                    if(isYoutubeUrl(url)) continue;

                    return url;
                }
            }
        }
        return null;
    }

    /**
     * A plain substring test, so the host and "/v/" path can match anywhere in the string.
     */
    public static boolean isTvcastUrl(String url) {
        return url != null && url.contains("tvcast.naver.com/v/");
    }

    /**
     * Needs both a YouTube host substring and an id that extractYoutubeId can find, so a link with
     * no 11-char video id gives false.
     */
    public static boolean isYoutubeUrl(String url) {
        return url != null && (url.contains("youtube.com") || url.contains("youtu.be")) && !StringUtils.isBlank(extractYoutubeId(url));
    }

    /**
     * NumberUtils.isDigits is true only for a non-empty run of digits; null, "", "-1" and "1.5"
     * all give false.
     */
    public static boolean isNumericString(String s) {
        return NumberUtils.isDigits(s);
    }

    /**
     * TextUtils.isEmpty is true for null or length 0; a string of only spaces is not empty.
     */
    public static boolean isEmptyString(String s ) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Unlike ellipsize, null stays null and nothing is trimmed: ("hello world", 6) gives "hello "
     * + "..." = "hello ...".
     */
    public static String ellipsizeSafe(String s, int length) {
        if(s!=null && s.length()>length) {
            return s.substring(0, length) + "...";
        } else
            return s;
    }
}
