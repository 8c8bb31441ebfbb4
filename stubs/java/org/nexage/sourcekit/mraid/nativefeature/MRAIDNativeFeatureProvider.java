/*
 * Stand-in for the nexage SourceKit MRAID library, which has no artifact: carries out the device
 * features an MRAID creative asks for, through the system's own activities.
 */
package org.nexage.sourcekit.mraid.nativefeature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class MRAIDNativeFeatureProvider {

    private final Context mContext;
    private final MRAIDNativeFeatureManager mManager;

    public MRAIDNativeFeatureProvider(Context context, MRAIDNativeFeatureManager manager) {
        mContext = context;
        mManager = manager;
    }

    private void start(Intent intent) {
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void callTel(String url) {
        if (mManager.isSupported("tel")) {
            start(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
    }

    public void sendSms(String url) {
        if (mManager.isSupported("sms")) {
            start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        }
    }

    public void playVideo(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    public void createCalendarEvent(String eventJSON) {
        if (!mManager.isSupported("calendar")) {
            return;
        }
        try {
            JSONObject event = new JSONObject(eventJSON);
            start(new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
                    .putExtra("title", event.optString("description"))
                    .putExtra("description", event.optString("summary"))
                    .putExtra("eventLocation", event.optString("location"))
                    .putExtra("beginTime", event.optLong("start"))
                    .putExtra("endTime", event.optLong("end")));
        } catch (Exception e) {
            // not an event
        }
    }

    public void storePicture(final String url) {
        if (!mManager.isSupported("storePicture")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                folder.mkdirs();
                try (InputStream input = new URL(url).openStream();
                        OutputStream output = new FileOutputStream(new File(folder, "ad_" + System.currentTimeMillis() + ".jpg"))) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                } catch (Exception e) {
                    // the picture is not stored
                }
            }
        }).start();
    }
}
