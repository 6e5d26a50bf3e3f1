/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * each regular message into a system notification. onHandleIntent reads the title, message, sound
 * flag and notification id from the extras and passes them to sendNotification, which builds and
 * posts the notification. Only a positive notification id gives the notification a tap action that
 * opens the app. The receiver's wake lock is released at the end of onHandleIntent, after the
 * message has been handled or skipped.
 */
package hr.velneto.loyaltybonus.network.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hr.velneto.loyaltybonus.R;
import hr.velneto.loyaltybonus.activity.LogInActivity;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one id, so a new message replaces the one still
     * shown instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // only regular messages are handled, any other message type is ignored
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) { // has effect of unparcelling Bundle
            Long.parseLong(extras.getString("userId", "0"));
            // A missing notifyId becomes 0, which later means no tap action; a non-numeric value
            // throws NumberFormatException.
            Long notifyId = Long.parseLong(extras.getString("notifyId", "0"));
            String messageTitle = extras.getString("title");
            String messageText = extras.getString("message");
            // Sound is on unless the extra is exactly the string "false"; a missing extra, or
            // "FALSE", still plays it.
            Boolean messageSound = !"false".equals(extras.getString("sound"));

            // Post notification of received message.
            sendNotification(messageTitle, messageText, messageSound, notifyId);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String pTitle, String pMessage, Boolean pPlaySound, Long pSrvUserNotificationId) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_action_launcher)
                        .setContentTitle(pTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pMessage))
                        .setContentText(pMessage)
                        .setAutoCancel(true);

        if (pPlaySound) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // Only if we have existing user notification, tapping the notification opens the app
        // Otherwise we display notification and stop it right there
        if (pSrvUserNotificationId > 0) {
            Intent resultIntent = LogInActivity.newInstance(this, pSrvUserNotificationId);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending-intent slot, so a newer
            // notification overwrites the extras of the earlier one and a tap opens the latest
            // notification id.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);
        }

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
