package ch.nth.news.common.settings.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that passes the boot on to {@link ScheduleReceiver#onReceive(Context, Intent)}.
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
        // A new intent: the boot action is a protected broadcast that an app may not send.
        context.sendBroadcast(new Intent(context, ScheduleReceiver.class));
    }
}
