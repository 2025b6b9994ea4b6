/*
 * Last-in-first-out stack of strings in an ArrayList; push and pop change the list and
 * currentIndex together, keeping currentIndex at size minus one.
 */
package com.naver.android.pholar.common;

import java.util.ArrayList;

public class StringStack {

    private int currentIndex = -1;
    private ArrayList<String> items = new ArrayList<String>();

    public void push(final String item) {
        items.add(item);
        currentIndex++;
    }

    public String pop() {
        if (currentIndex < 0) {
            return null;
        }
        final String item = items.get(currentIndex);
        items.remove(currentIndex);
        currentIndex--;
        return item;
    }

    public String peek() {
        if (currentIndex < 0) {
            return null;
        }
        return items.get(currentIndex);
    }

    public String peekPrevious() {
        // Needs two items: after pushing "a" then "b", currentIndex is 1 and this returns "a".
        if (currentIndex < 1) {
            return null;
        }
        return items.get(currentIndex - 1);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int size() {
        return items.size();
    }
}
