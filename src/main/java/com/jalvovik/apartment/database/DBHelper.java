/*
 * Creates and opens the app's SQLite database through one shared SQLiteOpenHelper. When the
 * database file is first created, onCreate runs createDatabase: each table builder issues a CREATE
 * TABLE IF NOT EXISTS, and the messages builder also inserts a welcome row. A default-preferences
 * flag then records that the database exists. Each builder catches and logs its own exception, so
 * a failed table does not stop the later ones or the flag. onUpgrade passes the old version number
 * through UpdateDb's switch, and the static currentContext, set by every constructor call,
 * supplies the resources and preferences these steps read.
 */
package com.jalvovik.apartment.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Lazily built by getInstance and kept for the process, so every caller shares one helper and
	 * its open connection.
	 */
	private static DBHelper sInstance;
	private static String Dbname = "ApartmentRssDB";
	public static final int version = 1;
	public String DBPath;
	private static final String TAG = "DBHelper";

	/**
	 * Static and overwritten by each constructor call, so it holds the context of the most
	 * recently built helper; Create_Message_Table and checkDatabase read it during onCreate.
	 */
	public static Context currentContext;

	public DBHelper(Context context) {
		super(context, Dbname, null, version);
		currentContext = context;
		Log.d(TAG,"check dbhelper");
		
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers.
	 */
	public static synchronized DBHelper getInstance(Context context) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			// Later calls ignore their context argument and return this first instance.
			sInstance = new DBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase newDB) {
		createDatabase(newDB);
		Log.d(TAG, "db create successful");
	}

	@Override
	public void onUpgrade(SQLiteDatabase newDB, int version_old, int version_new) {
		Log.d(TAG, "db upgrade successful");
		Log.d(TAG, "version old: " + version_old);
		Log.d(TAG, "version new: " + version_new);

		// Only the old version selects the branch; the new version is logged but not used.
		UpdateDb(version_old, newDB);
	}

	/*
	 * Below method will do the database updates depending on old version
	 */
	public void UpdateDb(int oldVersion, SQLiteDatabase newDB) {
		switch (oldVersion) {
		case 1:
			UpgradeDBVersion0To1(newDB);
			break;
		}
	}

	/*
	 * Whenever new database updates are happened use this below method
	 */
	private void UpgradeDBVersion0To1(SQLiteDatabase newDB) {

	}

	/*
	 * Once Database is created we will update the shared preference
	 */
	private void checkDatabase() {

		// Runs after every table builder, whatever their outcome, because their exceptions are
		// caught before control returns to createDatabase.
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(currentContext);
		// apply() writes the flag in the background without waiting for the result.
		preference.edit().putBoolean(QuickstartSharedPreferences.DATABASE_CREATED, true).apply();
	}

	/*
	 * createNotificationStatusTable() is used to store the notification text
	 * along with category, message Ids. and it will create Table as
	 * NOTIFICATION_STATUS
	 */
	private void Create_Notification_Status_Table(SQLiteDatabase newDB) {
		try {
			// No primary key is declared, so repeated CAT_ID/MSG_ID pairs are kept as separate
			// rows.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION_STATUS"
					+ "(CAT_ID INT(3), MSG_ID INT(3)," + "NOTIFICATION_TEXT VARCHAR,"
					+ "DETAIL_NOTIFICATION VARCHAR, " + "DATETIME_RECVD DATETIME" + ");");

			Log.d(TAG, "createNotificationStatusTable created");
		} catch (Exception e) {
			Log.e(TAG, "createNotificationStatusTable not created" + e);
		}
	}

	/*
	 * create_Message_Table() is used to create Message table as "MESSAGES"
	 * and inserts a welcome message using the app_name string resource.
	 */
	public void Create_Message_Table(SQLiteDatabase newDB) {
		try {
			// Same pattern DBUtility uses for timestamps; zero-padded year-first text sorts in
			// time order, which the DATETIME_SENT ordering in QueryDBMessage depends on.
			String DATE_FORMAT_NOW = "yyyy/MM/dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			String current_time = sdf.format(Calendar.getInstance().getTime());
			String application_name = currentContext.getResources().getString(R.string.app_name);

			newDB.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES"
					+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "MSG_SYSTEM_ID INT, READ_FLAG INT(1) DEFAULT 1,"
					+ " DESCRIPTION VARCHAR, DATETIME_SENT DATETIME, "
					+ "SERVER_READ_FLAG INT(1) DEFAULT 1);");

			// MSG_SYSTEM_ID is 11 and both flags take their default of 1, so the welcome row
			// counts as unread. The app name is spliced into the quoted SQL text, so a name
			// containing a single quote would make this statement throw. Because the create and
			// insert share one try, a failed create also skips the insert.
			newDB.execSQL("INSERT INTO MESSAGES"
					+ "(MSG_SYSTEM_ID, DESCRIPTION, DATETIME_SENT)"
					+ " VALUES(11, 'Welcome to " + application_name + " app.', '" + current_time
					+ "')");

			Log.d(TAG, "createMessageTable created");
		} catch (Exception e) {
			Log.e(TAG, "createMessageTable not created" + e);
		}
	}

	/*
	 * create_Registration_Table() is used to create REGISTERED_USER_INFORMATION TABLE.
	 */
	public void Create_Registration_Table(SQLiteDatabase newDB) {
		try {
			// PHONE_NUMBER is the primary key, so a second row with the same number is rejected,
			// while rows with other numbers can coexist.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS REGISTERED_USER_INFORMATION"
					+ "(FULL_NAME TEXT, " + "PHONE_NUMBER TEXT PRIMARY KEY, "
					+ "OTP INTEGER, " + "TOKEN TEXT)");
			Log.d(TAG, "Registration table created");

		} catch (Exception e) {
			Log.e(TAG, "Registration table not created " + e);
		}
	}

	/*
	 * Create table WORDPRESS_POSTS_TABLE to store wordpress posts
	 * with their description
	 */
	public void Create_WordPress_Posts_Table(SQLiteDatabase newDB) {
		try {
			// Created by no call in createDatabase, so this table only exists if some caller
			// invokes this method with a database.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_POSTS_TABLE "
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ "AUTHOR VARCHAR, " 
					+ "POSTED_DATE DATETIME," 
					+ "TITLE VARCHAR, " 
					+ "DESCRIPTION VARCHAR," 
					+ "BOOKMARK_IND VARCHAR DEFAULT 'N', " 
					+ "MSG_ID INTEGER, " 
					+ "IMG_PID INTEGER, " 
					+ "IMG_URL VARCHAR, " 
					+ "POST_URL VARCHAR, " 
					+ "CATEGORY_ID INT);");
			Log.d(TAG, "USER_WORDPRESS table successfully created ");

		} catch (Exception e) {
			Log.e(TAG, "USER_WORDPRESS table not successfully created " + e);
		}
	}
	
	public void Create_Temp_Category_Table(SQLiteDatabase newDB){
		try {
			// Same columns as WORDPRESS_CATEGORY_TABLE; CATEGORY_ID is the primary key, so each
			// category appears at most once.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS TEMPORARY_WORDPRESS_CATEGORY_TABLE "
					+ "(ID INTEGER, " 
					+ "CATEGORY_ID INTEGER PRIMARY KEY, " 
					+ "CATEGORY_NAME VARCHAR);");
			Log.d(TAG, "TEMP_CATEGORY_TABLE table successfully created ");

		} catch (Exception e) {
			Log.e(TAG, "TEMP_CATEGORY_TABLE table not successfully created " + e);
		}
	}
	
	public void Create_Category_Table(SQLiteDatabase newDB){
		try {
			newDB.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_CATEGORY_TABLE "
					+ "(ID INTEGER, " 
					+ "CATEGORY_ID INTEGER PRIMARY KEY, " 
					+ "CATEGORY_NAME VARCHAR);");
			Log.d(TAG, "CATEGORY_TABLE table successfully created ");

		} catch (Exception e) {
			Log.e(TAG, "CATEGORY_TABLE table not successfully created " + e);
		}
	}

	/*
	 * This method will create all the tables which we want to create when
	 * application installed first time
	 * 
	 * Add all new created tables in this method
	 */
	protected void createDatabase(SQLiteDatabase newDB) {
		// Called only from onCreate, inside the framework's creation step, so the statements run
		// against the newly created file.
		Create_WordPress_Rss_Posts_Table(newDB);
		Create_Category_Table(newDB);
		Create_Temp_Category_Table(newDB);
		Create_Registration_Table(newDB);
		Create_Message_Table(newDB);
		Create_Notification_Status_Table(newDB);
		checkDatabase();
	}
	
	private void Create_WordPress_Rss_Posts_Table(SQLiteDatabase newDB) {
		try {
			// The log lines below reuse the text of the WORDPRESS_POSTS_TABLE builder, so a log
			// entry alone does not tell which of the two tables it refers to.
			newDB.execSQL("CREATE TABLE IF NOT EXISTS WORDPRESS_Rss_POSTS_TABLE "
					+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "POST_URL VARCHAR, " 
					+ "AUTHOR VARCHAR, " 
					+ "POSTED_DATE DATETIME," 
					+ "TITLE VARCHAR, " 
					+ "DESCRIPTION VARCHAR," 
					+ "BOOKMARK_IND VARCHAR DEFAULT 'N', " 
					+ "MSG_ID INTEGER, " 
					+ "IMG_URL VARCHAR, " 
					+ "CATEGORY_NAME VARCHAR);");
			Log.d(TAG, "USER_WORDPRESS table successfully created ");

		} catch (Exception e) {
			Log.e(TAG, "USER_WORDPRESS table not successfully created " + e);
		}
	}
	
}
