package ch.nth.news.common.settings.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import ch.nth.news.common.R;
import ch.nth.news.lib.receivers.NewsDownloadReceiver;

import java.util.ArrayList;
import java.util.Set;

/**
 * Schedules a daily broadcast to {@link ch.nth.news.lib.receivers.NewsDownloadReceiver} through a
 * *Pending Intent* if the automatic update preference is enabled, and cancels it otherwise.
 */
public class ScheduleReceiver extends BroadcastReceiver {
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     *
     * @param context Context in which receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast BootReceiver forwards, so the alarm is re-registered or
        // cancelled from the current preferences each time.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Intent i = new Intent(context, NewsDownloadReceiver.class);
        // Stored inverted. When the cellular-data preference is missing it counts as true, so
        // "only_wifi" is false.
        i.putExtra("only_wifi",
                !prefs.getBoolean(context.getString(R.string.key_pref_use_cellular_data), true));

        // When the preference is absent, an empty list is sent rather than null.
        Set<String> selections = prefs.getStringSet(context.getString(R.string.key_categories), null);
        final ArrayList<String> categoriesSelected = new ArrayList<>();
        if (selections != null) {
            for (String s : selections) {
                categoriesSelected.add(s);
            }
        }
        i.putStringArrayListExtra("categories_selected", categoriesSelected);

        // Request code 0 is fixed and the target class is the same each time, so the same
        // PendingIntent is returned on every call. FLAG_UPDATE_CURRENT swaps in the new extras,
        // and cancel() below matches an alarm set on an earlier run.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (prefs.getBoolean(context.getString(R.string.key_pref_automatic_update), true)) {
            // The first trigger is now, so a download fires at once and then daily.
            // ELAPSED_REALTIME does not wake the device, so a due alarm waits until it is awake.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    AlarmManager.INTERVAL_DAY,
                    pi);
        } else {
            am.cancel(pi);
        }
    }
}
