/*
 * Receives FCM messages and turns each one into a system notification that opens MainActivity. The
 * alert text comes from FcmApi, while channel_title and news_item_link are read from a JSON string
 * stored under the payload key "data"; these become intent extras only when non-empty. Every
 * notification reuses ID 0 and request code 0, so a new message replaces the previous notification
 * and updates the pending intent's extras.
 */
package ch.nth.mediasegment.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ch.nth.android.fcm.FcmApi;
import ch.nth.mediasegment.R;
import ch.nth.mediasegment.activities.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    private static final String CHANNEL_TITLE = "channel_title";
    private static final String NEWS_ITEM_LINK = "news_item_link";

    /**
     * Called when message is received.
     *
     * @param message FCM message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String alert = FcmApi.getMessageAlert(message);

        // Both lookups parse the same JSON string separately; a missing "data" entry or bad JSON
        // yields null for that value.
        String categoryTitle = getValueByKey(data.get("data"), CHANNEL_TITLE);
        String newsItemLink = getValueByKey(data.get("data"), NEWS_ITEM_LINK);

        sendNotification(this.getApplicationContext(), alert, categoryTitle, newsItemLink);
    }

    /**
     * Create and show a simple notification containing the received FCM alert message.
     *
     * @param context Android context.
     * @param message FCM alert message.
     */
    private void sendNotification(Context context, String message, String categoryTitle, String newsItemLink) {
        Intent intent = new Intent(this, MainActivity.class);

        if(!TextUtils.isEmpty(categoryTitle)) {
            intent.putExtra("category_title", categoryTitle);
        }

        if(!TextUtils.isEmpty(newsItemLink)) {
            intent.putExtra("news_item_link", newsItemLink);
        }

        // CLEAR_TOP removes activities above an existing MainActivity in the task when the
        // notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The title is always the app name and the received alert is the body text; auto-cancel
        // removes the notification once tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null when data is null, is not valid JSON, or lacks the key; getString throws
     * JSONException on a missing key, which is caught here.
     */
    private String getValueByKey(String data, String key) {
        String value = null;

        if (data != null) {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(data);
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }
}
