/*
 * Static helpers that read and change the tables built by DBHelper, each getting its connection
 * from the shared DBHelper.getInstance. Messages move through two flags. READ_FLAG starts at 1 and
 * QueryDBGetNoOfUnreadMsg counts those rows as unread. QueryDBGetMsgSysId returns rows whose
 * READ_FLAG is 0 and SERVER_READ_FLAG is still 1, and UpdateServerReadFlag then clears
 * SERVER_READ_FLAG for the ids passed back, so those rows drop out of the next query. Methods that
 * return a Cursor leave closing it to the caller.
 */
package com.jalvovik.apartment.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBUtility {
	
	private static final String TAG = "DBUtility";
	
	
	/*
	 * Returns the stored registration token, or null if there is none.
	 */
	public static String QueryDBGetTokenValue(Context c) {
		// The writable handle is used even for reads; every method here asks for it the same way.
		SQLiteDatabase readDB = DBHelper.getInstance(c).getWritableDatabase();  
		String tokenKey = null;
		Cursor getRegistrationTokenValue = readDB
				.rawQuery(
						"SELECT TOKEN FROM REGISTERED_USER_INFORMATION",null);
		// Only the first row is read; with no rows the method returns null.
		if(getRegistrationTokenValue.moveToFirst()){
			tokenKey = getRegistrationTokenValue.getString(getRegistrationTokenValue.getColumnIndex("TOKEN"));
			Log.d(TAG, "tokenKey found");	
		}
		getRegistrationTokenValue.close();
		return tokenKey;
	}
	/*
	 * Returns a cursor over the registered user's name and phone number.
	 */
	public static Cursor QueryDBGetRegistrationValues(Context c){
		// The caller must close the returned cursor.
		SQLiteDatabase readDB = DBHelper.getInstance(c).getWritableDatabase();
		return readDB
				.rawQuery(
						"SELECT FULL_NAME, PHONE_NUMBER FROM REGISTERED_USER_INFORMATION",null);
	}
	public static void QueryDBDeleteMessage(Context c, int msgId) {
		try {
			SQLiteDatabase updateDB = DBHelper.getInstance(c).getWritableDatabase();

			// Matches the autoincrement ID column, not MSG_SYSTEM_ID. Failures are only logged.
			updateDB.delete("MESSAGES", "ID" + "=" + msgId, null);

			Log.d(TAG, "QueryDBDeleteMessage " + "msgId = " + msgId);
		} catch (Exception e) {
			Log.e(TAG, "QueryDBDeleteMessage while deleting " + e);
		}
	}
	/*
	 * Returns the latest messages (up to limit), ordered oldest first.
	 */
	public static Cursor QueryDBMessage(Context c, int limit) {
		Cursor messages = null;
		try {
			SQLiteDatabase readDB = DBHelper.getInstance(c).getWritableDatabase();

			// The inner query keeps the newest `limit` rows and the outer query reverses them to
			// ascending order. For example, with 5 messages and limit 3, the three latest are
			// returned, oldest first. The constant `_id` column gives adapters the column name
			// they require. The result is null if an SQLiteException is thrown.
			messages = readDB
					.rawQuery("SELECT * FROM (SELECT 0 AS _id, ID, MSG_SYSTEM_ID, SERVER_READ_FLAG, "
							+ "READ_FLAG, DESCRIPTION, DATETIME_SENT "
							+ "FROM MESSAGES ORDER BY DATETIME_SENT DESC LIMIT "
							+ limit
							+ ") "
							+ "MESSAGE ORDER BY DATETIME_SENT ASC", null);

			Log.d("QueryDBMessageCommunity", "Success");
		} catch (SQLiteException e) {
			Log.e(TAG, "QueryDBMessageCommunityList SQLiteException " + e);
		}

		return messages;
	}
	public static int CountnoOfRecordsinMsg(Context c) {
		int noOfRecordsinDB = 0;
		Cursor cursorCountMsg = null;
		try {
			SQLiteDatabase readDB = DBHelper.getInstance(c).getWritableDatabase();

			// Only the row count is used. A query failure returns -1, which callers can tell apart
			// from an empty table's 0.
			cursorCountMsg = readDB.rawQuery(
					"SELECT 0 AS _id, READ_FLAG FROM MESSAGES", null);
			noOfRecordsinDB = cursorCountMsg.getCount();
		} catch (SQLiteException e) {
			Log.e(TAG, "CountnoOfRecordsinHealthMsg SQLiteException " + e);
			return -1;
		} finally {
			if (cursorCountMsg != null) {
				cursorCountMsg.close();
			}
		}
		return noOfRecordsinDB;
	}
	/*
	 * To update the notification status based on the notification message
	 * received from Server
	 */
	public static void UpdateNotification_status(int catId, int msgId, Context c,
			String notification, String detail_notification) {

		SQLiteDatabase updateDB = DBHelper.getInstance(c).getWritableDatabase();

		try {

			String DATE_FORMAT_NOW = "yyyy/MM/dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			String current_time = sdf.format(Calendar.getInstance().getTime());
			// The values are bound as parameters, so quotes in the texts are stored as they are.
			updateDB.execSQL("INSERT INTO NOTIFICATION_STATUS"
					+ "(CAT_ID, MSG_ID, NOTIFICATION_TEXT,"
					+ " DETAIL_NOTIFICATION, "
					+ "DATETIME_RECVD)" + " VALUES(?, ?, ?, ?, ?)",
					new Object[] { catId, msgId, notification,
							detail_notification, current_time });

		} catch (Exception e) {
			Log.e(TAG, "NOTIFICATION_STATUS" + e);
		}

	}
	public static Cursor QueryDBGetMsgSysId(Context c) {
		// Rows that were read locally (READ_FLAG 0) but not yet reported (SERVER_READ_FLAG 1); the
		// caller closes the cursor.
		SQLiteDatabase updateDB = DBHelper.getInstance(c).getWritableDatabase();  

		/* Get the MSG_SYSTEM_ID ready to be updated at the server */
		return updateDB
				.rawQuery(
						"SELECT MSG_SYSTEM_ID FROM MESSAGES WHERE SERVER_READ_FLAG = 1"
								+ " AND READ_FLAG = 0",null);
	}
	/*
	 * This method updates the SERVER_READ_FLAG to 0 so that the record
	 * won't be retrieved the next time.
	 */
	public static void UpdateServerReadFlag(Context c, String msgSysIds) {

		SQLiteDatabase updateDB = DBHelper.getInstance(c).getWritableDatabase();  
		// Expects a comma-separated list. For example, "12, 15 ,20" becomes three trimmed ids
		// bound to the placeholders "?,?,?".
		String[] ids = msgSysIds.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
			// One placeholder per id, with no comma before the first.
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String ServerReadFlag = "UPDATE MESSAGES SET SERVER_READ_FLAG = 0 "
				+ "WHERE SERVER_READ_FLAG = 1 " + "AND MSG_SYSTEM_ID" + " IN ("
				+ placeholders + ")";
		Log.d(TAG, "ServerReadFlag = " + ServerReadFlag + " ids = " + msgSysIds);
		updateDB.execSQL(ServerReadFlag, ids);
	}
	public static int QueryDBGetNoOfUnreadMsg(Context c){
		SQLiteDatabase readDB = DBHelper.getInstance(c).getWritableDatabase();
		// Counts rows still at READ_FLAG 1, the column default, so new rows and the welcome row
		// are included.
		Cursor cursor= readDB.rawQuery("SELECT * FROM MESSAGES WHERE READ_FLAG = 1", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
