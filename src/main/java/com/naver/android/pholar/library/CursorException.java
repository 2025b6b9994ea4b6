package com.naver.android.pholar.library;

/**
 * Thrown by CursorTemplate when reading a cursor row fails; the cause is the original exception.
 */
public class CursorException extends RuntimeException {
    public CursorException(String message, Throwable cause) {
        super(message, cause);
    }
}
