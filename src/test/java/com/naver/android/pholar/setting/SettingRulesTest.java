/*
 * Checks the static helpers behind the settings screens directly: each test calls them with fixed
 * inputs and compares the exact strings, numbers or URL query values they return. Only the
 * autoplay test touches stored state, setting modes for two kinds and then reading them back.
 */
package com.naver.android.pholar.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.npush.NpushAlarmType;
import com.naver.android.pholar.setting.disturb.QuietHoursRequester;
import com.naver.android.pholar.util.AutoPlaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the settings screens rest on: phone numbers, quiet-hour times, setting keys and values. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    @Test
    public void phoneNumbersSplitAndFormatByCountry() {
        // Only the country code is split off, followed by a space; the national digits are left as
        // given.
        assertEquals("+82 1012345678", CountryCode.separateCountryCode("+821012345678"));
        // The Korean number comes back in national form, with a leading 0 and dashes, while the US
        // number in the next assertion keeps its +1 prefix.
        assertEquals("010-1234-5678", CountryCode.formattingPhoneNumberWithCountryCode("+821012345678"));
        assertEquals("+1 650-253-0000", CountryCode.formattingPhoneNumberWithCountryCode("+16502530000"));
        // Null input gives an empty string rather than null.
        assertEquals("", CountryCode.formattingPhoneNumberWithCountryCode(null));
        // Input that is not a number comes back unchanged.
        assertEquals("not a number", CountryCode.separateCountryCode("not a number"));
        assertEquals("US", CountryCode.getCountryCodeFromNumber("+1"));
        // Without the leading plus, no country matches.
        assertNull(CountryCode.getCountryCodeFromNumber("82"));
        assertEquals("+82", CountryCode.getNumberFromCode("KR"));
        // Lookup by country code is case-sensitive, so only the upper-case code matches.
        assertNull(CountryCode.getNumberFromCode("kr"));
        assertEquals("Norway", CountryCode.NO.getCountryName());
    }

    @Test
    public void quietHoursAreSentAsMillisecondsFromMidnight() {
        assertEquals(0, QuietHoursRequester.toMillis(0, 0));
        // Worked example: 7 h × 3,600,000 ms + 30 min × 60,000 ms = 25,200,000 + 1,800,000 =
        // 27,000,000.
        assertEquals(27_000_000, QuietHoursRequester.toMillis(7, 30));
        // The last minute of the day, 82,800,000 + 3,540,000, stays below 86,400,000, which is one
        // day.
        assertEquals(86_340_000, QuietHoursRequester.toMillis(23, 59));
    }

    @Test
    public void autoplayModesAreStoredPerKind() {
        // Asserted before any mode is set, so this checks the value read when nothing is stored
        // for kind 1.
        assertTrue(AutoPlaySettings.isAutoPlayOn(1));
        AutoPlaySettings.setAutoPlayMode(1, 2);
        // Modes are kept per kind, so setting kind 2 must leave kind 1 unchanged, as the next
        // assertion checks.
        AutoPlaySettings.setAutoPlayMode(2, 0);
        assertTrue(AutoPlaySettings.isAutoPlayAlways(1));
        assertFalse(AutoPlaySettings.canAutoPlay(RuntimeEnvironment.getApplication(), 1));
        assertTrue(AutoPlaySettings.canAutoPlay(RuntimeEnvironment.getApplication(), 2));
    }

    @Test
    public void settingChangesUseTheServerKeys() {
        // The flag's name becomes the query key and the boolean becomes its text value.
        Uri flag = Uri.parse(PholarApiUrls.modifyConfigFlagUrl("isGifDownload", false));
        assertEquals("false", flag.getQueryParameter("isGifDownload"));
        // The enum constant's name is the query key.
        Uri push = Uri.parse(PholarApiUrls.setUserPushSettingUrl(NpushAlarmType.commentAlarm, "true"));
        assertEquals("true", push.getQueryParameter("commentAlarm"));
        assertTrue(push.getPath().endsWith("setUserPushSettingV2.json"));
        Uri tab = Uri.parse(PholarApiUrls.modifyConfigValueUrl("defaultAccountView", "POST"));
        assertEquals("POST", tab.getQueryParameter("defaultAccountView"));
    }
}
