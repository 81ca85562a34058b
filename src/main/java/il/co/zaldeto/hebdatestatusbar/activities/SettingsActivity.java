/*
 * Runs the settings screen. It loads stored choices from the default SharedPreferences into
 * switches and radio groups, writes each change back, and asks NotificationScheduler to rebuild
 * the notification. Resources are switched to the locale from NotificationUtils before the layout
 * inflates. The toolbar language icon toggles that language and recreates the activity, so this
 * step runs again. A place is chosen through the Places autocomplete screen, and its result comes
 * back in onActivityResult to be saved via LocationUtils. Other handlers open share intents, help
 * dialogs and the day details screen, log clicks to Firebase Analytics and record caught failures
 * in Crashlytics.
 */
package il.co.zaldeto.hebdatestatusbar.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import il.co.zaldeto.hebdatestatusbar.MyApplication;
import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.services.NotificationScheduler;
import il.co.zaldeto.hebdatestatusbar.services.NotifyService;
import il.co.zaldeto.hebdatestatusbar.utils.LocationUtils;
import il.co.zaldeto.hebdatestatusbar.utils.NotificationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

/**
 * Implements both checked-change listener interfaces, so this one instance handles every switch
 * toggle and radio-group change through the two onCheckedChanged overloads, each dispatching on a
 * view id.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private SwitchCompat notificationSwitch;
    /**
     * Assigned only when the omer text for today is non-empty; otherwise it stays null, so any new
     * use outside that branch of onCreate needs a null check.
     */
    private SwitchCompat omerSwitch;
    private SwitchCompat zmanimSwitch;
    /**
     * Unlike the other switches, its checked state is loaded in onResume rather than onCreate, so
     * it is re-read from prefs each time the screen returns.
     */
    private SwitchCompat nightDateSwitch;
    private SwitchCompat nightIconSwitch;
    /**
     * Set first in onCreate and read by almost every handler, so no listener here may fire before
     * onCreate has run.
     */
    private SharedPreferences prefs;

    /**
     * Updated by updateLocationText on every resume and after a place is saved; left as it is when
     * LocationUtils returns no text.
     */
    private TextView locationValue;

    /**
     * One method reference is shared by both toolbar icons; onIconClicked tells them apart by view
     * id.
     */
    private final View.OnClickListener iconClickListener = this::onIconClicked;
    @SuppressLint("NonConstantResourceId")
    private void onIconClicked(View view) {
        // Ids other than the two icons fall through and do nothing.
        switch (view.getId()) {
            case R.id.icon_language: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Icon launguage clicked");
                FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // Places is deinitialized because launchPlacePicker initialized it with the old
                // locale; the next launch reinitializes it with the new one. recreate() reruns
                // onCreate, which applies the toggled locale before inflating.
                MyApplication.toggleLanguage(prefs, getResources());
                if (Places.isInitialized()) {
                    Places.deinitialize();
                }
                recreate();
                break;
            }
            case R.id.icon_time: {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Icon day details clicked");
                FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent(this, DayDetailActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Shares the app's store page link as plain text, preferring a Facebook app when one is
     * installed.
     */
    private final View.OnClickListener facebookShareListener = this::shareOnFacebook;
    private void shareOnFacebook(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Facebook share clicked");
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        // Lists every activity that can take a plain-text send. The first whose lowercased package
        // name contains "facebook" is pinned as the target; if none matches, the intent stays
        // unpinned and the system resolves it among all matching apps.
        List<ResolveInfo> resolvedInfoList = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo resInfo : resolvedInfoList) {
            if(resInfo.activityInfo.packageName.toLowerCase().contains("facebook")){
                share.setPackage(resInfo.activityInfo.packageName);
                break;
            }
        }
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), "לא נמצאה אפליקציה מתאימה במכשיר", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private final View.OnClickListener whatsappShareListener = this::shareOnWhatsapp;
    private void shareOnWhatsapp(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Whatsapp share clicked");
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        // Pinned to the WhatsApp package. When that app is absent, startActivity throws
        // ActivityNotFoundException, which the catch below handles.
        sendIntent.setPackage("com.whatsapp");
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), "לא נמצאה אפליקציה מתאימה במכשיר", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the library's resolution dialog only for missing, outdated or disabled Play services;
     * success and any other status show nothing. The dialogs use request code 0, which
     * onActivityResult does not handle.
     */
    private void showPlayServicesErrorDialog() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
                GoogleApiAvailability.getInstance().getErrorDialog(this, ConnectionResult.SERVICE_MISSING, 0).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                GoogleApiAvailability.getInstance().getErrorDialog(this, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                GoogleApiAvailability.getInstance().getErrorDialog(this, ConnectionResult.SERVICE_DISABLED, 0).show();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ParcelCreator")
    private static class SafeLinkSpan extends URLSpan {
        SafeLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Noam&Dana clicked");
                FirebaseAnalytics.getInstance(widget.getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                super.onClick(widget);
            } catch (ActivityNotFoundException | SecurityException e) {
                Toast.makeText(widget.getContext(), "זמנית לא ניתן לפתוח את הקישור", Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The cast relies on setupToolbar setting LinkMovementMethod first, which makes the TextView
     * keep its text as a spannable. Each URLSpan is swapped in place, so the links keep their text
     * ranges but get SafeLinkSpan's click handling.
     */
    private void replaceLinkSpans(TextView tv) {
        SpannableString current = (SpannableString) tv.getText();
        URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int start = current.getSpanStart(urlSpan);
            int end = current.getSpanEnd(urlSpan);
            // The old span is removed before the new one is set over the same start and end, so
            // each range holds one link span. Flags 0 take the default span behaviour.
            current.removeSpan(urlSpan);
            current.setSpan(new SafeLinkSpan(urlSpan.getURL()), start, end, 0);
        }
    }

    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Any Throwable from installing the toolbar or hiding its title is recorded, and setup
        // continues to the dedication text and icons.
        try {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

        TextView tv = findViewById(R.id.text_dedicate);
        // findViewById returns null when the inflated layout lacks this view; the dedication is
        // then skipped.
        if (tv != null) {
            String text = "מוקדש לזכרם של<a href=\"http://memorial.example/victims?id=1\"> דנה</a> <a href=\"http://memorial.example/victims?id=2\"> ונועם</a> כהן";
            // Html.fromHtml turns the two anchors into URLSpans, which replaceLinkSpans then
            // replaces after the movement method makes them clickable.
            tv.setText(Html.fromHtml(text));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            replaceLinkSpans(tv);
        }

        // Both icons are looked up inside the toolbar and share iconClickListener.
        View iconLanguage = myToolbar.findViewById(R.id.icon_language);
        iconLanguage.setOnClickListener(iconClickListener);
        View iconTime = myToolbar.findViewById(R.id.icon_time);
        iconTime.setOnClickListener(iconClickListener);
        iconLanguage.setContentDescription(getString(R.string.language_content_description));
    }

    /**
     * The night-icon option can only be used while the night date switch is on. When that switch
     * is off, the night-icon switch is disabled and greyed with R.color.radio_selector; when it is
     * on, it is enabled and drawn in R.color.blue.
     */
    private void updateNightDateState() {
        boolean dateInNighIsEnabled = prefs.getBoolean(getString(R.string.key_switch_date_in_night), false);
        int color = getResources().getColor(dateInNighIsEnabled ? R.color.blue : R.color.radio_selector);
        nightIconSwitch.setTextColor(color);
        nightIconSwitch.setEnabled(dateInNighIsEnabled);
    }

    /**
     * Reads the saved location text through LocationUtils; a null result keeps whatever the label
     * already shows.
     */
    private void updateLocationText() {
        String address = LocationUtils.getLocationText(getApplicationContext());
        if (address != null) {
            locationValue.setText(address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: every later read of stored choices in onCreate and the handlers uses
        // prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Locale myLocale = NotificationUtils.getLocale(getApplicationContext());
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        // Applied before setContentView, so strings inflated from the layout use the chosen locale
        // rather than the device default.
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        setContentView(R.layout.activity_settings);
        View facebookBtn = findViewById(R.id.btn_share_facebook);
        facebookBtn.setOnClickListener(facebookShareListener);
        View whatsappBtn = findViewById(R.id.btn_share_whatsapp);
        whatsappBtn.setOnClickListener(whatsappShareListener);

        locationValue = findViewById(R.id.location_value);

        notificationSwitch = findViewById(R.id.checkbox_enable_notification);
        // Defaults used when a key is absent: notifications on, night icon off, zmanim off, MGA
        // format on, Israel on, omer on.
        boolean enableNotification = prefs.getBoolean(getString(R.string.key_enable_notifications), true);
        notificationSwitch.setChecked(enableNotification);
        // Each listener is attached after its initial setChecked, so loading stored values writes
        // nothing back and schedules nothing.
        notificationSwitch.setOnCheckedChangeListener(this);

        nightDateSwitch = findViewById(R.id.checkbox_switch_date_in_night);
        nightDateSwitch.setOnCheckedChangeListener(this);
        nightIconSwitch = findViewById(R.id.checkbox_use_night_icon);
        boolean enableNightIcon = prefs.getBoolean(getString(R.string.key_enable_night_iversion), false);
        nightIconSwitch.setChecked(enableNightIcon);
        nightIconSwitch.setOnCheckedChangeListener(this);

        zmanimSwitch = findViewById(R.id.checkbox_enable_times_display_in_notif);
        boolean enableZmanim = prefs.getBoolean(getString(R.string.key_display_zmanim_in_notification), false);
        zmanimSwitch.setChecked(enableZmanim);
        zmanimSwitch.setOnCheckedChangeListener(this);

        RadioGroup radioGroupFormat = findViewById(R.id.radio_group_format);
        boolean isMga = prefs.getBoolean(getString(R.string.key_use_mga), true);
        // check() runs before the listener is attached for the same reason, so restoring the
        // selection does not reschedule.
        radioGroupFormat.check(isMga ? R.id.format_mga : R.id.format_gra);
        radioGroupFormat.setOnCheckedChangeListener(this);

        RadioGroup radioGroupIsIsrael = findViewById(R.id.radio_group_is_israel);
        boolean isIsrael = prefs.getBoolean(PreferenceKeys.isIsraelKey, true);
        radioGroupIsIsrael.check(isIsrael ? R.id.is_israel : R.id.is_not_israel);
        radioGroupIsIsrael.setOnCheckedChangeListener(this);

        JewishCalendar calendar = new JewishCalendar();
        // A JewishCalendar built with no arguments refers to the current date, so the omer switch
        // appears only on days the formatter yields omer text.
        String omer = NotifyService.formatter.formatOmer(calendar);
        // The omer switch is shown only during the omer count
        if (omer.length() > 0) {
            omerSwitch = findViewById(R.id.checkbox_enable_omer);
            omerSwitch.setVisibility(View.VISIBLE);
            boolean omerEnabled = prefs.getBoolean(PreferenceKeys.omerKey, true);
            omerSwitch.setChecked(omerEnabled);
            omerSwitch.setOnCheckedChangeListener(this);
        }

        // Runs last, after the layout exists, because it looks up the toolbar and dedication
        // views.
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the notification on every return to the screen, such as back from system
        // settings or the day details screen, when notifications are enabled (default on).
        if (prefs.getBoolean(PreferenceKeys.enableNotificationsKey, true)) {
            NotificationScheduler.enqueueNow(getApplicationContext());
        }
        // Setting the switch here can fire onCheckedChanged; its isShown guard decides whether
        // that write goes through.
        nightDateSwitch.setChecked(prefs.getBoolean(PreferenceKeys.switchDateInNightKey, false));
        updateNightDateState();
        updateLocationText();
    }

    /**
     * Shows any Play services error dialog and then opens the place picker regardless of the
     * status found.
     */
    public void chooseLocationOnMap(View view) {
        showPlayServicesErrorDialog();
        launchPlacePicker();
    }

    public void helpWithIconNotShown(View view) {
        // API 23 and up get the battery-optimization explanation; older versions get the generic
        // no-icon help.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showBatteryOptimizationDialog();
        } else {
            showNoIconDialog();
        }
    }

    /**
     * Codes 1 and 2 are matched in onActivityResult; 1000 tags the place picker request started in
     * launchPlacePicker.
     */
    private static final int REQUEST_CODE_BATTERY_OPTIMIZATION = 1;
    private static final int REQUEST_CODE_DAY_DETAILS = 2;
    private static final int PLACE_PICKER_REQUEST = 1000;

    /**
     * Opens the system list of battery optimization exemptions with startActivity, so no result
     * returns to onActivityResult.
     */
    private void openBatterySettings(DialogInterface dialog, int id) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Opens the troubleshooting help page in a browser.
     */
    private void openIconHelpLink(DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://miil.co.il/%D7%9E%D7%93%D7%A8%D7%99%D7%9B%D7%99%D7%9D/%D7%9E%D7%93%D7%A8%D7%99%D7%9A-%D7%AA%D7%99%D7%A7%D7%95%D7%9F-%D7%94%D7%AA%D7%A8%D7%90%D7%95%D7%AA-%D7%A4%D7%95%D7%A9/"));
        startActivity(intent);
    }

    /**
     * Opens the same help page as openIconHelpLink, from the no-icon dialog.
     */
    private void openIconHelpLinkFromNoIcon(DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://miil.co.il/%D7%9E%D7%93%D7%A8%D7%99%D7%9B%D7%99%D7%9D/%D7%9E%D7%93%D7%A8%D7%99%D7%9A-%D7%AA%D7%99%D7%A7%D7%95%D7%9F-%D7%94%D7%AA%D7%A8%D7%90%D7%95%D7%AA-%D7%A4%D7%95%D7%A9/"));
        startActivity(intent);
    }

    /**
     * The positive button opens battery settings and the negative one opens the help page.
     */
    private void showBatteryOptimizationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("סיבה: מצב חיסכון בטריה")
                .setMessage(R.string.battery)
                .setPositiveButton(R.string.notif_approved, (dialog, id) -> openBatterySettings(dialog, id))
                .setNegativeButton("מדריך לתקלות שיואמי", (dialog, id) -> openIconHelpLink(dialog, id))
                .show();
    }

    /**
     * The positive button has no listener, so it only dismisses the dialog.
     */
    private void showNoIconDialog() {
        new AlertDialog.Builder(this)
                .setTitle("No Icon")
                .setMessage("Unfortunately, some device manufactures are blocking display of icons in the status bar made by 3rd party apps like this app.\n" +
                        "In this case you can try exclude our app from that list.\n" +
                        "Other manufactures won't let app use different icon than the icon used in your home screen. It may be different for every device.")
                .setPositiveButton(R.string.notif_approved, null)
                .setNegativeButton("מדריך לתקלות שיואמי", (dialog, id) -> openIconHelpLinkFromNoIcon(dialog, id))
                .show();
    }

    /**
     * Places is initialized once, with the app's chosen locale; the language toggle deinitializes
     * it so the next call here reinitializes it in the new language.
     */
    private void launchPlacePicker() {
        if (!Places.isInitialized()) {
            Locale myLocale = NotificationUtils.getLocale(getApplicationContext());
            Places.initialize(getApplicationContext(), PreferenceKeys.googleApiKey, myLocale);
        }

        // Only coordinates and name are requested; LocationUtils.toGeoLocation builds the saved
        // location from the returned Place.
        List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setHint(getString(R.string.place_picker_help))
                .build(this);
        // The chosen place comes back to onActivityResult under PLACE_PICKER_REQUEST.
        startActivityForResult(intent, PLACE_PICKER_REQUEST);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_BATTERY_OPTIMIZATION: {
                // On success the night date preference is stored and the notification rebuilt; any
                // other result unchecks the night date switch.
                if (resultCode == RESULT_OK) {
                    prefs.edit().putBoolean(PreferenceKeys.switchDateInNightKey, true).apply();
                    NotificationScheduler.enqueueNow(getApplicationContext());
                } else {
                    nightDateSwitch.setChecked(false);
                }
                break;
            }
            case REQUEST_CODE_DAY_DETAILS: {
                // Reopens the day details screen only when the previous one reported RESULT_OK.
                if (resultCode == RESULT_OK) {
                    Intent dayDetail = new Intent(this, DayDetailActivity.class);
                    startActivity(dayDetail);
                }
                break;
            }
            case PLACE_PICKER_REQUEST: {
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(intent);
                    // toGeoLocation may return null; then nothing is saved and the label stays as
                    // it is.
                    GeoLocation geoLocation = LocationUtils.toGeoLocation(place);
                    if (geoLocation != null) {
                        LocationUtils.saveLocation(prefs, geoLocation);
                        updateLocationText();
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(intent);
                    String statusStr = status.getStatusMessage();
                    if (statusStr != null) {
                        Log.w("SettingsActivity", statusStr);
                    }
                }
                break;
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Ignores toggles from a button that is hidden or not attached to a window, so a
        // setChecked made while the screen is not shown writes nothing and schedules nothing.
        if (!compoundButton.isShown()) {
            return;
        }
        switch (compoundButton.getId()) {
            case R.id.checkbox_enable_notification:
                prefs.edit().putBoolean(getString(R.string.key_enable_notifications), isChecked).apply();
                // Turning notifications on starts the recurring schedule and an immediate rebuild;
                // turning them off cancels the recurring work and resets notification state
                // through NotificationUtils.
                if (isChecked) {
                    NotificationScheduler.enqueueRecurring(getApplicationContext());
                    NotificationScheduler.enqueueNow(getApplicationContext());
                } else {
                    NotificationScheduler.cancelRecurring(getApplicationContext());
                    NotificationUtils.resetNotificationsState(getApplicationContext());
                }
                break;

            case R.id.checkbox_enable_times_display_in_notif:
                prefs.edit().putBoolean(getString(R.string.key_display_zmanim_in_notification), isChecked).apply();
                NotificationScheduler.enqueueNow(getApplicationContext());
                break;

            case R.id.checkbox_switch_date_in_night:

                prefs.edit().putBoolean(getString(R.string.key_switch_date_in_night), isChecked).apply();
                // Refreshes the night-icon switch's enabled state and colour right away, since it
                // depends on this choice.
                updateNightDateState();
                NotificationScheduler.enqueueNow(getApplicationContext());

                break;

            case R.id.checkbox_use_night_icon:
                prefs.edit().putBoolean(getString(R.string.key_enable_night_iversion), isChecked).apply();
                NotificationScheduler.enqueueNow(getApplicationContext());

                break;

            case R.id.checkbox_enable_omer:
                // Stores the omer choice and rebuilds the notification; this switch has a listener
                // only on days when it was made visible.
                prefs.edit().putBoolean(getString(R.string.key_display_omer_notification), isChecked).apply();
                NotificationScheduler.enqueueNow(getApplicationContext());
                break;

            default:
                break;
        }
    }

    /**
     * Both radio groups share this handler, and their button ids are distinct, so the checked id
     * alone selects which preference to write.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // checkedId is the id of the newly checked button. An id matching no case writes nothing but
        // still reschedules below.
        switch (checkedId) {
            case R.id.format_mga:
                prefs.edit().putBoolean(getString(R.string.key_use_mga), true).apply();
                break;
            case R.id.format_gra:
                prefs.edit().putBoolean(getString(R.string.key_use_mga), false).apply();
                break;
            case R.id.is_israel:
                prefs.edit().putBoolean(PreferenceKeys.isIsraelKey, true).apply();
                break;
            case R.id.is_not_israel:
                prefs.edit().putBoolean(PreferenceKeys.isIsraelKey, false).apply();
                break;
        }
        // Rebuilds the notification only when notifications are enabled, treating a missing key as
        // enabled.
        if (prefs.getBoolean(getString(R.string.key_enable_notifications), true)) {
            NotificationScheduler.enqueueNow(getApplicationContext());
        }
    }

    /**
     * Called only for configuration changes the activity is set to handle itself; it just logs, so
     * the current views and locale stay as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("TAG", "onConfigurationChanged");
    }
}
