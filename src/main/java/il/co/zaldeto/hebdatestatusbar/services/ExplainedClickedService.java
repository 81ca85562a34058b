/*
 * Runs when the user taps the explanation prompt. It marks the explanation as acknowledged in
 * preferences, then queues an immediate NotifyService run so the main notification is rebuilt
 * without the prompt.
 */
package il.co.zaldeto.hebdatestatusbar.services;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import il.co.zaldeto.hebdatestatusbar.R;

public class ExplainedClickedService extends IntentService {
    public ExplainedClickedService() {
        super("ExplainedClickedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(getString(R.string.key_explain_clicked), true).apply();
        NotificationScheduler.enqueueNow(getApplicationContext());
    }
}
