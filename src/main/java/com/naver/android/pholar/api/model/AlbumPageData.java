package com.naver.android.pholar.api.model;

import java.util.List;

public class AlbumPageData {
    // 페이지 인덱스
    public int pageIndex;

    // 페이지 포스트 갯수
    public int pageSize;

    // 현재 포스트가 포함된 전체 리스트에서의 인덱스
    public int selectedIndex = -1;

    public List<Banner> banners;

    public List<String> tags;

    public AlbumSummary album;

    public List<SimplePost> posts;
}
