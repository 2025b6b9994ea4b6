/*
 * Plain data holder for one search record, with public fields for keyword, title, member and post
 * numbers, image URL and creation and update times.
 */
package com.naver.android.pholar.search.model;

public class SearchRecord {

    public String keyword;
    public String title;
    public long memberNo;
    public long postNo;
    public String imageUrl;
    public long createdTime;
    public long updatedTime;
}
