/*
 * Checks PostTextUtils' text helpers against fixed input and expected output pairs: abbreviating
 * counts into K and M forms, ellipsizing at a break point, splitting a text around a
 * case-insensitive match, and telling which characters a tag or nickname may hold.
 */
package com.naver.android.pholar.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostTextUtilsTest {

    @Test
    public void abbreviatesCountsByRange() {
        assertEquals("999", PostTextUtils.abbreviateCount(999));
        assertEquals("1K", PostTextUtils.abbreviateCount(1000));
        // 1250 gives 1.3K, so the single decimal is rounded half up rather than cut to 1.2K; 1960
        // rounds to 2.0 and the trailing .0 is dropped, giving 2K.
        assertEquals("1.3K", PostTextUtils.abbreviateCount(1250));
        assertEquals("2K", PostTextUtils.abbreviateCount(1960));
        assertEquals("123K", PostTextUtils.abbreviateCount(123456));
        assertEquals("1.3M", PostTextUtils.abbreviateCount(1250000));
        assertEquals("123M", PostTextUtils.abbreviateCount(123456789));
        // The "man" form shows counts below 10000 in full.
        assertEquals("9999", PostTextUtils.abbreviateCountMan(9999));
        // From 10000 up the man form abbreviates with one decimal as the plain form does: 12345
        // becomes 12.3K.
        assertEquals("12.3K", PostTextUtils.abbreviateCountMan(12345));
    }

    @Test
    public void ellipsizesAfterTheBreakPoint() {
        // A null text gives an empty string rather than null.
        assertEquals("", PostTextUtils.ellipsize(null, 3));
        assertEquals("abc", PostTextUtils.ellipsize("abc", 3));
        // A text longer than the break point is cut back, here to "ab" before the space, and "..."
        // is appended; a text that fits comes back unchanged.
        assertEquals("ab...", PostTextUtils.ellipsize("ab cd", 3));
    }

    @Test
    public void splitsAroundTheFirstMatchIgnoringCase() {
        // The result is always before, match, after, and the middle part keeps the case the text
        // has ("Tag"), not the case of the search term.
        assertArrayEquals(new String[]{"my ", "Tag", "s here"}, PostTextUtils.splitAroundIgnoreCase("my Tags here", "tag"));
        assertArrayEquals(new String[]{"none", "", ""}, PostTextUtils.splitAroundIgnoreCase("none", "tag"));
        // A blank text gives null, unlike a text without a match, which gives the whole text
        // followed by two empty parts.
        assertNull(PostTextUtils.splitAroundIgnoreCase(" ", "tag"));
    }

    @Test
    public void tellsWhichCharactersATagOrNicknameMayHold() {
        // Underscores, digits and the escaped non-ASCII string pass, while a space or an @ marks
        // the text as holding disallowed characters.
        assertFalse(PostTextUtils.hasDisallowedChars("photo_2024"));
        assertFalse(PostTextUtils.hasDisallowedChars("\uc0ac\uc9c4"));
        assertTrue(PostTextUtils.hasDisallowedChars("no space"));
        assertTrue(PostTextUtils.hasDisallowedChars("mail@host"));
    }
}
