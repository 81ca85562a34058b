/*
 * Static WorkManager helpers that queue NotifyService once, or every 20 minutes, and cancel the
 * periodic work. The periodic request is registered as unique work under tag + "_recurring", and
 * cancelRecurring cancels that same unique name.
 */
package il.co.zaldeto.hebdatestatusbar.services;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class NotificationScheduler {
    private static final String tag = "a";

    public static void cancelRecurring(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(tag + "_recurring");
    }

    public static void enqueueNow(Context context) {
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(NotifyService.class)
                .addTag(tag + "_now")
                .build();
        WorkManager.getInstance(context).enqueue(req);
    }

    public static void enqueueRecurring(Context context) {
        // With KEEP, an already-registered periodic job is left untouched, so repeated calls, such
        // as one on each boot, do not restart its schedule.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(NotifyService.class, 20, TimeUnit.MINUTES)
                .addTag(tag + "_recurring")
                .build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(tag + "_recurring", ExistingPeriodicWorkPolicy.KEEP, req);
    }
}
