/*
 * Drives the Find friends screen, reached from the Recommend tab, through three flows: contacts
 * friends after the privacy agreement and the contacts permission; Facebook friends after signing
 * in through the SDK's web dialog; and following, then unfollowing, a recommended member.
 * findFriends reaches the screen and openTab switches its pages. awaitLetGo draws frames until the
 * pager drops a page, so a test can check what the rebuilt page shows. Contacts serves the address
 * book, and results are checked both on screen and in the server state's follows and member
 * config.
 */
package com.naver.android.pholar.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.custom.PrivacyAgreementDialog;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.recommend.RecommendJobTest;
import com.naver.android.pholar.recommend.user.RecommendUserFragment;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J28: from the Recommend tab's member row: follow a recommended member; friends from the contacts once
 * the member agrees to share them and allows the contacts permission; Facebook friends after signing in to Facebook.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // an invite row decodes its contact's photo stream, null for none, as a device does
@Config(application = StandInApp.Discovery.class)
public class FriendsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Each follows entry is a pair: the follower's member number at index 0 and the followed
     * member's at index 1.
     */
    private static boolean follows(long from, long to) {
        return StandIn.server().state().follows.stream().anyMatch(f -> f[0] == from && f[1] == to);
    }

    private static RecommendActivity openFindFriends() {
        return findFriends(RecommendJobTest.openRecommendTab());
    }

    /** Taps Find friends on the Recommend tab's member row. */
    private static RecommendActivity findFriends(RecommendActivity recommend) {
        ListView list = recommend.findViewById(R.id.fr_listview);
        StandIn.idleUntil("member row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int row = 0;
        // The member row is the adapter item whose pageIndex is 1. Its view is built with getView
        // and clicked, which runs that row's click listener.
        while (((AlbumPageData) list.getAdapter().getItem(row)).pageIndex != 1) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        return recommend;
    }

    /** Opens a tab of the friends screen; returns its page (the pages share view ids). */
    private static android.view.View openTab(RecommendActivity recommend, int tab, Class<?> type) {
        // A tab is clicked only once it has a listener; a click before that would do nothing.
        StandIn.idleUntil("friends tabs", () -> recommend.findViewById(tab) != null && recommend.findViewById(tab).hasOnClickListeners());
        recommend.findViewById(tab).performClick();
        android.view.View[] page = new android.view.View[1];
        // The page is found by type among the current fragment's child fragments. The pages share
        // view ids, so a lookup on the activity could land on another page.
        StandIn.idleUntil("friends page", () -> (page[0] = recommend.getCurrentFragment().getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().map(f -> f.getView()).orElse(null)) != null);
        return page[0];
    }

    /** Waits until the pager lets the page go (drops its view), which it does once its scroll settles as frames are drawn. */
    private static void awaitLetGo(RecommendActivity recommend, android.view.View page) {
        android.view.View pager = recommend.findViewById(R.id.viewPager);
        // The bitmap takes the pager's size, so the pager must already be laid out; a zero width
        // or height makes createBitmap throw.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                pager.getWidth(), pager.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        StandIn.idleUntil("page let go", () -> {
            ((android.view.View) pager.getParent()).draw(frame);
            return page.getParent() == null;
        });
    }

    /**
     * The address book the run gives the device: phones and e-mails, as the contacts provider answers,
     * by column: the contact's name is display_name; Yuna's e-mail has no label of its own (data4).
     */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, so its columns come back in the order
            // asked. Any column other than the three known ones is null.
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            if (projection.length != 3) {   // a contact's photo, which none has
                return rows;
            }
            // A path that contains phones gets the two phone contacts; any other three-column
            // query gets Yuna's e-mail. Each row is contact_id, data1 and display_name, in that
            // order.
            Object[][] contacts = uri.getPath().contains("phones")
                    ? new Object[][] {{1L, "010-5550-1003", "Jiwoo"}, {3L, "010-1234-5678", "Mom"}}
                    : new Object[][] {{2L, "yuna@mail.example", "Yuna"}};
            java.util.List<String> columns = java.util.Arrays.asList("contact_id", "data1", "display_name");
            for (Object[] contact : contacts) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Example: a projection of display_name, data1, data4 makes the first phone
                    // row Jiwoo, 010-5550-1003, null.
                    row[i] = columns.contains(projection[i]) ? contact[columns.indexOf(projection[i])] : null;
                }
                rows.addRow(row);
            }
            return rows;
        }
    }

    @Test
    public void contactFriendsAfterAgreeing() {
        // The provider is registered under the contacts authority before the screen opens, so the
        // contacts page's queries reach it.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        RecommendActivity recommend = openFindFriends();
        android.view.View page = openTab(recommend, R.id.tabContactFriends, ContactFriendsFragment.class);

        page.findViewById(R.id.btnLoadFriends).performClick();
        StandIn.idleUntil("privacy dialog", () -> ShadowDialog.getLatestDialog() instanceof PrivacyAgreementDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_btn_agree).performClick();

        // The app asks for the contacts; the member allows it, and the list loads without another tap.
        StandIn.idleUntil("contacts permission asked", () -> shadowOf(recommend).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(recommend).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The permission is granted on the application, and onRequestPermissionsResult is then
        // called by hand with the request's own code. Together these play the member's Allow,
        // since no system dialog answers here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        recommend.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});

        ExpandableListView list = page.findViewById(R.id.friendsListView);
        StandIn.idleUntil("friends found", () -> list.getExpandableListAdapter() != null && list.isShown());
        // The agreement is stored as agreePrivacy true in member 1001's config on the server.
        assertTrue(StandIn.server().state().members.get(1001L).config.path("agreePrivacy").getBooleanValue());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));   // jiwoo by phone, yuna by e-mail
        // Yuna is the second child of group 0, after Jiwoo. Mom, the phone contact that group 0
        // lacks, is the first child of group 1.
        assertEquals("Yuna", ((FriendInfo) list.getExpandableListAdapter().getChild(0, 1)).name);
        assertEquals("Mom", ((FriendInfo) list.getExpandableListAdapter().getChild(1, 0)).name);
        assertFalse(page.findViewById(R.id.btnDisconnect2).isShown());   // the list's footer has the one Disconnect

        // Back from the Suggested tab (the pager built the page again), the contacts are still connected.
        openTab(recommend, R.id.tabRecommendFriends, RecommendUserFragment.class);
        awaitLetGo(recommend, page);
        android.view.View again = openTab(recommend, R.id.tabContactFriends, ContactFriendsFragment.class);
        StandIn.awaitQuiet("contacts page again");
        assertTrue(again.findViewById(R.id.friendsListView).isShown());

        // Opened again, connected on the server, then disconnected: they stay so when the page is built again.
        recommend.onBackPressed();
        StandIn.idleUntil("recommend tab", () -> !(recommend.getCurrentFragment() instanceof FindFriendsFragment));
        findFriends(recommend);
        android.view.View connected = openTab(recommend, R.id.tabContactFriends, ContactFriendsFragment.class);
        StandIn.idleUntil("friends loaded", () -> connected.findViewById(R.id.friendsListView).isShown());
        // Disconnect asks for confirmation in a MaterialDialog, and only its positive button goes
        // on with it.
        connected.findViewById(R.id.btnDisconnect).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        StandIn.idleUntil("disconnected", () -> connected.findViewById(R.id.btnLoadFriends).isShown());
        openTab(recommend, R.id.tabRecommendFriends, RecommendUserFragment.class);
        awaitLetGo(recommend, connected);
        openTab(recommend, R.id.tabContactFriends, ContactFriendsFragment.class);
        StandIn.awaitQuiet("contacts page once more");
        // After the page is built again, the server config has phonebookFinding false, so the
        // disconnect reached the server.
        assertFalse(StandIn.server().state().members.get(1001L).config.path("phonebookFinding").getBooleanValue());
    }

    @Test
    public void facebookFriendsAfterSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);   // granted at install
        StandIn.server().state().members.get(1003L).config.putObject("sns").put("facebook", "fb-token-jiwoo");   // jiwoo linked Facebook
        RecommendActivity recommend = openFindFriends();
        android.view.View friendsPage = openTab(recommend, R.id.tabFacebookFriends, FacebookFriendsFragment.class);
        friendsPage.findViewById(R.id.btnLoadFriends).performClick();

        // The SDK's sign-in page; the member signs in there and it redirects with the token.
        Intent signIn = StandIn.awaitStarted(FacebookActivity.class);
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, signIn);
        // Setting the calling activity lets FacebookActivity produce a result for recommend.
        // receiveResult below hands that result over by hand.
        shadowOf(facebook.get()).setCallingActivity(recommend.getComponentName());
        facebook.setup();
        StandIn.idleUntil("sign-in page", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The signed request is the prefix sig. followed by the Base64 of a JSON body naming user
        // fb1001; the part after the dot carries the payload.
        String signedRequest = "sig." + Base64.getEncoder().encodeToString("{\"user_id\":\"fb1001\"}".getBytes());
        // Feeding the fbconnect success URL to the web client plays the redirect after sign-in.
        // The redirect carries token fb-token-sora with an expiry of 3600 seconds.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=fb-token-sora&expires_in=3600&signed_request=" + signedRequest);
        StandIn.idleUntil("signed in", () -> facebook.get().isFinishing());
        // The activities are built side by side here, so the result is passed to recommend
        // explicitly instead of being routed to it.
        shadowOf(recommend).receiveResult(signIn, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());

        ExpandableListView list = friendsPage.findViewById(R.id.friendsListView);
        StandIn.idleUntil("facebook friends", () -> list.getExpandableListAdapter() != null);
        // The token from the redirect is saved as member 1001's Facebook link on the server. Jiwoo
        // (1003), linked earlier, is then the one friend found.
        assertEquals("fb-token-sora", StandIn.server().state().members.get(1001L).config.path("sns").path("facebook").getTextValue());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1003, ((FriendInfo) list.getExpandableListAdapter().getChild(0, 0)).profile.memberNo);
        assertFalse(friendsPage.findViewById(R.id.btnDisconnect2).isShown());   // the list's footer has the one Disconnect
    }

    /**
     * Searches depth-first for the first WebView in the tree, or null if there is none.
     */
    private static WebView webView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void followARecommendedMember() {
        RecommendActivity recommend = openFindFriends();

        StandIn.idleUntil("recommended members", () -> recommend.findViewById(R.id.frr_follow_button) != null
                && recommend.findViewById(R.id.frr_follow_button).isShown());
        // 1001 does not yet follow both 1003 and 1004.
        assertFalse(follows(1001, 1003) && follows(1001, 1004));

        // Back from the contacts tab (the pager built this page again once it let it go), each member shows once.
        android.view.View suggested = openTab(recommend, R.id.tabRecommendFriends, RecommendUserFragment.class);
        openTab(recommend, R.id.tabContactFriends, ContactFriendsFragment.class);
        awaitLetGo(recommend, suggested);
        ListView members = openTab(recommend, R.id.tabRecommendFriends, RecommendUserFragment.class).findViewById(R.id.fr_listview);
        StandIn.awaitQuiet("suggested again");
        // RecommendJobTest.items gives 2, so the rebuilt page lists each recommended member once
        // rather than adding them again.
        assertEquals(2, RecommendJobTest.items(members));
        // The first follow button found is tapped. Which of 1003 and 1004 it belongs to isn't
        // fixed, so the checks below accept either member.
        recommend.findViewById(R.id.frr_follow_button).performClick();

        StandIn.idleUntil("follow on the server", () -> follows(1001, 1003) || follows(1001, 1004));
        assertTrue(StandIn.called("recommendMemberV2"));

        // Unfollowed on the member's profile, the row shows Follow again once back.
        recommend.findViewById(R.id.frr_title).performClick();
        StandIn.idleUntil("profile", () -> recommend.getCurrentFragment() instanceof com.naver.android.pholar.profile.ProfileFragment
                && recommend.getCurrentFragment().getView().findViewById(R.id.fp_follow_button_area).isShown());
        recommend.getCurrentFragment().getView().findViewById(R.id.fp_follow_button_area).performClick();
        StandIn.idleUntil("unfollow on the server", () -> !follows(1001, 1003) && !follows(1001, 1004));
        StandIn.awaitQuiet("the unfollow's answer");
        recommend.onBackPressed();
        StandIn.idleUntil("friends again", () -> recommend.getCurrentFragment() instanceof FindFriendsFragment);
        StandIn.idleUntil("row laid out", () -> recommend.findViewById(R.id.frr_follow_button).isShown());
        // The button's followOn field is read by reflection; false means the row shows Follow.
        assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getField(recommend.findViewById(R.id.frr_follow_button), "followOn"));
    }
}
