package com.naver.android.pholar.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.custom.PrivacyAgreementDialog;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.recommend.user.RecommendUserFragment;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J28: from the Recommend tab's member row: follow a recommended member; friends from the contacts once the member agrees. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Discovery.class)
public class FriendsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    private static boolean follows(long from, long to) {
        return StandIn.server().state().follows.stream().anyMatch(f -> f[0] == from && f[1] == to);
    }

    private static RecommendActivity openFindFriends() {
        RecommendActivity recommend = RecommendJobTest.openRecommendTab();
        ListView list = recommend.findViewById(R.id.fr_listview);
        StandIn.idleUntil("member row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int row = 0;
        while (((AlbumPageData) list.getAdapter().getItem(row)).pageIndex != 1) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        return recommend;
    }

    /** The address book the run gives the device: phones and e-mails, as the contacts provider answers. */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            if (uri.getPath().contains("phones")) {
                rows.addRow(new Object[] {1L, "010-5550-1003", "Jiwoo"});
                rows.addRow(new Object[] {3L, "010-1234-5678", "Mom"});
            } else {
                rows.addRow(new Object[] {2L, "yuna@mail.example", "Yuna"});
            }
            return rows;
        }
    }

    @Test
    public void contactFriendsAfterAgreeing() {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        RecommendActivity recommend = openFindFriends();
        StandIn.idleUntil("friends tabs", () -> recommend.findViewById(R.id.tabContactFriends) != null);
        recommend.findViewById(R.id.tabContactFriends).performClick();
        android.view.View[] page = new android.view.View[1];
        StandIn.idleUntil("contacts page", () -> (page[0] = recommend.getCurrentFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactFriendsFragment).findFirst().map(f -> f.getView()).orElse(null)) != null);

        page[0].findViewById(R.id.btnLoadFriends).performClick();
        StandIn.idleUntil("privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_btn_agree).performClick();

        ExpandableListView list = page[0].findViewById(R.id.friendsListView);
        StandIn.idleUntil("friends found", () -> list.getExpandableListAdapter() != null);
        assertTrue(StandIn.server().state().members.get(1001L).config.path("agreePrivacy").getBooleanValue());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));   // jiwoo by phone, yuna by e-mail
        assertEquals("Mom", ((FriendInfo) list.getExpandableListAdapter().getChild(1, 0)).name);
    }

    @Test
    public void followARecommendedMember() {
        RecommendActivity recommend = openFindFriends();

        StandIn.idleUntil("recommended members", () -> recommend.findViewById(R.id.frr_follow_button) != null
                && recommend.findViewById(R.id.frr_follow_button).isShown());
        assertFalse(follows(1001, 1003) && follows(1001, 1004));
        recommend.findViewById(R.id.frr_follow_button).performClick();

        StandIn.idleUntil("follow on the server", () -> follows(1001, 1003) || follows(1001, 1004));
        assertTrue(StandIn.called("recommendMemberV2"));
    }
}
