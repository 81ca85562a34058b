/*
 * Saves the omer text from the intent extra in default preferences under the same key, then
 * cancels the omer notification. NotifyService compares against this stored value so it does not
 * repost a reminder the user already dismissed.
 */
package il.co.zaldeto.hebdatestatusbar.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import il.co.zaldeto.hebdatestatusbar.utils.NotificationUtils;

public class OmerReceiver extends BroadcastReceiver {
    public OmerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TAG", intent.getStringExtra("extra_omer"));
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("extra_omer", intent.getStringExtra("extra_omer")).apply();
        NotificationUtils.cancelOmerNotification(context.getApplicationContext());
    }
}
