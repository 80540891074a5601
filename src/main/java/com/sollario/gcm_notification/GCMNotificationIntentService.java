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
import android.support.v4.b.al;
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
    private NotificationManager notificationManager;

    public GCMNotificationIntentService() {
        super("GcmIntentService");

    }

    private void showNotification(Context context, Bundle data) {
        Log.i("GCMIntentService", "handleMessage:  DEVICE_ID");

        if (data.getString("isCustom") != null && data.getString("isCustom").equalsIgnoreCase("true")) {

            if (data.getString("message") != null) {
                try {
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent intent1 = new Intent(this, ExitActivity.class);
                    intent1.putExtra("fromNotification", true);
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) (Math.random() * 100), intent1,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    al.d builder = new al.d(context);
                    Notification notification = builder.
                            a(R.mipmap.app_icon).
                            c(getString(R.string.app_name)).
                            a(0L).
                            a(true).
                            a(getString(R.string.app_name)).
                            a(new al.c().a(data.getString("message"))).
                            a(pendingNotificationIntent).
                            a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            b(data.getString("message")).
                            b(getResources().getColor(R.color.colorPrimary)).
                            a(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                            a();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder.a(R.mipmap.app_icon);
                    else
                        builder.a(R.mipmap.app_icon);

                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(0, notification);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

        } else if (data.getString("message") != null && data.getString("image_url") != null && (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {
            try {

                Log.v("TAG_IMAGE", data.getString("message") + "");
                Log.v("TAG_IMAGE", data.getString("image_url") + "");
                Log.v("TAG_IMAGE", data.getString("play_link") + "");

                al.b style = new al.b();
                style.a(data.getString("message"));
                Bitmap img = null;
                try {
                    img = BitmapFactory.decodeStream((InputStream) new URL(
                            data.getString("image_url")).getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                style.a(img);


                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String url = data.getString("play_link");

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));

                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, (int) (Math.random() * 100), intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);


                al.d builder = new al.d(context);
                Notification notification = builder.
                        a(R.mipmap.app_icon).
                        c(getString(R.string.app_name)).
                        a(0L).
                        a(true).
                        a(getString(R.string.app_name)).
                        a(new al.c().a(data.getString("message"))).
                        a(pendingNotificationIntent).
                        a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        b(data.getString("message")).
                        b(getResources().getColor(R.color.colorPrimary)).
                        a(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                        a(style).
                        a();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.a(R.mipmap.app_icon);
                else
                    builder.a(R.mipmap.app_icon);

                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, notification);


            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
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


                    al.d builder = new al.d(context);
                    Notification notification = builder.
                            a(R.mipmap.app_icon).
                            c(getString(R.string.app_name)).
                            a(0L).
                            a(true).
                            a(getString(R.string.app_name)).
                            a(new al.c().a(data.getString("message"))).
                            a(pendingNotificationIntent).
                            a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            b(data.getString("message")).
                            b(getResources().getColor(R.color.colorPrimary)).
                            a(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.app_icon)).
                            a();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder.a(R.mipmap.app_icon);
                    else
                        builder.a(R.mipmap.app_icon);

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
