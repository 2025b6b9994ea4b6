/*
 * Enumerates named image variants, each holding two code strings from its constructor, a for480
 * value and a for720 value, which the two accessors return unchanged. The enum makes no choice
 * itself; callers pick one of the two codes for each constant. Several constants share identical
 * pairs, and some, such as SNS_SHARING_PROFILE or ALBUM_COVER, hold the same code in both slots,
 * so either accessor gives the same string.
 */
package com.naver.android.pholar.common;

public enum Thumb {
    // 목록
    SEARCH_ROW_ICON("fn59_59", "fn78_78"),
    SEARCH_ROW_ICON_BIG("fn78_78", "fn120_120"),
    SEARCH_ROW_THUMB("f118_118", "f160_160"),
    /**
     * Holds the same pair as SEARCH_ROW_ICON, but each constant keeps its own strings, so editing
     * one does not change the other.
     */
    FOLLOW_ICON("fn59_59", "fn78_78"),

    //애니메이션 화질
    ANIMATED_GIF("wa480", "wa750"),
    ANIMATED_GIF_PREVIEW("w480_jpg", "w750_jpg"),
    ANIMATED_GIF_HQ("wa640", "wa1080"),
    ANIMATED_GIF_PREVIEW_HQ("w640_jpg", "w1080_jpg"),

    //공통 화질
    COMMON_ONE_COLUMN_HIGH("w480_jpg", "w1080_jpg"),
    COMMON_ONE_COLUMN_LOW("w480_jpg", "w750_jpg"),

    // 공유하기
    SNS_SHARING_PROFILE("f200_200_profile", "f200_200_profile"),
    SNS_SHARING_ALBUM("f200_200_album", "f200_200_album"),

    // 앨범 갤러리
    ALBUM_GALLERY_ICON("fn59_59", "fn78_78"),
    ALBUM_GALLERY_COVER("fn480_615", "fn720_922"),
    ALBUM_GALLERY_SINGLE("w480_jpg", "w750_jpg"),
    ALBUM_GALLERY_GRID_34("f159_211", "f238_317"),
    ALBUM_GALLERY_GRID_11("f159_159", "f238_238"),
    ALBUM_GALLERY_GRID_43("f159_119", "f238_179"),
    ALBUM_GALLERY_CHAT_COVER("w480_jpg", "w750_jpg"),
    ALBUM_GALLERY_CHAT_ICON("fn59_59", "fn78_78"),

    // 앨범목록
    ALBUM_LIST_11_SMALL("ff240_240_jpg", "ff240_240_jpg"),
    ALBUM_LIST_11_LARGE("ff750_750_jpg", "ff750_750_jpg"),
    ALBUM_LIST_43("ff1000_750_jpg", "ff1000_750_jpg"),
    ALBUM_COVER("f480_480", "f480_480"),

    ALBUM_MAJOR_POST_BIG("f160_160", "f240_240"),
    /**
     * Keeps one code for both slots, while its BIG partner above has a different for720 code.
     */
    ALBUM_MAJOR_POST_SMALL("f119_119", "f119_119"),

    TAG_GALLERY_HEAD("f480_288_b22", "f720_432_b22"),

    TAG_GALLERY_CHAT_HEAD("f480_388_b22", "f720_582_b22"),

    HOT_USER_LIST_ICON("fn78_78", "fn120_120"),
    HOT_USER_LIST_THUMB("f160_160", "f240_240"),

    END_BODY_ICON("fn59_59", "fn78_78"),
    END_BODY_LOW("w480_jpg", "w750_jpg"),
    END_BODY_HIGH("w480_jpg", "w1080_jpg"),
    END_REPIC("fn59_59", "fn78_78"),

    END_VIEWER_LOW("f720_720", "f1080_1080"),
    END_VIEWER_HIGH("f1080_1080", "f1620_1620"),

    // 나의 앨범
    MYFEED_USER_ICON("fn59_59", "fn78_78"),
    MYFEED_ALBUM_ICON("fn38_38", "fn38_38"),
    MYFEED_ALBUM_COVER("f480_480", "f480_480"),
    MYFEED_ALBUM_RECOMMEND("fn480_200", "fn480_200"),
    MYFEED_ALBUM_THUMB_BIG("f160_160", "f240_240"),
    MYFEED_ALBUM_THUMB_SMALL("f119_119", "f119_119"),
    MYFEED_PROGRESS_THUMB("f119_119", "f119_119"), //업로드 바 용 썸네일
    MYFEED_MULTI_POSTING("f480_480", "f1080_1080"),
    MYFEED_ALBUM_TARGETED("f480_480", "f480_480"),

    RECOMMEND_BANNER_THUMB("w480_jpg", "w750_jpg"),

    RECOMMEND_USER_ICON("fn59_59", "fn78_78"),

    RECOMMEND_ALBUM_ICON("fn59_59", "fn78_78"),
    RECOMMEND_ALBUM_THUMB("f160_160", "f240_240"),
    RECOMMEND_ALBUM_COVER("f480_160", "f720_240"),
    RECOMMEND_POST_THUMB("f160_160", "f240_240"),

    // 소식
    NOTI_ROW_ICON("fn59_59", "fn78_78"),
    NOTI_ROW_PIC("f90_90", "f119_119"),

    // 프로필
    PROFILE_ICON("fn120_120", "fn160_160"),
    PROFILE_GRID("f159_159", "f238_238"),
    PROFILE_HEAD("f480_373_b22", "f720_560_b22"),
    PROFILE_REPHOL("f480_433_b22", "f720_650_b22"),
    PROFILE_EDIT_ICON("fn465_465", "fn620_620"),
    PROFILE_NOT_IN_ALBUM("f159_159", "f238_238"),
    PROFILE_ALBUM_ICON("fn59_59", "fn78_78"),

    // 설정
    SETTING_ROW_ICON("fn59_59", "fn78_78"),
    SETTING_EDIT_ICON("fn225_225", "fn300_300"),
    SETTING_BLOCK_USER_ICON("fn59_59", "fn78_78"),

    // 홈
    HOME_BANNER("f480_160", "f720_240"),
    HOME_BADGE_BIG("fn44_44", "fn58_58"),
    HOME_BADGE_SMALL("fn38_38", "fn50_50"),

    HOME_TAG_BIG("fnf320_480", "fnf480_720"),
    HOME_TAG_SMALL("fnf160_240", "fnf240_360"),
    HOME_HOTUSER("fnf160_240_op", "fnf240_360_op"),
    HOME_ICON("fn120_120", "fn160_160"),

    /**
     * The constant keeps this spelling; renaming it changes the name that callers and name-based
     * lookups such as valueOf must use.
     */
    HOME_TAG_MIDLLE("fnf240_360", "fnf360_540"),
    HOME_EDITGROUP_ICON("fn59_59", "fn78_78"),


    /**
     * Unlike HOME_TAG_SMALL, whose for720 code differs, this constant uses the same code in both
     * slots.
     */
    HOME_TAG_SSMALL("fnf160_240", "fnf160_240"),
    HOME_UPDATE_BANNER("w480_jpg", "w750_jpg"),
    //태그 채팅
    TAG_CHAT_BANNER("w480_jpg", "w750_jpg"),

    POST_SHARED("f159_159", "f238_238"),
    RELATED_CONT_THUMB_BIG("f160_160", "f240_240"),
    RELATED_CONT_THUMB_SMALL("f90_90", "f119_119");





    /**
     * Set once by the constructor and never reassigned in this enum.
     */
    private String for480;
    private String for720;

    /**
     * Returns the first constructor argument; for720 returns the second.
     */
    public String for480() {
        return for480;
    }

    public String for720() {
        return for720;
    }

    /**
     * Enum constructors are implicitly private, so only the constants above create instances;
     * neither argument is checked for null.
     */
    Thumb(final String for480, final String for720) {
        this.for480 = for480;
        this.for720 = for720;
    }
}
