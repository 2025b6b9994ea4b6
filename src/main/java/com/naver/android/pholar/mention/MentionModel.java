/*
 * Serializable record of one mentionable member: nickname, member number, profile image URL and
 * official flag.
 */
package com.naver.android.pholar.mention;

import java.io.Serializable;

public class MentionModel implements Serializable {
    public String nickname;
    public long memberNo;
    public String profileUrl;
    public String officialYn;
}
