/*
 * Tests the profile editor reached from the settings hub: nickname and message edits, e-mail and
 * phone changes with certification, and the default profile tab. Setup sets the network country to
 * kr before any screen opens, so phone numbers are read with the +82 code, and then opens the
 * profile screen. The first field a test opens goes through openField, which accepts the privacy
 * agreement dialog and returns the field's fragment. After a save, awaitProfile waits for the
 * profile screen to be current again. Checks read both the views of the current fragment and the
 * member's record on the server, so each one shows that the edit reached the server.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.standin.StandInState.Member;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** J50 profile fields: nickname, message, e-mail and phone with certification, default tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ProfileSettingsTest {
    @Rule public StandInRule standIn = new StandInRule();
    private BaseActivity activity;
    private Member sora;

    @Before
    public void openProfileSettings() {
        // Set before the settings open, so every screen in the test sees the kr network.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("kr");
        activity = SettingScreens.openSettings();
        sora = SettingScreens.sora();
        SettingScreens.open(activity, R.id.itemProfile, SettingProfileFragment.class);
    }

    /**
     * Looks up the id in whichever fragment is current, so the same helper serves the profile
     * screen and each field editor.
     */
    private View view(int id) {
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        // The condition is met at once; the call only gives queued work a turn before the caller
        // checks the screen.
        StandIn.idleUntil("typed", () -> true);
    }

    /** The first profile field asks for the privacy agreement; agreeing opens the field. */
    private <T> T openField(int id, Class<T> type) {
        view(id).performClick();
        // The dialog appears after the click is handled, so it is awaited rather than read at
        // once.
        StandIn.idleUntil("agreement", () -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.privacy_btn_agree).performClick();
        StandIn.idleUntil(type.getSimpleName(), () -> type.isInstance(activity.getCurrentFragment())
                && activity.getCurrentFragment().getView() != null);
        // Agreeing must also be stored on the server, not only close the dialog.
        assertTrue(sora.config.path("agreePrivacy").getBooleanValue());
        return type.cast(activity.getCurrentFragment());
    }

    private void awaitProfile() {
        // Matches the class exactly, so a field editor that is still current fails the wait.
        StandIn.idleUntil("profile settings", () -> activity.getCurrentFragment().getClass() == SettingProfileFragment.class);
    }

    @Test
    public void changeNicknameAndMessage() {
        openField(R.id.profile_nickname_layout, NicknameSettingFragment.class);
        // This nickname belongs to another member, so the server refuses it: the alert shows the
        // exists message and the server nickname stays unchanged.
        type(R.id.editNickname, "minho");
        view(R.id.btnOk).performClick();
        StandIn.idleUntil("refusal", () -> view(R.id.nicknameAlert).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.setting_profile_nickname_exist), ((TextView) view(R.id.nicknameAlert)).getText().toString());
        assertEquals("sora", sora.nickname);

        // A free nickname then saves and returns to the profile screen.
        type(R.id.editNickname, "sora_river");
        view(R.id.btnOk).performClick();
        awaitProfile();
        assertEquals("sora_river", ((TextView) view(R.id.profile_nickname)).getText().toString());
        assertEquals("sora_river", sora.nickname);

        // The message field opens directly, with no agreement dialog, because the nickname edit
        // already gave the privacy agreement.
        SettingScreens.open(activity, R.id.profile_message_layout, MessageSettingFragment.class);
        type(R.id.editMessage, "Rivers at dawn");
        view(R.id.btnOk).performClick();
        awaitProfile();
        assertEquals("Rivers at dawn", ((TextView) view(R.id.profile_message)).getText().toString());
        assertEquals("Rivers at dawn", sora.message);
    }

    @Test
    public void certifyEmail() throws Exception {
        StandIn.serveFixedHosts();
        openField(R.id.profile_email_layout, EmailEditFragment.class);
        // An address whose domain lacks a dot leaves submit disabled, while the full address below
        // enables it.
        type(R.id.fee_body, "sora@example");
        assertFalse(view(R.id.fee_submit).isEnabled());
        type(R.id.fee_body, "sora@example.com");
        view(R.id.fee_submit).performClick();
        // The confirmation is a MaterialDialog shown after the server reply, and its positive
        // button leads back to the profile screen.
        StandIn.idleUntil("mail sent", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        awaitProfile();
        assertEquals("sora@example.com", ((TextView) view(R.id.profile_email)).getText().toString());
        // Until the link is opened, the new address is pending: it is shown with the unconfirmed
        // mark and stored as changeEmail, not as email.
        assertEquals(View.VISIBLE, view(R.id.profile_email_confirmYn).getVisibility());
        assertEquals("sora@example.com", sora.config.path("changeEmail").getTextValue());

        // The member opens the link of the mail the stand-in "sent".
        String code = sora.config.path("emailCert").path("code").getTextValue();
        // Fetches the certification link outside the app, as from the mail; the body is read fully
        // so the request completes before the config is checked.
        try (InputStream in = new URL(StandIn.baseUrl() + "/certifyEmail?code=" + code).openStream()) {
            in.readAllBytes();
        }
        // Certifying moves the address into email and empties changeEmail.
        assertEquals("sora@example.com", sora.config.path("email").getTextValue());
        assertEquals("", sora.config.path("changeEmail").getTextValue());

        // Opened again, the screen shows the certified address from the member's profile data.
        activity.onBackPressed();
        // Going back and reopening makes the screen reload from the server, where the address is
        // now certified, so the mark is hidden.
        SettingScreens.open(activity, R.id.itemProfile, SettingProfileFragment.class);
        StandIn.idleUntil("certified e-mail", () -> view(R.id.profile_email_confirmYn).getVisibility() == View.GONE
                && "sora@example.com".equals(((TextView) view(R.id.profile_email)).getText().toString()));
    }

    @Test
    public void certifyPhone() {
        openField(R.id.profile_phone_layout, PhoneEditFragment.class);
        // Four digits are too short: the invalid alert shows and the code request stays disabled.
        type(R.id.fpe_body, "0101");
        assertEquals(View.VISIBLE, view(R.id.fpe_number_alert_invalid).getVisibility());
        assertFalse(view(R.id.fpe_request_auth).isEnabled());

        type(R.id.fpe_body, "01012345678");
        assertEquals(View.GONE, view(R.id.fpe_number_alert_invalid).getVisibility());
        view(R.id.fpe_request_auth).performClick();
        StandIn.idleUntil("code sent", () -> view(R.id.fpe_auth_layout).getVisibility() == View.VISIBLE);
        String code = sora.config.path("smsCert").path("code").getTextValue();
        // The code goes to the number in international form: the leading 0 of 01012345678 is
        // dropped and +82 put in front, giving +821012345678.
        assertEquals("+821012345678", sora.config.path("smsCert").path("to").getTextValue());

        // Picks a six-digit code that surely differs from the issued one, so this first submit
        // must fail.
        type(R.id.fpe_auth_body, code.equals("000000") ? "111111" : "000000");
        view(R.id.fpe_submit).performClick();
        StandIn.idleUntil("wrong code", () -> view(R.id.fpe_auth_alert_invalid).getVisibility() == View.VISIBLE);

        type(R.id.fpe_auth_body, code);
        view(R.id.fpe_submit).performClick();
        awaitProfile();
        assertEquals("+821012345678", sora.config.path("mobile").getTextValue());
        // The number is saved in international form and shown in the local dashed form
        // 010-1234-5678.
        assertEquals("010-1234-5678", ((TextView) view(R.id.profile_phone)).getText().toString());

        // Opened again on a phone in another country, the editor shows the number's own country,
        // and no code is asked for the number the member already has.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("us");
        // The network country changes only after saving, so the reopened editor must take +82 from
        // the saved number, not from the network.
        view(R.id.profile_phone_layout).performClick();
        StandIn.idleUntil("phone editor", () -> activity.getCurrentFragment() instanceof PhoneEditFragment
                && activity.getCurrentFragment().getView() != null);
        assertEquals("+82", ((Spinner) view(R.id.fpe_country_code)).getSelectedItem().toString());
        assertFalse(view(R.id.fpe_request_auth).isEnabled());
    }

    @Test
    public void chooseDefaultTab() {
        SettingScreens.open(activity, R.id.setting_profile_tab, SettingProfileTabFragment.class);
        // Choosing the posts row selects its radio at once; leaving with left1 should then store
        // POST on the server.
        view(R.id.itemProfilePostingView).performClick();
        assertTrue(view(R.id.itemProfilePostingView).findViewById(R.id.radioBtn).isSelected());
        view(R.id.left1).performClick();
        awaitProfile();
        // The save is checked only once the profile screen is back, hence the wait after
        // awaitProfile.
        StandIn.idleUntil("tab saved", () -> "POST".equals(sora.config.path("defaultAccountView").getTextValue()));
    }
}
