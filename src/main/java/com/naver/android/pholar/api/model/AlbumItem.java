package com.naver.android.pholar.api.model;

public class AlbumItem {
    // 현재 앨범의 인덱스
    public int position;

    public AlbumSummary albumSummary;
}
