/*
 * Checked exception with no members; its type alone carries the meaning.
 */
package com.naver.android.pholar.camera;

public class CameraDisabledException extends Exception {
}
