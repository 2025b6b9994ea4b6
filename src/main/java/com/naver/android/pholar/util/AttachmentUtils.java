package com.naver.android.pholar.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks for the lists the API models carry (attachments, tags, posts).
 */
public class AttachmentUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
