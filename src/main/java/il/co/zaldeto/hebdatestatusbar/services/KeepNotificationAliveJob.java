/*
 * Keeps the notification alive by having a recurring Firebase JobDispatcher job restart
 * NotifyService. schedule registers the job under the class's simple name as its tag and replaces
 * any earlier job with that tag. cancel removes the job by the same tag.
 */
package il.co.zaldeto.hebdatestatusbar.services;

import android.content.Intent;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import il.co.zaldeto.hebdatestatusbar.MyApplication;

import java.util.concurrent.TimeUnit;

/**
 * A recurring job that starts the NotifyService, so the notification is shown again.
 * It runs within a window of up to 15 minutes.
 */
public class KeepNotificationAliveJob extends JobService{
    private static final String tag = KeepNotificationAliveJob.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters job) {
        startService(new Intent(getApplicationContext(), NotifyService.class));
        // Returning false tells the dispatcher this run is finished once startService returns; the
        // service then runs on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks the dispatcher not to retry an interrupted run; the recurring schedule still
        // continues.
        return false;
    }

    public static void schedule() {
        FirebaseJobDispatcher jobDispatcher = MyApplication.getInstance().getJobDispatcher();

        // The trigger window runs from 0 to 900 seconds, and mustSchedule throws instead of
        // returning a failure code if scheduling fails.
        jobDispatcher.mustSchedule(jobDispatcher.newJobBuilder()
                .setService(KeepNotificationAliveJob.class)
                .setTag(tag)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger( Trigger.executionWindow(0, (int) TimeUnit.MINUTES.toSeconds(15)))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build());
    }

    public static void cancel() {
        FirebaseJobDispatcher jobDispatcher = MyApplication.getInstance().getJobDispatcher();
        jobDispatcher.cancel(tag);
    }
}
