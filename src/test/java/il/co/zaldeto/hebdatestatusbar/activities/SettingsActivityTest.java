/*
 * Robolectric tests that drive SettingsActivity through its views and check what each action
 * leaves behind: the saved preferences, the date notification posted with id 1, the state of the
 * recurring refresh work, and the activities or dialogs it starts. Every launch and click is
 * followed by TestApplication.settle, so the work it starts has finished before a test looks at
 * the notification. The static HebDateHelper.clock is fixed to a Friday morning in setUp and put
 * back in tearDown, which keeps the dates, parasha and candle time in the expectations stable.
 * Tests write preferences before launch so that the screen opens in a known state.
 */
package il.co.zaldeto.hebdatestatusbar.activities;

import static il.co.zaldeto.hebdatestatusbar.TestApplication.lines;
import static il.co.zaldeto.hebdatestatusbar.TestApplication.recurringState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.WorkInfo;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.TestApplication;
import il.co.zaldeto.hebdatestatusbar.calendar.HebDateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;

/** The settings screen and what it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SettingsActivityTest {
    /**
     * The application's default preferences, the same store the activity and the refresh read.
     * Tests write keys here before launch and read them back after clicks.
     */
    private SharedPreferences prefs;
    /**
     * Kept so that pick can deliver a result to the live screen, and so tests can pause and resume
     * it or fetch the activity again after it is recreated.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The clock is a static field shared by every test in the process, so it must be reset
        // after the test.
        HebDateHelper.clock = Clock.fixed(Instant.parse("2026-12-18T08:00:00Z"), ZoneOffset.UTC); // Friday
    }

    @After
    public void tearDown() {
        // Without this reset, a later test class that expects real time would still see the fixed
        // Friday.
        HebDateHelper.clock = Clock.systemUTC();
    }

    private SettingsActivity launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume. settle then lets the
        // refresh that the screen triggers post its notification before the caller asserts on it.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        TestApplication.settle();
        return controller.get();
    }

    /**
     * Every click may write a preference and start a refresh, so the test waits for that work to
     * finish before asserting.
     */
    private void click(View view) throws InterruptedException {
        view.performClick();
        TestApplication.settle();
    }

    /**
     * Depth-first search for a TextView, buttons included, whose whole text equals the label. It
     * returns the first match in child order, or null if none matches. It finds views by their
     * visible label where the test has no id for them.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Id 1 is the main date notification. The result is null when nothing is posted under that id,
     * which the disable test relies on.
     */
    private static Notification posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** Types a place into the picker and hands its result back to the screen. */
    private void pick(Intent picker, String name, String latitude, String longitude) {
        // The picker runs as a separate activity built from the very intent the screen started, so
        // it sees the extras the screen asked for.
        AutocompleteActivity activity = Robolectric.buildActivity(AutocompleteActivity.class, picker).setup().get();
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("name")).setText(name);
        ((EditText) root.findViewWithTag("latitude")).setText(latitude);
        ((EditText) root.findViewWithTag("longitude")).setText(longitude);
        // Clicking ok only sets the picker's result. Robolectric does not route it back, so
        // receiveResult hands it to the screen with the original request intent, whose request
        // code the screen matches.
        root.findViewWithTag("ok").performClick();
        ShadowActivity picked = shadowOf(activity);
        shadowOf(controller.get()).receiveResult(picker, picked.getResultCode(), picked.getResultIntent());
    }

    @Test
    public void switchesShowSavedStateWritePreferencesAndRefresh() throws Exception {
        // explainClicked skips the approval prompt, so the posted notification shows zmanim lines.
        // key_use_mga false is expected to open with the GRA radio button checked.
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true).putBoolean("key_use_mga", false).apply();
        SettingsActivity activity = launch();
        assertEquals(R.id.format_gra, ((RadioGroup) activity.findViewById(R.id.radio_group_format)).getCheckedRadioButtonId());
        SwitchCompat zmanim = activity.findViewById(R.id.checkbox_enable_times_display_in_notif);
        assertFalse(zmanim.isChecked());
        // With zmanim off, the notification has no extra lines yet.
        assertTrue(lines(posted()).isEmpty());

        click(zmanim);
        assertTrue(prefs.getBoolean(PreferenceKeys.displayZmanimInNotifKey, false));
        // The message argument prints the actual line if the check fails. In this notification the
        // Shma line sits at index 3.
        assertTrue(lines(posted()).get(3), lines(posted()).get(3).contains("Shma (GRA)"));
        click(activity.findViewById(R.id.format_mga));
        assertTrue(prefs.getBoolean("key_use_mga", false));
        assertTrue(lines(posted()).get(3), lines(posted()).get(3).contains("Shma (MGA)"));
        // The diaspora radio button writes false to isIsraelKey.
        click(activity.findViewById(R.id.is_not_israel));
        assertFalse(prefs.getBoolean(PreferenceKeys.isIsraelKey, true));

        SwitchCompat nightIcon = activity.findViewById(R.id.checkbox_use_night_icon);
        // The night-icon switch stays disabled until the night date switch is on, and it becomes
        // enabled by the same click that saves that preference.
        assertFalse(nightIcon.isEnabled());
        click(activity.findViewById(R.id.checkbox_switch_date_in_night));
        assertTrue(prefs.getBoolean(PreferenceKeys.switchDateInNightKey, false));
        assertTrue(nightIcon.isEnabled());
        click(nightIcon);
        // The key is written as the code spells it, night iversion, and must match what the helper
        // reads.
        assertTrue(prefs.getBoolean("key_enable_night_iversion", false));
    }

    @Test
    public void notificationSwitchStopsAndRestartsTheRefresh() throws Exception {
        // Notifications are on by default, so the switch opens checked and the launch already
        // posts the date notification.
        SwitchCompat enable = launch().findViewById(R.id.checkbox_enable_notification);
        assertTrue(enable.isChecked());
        assertNotNull(posted());

        // Turning the switch off saves false, cancels the recurring work and removes the
        // notification. The second click enqueues the work again and posts it again.
        click(enable);
        assertFalse(prefs.getBoolean(PreferenceKeys.enableNotificationsKey, true));
        assertEquals(WorkInfo.State.CANCELLED, recurringState());
        assertEquals(null, posted());

        click(enable);
        assertEquals(WorkInfo.State.ENQUEUED, recurringState());
        assertNotNull(posted());
    }

    @Test
    public void languageIconSwitchesBetweenHebrewAndEnglish() throws Exception {
        // The Hebrew setting makes the switch label appear in Hebrew.
        prefs.edit().putString(PreferenceKeys.languageKey, "iw_il").apply();
        SettingsActivity activity = launch();
        TextView enable = activity.findViewById(R.id.checkbox_enable_notification);
        assertEquals("הצגת התאריך העברי בשורת המצב", enable.getText().toString());

        // The language icon toggles between iw_il and en_us and rebuilds the screen, so the
        // activity is fetched again from the controller to see the English label.
        click(activity.findViewById(R.id.icon_language));
        assertEquals("en_us", prefs.getString(PreferenceKeys.languageKey, null));
        activity = controller.get();
        enable = activity.findViewById(R.id.checkbox_enable_notification);
        assertEquals("Show the Hebrew date in the status bar", enable.getText().toString());

        click(activity.findViewById(R.id.icon_language));
        assertEquals("iw_il", prefs.getString(PreferenceKeys.languageKey, null));
    }

    @Test
    public void dayDetailsOpenFromToolbarAndNotification() throws Exception {
        // Past the prompt, the notification carries the content intent to the day details.
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true).apply();
        SettingsActivity activity = launch();
        click(activity.findViewById(R.id.icon_time));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayDetailActivity.class.getName(), details.getComponent().getClassName());
        // The tap intent holds a stack of intents: index 1 is the day details, and index 0 is the
        // activity placed beneath it.
        Intent[] tapped = shadowOf(posted().contentIntent).getSavedIntents();
        assertEquals(DayDetailActivity.class.getName(), tapped[1].getComponent().getClassName());

        // Built from the intent the toolbar icon started, so the day screen gets the same extras
        // as a real launch.
        DayDetailActivity detail = Robolectric.buildActivity(DayDetailActivity.class, details).setup().get();
        // The date line is the Hebrew date, two spaces and a comma, then the civil date, the same
        // as the notification title.
        assertEquals("8 Teves, 5787  , 18/12/2026", ((TextView) detail.findViewById(R.id.day_date)).getText().toString());
        assertEquals("Location: Jerusalem", ((TextView) detail.findViewById(R.id.day_location)).getText().toString());
        String zmanim = ((TextView) detail.findViewById(R.id.day_zmanim)).getText().toString();
        // On a Friday, the zmanim text ends with the parasha line followed by the candle-lighting
        // time.
        assertTrue(zmanim, zmanim.contains("Shma (MGA)  ") && zmanim.contains("Vayigash\nCandle lighting  16:19"));
    }

    @Test
    public void pickedPlaceIsSavedShownAndFollowedByTheZmanim() throws Exception {
        // Zmanim are shown, so the times line depends on the location and can show that the
        // location changed.
        prefs.edit().putBoolean(PreferenceKeys.explainClickedKey, true)
                .putBoolean(PreferenceKeys.displayZmanimInNotifKey, true).apply();
        SettingsActivity activity = launch();
        // Captured before the pick, to prove afterwards that the times line changed with the
        // place.
        List<String> before = lines(posted());
        click(withText(activity.getWindow().getDecorView(), "Choose location"));
        // Started for a result. The same request intent is reused for every pick below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AutocompleteActivity.class.getName(), picker.getComponent().getClassName());

        pick(picker, "New York", "40.7128", "-74.006");
        TextView location = activity.findViewById(R.id.location_value);
        // Shown as the name with both coordinates to four decimals, so -74.006 appears as
        // -74.0060.
        assertEquals("New York (40.7128, -74.0060)", location.getText().toString());
        // The pick alone does not update the notification here. The pause and resume cycle makes
        // the screen refresh, and then the location line and the times line reflect the new place.
        controller.pause().resume();
        TestApplication.settle();
        assertEquals("Location: New York", lines(posted()).get(1));
        assertNotEquals(before.get(2), lines(posted()).get(2));

        // Three results that must be rejected: an empty name, a latitude that is not a number, and
        // a request that asks only for NAME and so returns no coordinates. The shown location
        // stays New York.
        pick(picker, "", "1", "2");
        pick(picker, "Nowhere", "north", "2");
        pick(new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                Collections.singletonList(Place.Field.NAME)).build(activity), "No coordinates", "1", "2");
        assertEquals("New York (40.7128, -74.0060)", location.getText().toString());
    }

    @Test
    public void iconHelpShowsTheBatteryOptimisationDialog() throws Exception {
        SettingsActivity activity = launch();
        click(withText(activity.getWindow().getDecorView(), "Icon not shown?"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The help link opens a dialog with the battery text, and its positive button opens the
        // system battery optimisation settings.
        assertEquals(activity.getString(R.string.battery), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareWithoutAnAppShowsAToast() throws Exception {
        SettingsActivity activity = launch();
        // Makes startActivity throw ActivityNotFoundException when no installed activity matches
        // the intent. The share buttons must catch that and show a toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity.findViewById(R.id.btn_share_facebook));
        assertEquals("לא נמצאה אפליקציה מתאימה במכשיר", ShadowToast.getTextOfLatestToast());
        // Reset so that the second assertion cannot pass on the first button's toast.
        ShadowToast.reset();
        click(activity.findViewById(R.id.btn_share_whatsapp));
        assertEquals("לא נמצאה אפליקציה מתאימה במכשיר", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dedicationLinksOpenTheirPageAndDoNotCrashWithoutABrowser() throws Exception {
        TextView dedication = launch().findViewById(R.id.text_dedicate);
        // The dedication text carries exactly two clickable spans. The first is checked for the
        // page it opens, and the second must not crash when no activity can open it.
        ClickableSpan[] links = ((Spanned) dedication.getText()).getSpans(0, dedication.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(dedication);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://memorial.example/victims?id=1", opened.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links[1].onClick(dedication); // Android's own URLSpan logs the missing browser since API 24
    }
}
