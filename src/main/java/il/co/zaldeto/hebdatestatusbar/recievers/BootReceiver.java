/*
 * Runs when the receiver gets a broadcast. If the notifications preference is on (it defaults to
 * on), it registers the periodic notification work and also queues one immediate update, so the
 * date notification appears without waiting for the first period.
 */
package il.co.zaldeto.hebdatestatusbar.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import il.co.zaldeto.hebdatestatusbar.R;
import il.co.zaldeto.hebdatestatusbar.services.NotificationScheduler;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences and WorkManager are reached through the application context rather than the
        // short-lived receiver context.
        context = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(context.getString(R.string.key_enable_notifications), true)) {
            NotificationScheduler.enqueueRecurring(context);
            NotificationScheduler.enqueueNow(context);
        }
    }
}
