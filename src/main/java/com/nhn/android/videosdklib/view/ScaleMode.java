package com.nhn.android.videosdklib.view;

/**
 * 영상을 어떥게 할 것인지 결정한다.
 */
public enum ScaleMode {
    /**
     * 화면의 가운데에서 영상비를 유지한다.
     */
    FIT_CENTER,

    /**
     * 화면 전체에 늘린다.
     */
    FIT_XY,

    /**
     * 영상비는 유지하면서, 화면을 섹시하게 넘치도록 한다.
     */
    CENTER_CROP,
}
