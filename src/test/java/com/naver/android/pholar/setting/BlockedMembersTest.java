/*
 * Checks that the settings hub shows how many members the signed-in member has blocked, and that
 * the blocked-members screen lists them with an unblock button. It also checks that unblocking
 * clears the server config and that the count on the hub drops when the member returns to it. The
 * block is seeded on the server before the hub opens, so the first load already counts it.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J50 blocked members: the count on the hub and the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class BlockedMembersTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void listBlockedMembers() {
        // Member 1001 blocks member 1002, which gives the hub a count of 1.
        StandIn.server().state().members.get(1001L).config.putArray("blocked").add(1002L);
        BaseActivity activity = SettingScreens.openSettings();
        StandIn.idleUntil("count", () -> "1".equals(SettingScreens.text(activity, R.id.itemBlockUser, R.id.txtRight)));

        BlockUserFragment blocked = SettingScreens.open(activity, R.id.itemBlockUser, BlockUserFragment.class);
        // Waits for a drawn frame as well as the nickname view, since the list rows appear only
        // after the server reply is bound.
        StandIn.idleUntil("list", () -> SettingScreens.frame() && blocked.getView().findViewById(R.id.bu_nickname) != null);
        assertEquals(activity.getString(R.string.setting_item_block_user_unblock),
                ((TextView) blocked.getView().findViewById(R.id.bu_block_text)).getText().toString());
        assertEquals("minho", ((TextView) blocked.getView().findViewById(R.id.bu_nickname)).getText().toString());

        // Unblocked, minho leaves the count the settings show.
        blocked.getView().findViewById(R.id.bu_block_button).performClick();
        StandIn.idleUntil("unblocked", () -> SettingScreens.sora().config.path("blocked").size() == 0);
        // Goes back from the list; the wait covers both the fragment switch and the reloaded count
        // of 0.
        blocked.getView().findViewById(R.id.prev_block_user).performClick();
        StandIn.idleUntil("count", () -> activity.getCurrentFragment() instanceof SettingFragment
                && "0".equals(SettingScreens.text(activity, R.id.itemBlockUser, R.id.txtRight)));
    }
}
