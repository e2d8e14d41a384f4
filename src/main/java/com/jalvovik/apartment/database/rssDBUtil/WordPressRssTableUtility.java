/*
 * Stores RSS posts in the single SQLite table WORDPRESS_Rss_POSTS_TABLE through the shared
 * DBHelper instance, with static helpers to insert, count, list, bookmark and prune posts. The
 * count, bookmark and lookup helpers find rows by POST_URL. Queries treat BOOKMARK_IND 'Y' as
 * bookmarked, and pruning removes only rows marked 'N'. insertRssArticle reads
 * getRssNumberOfArticles before it writes, and deleteRssPost removes the cached image files of the
 * rows it is about to delete. Most methods catch SQLiteException, log it, show a short Toast and
 * return false, 0 or null instead of throwing.
 */
package com.jalvovik.apartment.database.rssDBUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.utils.Utility;

import java.io.File;

public class WordPressRssTableUtility {

    private static final String TAG = "RssWordPressTableUtility";
    /**
     * Projection used only by getRssLastRecord. It leaves out POST_URL.
     */
    static String[] columns = {"AUTHOR", "POSTED_DATE",
            "TITLE", "IMG_URL", "DESCRIPTION",
            "CATEGORY_NAME", "MSG_ID", "BOOKMARK_IND"};

    /**
     * Builds one row from the arguments and always inserts it. When the table already held 25 or
     * more rows, it then prunes old unbookmarked rows. The result only says whether an
     * SQLiteException was thrown; the row id returned by insert is not checked.
     */
    public static boolean insertRssArticle(Context c, String Post_url, String author, String date, String title, String imgurl, String description, String bookmarkInd, String categoryName, int msg_id) {

        ContentValues cv = new ContentValues();
        cv.put("POST_URL", Post_url);
        cv.put("AUTHOR", author);
        cv.put("POSTED_DATE", date);
        cv.put("TITLE", title);
        cv.put("IMG_URL", imgurl);
        cv.put("DESCRIPTION", description);
        cv.put("BOOKMARK_IND", bookmarkInd);
        cv.put("CATEGORY_NAME", categoryName);
        cv.put("MSG_ID", msg_id);
        Boolean result = false;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            // The count is taken before the insert. With 25 rows already stored, the new row makes
            // 26, and the prune branch runs.
            int getPostsCount = getRssNumberOfArticles(c);

            if (getPostsCount < 25) {
                db.insert("WORDPRESS_Rss_POSTS_TABLE", null, cv);
                Log.d(TAG, "insertArticle posts count less than 25");
            } else if (getPostsCount >= 25) {
                db.insert("WORDPRESS_Rss_POSTS_TABLE", null, cv);
                // keep only the 25 newest posts that are not bookmarked
                String deleteOldest = "DELETE FROM WORDPRESS_Rss_POSTS_TABLE WHERE BOOKMARK_IND = 'N' " +
                        "AND POSTED_DATE NOT IN (SELECT POSTED_DATE FROM WORDPRESS_Rss_POSTS_TABLE ORDER BY POSTED_DATE DESC LIMIT 25)";
                // The subquery ranks every row by POSTED_DATE text, bookmarked rows included.
                // Example: 31 rows after the insert, none bookmarked, distinct dates: the 6 oldest
                // go. If 10 of the 25 newest dates are bookmarked, only 15 unbookmarked rows
                // remain. Rows that share a kept date also stay.
                db.execSQL(deleteOldest);
                Log.d(TAG, "insertArticle posts count greater than 25");
            }
            result = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "insertArticle SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Counts by fetching every row and reading the cursor's size. On error it returns 0, the same
     * as an empty table.
     */
    public static int getRssNumberOfArticles(Context c) {
        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_Rss_POSTS_TABLE ", null);
            count = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }

    /**
     * Number of rows whose POST_URL matches, so a result above 0 means the URL is already stored.
     * String.valueOf turns a null URL into the text "null", which matches only rows holding that
     * literal text.
     */
    public static int getRssNumberOfPosturl(Context c, String postUrl) {
        int count = 0;
        try {

            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM WORDPRESS_Rss_POSTS_TABLE WHERE POST_URL = ?", new String[]{String.valueOf(postUrl)});
            count = cur.getCount();

            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getNumberOfArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }

    /**
     * Returns all posts, newest first by datetime(POSTED_DATE). Each row carries a constant _id of
     * 0 so CursorAdapter-style consumers find the _id column they require. The caller must close
     * the cursor, and it gets null on error.
     */
    public static Cursor getRssArticles(Context c) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            String sql = "SELECT 0 AS _id, POST_URL, AUTHOR, POSTED_DATE, " +
                    "TITLE, IMG_URL, DESCRIPTION, CATEGORY_NAME, " +
                    "MSG_ID, BOOKMARK_IND FROM WORDPRESS_Rss_POSTS_TABLE ORDER BY datetime(POSTED_DATE) DESC";
            cur = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    /**
     * Same shape and order as getRssArticles, restricted to rows whose BOOKMARK_IND is 'Y'.
     */
    public static Cursor getRssBookmarkedArticles(Context c) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            String sql = "SELECT 0 AS _id, POST_URL, AUTHOR, POSTED_DATE, TITLE, " +
                    "IMG_URL, DESCRIPTION, CATEGORY_NAME, " +
                    "MSG_ID, BOOKMARK_IND " +
                    "FROM WORDPRESS_Rss_POSTS_TABLE " +
                    "WHERE BOOKMARK_IND = 'Y' " +
                    "ORDER BY datetime(POSTED_DATE) DESC";
            cur = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "getArticles SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    /**
     * Queries the columns projection in the table's natural order with no sorting, and moves to
     * the first row. An empty table yields a cursor that is not on any row.
     */
    public static Cursor getRssLastRecord(Context c) {
        Cursor cur = null;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            cur = db.query("WORDPRESS_Rss_POSTS_TABLE", columns, null, null, null, null, null);
            cur.moveToFirst();
            cur.getColumnIndex("ID");
        } catch (SQLiteException e) {
            Log.e(TAG, "getLastRecord SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return cur;
    }

    /**
     * Removes every unbookmarked row. It returns true whenever execSQL does not throw, even if no
     * row was deleted.
     */
    public static boolean deleteAllRss(Context c) {
        boolean deleted = false;
        String delete = "DELETE FROM WORDPRESS_Rss_POSTS_TABLE WHERE BOOKMARK_IND = 'N'";

        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            db.execSQL(delete);
            deleted = true;
        } catch (SQLiteException e) {
            Log.e(TAG, "deleteLastRecord SQLiteException " + e);
            Toast.makeText(c, "Error encountered.", Toast.LENGTH_SHORT).show();
        }
        return deleted;
    }

    /**
     * Runs the same POST_URL match as getRssNumberOfPosturl. On error it shows a different Toast
     * text.
     */
    public static int getRssTitleCount(Context c, String postUrl) {

        int count = 0;
        try {
            SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
            Cursor cur = db.rawQuery("select * from WORDPRESS_Rss_POSTS_TABLE WHERE POST_URL = ?", new String[]{String.valueOf(postUrl)});
            count = cur.getCount();
            cur.close();
        } catch (SQLiteException e) {
            Log.e(TAG, "getTitleCount SQLiteException " + e);
            Toast.makeText(c, "Error encountered in Count.", Toast.LENGTH_SHORT).show();
        }
        return count;
    }

    /**
     * Updates by POST_URL, then reads the value back through getRssBookMarkInd, so the returned
     * string is what the table now holds. There is no exception handling here, and a URL with no
     * row makes the read-back throw.
     */
    public static String Update_Rss_Bookmark_Ind(Context c, String bookmarkInd, String postUrl) {

        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();

        db.execSQL("UPDATE WORDPRESS_Rss_POSTS_TABLE SET BOOKMARK_IND = ? WHERE POST_URL = ?",
                new Object[]{String.valueOf(bookmarkInd), String.valueOf(postUrl)});
        String bookmarkValue = getRssBookMarkInd(c, postUrl);
        Log.d(TAG, "bookmarkValue" + bookmarkValue);
        return bookmarkValue;
    }

    /**
     * Reads the first matching row only. For an unknown URL the cursor is empty, and getString
     * throws CursorIndexOutOfBoundsException.
     */
    public static String getRssBookMarkInd(Context c, String postUrl) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cur = db.rawQuery("select BOOKMARK_IND from WORDPRESS_Rss_POSTS_TABLE WHERE POST_URL = ?", new String[]{String.valueOf(postUrl)});
        cur.moveToFirst();
        String bookmarkInd = cur.getString(cur.getColumnIndex("BOOKMARK_IND"));
        cur.close();
        return bookmarkInd;
    }

    /**
     * Returns a cursor already moved to the first row with this POST_URL. The caller must close
     * it.
     */
    public static Cursor getRssMessageValues(Context c, String postUrl) {
        SQLiteDatabase db = DBHelper.getInstance(c).getWritableDatabase();
        Cursor cur = db.rawQuery("select * from WORDPRESS_Rss_POSTS_TABLE where POST_URL = ?", new String[]{String.valueOf(postUrl)});
        cur.moveToFirst();
        return cur;
    }

    /**
     * Only 0 and positive values choose a query. A positive noOfMessages keeps unbookmarked rows
     * whose POSTED_DATE is among the noOfMessages newest dates; 0 removes every unbookmarked row.
     * Image files are deleted first because their URLs must be read before the rows disappear.
     * Example: 15 unbookmarked rows with distinct dates and noOfMessages 10 removes the 5 oldest
     * rows and their images.
     */
    public static void deleteRssPost(Context context, int noOfMessages) {

        String sqlImgUrl = null;
        String blogDelete = null;
        SQLiteDatabase newDB = DBHelper.getInstance(context).getWritableDatabase();

        Log.d(TAG, "no of message" + noOfMessages + "deleted");
        if (noOfMessages > 0) {
            sqlImgUrl = "select IMG_URL from WORDPRESS_Rss_POSTS_TABLE where "
                    + "BOOKMARK_IND = 'N' " + "and POSTED_DATE not in ("
                    + "select POSTED_DATE from WORDPRESS_Rss_POSTS_TABLE "
                    + "order by POSTED_DATE desc " + "limit " + noOfMessages + ")";

        } else if (noOfMessages == 0) {
            sqlImgUrl = "select IMG_URL from WORDPRESS_Rss_POSTS_TABLE where "
                    + "BOOKMARK_IND='N'";
        }
        Cursor deleteImage = newDB.rawQuery(sqlImgUrl, null);
        Log.d(TAG, "deleteImage count = " + deleteImage.getCount());
        // Rows are deleted only when the image query found at least one row. Because that query
        // uses the same WHERE clause as the delete, a zero count means nothing would be deleted
        // anyway.
        if (deleteImage.getCount() > 0) {
            if (deleteImage.moveToFirst()) {
                do {
                    String url = deleteImage.getString(deleteImage.getColumnIndex("IMG_URL"));
                    Log.d(TAG, "Url_insideMessage " + url);
                    if (url != null) {
                        // cached image files are named "img" + url with '/' replaced by 'a'
                        String ImgName = "img" + url.replace('/', 'a');
                        if (Utility.isfileExist(context, ImgName)) {

                            try {
                                File ImgFile = new File(context.getFilesDir().getAbsolutePath() + "/" + ImgName);
                                if ((ImgFile.exists())) {
                                    Log.d(TAG, "File_path " + ImgFile.getAbsolutePath());
                                }
                                Log.d(TAG, "File_Location " + context.getFilesDir().getAbsolutePath());
                                Log.d(TAG, "File_Location1 " + context.getPackageCodePath());
                                Log.d("File size", "" + ImgFile.length());
                                // The boolean result of delete is ignored. An exception on one
                                // file is logged, and the loop goes on to the next URL.
                                ImgFile.delete();
                            } catch (Exception e) {
                                Log.e(TAG, "Exception " + e);
                            }
                            Log.d(TAG, "fetching from storage fileExist");
                        }
                    }
                } while (deleteImage.moveToNext());

            }
            deleteImage.close();
            Log.d(TAG, "After image deletion");
            if (noOfMessages > 0) {
                // The condition is built the same way as the image query, so the removed rows are
                // the ones whose images were just handled.
                blogDelete = "delete from WORDPRESS_Rss_POSTS_TABLE where " +
                        "BOOKMARK_IND = 'N' " + "and POSTED_DATE"
                        + " not in " + "(select POSTED_DATE from WORDPRESS_Rss_POSTS_TABLE"
                        + " order by POSTED_DATE desc limit " + noOfMessages + ")";
            } else if (noOfMessages == 0) {
                blogDelete = "DELETE FROM WORDPRESS_Rss_POSTS_TABLE " + "WHERE BOOKMARK_IND = 'N'";
                Log.d(TAG, "inside blogDelete");
            }
            try {
                newDB.execSQL(blogDelete);
            } catch (Exception e) {
                Log.e(TAG, "deletion failed for messages " + e);

            }
        } else {
            deleteImage.close();
        }
    }
}
