/*
 * Tests the rules of HebDateHelper.getToday by passing an explicit moment in milliseconds and the
 * default preferences, so no clock needs fixing. They cover the date switching at nightfall with
 * its icon style, the parasha and Shabbat times limited to Friday and Shabbat, and the Israel
 * versus diaspora calendar.
 */
package il.co.zaldeto.hebdatestatusbar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.TestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Instant;

/** The rules of the computed day: the night date, the parasha, Israel or diaspora. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class HebDateHelperTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Parses an ISO instant and computes the day at that moment, using the app's resources and the
     * preferences as they stand at the time of the call.
     */
    private DayInfo at(String instant) {
        return HebDateHelper.getToday(app, prefs, Instant.parse(instant).toEpochMilli());
    }

    @Test
    public void nightDateSwitchMovesToTheNextDayAfterSunsetOnly() {
        String evening = "2026-12-16T16:00:00Z"; // 18:00 in Jerusalem, after sunset
        assertEquals("16/12/2026", at(evening).getTimeText());

        // With the night switch on, the evening after sunset gives the next civil date and Hebrew
        // title. The icon stays in day style, and a noon moment keeps today's date.
        prefs.edit().putBoolean(PreferenceKeys.switchDateInNightKey, true).apply();
        DayInfo next = at(evening);
        assertEquals("17/12/2026", next.getTimeText());
        assertEquals("7 Teves, 5787", next.getDayTitle());
        assertEquals(DayInfo.ICON_STYLE_DAY, next.getIconStyle());
        assertEquals("16/12/2026", at("2026-12-16T12:00:00Z").getTimeText());

        // The night icon preference changes only the after-sunset icon; noon still gets the day
        // style.
        prefs.edit().putBoolean("key_enable_night_iversion", true).apply();
        assertEquals(DayInfo.ICON_STYLE_NIGHT, at(evening).getIconStyle());
        assertEquals(DayInfo.ICON_STYLE_DAY, at("2026-12-16T12:00:00Z").getIconStyle());
    }

    @Test
    public void parashaAndShabbatTimesOnFridayAndShabbatOnly() {
        // On a Wednesday there is no parasha. Shabbat repeats Friday's candle lighting and end
        // time, so both days describe the same Shabbat.
        assertNull(at("2026-12-16T08:00:00Z").getParasha());
        DayInfo friday = at("2026-12-18T08:00:00Z");
        DayInfo shabbat = at("2026-12-19T08:00:00Z");
        assertEquals("Vayigash", friday.getParasha());
        assertEquals("Vayigash", shabbat.getParasha());
        assertEquals(friday.getKnisatShabbat(), shabbat.getKnisatShabbat());
        assertEquals("16:19", HebDateHelper.formatTime(friday.getKnisatShabbat()));
        assertEquals(friday.getYeziatShabbat72(), shabbat.getYeziatShabbat72());
    }

    @Test
    public void diasporaKeepsTheSecondDayOfYomTov() {
        String lastDayOfPesachAbroad = "2027-04-29T08:00:00Z"; // 22 Nisan
        assertEquals("Isru Chag", at(lastDayOfPesachAbroad).getDayData());
        // Outside Israel, the same day counts as Pesach rather than Isru Chag.
        prefs.edit().putBoolean(PreferenceKeys.isIsraelKey, false).apply();
        assertEquals("Pesach", at(lastDayOfPesachAbroad).getDayData());
    }
}
