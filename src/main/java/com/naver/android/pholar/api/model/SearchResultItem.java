package com.naver.android.pholar.api.model;

import com.naver.android.pholar.search.album.SearchAlbumRecord;
import com.naver.android.pholar.search.model.SearchRecord;
import com.naver.android.pholar.search.tag.LabelCount;
import com.naver.android.pholar.search.user.SearchUserModel;

/**
 * Search result column data, Supports Post, Album, User, Tags list
 */
public class SearchResultItem {
    // Supports multiple column data
    public int type;

    // Search keyword
    public String keyword;

    // post
    public SearchRecord postModel;

    // album category
    public SearchAlbumRecord categoryModel;

    // user
    public SearchUserModel userModel;

    /**
     * Which model fields are filled is left to the code that builds this item.
     */
    public LabelCount primaryModel;

    public LabelCount secondaryModel;
}
