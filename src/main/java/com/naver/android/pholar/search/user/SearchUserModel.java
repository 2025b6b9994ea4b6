/*
 * Plain serializable holder for one user search entry: member number, icon URL, name, intro,
 * profile manage type and a count. All fields are set once by the constructor and are public for
 * direct access.
 */
package com.naver.android.pholar.search.user;

import com.naver.android.pholar.api.model.ProfileManageType;

import java.io.Serializable;

public class SearchUserModel implements Serializable {
    public long memberNo;
    public String iconUrl;
    public String name;
    public String intro;
    public ProfileManageType profileManageType;
    public int count;

    public SearchUserModel(long memberNo, String iconUrl, String name, String intro, ProfileManageType profileManageType, int count) {
        this.memberNo = memberNo;
        this.iconUrl = iconUrl;
        this.name = name;
        this.intro = intro;
        this.profileManageType = profileManageType;
        this.count = count;
    }
}
