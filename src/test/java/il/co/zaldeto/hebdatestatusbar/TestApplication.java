/*
 * Replaces the application in tests. Before MyApplication.onCreate queues work, each start waits
 * for the previous app's tasks, closes WorkManager's stored instances and clears them.
 * WorkManager's two executors are routed through track, so pending counts outstanding tasks across
 * applications. settle uses that count, together with the main looper, to wait until work has
 * stopped; lines and recurringState let tests read what was posted and queued.
 */
package il.co.zaldeto.hebdatestatusbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app for tests. WorkManager keeps its instance in static fields, which outlive one test's
 * application: it is started afresh here, on executors that settle() can wait for.
 */
public class TestApplication extends MyApplication {
    /**
     * Static, so a new application can see tasks still queued by the previous application's
     * executors.
     */
    private static final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService workThread = Executors.newSingleThreadExecutor();
    private final ExecutorService taskThread = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        try {
            // Let the last test's WorkManager finish with its database before it is closed.
            for (int wait = 0; pending.get() > 0 && wait < 2000; wait++)
                Thread.sleep(5);
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                // Reads WorkManagerImpl's private static fields through reflection.
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                WorkManagerImpl previous = (WorkManagerImpl) field.get(null);
                if (previous != null)
                    previous.getWorkDatabase().close();
                // Cleared so that WorkManager.getInstance builds a new instance from this
                // application's configuration.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // super.onCreate runs last, so the recurring work is queued on the fresh WorkManager.
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setDefaultProcessName(getPackageName())
                .setExecutor(command -> track(workThread, command))
                .setTaskExecutor(command -> track(taskThread, command))
                .build();
    }

    private void track(ExecutorService executor, Runnable command) {
        // Counted before hand-off, so settle never sees zero between queueing and running. The
        // finally block means a task that throws still counts down.
        pending.incrementAndGet();
        executor.execute(() -> {
            try {
                command.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /** Runs the main looper until WorkManager has nothing left to do now. */
    public static void settle() throws InterruptedException {
        // Needs two idle checks in a row, sleeping 5 ms between busy checks. It has no time limit,
        // so it waits as long as work keeps arriving.
        for (int quiet = 0; quiet < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            if (!idle)
                Thread.sleep(5);
        }
    }

    /** The inbox lines of a notification, none when it has no inbox. */
    public static List<String> lines(Notification notification) {
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Returns an empty list when the notification has no text lines; otherwise each line
        // becomes a string.
        return lines == null ? Arrays.asList() : Arrays.stream(lines).map(CharSequence::toString).toList();
    }

    /** The state of the 20-minute refresh, null when it was never queued. */
    public static WorkInfo.State recurringState() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("a_recurring").get();
        return infos.isEmpty() ? null : infos.get(0).getState();
    }
}
