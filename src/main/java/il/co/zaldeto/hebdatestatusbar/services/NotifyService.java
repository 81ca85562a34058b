/*
 * WorkManager worker that rebuilds the app's ongoing date notification and, during the omer, a
 * separate dismissible omer reminder. doWork loads default preferences into a field.
 * updateNotification then either cancels the periodic work or computes today's DayInfo, title
 * texts and icons, and hands off to showNotification (platform builder) or showCompatNotification
 * (NotificationCompat builder) depending on API level and manufacturer. Both builders share
 * ensureChannel, the row formatters and enableMiuiIcon, and post under one id, so each run
 * replaces the last notification. The omer reminder is reposted only when its text differs from
 * the value stored on dismissal.
 */
package il.co.zaldeto.hebdatestatusbar.services;

import static il.co.zaldeto.hebdatestatusbar.calendar.HebDateHelper.formatTime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import il.co.zaldeto.hebdatestatusbar.PreferenceKeys;
import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.activities.DayDetailActivity;
import il.co.zaldeto.hebdatestatusbar.activities.SettingsActivity;
import il.co.zaldeto.hebdatestatusbar.calendar.DayInfo;
import il.co.zaldeto.hebdatestatusbar.calendar.HebDateHelper;
import il.co.zaldeto.hebdatestatusbar.recievers.OmerReceiver;
import il.co.zaldeto.hebdatestatusbar.utils.LocationUtils;
import il.co.zaldeto.hebdatestatusbar.utils.NotificationUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

public class NotifyService extends Worker {
    public NotifyService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The preferences field must be set before updateNotification, which reads it directly.
        // Any normal return reports success, so WorkManager does not retry.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        updateNotification();
        return ListenableWorker.Result.success();
    }

    /**
     * Static formatter shared across runs; updateNotification sets its week format, gershayim and
     * Hebrew options on each run before using it.
     */
    public static final HebrewDateFormatter formatter = new HebrewDateFormatter();
    /**
     * Null until doWork assigns it, so every method that reads this field depends on being called
     * from doWork.
     */
    private SharedPreferences preferences;

    /**
     * Builds the ongoing notification with the platform builder. The caller passes dayHtml as
     * chalendarText (the title) and the omer, parasha or app-name text as htext (the content). The
     * small icon is today's bitmap, so updateNotification must call setNotificationIcon first.
     * Until the explanation is acknowledged the body becomes a prompt; after that, if zmanim
     * display is enabled, it expands into an inbox list of times.
     */
    private void showNotification(Context context, DayInfo today, Bitmap mainIcon, String chalendarText, String htext, String headerText, SharedPreferences preferences) {
        boolean displayZmanim = preferences.getBoolean(PreferenceKeys.displayZmanimInNotifKey, false);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If there is no NotificationManager, nothing is posted and no error is raised.
        if (notifyMgr == null)
            return;

        // Ongoing, not auto-cancelled and alerting only once, so the notification stays pinned and
        // stays silent on the repeated 20-minute updates.
        Notification.Builder notif = new Notification.Builder(context)
                .setLargeIcon(mainIcon)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setSmallIcon(Icon.createWithBitmap(today.getNotificationIcon()))
                .setContentTitle(chalendarText)
                .setContentText(htext)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX);

        // The app name doubles as the channel id. On API 26+ a notification without a valid
        // channel is not displayed, so ensureChannel runs before setChannelId.
        String channelId = context.getString(R.string.app_name);
        ensureChannel(context, notifyMgr, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notif.setChannelId(channelId);

        // getActivities starts settings and then puts the day-detail screen on top, so pressing
        // back from details lands in settings. CLEAR_TASK on the first intent resets any existing
        // app task.
        final Intent openSettings = new Intent(context, SettingsActivity.class);
        openSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final Intent openMain = new Intent(context, DayDetailActivity.class);

        // Set the info for the views that show in the notification panel.
        PendingIntent intent = PendingIntent.getActivities(getApplicationContext(), 0,
                new Intent[]{openSettings, openMain},
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT means this path and the compat path reuse and
        // update one PendingIntent.
        notif.setContentIntent(intent);

        boolean explainClicked = preferences.getBoolean(PreferenceKeys.explainClickedKey, false);
        // Stays false when no language is stored; the compat path instead falls back to the device
        // language.
        boolean isEnglish = false;
        // A stored language replaces the app resources' locale before the headers are read, so
        // later getString calls return that language. Any value other than "en_us" selects Hebrew
        // (Israel).
        String locale = preferences.getString(PreferenceKeys.languageKey, null);
        if (locale != null) {
            isEnglish = locale.equals("en_us");

            Configuration conf = new Configuration();
            if (isEnglish) {
                conf.locale = Locale.US;
            } else {
                conf.locale = new Locale("iw", "IL");
            }
            getApplicationContext().getResources().updateConfiguration(conf, getApplicationContext().getResources().getDisplayMetrics());
        }

        // The zmanim list is added only after acknowledgement and only when enabled. Before
        // acknowledgement, the else branch turns the notification into the prompt.
        if (explainClicked) {
            // show zmanim only if needed
            if (displayZmanim) {
                Notification.InboxStyle text = new Notification.InboxStyle();

                // A monospace font keeps the space-padded columns from String.format lined up
                // across rows.
                TypefaceSpan tfs = new TypefaceSpan("monospace");
                // The content line is repeated at the top of the expanded list, unless it is only
                // the app-name fallback.
                if (!htext.equals(context.getString(R.string.app_name)))
                    text.addLine(htext);
                text.addLine(getApplicationContext().getString(R.string.location_header) + LocationUtils.getLocationName(context));

                // The MGA setting defaults to true and decides which pair of latest shema and
                // tefila times is shown.
                boolean useMga = preferences.getBoolean(getApplicationContext().getString(R.string.key_use_mga), true);

                // add vatikin and sunrise lines
                addInboxColumns(isEnglish, text, tfs, context.getString(R.string.col_header_alos), formatTime(today.getAlos()),
                        context.getString(R.string.col_header_sunrise), formatTime(today.getSunrise()));

                // add sof shma lines
                if(useMga) {
                    addInboxColumns(isEnglish, text, tfs,
                            context.getString(R.string.col_header_sof_shma_mga), formatTime(today.getSofShmaMga()),
                            context.getString(R.string.col_header_sof_tfila_mga), formatTime(today.getSofTfilaMga()));
                } else {
                    addInboxColumns(isEnglish, text, tfs,
                            context.getString(R.string.col_header_sof_shma_gra), formatTime(today.getSofShmaGra()),
                            context.getString(R.string.col_header_sof_tfila_gra), formatTime(today.getSofTfilaGra()));
                }

                addInboxColumns(isEnglish, text, tfs, context.getString(R.string.col_header_mincha_gdola),
                        formatTime(today.getMinchaGdola()),
                        context.getString(R.string.col_header_mincha_ktana), formatTime(today.getMinchaKtana()));

                // add sunset lines
                if (today.getParasha() != null) {
                    addInboxColumns(isEnglish, text, tfs, today.getParasha(), "", context.getString(R.string.col_header_sunset), formatTime(today.getSunset()));
                    addInboxSingle(isEnglish, text, tfs, context.getString(R.string.col_header_knisat_shabbat), formatTime(today.getKnisatShabbat()));
                    addInboxColumns(isEnglish, text, tfs, context.getString(R.string.col_header_yeziat_shabbat), formatTime(today.getYeziatShabbat()),
                            context.getString(R.string.col_header_yeziat_shabbat_72), formatTime(today.getYeziatShabbat72()));

                } else {
                    addInboxColumns(isEnglish, text, tfs, context.getString(R.string.col_header_sunset),
                            formatTime(today.getSunset()),
                            context.getString(R.string.col_header_dusk), formatTime(today.getDusk()));
                }


                // When the list is expanded, this title replaces the collapsed title.
                text.setBigContentTitle(chalendarText);
                notif.setStyle(text);
            }
        } else {
            //Ask user to click
            Intent service = new Intent(context, ExplainedClickedService.class);
            PendingIntent intent2 = PendingIntent.getService(context.getApplicationContext(), 0, service, 0);

            // The big-text title and the content title are blanked, so only the explanation text
            // and the action remain visible.
            Notification.BigTextStyle s = new Notification.BigTextStyle()
                    .setBigContentTitle("");
            notif.setStyle(s);
            notif.setContentText(context.getString(R.string.notif_explain_new));
            notif
                    .setContentTitle("")
                    .setContentIntent(intent2)
                    .addAction(android.R.drawable.ic_dialog_info, getApplicationContext().getString(R.string.notif_approved),
                            intent2);

        }

        Notification n = notif.build();

        // Changes the built Notification object, so it must run after build() and before notify().
        enableMiuiIcon(n);
        // The fixed id makes each run replace the posted notification rather than add a new one.
        notifyMgr.notify(NotificationUtils.mainNotificationId, n);
    }


    /**
     * Formats two header/time pairs into one row. In English each pair is header then time, padded
     * to 15 and 5 characters: "Sunrise" and "06:12" become "Sunrise" plus 8 spaces, then "06:12",
     * then two spaces and the second pair. In Hebrew each pair is time then header, padded to 6
     * and 13. Padding only widens, so a longer header overflows and shifts the rest of the row.
     */
    private void addInboxColumns(boolean isEnglish, Notification.InboxStyle text, TypefaceSpan tfs, String headerFirst, String timeFirst, String headerSecond, String timeSecond) {
        SpannableString s;
        if (isEnglish)
            s = new SpannableString(String.format("%-15s%-5s  %-15s%-5s", headerFirst, timeFirst, headerSecond, timeSecond));
        else
            s = new SpannableString(String.format("%-6s%-13s  %-6s%-13s", timeFirst, headerFirst, timeSecond, headerSecond));

        // The monospace span covers the whole row so that every padding space has the same width
        // as the text.
        s.setSpan(tfs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.addLine(s);
    }

    /**
     * Same row layout as addInboxColumns, but for the NotificationCompat inbox used by
     * showCompatNotification; a layout change has to be made in both.
     */
    private void addCompatColumns(boolean isEnglish, NotificationCompat.InboxStyle text, TypefaceSpan tfs, String headerFirst, String timeFirst, String headerSecond, String timeSecond) {
        SpannableString s;
        if (isEnglish)
            s = new SpannableString(String.format("%-15s%-5s  %-15s%-5s", headerFirst, timeFirst, headerSecond, timeSecond));
        else
            s = new SpannableString(String.format("%-6s%-13s  %-6s%-13s", timeFirst, headerFirst, timeSecond, headerSecond));

        s.setSpan(tfs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.addLine(s);
    }

    /**
     * Single-pair row with the same English widths. The Hebrew header gets 15 characters instead
     * of 13 because no second column follows.
     */
    private void addInboxSingle(boolean isEnglish, Notification.InboxStyle text, TypefaceSpan tfs, String header, String time) {
        SpannableString s;
        if (isEnglish)
            s = new SpannableString(String.format("%-15s%-5s", header, time));
        else
            s = new SpannableString(String.format("%-6s%-15s", time, header));

        s.setSpan(tfs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.addLine(s);
    }

    /**
     * Compat counterpart of addInboxSingle, with identical formatting.
     */
    private void addCompatSingle(boolean isEnglish, NotificationCompat.InboxStyle text, TypefaceSpan tfs, String header, String time) {
        SpannableString s;
        if (isEnglish)
            s = new SpannableString(String.format("%-15s%-5s", header, time));
        else
            s = new SpannableString(String.format("%-6s%-15s", time, header));

        s.setSpan(tfs, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.addLine(s);
    }

    /**
     * Posts the dismissible omer reminder under its own id. One broadcast PendingIntent serves as
     * tap, delete and action, so any of them sends the full "omer|time" string to OmerReceiver.
     * OmerReceiver stores the string and cancels the reminder, and updateNotification then skips
     * reposting while the computed string still matches.
     */
    private void showOmerNotification(Context context, String omerCount) {
        Intent intent = new Intent(context, OmerReceiver.class);
        intent.putExtra("extra_omer", omerCount);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extra is
        // refreshed to the latest string.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        String channelId = context.getString(R.string.app_name);
        // Uses the same channel as the main notification, whose sound and vibration are disabled.
        ensureChannel(context, mNotificationManager, channelId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder.setChannelId(channelId);

        mBuilder.setSmallIcon(R.drawable.ic_omer);
        mBuilder.setAutoCancel(true);
        mBuilder.setShowWhen(false);
        mBuilder.setContentTitle("ספרת כבר עומר?");
        // Shows only the text before the first '|'; the pipe is escaped because split takes a
        // regex. The time after it affects only the dismissal comparison.
        mBuilder.setContentText(omerCount.split("\\|")[0]);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        mBuilder.setDeleteIntent(pendingIntent);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setOngoing(false);
        mBuilder.addAction(android.R.drawable.ic_popup_reminder, "שחרר להיום", pendingIntent);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

        // Because the ID remains unchanged, the existing notification is
        // updated.
        if (mNotificationManager != null) {
            mNotificationManager.notify(
                    NotificationUtils.omerNotificationId,
                    mBuilder.build()
            );
        }
    }

    /**
     * By reflection, creates a MiuiNotification, sets its customizedIcon field to true, and stores
     * it in the notification's extraNotification field. Where the class or either field is
     * missing, the exception is caught and nothing changes.
     */
    private static void enableMiuiIcon(Notification n) {
        try {
            Class clazz = Class.forName("android.app.MiuiNotification");

            Object o = clazz.newInstance();
            Field f = o.getClass().getDeclaredField("customizedIcon");
            f.setAccessible(true);
            f.set(o, true);

            Field f2 = n.getClass().getField("extraNotification");
            f2.setAccessible(true);
            f2.set(n, o);

        } catch (Throwable e) {
            // not a MIUI device
        }
    }

    /**
     * Probes for the same class and field that enableMiuiIcon uses. It returns true only when both
     * load and the class can be instantiated; updateNotification uses the result to choose which
     * large-icon builder to call.
     */
    private static boolean hasMiuiNotification() {
        try {
            Class clazz = Class.forName("android.app.MiuiNotification");

            Object o = clazz.newInstance();
            o.getClass().getDeclaredField("customizedIcon");
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    private void updateNotification() {
        // When notifications are disabled, the periodic work is cancelled and the method returns
        // before anything is built or posted.
        boolean enable = preferences.getBoolean(getApplicationContext().getString(R.string.key_enable_notifications), true);

        if (!enable) {
            NotificationScheduler.cancelRecurring(getApplicationContext());
            return;
        }

        Log.d("TAG", "updating notification");
        // The alos time is the reference instant for the JewishCalendar below, so the omer
        // calculation follows the DayInfo day rather than the current clock.
        DayInfo today = HebDateHelper.getToday(getApplicationContext(), preferences);
        Calendar cal = Calendar.getInstance();

        // These settings must be in place before getOmerText and formatOmer use the shared
        // formatter.
        formatter.setLongWeekFormat(true);
        formatter.setUseGershGershayim(false);
        formatter.setHebrewFormat(NotificationUtils.getHebrewFormatLocale(getApplicationContext()));


        long ms = today.getAlos();
        cal.setTime(new Date(ms));
        JewishCalendar jc = new JewishCalendar(cal);

        String hTime = today.getTimeText();
        String dayData = today.getDayData();
        // hHeader is title plus day data. dayHtml appends " , " and the time text: title "A", data
        // "B" and time "C" give "A B , C", which becomes the notification title.
        String dayHtml = today.getDayTitle() + " " + dayData;
        String hHeader = dayHtml;
        dayHtml = dayHtml + " , " + hTime;

        // The app name is the last fallback, and showNotification compares against it to skip a
        // duplicate line.
        String hText = getApplicationContext().getString(R.string.app_name);

        // show omer count, else the parasha with shabbat times, else the app name
        String chalendarText = NotificationUtils.getOmerText(jc, formatter);
        if (chalendarText == null) {
            String parash = today.getParasha();
            chalendarText = parash != null
                    ? String.format("%s\t%s:%s\t%s:%s", parash,
                            getApplicationContext().getString(R.string.col_header_knisat_shabbat_short),
                            formatTime(today.getKnisatShabbat()),
                            getApplicationContext().getString(R.string.col_header_yeziat_shabbat),
                            formatTime(today.getYeziatShabbat()))
                    : hText;
        }

        // Icon.createWithBitmap exists only from API 23. supportsCustomNotification returns false
        // below that level, and the compat path uses DayInfo's resource-id small icon instead.
        if (supportsCustomNotification()) {
            // create simple notification
            today.setNotificationIcon(NotificationUtils.createNotificationIcon(getApplicationContext(), today.getDayLabel(), today.getMonthLabel(), today.getIconStyle()));
            Bitmap icon;
            if (hasMiuiNotification()) {
                icon = NotificationUtils.createMiuiIcon(getApplicationContext(), today.getDayLabel(), today.getMonthLabel());
            } else {
                icon = NotificationUtils.createDefaultIcon(getApplicationContext(), today.getDayLabel(), today.getMonthLabel());
            }
            // Argument order matters: dayHtml becomes the title and chalendarText the content
            // text.
            showNotification(getApplicationContext(), today, icon, dayHtml, chalendarText, hHeader, preferences);
        } else {
            //show compat notification
            Bitmap icon;
            if (hasMiuiNotification())
                icon = NotificationUtils.createMiuiIcon(getApplicationContext(), today.getDayLabel(), today.getMonthLabel());
            else
                icon = NotificationUtils.createDefaultIcon(getApplicationContext(), today.getDayLabel(), today.getMonthLabel());

            showCompatNotification(getApplicationContext(), today, icon, dayHtml, chalendarText, preferences);
        }

        // formatOmer returns an empty string on days outside the omer, so the omer reminder is not
        // touched on those days.
        String omerCount = formatter.formatOmer(jc);
        if (omerCount.length() > 0) {
            if (preferences.getBoolean(PreferenceKeys.omerKey, true)) {
                // Because the time text is appended, a stored dismissal matches only while both
                // the count and the time text are unchanged; a change in either reposts the
                // reminder. The "_" default can never equal a string containing '|'.
                omerCount = omerCount + "|" + hTime;
                if (!omerCount.equals(preferences.getString("extra_omer", "_")))
                    showOmerNotification(getApplicationContext(), omerCount);
            } else {
                // With the omer preference off, any existing reminder is cancelled on omer days.
                NotificationUtils.cancelOmerNotification(getApplicationContext());
            }
        }
    }

    /**
     * Creates the channel only when it is absent. After creation, Android keeps its importance,
     * sound, lights and vibration, so editing these values does not affect a channel that already
     * exists.
     */
    private void ensureChannel(Context context, NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.notif_explain);

            NotificationChannel nc = notificationManager.getNotificationChannel(channelId);
            if(nc == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                nc = new NotificationChannel(channelId, name, importance);
                nc.setSound(null, null);
                nc.enableLights(false);
                nc.enableVibration(false);

                notificationManager.createNotificationChannel(nc);
            }
        }
    }

    /**
     * Returns false below API 23, and on API 23 when the manufacturer string matches the check
     * below; in those cases updateNotification uses the compat builder.
     */
    private boolean supportsCustomNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        // Samsung devices on M use the compat notification
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M
                && Build.MANUFACTURER.toLowerCase().contains("samsung"))
            return false;

        return true;
    }

    /**
     * NotificationCompat version of showNotification, with the same rows, intents and prompt. The
     * small icon is a resource id rather than a bitmap, and headerText is the content text.
     * isEnglish falls back to the device language, and the prompt keeps chalendarText as the title
     * instead of blanking it.
     */
    private void showCompatNotification(Context context, DayInfo today, Bitmap mainIcon, String chalendarText, String headerText, SharedPreferences preferences) {
        boolean displayZmanim = preferences.getBoolean(PreferenceKeys.displayZmanimInNotifKey, false);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyMgr == null)
            return;

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);

        // Main notification setup
        mNotifyBuilder
                .setLargeIcon(mainIcon)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setSmallIcon(today.getSmallIconRes())
                .setContentTitle(chalendarText)
                .setContentText(headerText)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX);

        String channelId = context.getString(R.string.app_name);
        ensureChannel(context, notifyMgr, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotifyBuilder.setChannelId(channelId);

        // Notification main action to navigate into main view
        final Intent openMain = new Intent(context, DayDetailActivity.class);
        final Intent openSettings = new Intent(context, SettingsActivity.class);
        openSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Set the info for the views that show in the notification panel.
        PendingIntent intent = PendingIntent.getActivities(getApplicationContext(), 0,
                new Intent[]{openSettings, openMain},
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotifyBuilder.setContentIntent(intent);

        boolean explainClicked = preferences.getBoolean(PreferenceKeys.explainClickedKey, false);
        // Default comes from the device language; a stored language preference below overrides it.
        boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
        String locale = preferences.getString(PreferenceKeys.languageKey, null);
        if (locale != null) {
            isEnglish = locale.equals("en_us");

            Configuration conf = new Configuration();
            if (isEnglish) {
                conf.locale = Locale.US;
            } else {
                conf.locale = new Locale("iw", "IL");
            }
            getApplicationContext().getResources().updateConfiguration(conf, getApplicationContext().getResources().getDisplayMetrics());
        }

        if (explainClicked) {
            // show zmanim only if needed
            if (displayZmanim) {
                NotificationCompat.InboxStyle text = new NotificationCompat.InboxStyle();

                TypefaceSpan tfs = new TypefaceSpan("monospace");
                // The first line repeats the content text unless it is only the app-name fallback.
                if (!headerText.equals(context.getString(R.string.app_name)))
                    text.addLine(headerText);

                text.addLine(getApplicationContext().getString(R.string.location_header) + LocationUtils.getLocationName(context));

                boolean useMga = preferences.getBoolean(getApplicationContext().getString(R.string.key_use_mga), true);

                // add vatikin and sunrise lines
                addCompatColumns(isEnglish, text, tfs, context.getString(R.string.col_header_alos), formatTime(today.getAlos()),
                        context.getString(R.string.col_header_sunrise), formatTime(today.getSunrise()));

                if(useMga) {
                    addCompatColumns(isEnglish, text, tfs,
                            context.getString(R.string.col_header_sof_shma_mga), formatTime(today.getSofShmaMga()),
                            context.getString(R.string.col_header_sof_tfila_mga), formatTime(today.getSofTfilaMga()));
                } else {
                    addCompatColumns(isEnglish, text, tfs,
                            context.getString(R.string.col_header_sof_shma_gra), formatTime(today.getSofShmaGra()),
                            context.getString(R.string.col_header_sof_tfila_gra), formatTime(today.getSofTfilaGra()));
                }

                addCompatColumns(isEnglish, text, tfs, context.getString(R.string.col_header_mincha_gdola),
                        formatTime(today.getMinchaGdola()),
                        context.getString(R.string.col_header_mincha_ktana), formatTime(today.getMinchaKtana()));

                // add sunset lines
                if (today.getParasha() != null) {
                    addCompatColumns(isEnglish, text, tfs, today.getParasha(), "", context.getString(R.string.col_header_sunset), formatTime(today.getSunset()));
                    addCompatSingle(isEnglish, text, tfs, context.getString(R.string.col_header_knisat_shabbat), formatTime(today.getKnisatShabbat()));
                    addCompatColumns(isEnglish, text, tfs, context.getString(R.string.col_header_yeziat_shabbat), formatTime(today.getYeziatShabbat()),
                            context.getString(R.string.col_header_yeziat_shabbat_72), formatTime(today.getYeziatShabbat72()));
                } else {
                    addCompatColumns(isEnglish, text, tfs, context.getString(R.string.col_header_sunset),
                            formatTime(today.getSunset()),
                            context.getString(R.string.col_header_dusk), formatTime(today.getDusk()));
                }


                text.setBigContentTitle(chalendarText);
                mNotifyBuilder.setStyle(text);
            }
        } else {
            //Ask user to click
            Intent service = new Intent(context, ExplainedClickedService.class);
            // Tap and action share one PendingIntent that starts ExplainedClickedService.
            PendingIntent intent2 = PendingIntent.getService(context.getApplicationContext(), 0, service, 0);

            mNotifyBuilder
                    .setContentTitle(chalendarText)
                    .setContentText(context.getString(R.string.notif_explain_new))
                    .setContentIntent(intent2)
                    .addAction(android.R.drawable.ic_dialog_info, getApplicationContext().getString(R.string.notif_approved),
                            intent2);

        }

        // As in showNotification, the MIUI tweak is applied to the built object and the fixed main
        // id replaces the previous notification.
        Notification n = mNotifyBuilder.build();

        enableMiuiIcon(n);
        notifyMgr.notify(NotificationUtils.mainNotificationId, n);
    }
}
