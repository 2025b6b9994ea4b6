/*
 * Unit tests of two ContactSyncApi helpers, run without a server: the request parameters built
 * from a contact map, and the sort that orders a friend list in place. The contact test shows
 * which field of each contact goes into phoneList and emailList. The sort test fixes the grouping
 * by follow state and the order within each group.
 */
package com.naver.android.pholar.api;

import static org.junit.Assert.assertEquals;

import com.naver.android.pholar.api.model.Profile;
import com.naver.android.pholar.friends.FriendInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list sent to find friends, and the order friends are listed in. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncApiTest {

    /**
     * Builds a friend with only a profile nickname and a follow flag, the two fields this test
     * varies.
     */
    private static FriendInfo friend(String nickname, boolean following) {
        FriendInfo f = new FriendInfo();
        f.profile = new Profile();
        f.profile.nickname = nickname;
        f.profile.isFollowing = following;
        return f;
    }

    @Test
    public void sendsTheFormattedPhonesAndTheEmailsOfTheContacts() throws Exception {
        FriendInfo jiwoo = new FriendInfo();
        jiwoo.unusedText = "+821055501003";
        jiwoo.phoneNumber = "010-5550-1003";
        FriendInfo yuna = new FriendInfo();
        yuna.email = "yuna@mail.example";
        HashMap<String, FriendInfo> contacts = new HashMap<String, FriendInfo>();
        // The map is keyed by the international form of the number or by the email. phoneList is
        // expected to carry that international form, not the dashed phoneNumber.
        contacts.put(jiwoo.unusedText, jiwoo);
        contacts.put(yuna.email, yuna);

        Map<String, String> params = new ContactSyncApi().buildContactParams(contacts);

        // Each list comes out as a JSON array string. Parsing it again checks the array encoding
        // as well as its single entry.
        assertEquals("[\"+821055501003\"]", new JSONArray(params.get("phoneList")).toString());
        assertEquals("[\"yuna@mail.example\"]", new JSONArray(params.get("emailList")).toString());
    }

    @Test
    public void listsFriendsNotYetFollowedFirstEachByNickname() {
        ArrayList<FriendInfo> list = new ArrayList<FriendInfo>(Arrays.asList(
                friend("minho", true), friend("yuna", false), friend("dami", true), friend("jiwoo", false)));
        new ContactSyncApi().sortFollowingFirst(list);
        ArrayList<String> names = new ArrayList<String>();
        for (FriendInfo f : list) {
            names.add(f.profile.nickname);
        }
        // Friends not followed (jiwoo, yuna) come before followed ones (dami, minho), and each
        // group is in nickname order.
        assertEquals(Arrays.asList("jiwoo", "yuna", "dami", "minho"), names);
    }
}
