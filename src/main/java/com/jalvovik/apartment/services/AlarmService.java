/*
 * Schedules an inexact repeating wake-up alarm, first due now and then about every eight hours,
 * that starts ClearMessagesService with a className extra of "AlarmService". The ALARM_MANAGER
 * preference gates this: an absent flag reads as true, and after scheduling the flag is cleared.
 * Later starts therefore do nothing until the boot receiver sets the flag again.
 */
package com.jalvovik.apartment.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;

import java.util.Calendar;

public class AlarmService extends Service {
    private static final String TAG = "AlarmService";

    public AlarmService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "alarmservice called first");

        String className = "AlarmService";
        Log.d(TAG, "className = " + className);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Calendar calendar = Calendar.getInstance();

        AlarmManager alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), ClearMessagesService.class);
        alarmIntent.putExtra("className", className);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent every time, so
        // scheduling again replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getService(getBaseContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        boolean alarmManagerResult = sharedPreferences.getBoolean(QuickstartSharedPreferences.ALARM_MANAGER, true);

        Log.d(TAG, "alarmManagerResult = " + alarmManagerResult);

        if ((alarmMgr != null) && alarmManagerResult) {
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_HOUR * 8, pendingIntent);

            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.ALARM_MANAGER, false).apply();

            Log.d(TAG, "alarm service called");
        }

        // START_STICKY asks the system to restart the service if it is killed; the method never
        // reads its intent, so a restart with a null intent follows the same path.
        return START_STICKY;
    }

}
