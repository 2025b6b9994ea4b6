/*
 * Lists three album management kinds, each paired with a fixed int code from 0 to 2 that getType()
 * returns.
 */
package com.naver.android.pholar.api.model;

public enum AlbumManageType {
    NONE(0),
    EDITORS_PICK(1), // 에디터스 픽 앨범
    PHOLARGRAPHER(2);


    private int type;

    public int getType() {
        return this.type;
    }

    AlbumManageType(int type) {
        this.type = type;
    }


}
