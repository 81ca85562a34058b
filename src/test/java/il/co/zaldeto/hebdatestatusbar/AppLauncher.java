/*
 * main runs the nested Host class through JUnitCore, so Robolectric's runner supplies the Android
 * environment, and exits with 0 only when it passed. Host builds the activity, waits for queued
 * work, then prints the view tree and the posted notifications. When the tap property is set, it
 * fires every matching action, runs any IntentService that started, waits again and prints again.
 * print walks the view hierarchy recursively, and awaitWork polls WorkManager until the
 * NotifyService runs settle.
 */
package il.co.zaldeto.hebdatestatusbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import il.co.zaldeto.hebdatestatusbar.activities.SettingsActivity;
import il.co.zaldeto.hebdatestatusbar.services.NotifyService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the app in its host, Robolectric (not a test): Robolectric creates the application from the
 * manifest, the launcher activity SettingsActivity is launched, WorkManager runs the NotifyService
 * that the screen queues, and what the screen shows and each posted notification are printed.
 * Run with: mvn -q test-compile exec:exec@start (add -Dtap=OK to tap the notification's OK action).
 */
public class AppLauncher {
    public static void main(String[] args) {
        // Going through JUnit is what gives Host the Robolectric runner and its Android
        // environment.
        org.junit.runner.Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            // setup() takes the activity through create, start and resume, so the screen is fully
            // built before it is printed.
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            awaitWork(activity);
            System.out.println("== Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "");
            printNotifications(activity);
            // -Dtap=TITLE: the user taps the notification action with that title; the host delivers it.
            String tap = System.getProperty("tap", "");
            // Every action on every posted notification is checked, so each one whose title
            // matches is sent.
            for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications())
                for (Notification.Action action : actions(posted.getNotification()))
                    if (!tap.isEmpty() && tap.contentEquals(action.title)) {
                        System.out.println("== Tapped [" + action.title + "]");
                        action.actionIntent.send();
                        // The service the action started is read back from the shadow application
                        // and run by hand: create, handleIntent, destroy.
                        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
                        // Null when sending the action started no service.
                        if (service != null)
                            Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
                                    .asSubclass(IntentService.class), service).create().handleIntent().destroy();
                        awaitWork(activity);
                        printNotifications(activity);
                    }
        }
    }

    private static Notification.Action[] actions(Notification notification) {
        // A notification without actions has a null array; the empty array lets callers loop
        // without checking.
        return notification.actions == null ? new Notification.Action[0] : notification.actions;
    }

    private static void printNotifications(android.content.Context context) {
        System.out.println("== Notifications");
        for (StatusBarNotification posted : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            System.out.println("#" + posted.getId() + " title: " + extras.getCharSequence(Notification.EXTRA_TITLE));
            System.out.println("   text: " + extras.getCharSequence(Notification.EXTRA_TEXT));
            // Only inbox-style notifications carry text lines, so this may be null.
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (CharSequence line : lines == null ? new CharSequence[0] : lines)
                System.out.println("   | " + line);
            for (Notification.Action action : actions(posted.getNotification()))
                System.out.println("   [" + action.title + "]");
        }
    }

    /** Idles the main looper until no NotifyService run is queued or running. */
    static void awaitWork(android.content.Context context) throws Exception {
        // Gives up after 30 seconds, even if work is still busy.
        long end = System.currentTimeMillis() + 30_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(NotifyService.class.getName()).get();
            boolean busy = false;
            for (WorkInfo info : infos)
                busy |= info.getState() == WorkInfo.State.RUNNING
                        || (info.getTags().contains("a_now") && !info.getState().isFinished());
            // Needs three quiet checks in a row, 100 ms apart, so that work queued by
            // just-finished work is still caught.
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // CompoundButton is tested before TextView because it is a TextView; checked state prints
        // as [x], and disabled ones are marked.
        if (view instanceof CompoundButton)
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] "
                    + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : " "));
    }
}
