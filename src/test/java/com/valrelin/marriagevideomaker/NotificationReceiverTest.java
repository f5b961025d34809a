/*
 * Calls NotificationReceiver.onReceive directly with hand-built intents and reads the outcome
 * through Robolectric's ShadowNotificationManager. An ID extra must cancel that notification
 * alone. A RemoteInput reply under the DirectReplyNotification key must post a thank-you at id 0
 * on a channel that exists, and an intent with neither posts nothing.
 */
package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Test
    public void theIdExtraCancelsThatNotification() {
        // Two notifications are posted so the test can show that cancelling 7 leaves 8: the count
        // drops to 1, not 0.
        manager.notify(7, new NotificationCompat.Builder(context, "feedback").setSmallIcon(R.mipmap.ic_launcher).build());
        manager.notify(8, new NotificationCompat.Builder(context, "feedback").setSmallIcon(R.mipmap.ic_launcher).build());
        new NotificationReceiver().onReceive(context, new Intent().putExtra("ID", 7));
        assertNull(notifications.getNotification(7));
        assertEquals(1, notifications.size());
    }

    @Test
    public void aDirectReplyPostsTheThankYouAndNoReplyPostsNothing() {
        // A plain intent carries no ID extra and no reply results, so no notification may appear.
        new NotificationReceiver().onReceive(context, new Intent());
        assertEquals(0, notifications.size());

        Intent reply = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence("DirectReplyNotification", "Lovely app");
        // addResultsToIntent stores the bundle as RemoteInput results under that key, the same
        // form a notification's reply action delivers.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("DirectReplyNotification").build()}, reply, text);
        new NotificationReceiver().onReceive(context, reply);
        // The thank-you must be posted under id 0.
        Notification thanks = notifications.getNotification(0);
        assertEquals("Thank you for your feedback!!!", thanks.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getNotificationChannel returns non-null only if a channel with the id the notification
        // names was created.
        assertNotNull("it shows on a channel", manager.getNotificationChannel(thanks.getChannelId()));
    }
}
