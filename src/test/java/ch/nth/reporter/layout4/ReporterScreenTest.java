/*
 * Drives the reporter fragment inside a test host, through clicks and the intents it starts. A
 * send with no text gives a toast and starts nothing. A photo picked through the dialog appears as
 * a thumbnail. A send with text then starts a chooser around a multi-item mail intent carrying the
 * recipient, the text and the photo.
 */
package ch.nth.reporter.layout4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.nth.testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ReporterScreenTest {

    @Test
    public void reportNeedsATextAndIsMailedWithItsPhoto() {
        // The recipient given here must reappear as the first EXTRA_EMAIL entry.
        Screens.Host host = Screens.host(ReporterFragment.newInstance("desk@example.com", null));

        host.findViewById(R.id.reporter_send_button).performClick();
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        // The first picker entry starts an ACTION_PICK for any image type, expecting a result.
        host.findViewById(R.id.reporter_photo_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked URI is fed back as the activity result. The main looper is idled so that
        // posted work adding the thumbnail runs before counting.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.reporter_thumbnails_container)).getChildCount());

        ((EditText) host.findViewById(R.id.reporter_body_edit)).setText("A tree fell on Main Street.");
        host.findViewById(R.id.reporter_send_button).performClick();
        // The mail intent is wrapped in a chooser and is read back from EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("A tree fell on Main Street.", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(photo, attachments.get(0));
    }
}
