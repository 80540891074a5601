/*
 * Turns the extras of an incoming push message into a single status-bar notification.
 * GcmBroadcastReceiver starts this service with a wakeful intent, and onHandleIntent passes the
 * extras to showNotification and then releases the wake lock. showNotification picks one of three
 * layouts. A custom text notice that opens ExitActivity is used when isCustom is "true". A
 * big-picture notice is used when image_url ends in .png or .jpg. Otherwise a big-text notice is
 * used, and tapping it opens play_link. Every layout needs a non-null message and is posted under
 * id 0, so a new notification replaces the previous one instead of stacking.
 */
package com.sollario.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sollario.gesturelock.ExitActivity;
import com.sollario.gesturelock.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {

    public static int notificationId = 111222;
    public static int initialId = 1;
    /**
     * Assigned from the context's notification service at the start of each branch before it is
     * used; nothing else in this class reads it.
     */
    private NotificationManager notificationManager;

    public GCMNotificationIntentService() {
        // IntentService uses this name for its worker thread. Intents are handled there one at a
        // time, so blocking work such as the image download below stays off the main thread.
        super("GcmIntentService");

    }

    /**
     * Branch order matters: isCustom is tested first, so a custom message that also carries an
     * image_url still gets the plain text layout that opens ExitActivity.
     */
    private void showNotification(Context context, Bundle data) {
        Log.i("GCMIntentService", "handleMessage:  DEVICE_ID");

        // The match ignores case, so "TRUE" or "True" also select the custom layout; any other
        // value, or a missing key, falls through to the image and plain checks.
        if (data.getString("isCustom") != null && data.getString("isCustom").equalsIgnoreCase("true")) {

            if (data.getString("message") != null) {
                try {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Tapping this layout opens ExitActivity with fromNotification set, whereas
                    // the other two layouts open play_link in a viewer.
                    Intent intent1 = new Intent(this, ExitActivity.class);
                    intent1.putExtra("fromNotification", true);
                    // The request code is a pseudo-random value from 0 to 99; for example, 0.537 *
                    // 100 truncates to 53. FLAG_UPDATE_CURRENT replaces the extras of any existing
                    // pending intent that matches that code.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) (Math.random() * 100), intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    // setWhen(0L) sets the displayed time to 0 instead of now. The same message
                    // text fills both the collapsed line and the expanded BigTextStyle.
                    Notification notification = builder.
                            setSmallIcon(R.mipmap.app_icon).
                            setTicker(getString(R.string.app_name)).
                            setWhen(0L).
                            setAutoCancel(true).
                            setContentTitle(getString(R.string.app_name)).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message"))).
                            setContentIntent(pendingNotificationIntent).
                            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            setContentText(data.getString("message")).
                            setColor(getResources().getColor(R.color.colorPrimary)).
                            setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                            build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder.setSmallIcon(R.mipmap.app_icon);
                    else
                        builder.setSmallIcon(R.mipmap.app_icon);

                    // Plain assignment overwrites whatever flags build() produced and leaves only
                    // auto-cancel, so the notice is removed when it is tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // All three branches share id 0, so posting here replaces any notification
                    // this service showed earlier.
                    notificationManager.notify(0, notification);
                } catch (Throwable throwable) {
                    // A failure while building or posting is only printed: no notification
                    // appears, and the service goes on to release the wake lock.
                    throwable.printStackTrace();
                }
            }

        } else if (data.getString("message") != null && data.getString("image_url") != null && (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {
            // Reached only when isCustom is not "true". The suffix test is case-sensitive:
            // ".../banner.png" matches, but ".../banner.PNG" or a URL with a query string after
            // the extension does not, and falls through to the plain layout.
            try {

                Log.v("TAG_IMAGE", data.getString("message") + "");
                Log.v("TAG_IMAGE", data.getString("image_url") + "");
                Log.v("TAG_IMAGE", data.getString("play_link") + "");

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.setSummaryText(data.getString("message"));
                Bitmap img = null;
                try {
                    // The image is downloaded synchronously, which works here because
                    // onHandleIntent runs on the worker thread. On IOException, img stays null and
                    // is still passed to bigPicture.
                    img = BitmapFactory.decodeStream((InputStream) new URL(
                            data.getString("image_url")).getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                style.bigPicture(img);


                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // play_link becomes the data of an ACTION_VIEW intent, so a tap goes to whichever
                // app handles that link.
                String url = data.getString("play_link");

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));

                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) (Math.random() * 100), intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);


                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // setStyle is called twice and the builder keeps the last one, so the expanded
                // notice shows the BigPictureStyle with the message as its summary.
                Notification notification = builder.
                        setSmallIcon(R.mipmap.app_icon).
                        setTicker(getString(R.string.app_name)).
                        setWhen(0L).
                        setAutoCancel(true).
                        setContentTitle(getString(R.string.app_name)).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message"))).
                        setContentIntent(pendingNotificationIntent).
                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setContentText(data.getString("message")).
                        setColor(getResources().getColor(R.color.colorPrimary)).
                        setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                        setStyle(style).
                        build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.setSmallIcon(R.mipmap.app_icon);
                else
                    builder.setSmallIcon(R.mipmap.app_icon);

                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, notification);


            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // Fallback for any message that is neither custom nor has a .png/.jpg image_url,
            // including one whose image_url has some other extension.
            if (data.getString("message") != null) {
                try {
                    Log.v("TAG_IMAGE", data.getString("message") + "");
                    Log.v("TAG_IMAGE", data.getString("play_link") + "");

                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String url = data.getString("play_link");

                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse(url));

                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) (Math.random() * 100), intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT);


                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    Notification notification = builder.
                            setSmallIcon(R.mipmap.app_icon).
                            setTicker(getString(R.string.app_name)).
                            setWhen(0L).
                            setAutoCancel(true).
                            setContentTitle(getString(R.string.app_name)).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message"))).
                            setContentIntent(pendingNotificationIntent).
                            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            setContentText(data.getString("message")).
                            setColor(getResources().getColor(R.color.colorPrimary)).
                            setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                            build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder.setSmallIcon(R.mipmap.app_icon);
                    else
                        builder.setSmallIcon(R.mipmap.app_icon);

                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(0, notification);


                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the worker thread for each intent. completeWakefulIntent sits outside the
        // if because the wake lock taken by GcmBroadcastReceiver must be released whether or not a
        // notification was shown.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            showNotification(getApplicationContext(), extras);
            Log.i("GCMIntentService", "Received: " + extras.toString());
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
