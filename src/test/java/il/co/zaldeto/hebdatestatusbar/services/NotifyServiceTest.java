/*
 * Tests the date notification service end to end: each check runs the refresh once through
 * NotificationScheduler.enqueueNow, waits with TestApplication.settle, and reads the result by id
 * from the shadow NotificationManager. at() fixes the static HebDateHelper.clock so each refresh
 * computes a chosen moment, and tearDown restores the system clock. The tests cover the title and
 * text, the approval prompt and its OK action, the zmanim lines by opinion and language, the
 * once-a-day omer reminder, and how the recurring work reacts to disabling and to boot.
 */
package il.co.zaldeto.hebdatestatusbar.services;

import static il.co.zaldeto.hebdatestatusbar.TestApplication.lines;
import static il.co.zaldeto.hebdatestatusbar.TestApplication.recurringState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.TestApplication;
import il.co.zaldeto.hebdatestatusbar.calendar.HebDateHelper;
import il.co.zaldeto.hebdatestatusbar.recievers.BootReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

/** The date notification, its prompt, zmanim, the omer reminder, the refresh and boot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class NotifyServiceTest {
    /**
     * Notification ids: 1 for the date notification and 2 for the omer reminder.
     */
    private static final int MAIN = 1, OMER = 2;
    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The clock is fixed first, and settle lets any work started at application start finish
        // before a test begins.
        at("2026-12-16T08:00:00Z"); // a Wednesday, 10:00 in Jerusalem
        TestApplication.settle();
    }

    @After
    public void tearDown() {
        HebDateHelper.clock = Clock.systemUTC();
    }

    /**
     * Only the static clock changes, so the next refresh computes the day at this moment.
     */
    private void at(String instant) {
        HebDateHelper.clock = Clock.fixed(Instant.parse(instant), ZoneOffset.UTC);
    }

    /**
     * Runs one refresh now and returns the notification posted under the id, or null when the
     * refresh posted nothing there.
     */
    private Notification refresh(int id) throws InterruptedException {
        NotificationScheduler.enqueueNow(app);
        TestApplication.settle();
        return notifications.getNotification(id);
    }

    /**
     * Reads a text extra as a String, giving null when the key is absent.
     */
    private static String text(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void dateNotificationShowsDayLineAndParashaOrAppName() throws Exception {
        // Skips the prompt. On a weekday the text is the app name, and on Friday it holds the
        // parasha, candle lighting and Shabbat end, separated by tabs.
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true).apply();
        Notification weekday = refresh(MAIN);
        assertEquals("6 Teves, 5787  , 16/12/2026", text(weekday, Notification.EXTRA_TITLE));
        assertEquals("Hebrew Date in Status Bar", text(weekday, Notification.EXTRA_TEXT));

        at("2026-12-18T08:00:00Z"); // Friday
        Notification friday = refresh(MAIN);
        assertEquals("8 Teves, 5787  , 18/12/2026", text(friday, Notification.EXTRA_TITLE));
        assertEquals("Vayigash\tCandles:16:19\tShabbat ends:17:18", text(friday, Notification.EXTRA_TEXT));
        // FLAG_ONGOING_EVENT means the user cannot swipe the date notification away.
        assertTrue((friday.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void promptUntilApprovedThenApprovalReposts() throws Exception {
        // Zmanim are enabled, yet without approval the notification is only the prompt with an OK
        // action and no zmanim lines.
        prefs.edit().putBoolean(PreferenceKeys.displayZmanimInNotifKey, true).apply();
        Notification prompt = refresh(MAIN);
        assertEquals("This notification keeps the Hebrew date in the status bar. Tap OK to go on.",
                text(prompt, Notification.EXTRA_TEXT));
        assertEquals("OK", prompt.actions[0].title.toString());
        assertTrue(lines(prompt).isEmpty());

        // Sending the OK action starts ExplainedClickedService. Robolectric does not run started
        // services, so the test builds it and handles the intent itself, then waits for the
        // repost.
        prompt.actions[0].actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExplainedClickedService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ExplainedClickedService.class, started).create().handleIntent();
        TestApplication.settle();

        Notification approved = notifications.getNotification(MAIN);
        // After approval the prompt's action is gone and the lines begin with the location.
        assertNull(approved.actions);
        assertEquals("Location: Jerusalem", lines(approved).get(0));
    }

    @Test
    public void zmanimFollowMgaOrGraAndLanguageColumns() throws Exception {
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true)
                .putBoolean(PreferenceKeys.displayZmanimInNotifKey, true)
                .putString(PreferenceKeys.languageKey, "en_us").apply();
        List<String> mga = lines(refresh(MAIN));
        assertEquals(5, mga.size());
        assertTrue(mga.get(1), mga.get(1).matches("Alos +\\d\\d:\\d\\d  Sunrise +\\d\\d:\\d\\d"));
        assertTrue(mga.get(2), mga.get(2).startsWith("Shma (MGA)"));
        assertTrue(mga.get(4), mga.get(4).matches("Sunset +\\d\\d:\\d\\d  Dusk +\\d\\d:\\d\\d"));

        prefs.edit().putBoolean("key_use_mga", false).apply();
        List<String> gra = lines(refresh(MAIN));
        assertTrue(gra.get(2), gra.get(2).startsWith("Shma (GRA)"));
        // Compares the five characters starting at index 15, where the padded Shma line holds its
        // time, so the MGA and GRA times must differ.
        assertNotEquals(mga.get(2).substring(15, 20), gra.get(2).substring(15, 20));

        prefs.edit().putString(PreferenceKeys.languageKey, "iw_il").apply();
        refresh(MAIN); // texts made before the run switched the resources are still English
        List<String> hebrew = lines(refresh(MAIN));
        assertEquals("מיקום: ירושלים", hebrew.get(0));
        // In Hebrew, each time comes before its name instead of after it.
        assertTrue(hebrew.get(1), hebrew.get(1).matches("\\d\\d:\\d\\d +עלות השחר +\\d\\d:\\d\\d +זריחה *"));
    }

    @Test
    public void omerReminderIsPostedOncePerDayAndOmerSwitchTurnsItOff() throws Exception {
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true).apply();
        at("2027-04-27T07:00:00Z"); // 20 Nisan, the fifth day of the omer
        assertEquals("Omer 5", text(refresh(MAIN), Notification.EXTRA_TEXT));
        Notification omer = notifications.getNotification(OMER);
        assertEquals("Omer 5", text(omer, Notification.EXTRA_TEXT));

        // Dismissing the reminder fires its delete intent, which stores the omer text and the day
        // under extra_omer. A refresh on the same day then posts no reminder, but the next day
        // posts the new count.
        omer.deleteIntent.send();
        TestApplication.settle();
        assertEquals("Omer 5|27/04/2027", prefs.getString("extra_omer", null));
        assertNull(notifications.getNotification(OMER));
        assertNull(refresh(OMER));

        at("2027-04-28T07:00:00Z");
        assertEquals("Omer 6", text(refresh(OMER), Notification.EXTRA_TEXT));

        // With the omer preference off, no reminder is posted even on a new day.
        prefs.edit().putBoolean(PreferenceKeys.omerKey, false).apply();
        assertNull(refresh(OMER));
    }

    @Test
    public void disabledNotificationsStopTheRecurringRefresh() throws Exception {
        // The recurring refresh is already enqueued after setUp.
        assertEquals(WorkInfo.State.ENQUEUED, recurringState());
        prefs.edit().putBoolean(PreferenceKeys.enableNotificationsKey, false).apply();
        // Clears the notifications already posted, so the null result proves that this refresh
        // posted nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(refresh(MAIN));
        assertEquals(WorkInfo.State.CANCELLED, recurringState());
    }

    @Test
    public void bootRestoresTheRefreshOnlyWhenEnabled() throws Exception {
        // Starts from cancelled work and no notifications. Boot while disabled leaves the work
        // cancelled; boot while enabled enqueues it and posts the date notification.
        NotificationScheduler.cancelRecurring(app);
        app.getSystemService(NotificationManager.class).cancelAll();
        prefs.edit().putBoolean(PreferenceKeys.enableNotificationsKey, false).apply();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApplication.settle();
        assertEquals(WorkInfo.State.CANCELLED, recurringState());

        prefs.edit().putBoolean(PreferenceKeys.enableNotificationsKey, true).apply();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApplication.settle();
        assertEquals(WorkInfo.State.ENQUEUED, recurringState());
        assertNotNull(notifications.getNotification(MAIN));
    }
}
