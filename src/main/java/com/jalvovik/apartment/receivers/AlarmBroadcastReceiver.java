/*
 * On boot completion, sets the ALARM_MANAGER preference to true and starts AlarmService, which
 * schedules its alarm only while that flag is set; any other broadcast action produces only the
 * final log line.
 */
package com.jalvovik.apartment.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.services.AlarmService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            // The flag is written before the service starts because the service reads it to decide
            // whether to schedule.
            sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.ALARM_MANAGER, true).apply();

            Intent alarmService = new Intent(context.getApplicationContext(), AlarmService.class);
            context.startService(alarmService);

            Log.d(TAG, "alarmService intent called");
        }
        Log.d(TAG, "alarm running boot time");
    }
}
