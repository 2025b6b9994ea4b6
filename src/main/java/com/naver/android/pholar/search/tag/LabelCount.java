/*
 * Public holder that pairs a label text with its count.
 */
package com.naver.android.pholar.search.tag;

public class LabelCount {
    public int count;
    public String text;

    public LabelCount(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
