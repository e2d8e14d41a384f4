/*
 * Collects a name and phone number for the device user and hands them, with a fixed country and
 * the caller's OTP, to RegistrationIntentService as intent extras. The phone comes from
 * TelephonyManager and the name from the first device account whose name matches an email pattern.
 * When either is missing, the first row from DBUtility's registration query fills it, and when
 * there is no row, fixed literals do. The values live in static fields, so they persist between
 * calls.
 */
package com.jalvovik.apartment.fcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.jalvovik.apartment.database.DBUtility;

import java.util.regex.Pattern;

public class SendTokenOnAppOpen {

    /**
     * Shared static state. username is assigned only when an account matches, so a value found on
     * an earlier call carries over and skips the database fallback on later calls.
     */
    static String username, userphone,usercountry,userotp;
    private static final String TAG = "SendTokenOnAppOpen";

    public static void sendTokenOnAppOpen(Context context, String otp) {
        try {
            usercountry = "India";
            userotp = otp;

            // A failure here, for example when the account or phone-number lookup is refused, is
            // logged and leaves the fields as they were, so the fallbacks below still run.
            try {
                TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                userphone = tMgr.getLine1Number();
                Log.d(TAG, "userphone = " + userphone);

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        username = account.name;
                        break;
                    }
                }
                Log.d(TAG, "username = " + username);
            } catch (Exception e) {
                Log.e(TAG, "error while fetching data from phone" + e);
            }


            Cursor getRegistrationValues = DBUtility.QueryDBGetRegistrationValues(context);

            if (getRegistrationValues.getCount() > 0) {

                getRegistrationValues.moveToFirst();

                // getLine1Number can give null or an empty string, so both count as missing.
                if (userphone == null || userphone.equals("")) {
                    userphone = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("PHONE_NUMBER"));
                    Log.d(TAG, "userphone database = " + userphone);
                }

                if (username == null) {
                    username = getRegistrationValues.getString(getRegistrationValues.getColumnIndex("FULL_NAME"));
                    Log.d(TAG, "username database = " + username);
                }

                // The cursor is closed on both branches before the service is started.
                getRegistrationValues.close();
            } else {
                getRegistrationValues.close();
                if (userphone == null || userphone.equals("")) {
                    userphone = "1111111111";
                    Log.d(TAG, "userphone null = " + userphone);
                }

                if (username == null) {
                    username = "dummy";
                    Log.d(TAG, "username null = " + username);
                }
            }

            try {

                Intent intent = new Intent(context, RegistrationIntentService.class);
                intent.putExtra("name", username);
                intent.putExtra("phone", userphone);
                intent.putExtra("country", usercountry);
                intent.putExtra("otp",userotp);
                context.startService(intent);
                Log.d(TAG, "onTokenSendToRegistrationIntentService");
            }
            catch (Exception e){
                Log.e(TAG,"error while sending data to RegistrationIntentService "+e);
            }
        }
        catch (Exception e){
            Log.e(TAG,"exception "+e);
        }

    }


}
