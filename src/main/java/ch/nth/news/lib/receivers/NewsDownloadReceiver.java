/*
 * Points each received broadcast at NewsDownloadService and starts it under a wake lock; the
 * service must call completeWakefulIntent with the same intent to release it.
 */
package ch.nth.news.lib.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import ch.nth.news.lib.services.NewsDownloadService;

public class NewsDownloadReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        intent.setComponent(new ComponentName(context, NewsDownloadService.class));

        startWakefulService(context, intent);
    }
}
