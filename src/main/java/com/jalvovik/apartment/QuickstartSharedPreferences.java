/*
 * Holds the key names used with the app's default SharedPreferences so every reader and writer
 * uses the same strings. MainActivity routes the user to GcmActivation until REGISTRATION_COMPLETE
 * and DATABASE_CREATED are both true, and it writes APP_OPEN_COUNTER.
 */
package com.jalvovik.apartment;

public class QuickstartSharedPreferences {
    /**
     * This key is read as a boolean with a default of false.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * MainActivity writes 0 here whenever the user exits through Back.
     */
    public static final String APP_OPEN_COUNTER = "appOpenCounter";
    public static final String DATABASE_CREATED = "databaseCreated";
    public static final String ALARM_MANAGER = "alarmManager";
    public static final String MAC_ID = "macId";
    public static final String FEEDBACK_SENT = "feedbackSent";
    public static final String APP_OPEN_RESULT = "appOpenResult";
    public static final String GET_RSS_FEEDS_URL = "getRssFeedsURL";
    public static final String GET_JSON_DATA_FROM_URL = "getJsonDataFromUrl";
    public static final String DeleteAllMessage = "deleteAllMessage";
    public static final String ClearMessageDuration = "ClearMessageDuration";
    public static final String MSG_NOTIFICATION_SOUND = "msgNotificationSound";
    public static final String MSG_NOTIFICATION = "msgNotification";
    public static final String BLOG_MSG_NOTIFICATION = "blogMsgNotification";
    public static final String BLOG_MSG_NOTIFICATION_SOUND = "blogMsgNotificationSound";
    public static final String DATE_CHECK_FOR_ALARM = "dateCheckForAlarm";
    public static final String DeleteMessageNoOfMsgs = "DeleteMessageNoOfMsgs";


}
