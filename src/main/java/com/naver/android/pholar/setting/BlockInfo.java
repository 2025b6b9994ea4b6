package com.naver.android.pholar.setting;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One row of the blocked-user list, read from an item of "blockMembers". isBlocked is the row's
 * state on this screen: the loader sets it to true, and the block button flips it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockInfo {
    private long memberNo;
    private String nickname;
    private String imageUrl;
    private boolean isBlocked;

    public long getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(long memberNo) {
        this.memberNo = memberNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }
}
