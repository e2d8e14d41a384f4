/*
 * Static helpers used across the app; the only state they touch is the default preferences, the
 * files dir and system services. isConnectingToInternet and isFastInternet read the active
 * network, and setDateString formats post dates. isfileExist and callFresco work with the image
 * cache in getFilesDir(), whose file names follow the same "img" + url rule the download service
 * uses. getMacId creates the install id on its first call. sendNotification checks the user's
 * switch for the kind, records the notification through DBUtility, creates a channel on Android 8
 * and later if it is missing, and posts a notification that opens either the post or the message
 * list.
 */
package com.jalvovik.apartment.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.apartment.DetailActivity;
import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.pushmessages.MessageList;
import com.jalvovik.apartment.services.ImageDownloadIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Network checks, date text, the image cache, the install id and notifications.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * The category value sendNotification treats as a new post; any other value takes the message
     * path.
     */
    public static final int CATEGORY_POST = 99;

    /**
     * A channel's sound cannot be changed by the app once the channel is created, so sound and
     * silent notifications use separate channel ids.
     */
    private static final String CHANNEL_SOUND = "sound";
    private static final String CHANNEL_SILENT = "silent";

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void NonetworkToastMessage(Context context) {
        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wi-Fi, or mobile data of 3G speed or better.
     */
    public static boolean isFastInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any Wi-Fi connection counts as fast, whatever its real speed.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Other connection types, such as Ethernet or Bluetooth, return false.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the listed mobile subtypes count as fast; 2G ones such as GPRS, EDGE and CDMA, and
        // unknown ones, fall to default and return false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA, hidden in the SDK
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Display text of a post's date, e.g. "14 Dec, 2026"; null gives "".
     */
    public static String setDateString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.ENGLISH keeps the month names English on every device.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        return format.format(date);
    }

    public static boolean isfileExist(Context context, String name) {
        // Looks only in getFilesDir(), where the download service writes its files.
        File file = new File(context.getFilesDir(), name);
        return file.exists();
    }

    /**
     * Keeps the image under "img" + url with '/' replaced by 'a' in getFilesDir(), through
     * ImageDownloadIntentService.
     */
    public static void callFresco(Uri uri, Context context, String url) {
        // Callers ask only for an image not cached yet; the service checks the cache again.
        Log.d(TAG, "caching image " + uri);
        Intent intent = new Intent(context, ImageDownloadIntentService.class);
        intent.putExtra("Imgurl", url);
        // startService only queues the request and the IntentService downloads on its worker
        // thread, so this call returns at once.
        context.startService(intent);
    }

    /**
     * This install's id, made once and kept in the default preferences.
     */
    public static synchronized String getMacId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String macId = sharedPreferences.getString(QuickstartSharedPreferences.MAC_ID, null);
        // An empty stored id is treated as missing and replaced.
        if (macId == null || macId.isEmpty()) {
            macId = UUID.randomUUID().toString();
            // commit writes synchronously, and the method is synchronized, so two threads calling
            // at once in one process cannot create two different ids.
            sharedPreferences.edit().putString(QuickstartSharedPreferences.MAC_ID, macId).commit();
        }
        return macId;
    }

    /**
     * Category 99 is a new post, 9999 a message. Nothing is shown when the user turned that kind
     * off.
     */
    public static void sendNotification(String message, String title, Context context, int category, int id, String postUrl) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled;
        boolean sound;
        Intent intent;
        if (category == CATEGORY_POST) {
            // Posts are shown, and shown silently, when the user has never set these switches.
            enabled = sharedPreferences.getBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION, true);
            sound = sharedPreferences.getBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION_SOUND, false);
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("Class", "Main");
            intent.putExtra("postUrl", postUrl);
        } else {
            enabled = sharedPreferences.getBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION, true);
            sound = sharedPreferences.getBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION_SOUND, false);
            // Any category other than 99 opens the message list.
            intent = new Intent(context, MessageList.class);
            intent.putExtra("FromClass", "Notification");
        }
        if (!enabled) {
            Log.d(TAG, "notifications off for category " + category);
            return;
        }

        // Recorded only when this kind of notification is enabled, and before the notification is
        // built.
        DBUtility.UpdateNotification_status(category, id, context, message, title);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is the request code, so each id gets its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
        // Channels exist only from Android 8 on; a null lookup means this channel is being used
        // for the first time, so each channel is created once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {
            String channelName = context.getString(R.string.notification_channel);
            NotificationChannel channel;
            if (sound) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            } else {
                // The silent channel uses low importance and no sound, so for example a post with
                // sound turned off goes here.
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
            }
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The sound set on the builder matters before Android 8; from Android 8 on, the channel
        // decides.
        if (sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            builder.setSound(null);
        }

        // Posting with an id already on screen replaces that notification instead of adding
        // another.
        notificationManager.notify(id, builder.build());
        Log.d(TAG, "notification posted, category " + category + " id " + id);
    }
}
