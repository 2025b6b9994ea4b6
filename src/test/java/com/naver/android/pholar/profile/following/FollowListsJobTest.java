/*
 * Tests the follower list, the following screen's member and album pages, and an album's follower
 * list under Robolectric. Each runs against StandIn server state seeded with more rows than one
 * page. Each test opens member 1001's profile tab, opens a list and scrolls it with
 * ProfileTabsJobTest.scrollUntil until the wrapped adapter holds the expected count. Rows are
 * built by calling the adapter's getView directly and clicking their buttons, and each effect is
 * awaited in the server state. A reload after Back is detected by comparing the list API's call
 * count before and after. Duplicates are caught by comparing the row count with the number of
 * distinct member numbers.
 */
package com.naver.android.pholar.profile.following;

import static com.naver.android.pholar.profile.ProfileHeaderJobTest.text;
import static com.naver.android.pholar.profile.ProfileHeaderJobTest.view;
import static com.naver.android.pholar.profile.ProfileTabsJobTest.scrollUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.profile.ProfileHeaderJobTest;
import com.naver.android.pholar.standin.StandInServer;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J19: the follower and following lists (members and albums) show and page; a row's button follows or unfollows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FollowListsJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** 35 more members follow sora: more than a page of followers. */
    @Before
    public void manyFollowers() {
        // This runs before every test, so all three start with 35 extra followers of member 1001.
        // They are numbered 7000 to 7034, with nicknames fan0 to fan34.
        StandInState state = StandIn.server().state();
        for (int i = 0; i < 35; i++) {
            StandInState.Member fan = new StandInState.Member();
            fan.memberNo = 7000 + i;
            fan.nickname = "fan" + i;
            state.members.put(fan.memberNo, fan);
            // Each pair is follower then followed. The following test adds {1001, 7000 + i} for
            // 1001's own follows in the same order.
            state.follows.add(new long[] {fan.memberNo, 1001});
        }
    }

    @Test
    public void followersShowPageAndFollowFromARow() {
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        // 36 is the 35 seeded fans plus the one follower already in the state, member 1002, whose
        // row comes first.
        assertEquals("36", text(activity, R.id.fp_follower_count));
        view(activity, R.id.fp_follower_button).performClick();
        StandIn.idleUntil("follower list", () -> view(activity, R.id.ff_listview) != null);
        AbsListView list = (AbsListView) view(activity, R.id.ff_listview);
        // Reaching 36 rows means the follower list loaded more than one page.
        scrollUntil(list, 36);

        // The list wraps its adapter for header and footer views, and unwrapping reaches the
        // FollowerAdapter's items.
        FollowerAdapter rows = (FollowerAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("minho", rows.getItem(0).nickname);
        // getView with a null convertView builds a new view for row 1, the first fan. Its button
        // can then be clicked without that row being on screen.
        View fan = rows.getView(1, null, list);
        assertEquals("fan0", ((TextView) fan.findViewById(R.id.ffr_name)).getText().toString());
        fan.findViewById(R.id.ffr_follow_button).performClick();
        StandIn.idleUntil("followed on the server",
                () -> StandIn.server().state().followings(1001).contains(StandIn.server().state().members.get(7000L)));

        // A row's profile and Back: the list loads its first page again, and lists each member once.
        rows.getView(0, null, list).findViewById(R.id.ffr_background).performClick();
        StandIn.idleUntil("minho's profile", () -> text(activity, R.id.fp_name).equals("minho"));
        // The count is taken after the profile opens and before Back, so only loads caused by
        // returning can satisfy the wait below.
        long loads = StandIn.server().calls().stream().filter("getFollowersV2"::equals).count();
        activity.onBackPressed();
        // A new getFollowersV2 call, with member 1002 back in row 0, shows that the list started
        // again from its first page.
        StandIn.idleUntil("first page again", () -> StandIn.server().calls().stream().filter("getFollowersV2"::equals).count() > loads
                && rows.getCount() > 0 && rows.getItem(0).memberNo == 1002);
        // Equal counts mean no member number repeats, so the reload replaced the old rows instead
        // of adding a page after them.
        assertEquals(rows.getCount(), java.util.stream.IntStream.range(0, rows.getCount()).mapToLong(i -> rows.getItem(i).memberNo).distinct().count());

        // Unfollowed from the list, minho leaves the own profile's following count.
        rows.getView(0, null, list).findViewById(R.id.ffr_follow_button).performClick();
        // Row 0 is member 1002, whom 1001 follows, so the same button now unfollows.
        StandIn.idleUntil("unfollowed on the server",
                () -> !StandIn.server().state().followings(1001).contains(StandIn.server().state().members.get(1002L)));
        activity.onBackPressed();
        // Before this, 1001 followed 1002 and fan0 (followed above), which is 2. Unfollowing 1002
        // leaves 1.
        StandIn.idleUntil("own profile's following count", () -> text(activity, R.id.fp_following_count).equals("1"));
    }

    /** The list of the page of that type in the following screen. */
    private static AbsListView list(ProfileActivity activity, Class<?> page) {
        // The cast assumes the following screen is current. Its member and album pages are child
        // fragments.
        FollowingFragment following = (FollowingFragment) activity.getCurrentFragment();
        for (Fragment f : following.getChildFragmentManager().getFragments()) {
            // A page counts only once its view exists. Until then the method returns null, which
            // the callers' wait polls for.
            if (page.isInstance(f) && f.getView() != null) {
                return (AbsListView) f.getView().findViewById(R.id.ffl_listview);
            }
        }
        return null;
    }

    @Test
    public void followingMembersAndAlbumsShowPageAndUnfollowFromARow() {
        // sora follows the 35 fans too, and an album of each.
        StandInState state = StandIn.server().state();
        // Seeds 35 follows from 1001 to the fans, 7000 to 7034. It also seeds one album per fan,
        // numbered 8000 to 8034, each with 1001 as its only follower.
        for (int i = 0; i < 35; i++) {
            state.follows.add(new long[] {1001, 7000 + i});
            ObjectNode album = StandInServer.MAPPER.createObjectNode();
            album.put("albumNo", 8000 + i);
            album.put("memberNo", 7000 + i);
            album.put("title", "album" + i);
            album.putArray("followers").add(1001);
            state.albums.add(album);
        }
        // This turns off exactly one album alarm, 1001's alarm for album 8001. The album row check
        // later expects the second row to read false.
        state.alarms(state.members.get(1001L)).put("album:8001", false);
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        // 36 is the 35 seeded follows plus the one follow of member 1002 already in the state.
        assertEquals("36", text(activity, R.id.fp_following_count));
        view(activity, R.id.fp_following_button).performClick();
        // Both child pages must have views before either list is used.
        StandIn.idleUntil("following lists", () -> activity.getCurrentFragment() instanceof FollowingFragment
                && list(activity, FollowingUserFragment.class) != null && list(activity, FollowingAlbumFragment.class) != null);
        scrollUntil(list(activity, FollowingUserFragment.class), 36);
        // A member's profile and Back: both lists load their first page again, each member listed once.
        AbsListView users = list(activity, FollowingUserFragment.class);
        FollowingUserAdapter members = (FollowingUserAdapter) ((WrapperListAdapter) users.getAdapter()).getWrappedAdapter();
        // Each row carries sora's alarm for that member (on unless turned off); minho's, turned off here, stays off.
        assertTrue(members.getItem(0).isAlarm);
        // Row 0 is member 1002. Its alarm is checked on the server through alarmOn with type
        // "user".
        members.getView(0, null, users).findViewById(R.id.following_alarm_button).performClick();
        StandIn.idleUntil("alarm off on the server", () -> !state.alarmOn(state.members.get(1001L), "user", 1002));
        members.getView(0, null, users).findViewById(R.id.following_background).performClick();
        StandIn.idleUntil("a member's profile", () -> activity.getCurrentFragment() instanceof com.naver.android.pholar.profile.ProfileFragment);
        // The same before-and-after count as in the follower test, here for getFollowingUsersV2.
        long loads = StandIn.server().calls().stream().filter("getFollowingUsersV2"::equals).count();
        activity.onBackPressed();
        // Fewer than 36 rows after a new call shows the list dropped back to its first page
        // instead of keeping every loaded row.
        StandIn.idleUntil("first page again", () -> StandIn.server().calls().stream().filter("getFollowingUsersV2"::equals).count() > loads
                && members.getCount() > 0 && members.getCount() < 36);
        assertEquals(members.getCount(), java.util.stream.IntStream.range(0, members.getCount()).mapToLong(i -> members.getItem(i).memberNo).distinct().count());
        // After the reload, row 0 still reads its alarm as off and row 1 keeps the default of on.
        assertEquals("false true", members.getItem(0).isAlarm + " " + members.getItem(1).isAlarm);

        view(activity, R.id.following_album_tab).performClick();
        AbsListView albums = list(activity, FollowingAlbumFragment.class);
        // 35 rows, one for each seeded fan album, loaded across pages.
        scrollUntil(albums, 35);
        FollowingAlbumAdapter rows = (FollowingAlbumAdapter) ((WrapperListAdapter) albums.getAdapter()).getWrappedAdapter();
        assertEquals("true false", rows.getItem(0).isAlarm + " " + rows.getItem(1).isAlarm);
        long albumNo = rows.getItem(0).albumNo;
        // The button on an album 1001 follows unfollows it. The wait looks in the server state for
        // that album with an empty followers array.
        rows.getView(0, null, albums).findViewById(R.id.following_follow_button).performClick();
        StandIn.idleUntil("album unfollowed on the server", () -> state.albums.stream()
                .anyMatch(a -> a.path("albumNo").getLongValue() == albumNo && a.path("followers").size() == 0));
    }

    @Test
    public void albumFollowersShowAndPage() {
        StandInState state = StandIn.server().state();
        ObjectNode river = state.albums.get(0);
        // putArray replaces the first album's followers with the 35 fans, 7000 to 7034.
        ArrayNode followers = river.putArray("followers");
        for (int i = 0; i < 35; i++) {
            followers.add(7000 + i);
        }
        ProfileActivity activity = ProfileHeaderJobTest.openProfileTab();
        // What the album page's follower count opens.
        ScreenNavigator.openAlbumFollowers(activity, 1001, river.path("albumNo").getLongValue(), "River");
        StandIn.idleUntil("album follower list", () -> view(activity, R.id.ff_listview) != null);
        scrollUntil((AbsListView) view(activity, R.id.ff_listview), 35);
        // Confirms that the rows came from the album followers call.
        assertTrue(StandIn.called("getAlbumFollowersV2"));
    }
}
