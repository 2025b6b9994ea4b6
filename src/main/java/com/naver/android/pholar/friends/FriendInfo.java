/*
 * A plain data record for one friend: contact details, a contact id and an optional service
 * profile.
 */
package com.naver.android.pholar.friends;

import com.naver.android.pholar.api.model.Profile;

public class FriendInfo {

    public String name; // 실명
    public String email;
    public String phoneNumber;
    public long contactId;
    public String unusedText;
    public Profile profile;

}
