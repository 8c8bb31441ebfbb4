package ch.nth.news.common.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that just propagates the received intent to {@link ScheduleReceiver#onReceive(Context, Intent)}.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     *
     * @param context Context in which receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // set the target class
        intent.setComponent(new ComponentName(context, ScheduleReceiver.class));
        // propagate the intent
        context.sendBroadcast(intent);
    }
}
