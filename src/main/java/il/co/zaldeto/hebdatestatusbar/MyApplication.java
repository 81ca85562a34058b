/*
 * Sets up the process-wide application object: onCreate records the instance for static lookup
 * and, when the notifications preference is on (it defaults to true), queues the recurring
 * notification refresh through NotificationScheduler. It also gives WorkManager its configuration,
 * and offers a static language toggle that stores the choice under PreferenceKeys.languageKey and
 * pushes the matching locale into a Resources object. getInstance returns null until onCreate has
 * run.
 */
package il.co.zaldeto.hebdatestatusbar;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import il.co.zaldeto.hebdatestatusbar.services.NotificationScheduler;

import java.util.Locale;

public class MyApplication extends Application implements androidx.work.Configuration.Provider {
    /**
     * Written once in onCreate and never cleared, so it holds this process's application for its
     * whole life.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any scheduling, so getInstance is already non-null for anything that
        // runs after this point.
        instance = this;
        // Notifications are on by default: start the recurring refresh (KEEP leaves a running one alone).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(PreferenceKeys.enableNotificationsKey, true)) {
            NotificationScheduler.enqueueRecurring(this);
        }
    }

    /**
     * WorkManager is initialised on demand with this configuration. The app runs in one process,
     * the one named after the package, where WorkManager runs its work.
     */
    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /**
     * Switches the stored language between English ("en_us") and Hebrew and applies it to the given
     * resources. With nothing stored, the language the resources show now is the one switched from.
     */
    public static void toggleLanguage(SharedPreferences prefs, Resources resources) {
        String stored = prefs.getString(PreferenceKeys.languageKey, null);
        // The stored value wins over the current resources. For example, a stored "iw_il" gives
        // isEnglish false, so "en_us" is written and Locale.US applied. With nothing stored and
        // English resources, "iw_il" is written.
        boolean isEnglish = stored != null ? stored.equals("en_us")
                : resources.getConfiguration().locale.getLanguage().equals("en");
        prefs.edit().putString(PreferenceKeys.languageKey, isEnglish ? "iw_il" : "en_us").apply();

        // Copies the current configuration so that only the locale changes and every other setting
        // carries over.
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.locale = isEnglish ? new Locale("iw", "IL") : Locale.US;
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }
}
