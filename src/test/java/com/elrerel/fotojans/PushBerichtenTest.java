/*
 * Robolectric tests for push handling that call FrisbeeFcmListenerService directly, with no real
 * FCM connection. A new token must reach the local WinkelServer after the app's send delay and
 * then be stored in the "FOTOJANS" preferences. A data message must become a system notification,
 * and tapping that notification must reopen StartActivity, which shows the text in a dialog. A
 * message with no text must produce no notification.
 */
package com.elrerel.fotojans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elrerel.defaultClasses.fcm.FrisbeeFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushBerichtenTest extends AppTestBasis {

    @Test
    public void nieuwTokenGaatNaarDeServerEnEenBerichtOpentDeStartMetDeMelding() {
        StartActivity start = startApp();
        // Accepts the dialog the start screen opens with, so that it does not sit over the later
        // dialogs this test checks.
        klikDialoogKnop(DialogInterface.BUTTON_POSITIVE);
        FrisbeeFcmListenerService service = Robolectric.setupService(FrisbeeFcmListenerService.class);

        service.onNewToken("token-123");
        // The app sends the token with a delay of 5 s on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Sending happens off the test thread after the delay, so the test polls until the server
        // has recorded the token.
        wachtTot(() -> server.getPushTokens().containsKey("token-123"));
        SharedPreferences voorkeuren = start.getSharedPreferences("FOTOJANS", 0);
        // "alVerstuurd" is only true after the server has answered, so "pushID" is read only after
        // this wait.
        wachtTot(() -> voorkeuren.getBoolean("alVerstuurd", false));
        assertEquals("token-123", voorkeuren.getString("pushID", ""));

        // The text is taken from the "message" data key; the sender is irrelevant to the checks.
        service.onMessageReceived(new RemoteMessage.Builder("winkel@fcm.googleapis.com").addData("message", "Uw foto's liggen klaar").build());
        NotificationManager meldingen = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(meldingen).getAllNotifications().size());
        Notification melding = shadowOf(meldingen).getAllNotifications().get(0);
        assertEquals("Uw foto's liggen klaar", shadowOf(melding).getContentText().toString());

        // The notification's PendingIntent is unpacked to the Intent it would fire, which shows
        // which screen a tap opens.
        Intent geopend = shadowOf(melding.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), geopend.getComponent().getClassName());
        // Building StartActivity with that Intent stands in for the user tapping the notification.
        Robolectric.buildActivity(StartActivity.class, geopend).setup();
        // Only the start of the dialog message is checked, because the app may add more text after
        // the push text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Uw foto's liggen klaar"));
    }

    @Test
    public void tekstUitAlertBodyEnEenBerichtZonderTekstGeeftGeenMelding() {
        FrisbeeFcmListenerService service = Robolectric.setupService(FrisbeeFcmListenerService.class);
        NotificationManager meldingen = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // Three messages go out in order: text under "alertBody", a badge with no text, and text
        // under "message". Only the first and third make notifications, so the count is 2 and
        // index 1 holds "Tweede bericht".
        service.onMessageReceived(new RemoteMessage.Builder("winkel@fcm.googleapis.com").addData("alertBody", "Nieuwe actie").build());
        service.onMessageReceived(new RemoteMessage.Builder("winkel@fcm.googleapis.com").addData("badge", "1").build());
        service.onMessageReceived(new RemoteMessage.Builder("winkel@fcm.googleapis.com").addData("message", "Tweede bericht").build());
        assertEquals(2, shadowOf(meldingen).getAllNotifications().size());
        assertEquals("Nieuwe actie", shadowOf(shadowOf(meldingen).getNotification(0)).getContentText().toString());
        assertEquals("Tweede bericht", shadowOf(shadowOf(meldingen).getNotification(1)).getContentText().toString());
    }
}
