/*
 * Shows four switches, notifications and their sound for blog messages and for other messages, and
 * keeps each in step with one boolean in the default shared preferences. onCreateView first loads
 * all four values into the switches, then attaches click listeners that write each switch's new
 * state back. Unset keys read as notifications on and sound off, and nothing is written until the
 * user taps a switch.
 */
package com.jalvovik.apartment.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;

public class FragmentManageNotifications extends Fragment {

    /**
     * The four TextViews are only looked up here; all the state sits in the switches below.
     */
    TextView blogNotification;
    TextView blogNotificationSound;
    TextView messageNotification;
    TextView messageNotificationSound;
    SwitchCompat blogNotificationSwitch;
    SwitchCompat blogNotificationSwitchSound;
    SwitchCompat messageNotificationSwitch;
    SwitchCompat messageNotificationSwitchSound;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage_notifications, container, false);

        blogNotification = (TextView)view.findViewById(R.id.blogNotif);
        blogNotificationSound = (TextView)view.findViewById(R.id.blogNotifSound);
        messageNotification = (TextView)view.findViewById(R.id.messageNotif);
        messageNotificationSound = (TextView)view.findViewById(R.id.messageNotifSound);

        blogNotificationSwitch = (SwitchCompat)view.findViewById(R.id.blogNotifSwitch);
        blogNotificationSwitchSound = (SwitchCompat)view.findViewById(R.id.blogNotifSwitchSound);
        messageNotificationSwitch = (SwitchCompat)view.findViewById(R.id.messageNotifSwitch);
        messageNotificationSwitchSound = (SwitchCompat)view.findViewById(R.id.messageNotifSwitchSound);

        // Final so the click listeners below can capture it.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The defaults apply when a key was never written: true for both notification keys and
        // false for both sound keys, so a first visit shows notifications on and sound off.
        boolean blogMsgNotif = sharedPreferences.getBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION, true);
        boolean blogMsgNotifSound = sharedPreferences.getBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION_SOUND, false);
        boolean msgNotif = sharedPreferences.getBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION, true);
        boolean msgNotifSound = sharedPreferences.getBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION_SOUND, false);
        // The switches are set before any listener is attached, and the listeners react to clicks
        // rather than checked-state changes, so loading the values never writes to preferences.
        if (blogMsgNotif) {
            blogNotificationSwitch.setChecked(true);
        } else {
            blogNotificationSwitch.setChecked(false);
        }
        if (blogMsgNotifSound) {
            blogNotificationSwitchSound.setChecked(true);
        } else {
            blogNotificationSwitchSound.setChecked(false);
        }
        if (msgNotif) {
            messageNotificationSwitch.setChecked(true);
        } else {
            messageNotificationSwitch.setChecked(false);
        }
        if (msgNotifSound) {
            messageNotificationSwitchSound.setChecked(true);
        } else {
            messageNotificationSwitchSound.setChecked(false);
        }

        blogNotificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the switch has already toggled, so isChecked is the new
                // state. Tapping an "on" switch stores false.
                if (blogNotificationSwitch.isChecked()) {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so other readers of these preferences see the change
                    // immediately.
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION, true).apply();
                    blogNotificationSwitch.setChecked(true);
                } else {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION, false).apply();
                    blogNotificationSwitch.setChecked(false);
                }
            }
        });

        blogNotificationSwitchSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern for the blog sound key: the already toggled state is stored and set
                // again on the switch.
                if (blogNotificationSwitchSound.isChecked()) {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION_SOUND, true).apply();
                    blogNotificationSwitchSound.setChecked(true);
                } else {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.BLOG_MSG_NOTIFICATION_SOUND, false).apply();
                    blogNotificationSwitchSound.setChecked(false);
                }
            }
        });

        messageNotificationSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern for the message notification key.
                if (messageNotificationSwitch.isChecked()) {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION, true).apply();
                    messageNotificationSwitch.setChecked(true);
                } else {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION, false).apply();
                    messageNotificationSwitch.setChecked(false);
                }
            }
        });

        messageNotificationSwitchSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same pattern for the message sound key. Each switch writes only its own key, so
                // the four settings are independent, and sound can stay on while notifications are
                // off.
                if (messageNotificationSwitchSound.isChecked()) {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION_SOUND, true).apply();
                    messageNotificationSwitchSound.setChecked(true);
                } else {
                    sharedPreferences.edit().putBoolean(QuickstartSharedPreferences.MSG_NOTIFICATION_SOUND,false).apply();
                    messageNotificationSwitchSound.setChecked(false);
                }
            }
        });


        return view;
    }
}
