/*
 * Binds rows of a message cursor to list item views. Each row gets a date header when its date
 * differs from the row above, and a banner with the database's unread count where READ_FLAG
 * changes from 0 to 1. The first row also gets a button that re-queries with a larger row limit.
 * Selection state is keyed by position in a SparseBooleanArray that the select, toggle and query
 * methods share. remove and copy read the row at a position from the cursor field, which the
 * button's handler swaps out when it loads more rows. Each bind also recounts stored and unread
 * messages through DBUtility.
 */
package com.jalvovik.apartment.pushmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class MessageListItem extends CursorAdapter {

    private static final String TAG = "MessageListItem";
    Context context;
    /**
     * cursor is the adapter's current data and is replaced by the load-more handler;
     * messagesCursor holds the latest re-query result.
     */
    Cursor cursor, messagesCursor;
    /**
     * Holds only the positions that are selected, each mapped to true, so its size equals the
     * selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    TextView TvDisc, TvTime, UnReadMsgBox, TvDateBox;
    RotateDrawable shape;
    GradientDrawable shape1, shape2;
    /**
     * msgLimit starts at 25 and grows by msgIncrement on each load-more click. flagLoadEarlierMsg
     * turns to 1 once a query returns every stored message. noOfRecordsinMsg is recounted on each
     * bind.
     */
    int msgLimit = 25, msgIncrement = 25, flagLoadEarlierMsg = 0, TotalUNreadMsg = 0, noOfRecordsinMsg;

    RelativeLayout rlTop, rlDown;
    /**
     * Measured size of the top layout from the latest finished layout pass, shared by every row
     * and 0 until such a pass has run.
     */
    int width, height;

    String NoOfUnreadMesg;
    Button btnMoreMessages;

    public MessageListItem(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.cursor = c;
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray(1);
        Fresco.initialize(context);
        Log.d(TAG, "Fresco.initialize getting called properly");
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.d(TAG, "just before retrun (LayoutInflater)");
        // The parent supplies layout params; attachToRoot is false because the list attaches the
        // returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.messageview_all_item, parent, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "LongLogTag"})
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {

        DBHelper.getInstance(context).getWritableDatabase();
        Typeface Roboto_Light = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        UnReadMsgBox = (TextView) view.findViewById(R.id.UnReadMsgBox);
        TvDateBox = (TextView) view.findViewById(R.id.TvDateBox);

        TvDisc = (TextView) view.findViewById(R.id.TvDisc);
        TvTime = (TextView) view.findViewById(R.id.TvTime);

        rlTop = (RelativeLayout) view.findViewById(R.id.rlTOp);
        ViewTreeObserver vto = rlTop.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Detaching inside the callback means it fires for one layout pass only, then
                // copies the measured size into the shared fields.
                rlTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                width = rlTop.getMeasuredWidth();
                height = rlTop.getMeasuredHeight();
            }
        });

        rlDown = (RelativeLayout) view.findViewById(R.id.rlDown);
        // Uses whatever size the most recent finished layout recorded, which is 0 before the first
        // one.
        rlDown.setMinimumWidth(width);
        rlDown.setMinimumHeight(height);

        TvDisc.setTypeface(Roboto_Light);
        TvTime.setTypeface(Roboto_Light);

        cursor.getInt(cursor.getColumnIndex("MSG_SYSTEM_ID"));
        noOfRecordsinMsg = DBUtility.CountnoOfRecordsinMsg(context);
        btnMoreMessages = (Button) view.findViewById(R.id.btnMoreMessages);

        // The button is shown only on row 0, and only when more than 25 messages are stored (25 is
        // the initial msgLimit). All other rows hide it, because recycled views may still carry it
        // visible.
        if (cursor.getPosition() == 0 && noOfRecordsinMsg > 25) {
            Log.d("FavFlagNoOfUnread", "" + noOfRecordsinMsg);
            if (flagLoadEarlierMsg == 0) {
                btnMoreMessages.setText(" LOAD EARLIER MESSAGES ");
            } else {
                btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                btnMoreMessages.setBackgroundColor(Color.GRAY);
            }
            btnMoreMessages.setVisibility(View.VISIBLE);
            Log.d("FavFlagNoOfUnread", "b" + btnMoreMessages.getVisibility());
        } else {
            btnMoreMessages.setVisibility(View.GONE);
            Log.d("FavFlagVisibilityinelse", "" + btnMoreMessages.getVisibility());
        }

        // Each click raises the limit and re-queries. With 60 stored messages, the first click
        // asks for 50 and gets 50, so the button stays active. The second asks for 75 and gets 60,
        // which equals the total, so the flag becomes 1 and the button turns grey.
        btnMoreMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgLimit = msgLimit + msgIncrement;
                messagesCursor = DBUtility.QueryDBMessage(context, msgLimit);

                if (flagLoadEarlierMsg == 0) {
                    // changeCursor swaps in the new result, and the field is updated too so that
                    // remove and copy see the same rows.
                    changeCursor(messagesCursor);
                    MessageListItem.this.cursor = messagesCursor;
                    if (noOfRecordsinMsg == messagesCursor.getCount()) {
                        flagLoadEarlierMsg = 1;
                        btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                        btnMoreMessages.setBackgroundColor(Color.GRAY);
                    }
                } else {
                    // Once every message is loaded, later clicks close the fresh query without
                    // showing it.
                    messagesCursor.close();
                    btnMoreMessages.setText(" NO EARLIER MESSAGES ");
                    btnMoreMessages.setBackgroundColor(Color.GRAY);
                }
            }
        });


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String Todaydate = (new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day before now, formatted the same way as
        // today.
        String Yesterdaydate = (new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - (1000l * 60 * 60 * 24))));

        Date todaydate = null;
        Date lastdate = null;
        Date yesterdaydate = null;

        // Expects whitespace-separated date and time tokens, with the date in yyyy/MM/dd form.
        // Fewer than two tokens makes nextToken throw.
        String DATE_TIME = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));

        StringTokenizer tk = new StringTokenizer(DATE_TIME);
        String LastDate = tk.nextToken();
        String time = tk.nextToken();
        String timeParts[] = time.split(":"); // Separate String by colon

        String hour = timeParts[0];
        // Only hour and minute are shown, so "14:05:33" displays as "14:05".
        String minute = timeParts[1];

        TvTime.setText(hour + ":" + minute);

        try {
            // A parse failure is only printed and leaves the remaining dates null.
            todaydate = formatter.parse(Todaydate);
            lastdate = formatter.parse(LastDate);
            yesterdaydate = formatter.parse(Yesterdaydate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String prevDate = null, prevDateTime;

        // Peeks at the row above, then moves back so that later reads in this method still see the
        // current row.
        if ((cursor.getPosition() > 0) && (cursor.moveToPrevious())) {
            prevDateTime = cursor.getString(cursor.getColumnIndex("DATETIME_SENT"));
            StringTokenizer prevtk = new StringTokenizer(prevDateTime);
            prevDate = prevtk.nextToken();
            cursor.moveToNext();
        }

        // Consecutive rows with the same date show a single header. Otherwise the label is "Today"
        // or "Yesterday", or for older dates a "dd MMM, yyyy" form.
        if ((prevDate != null) && (prevDate.equals(LastDate))) {
            TvDateBox.setVisibility(View.GONE);
        } else {
            if (todaydate.equals(lastdate)) {
                TvDateBox.setText("Today");
            } else if (yesterdaydate.equals(lastdate)) {
                TvDateBox.setText("Yesterday");
            } else {
                String DisplayDate = (new SimpleDateFormat("dd MMM, yyyy").format(lastdate));
                TvDateBox.setText(DisplayDate);
            }
            TvDateBox.setVisibility(View.VISIBLE);
        }

        // prevReadflag defaults to 0, so on row 0 the banner depends only on the row's own flag
        // and the unread total.
        int prevReadflag = 0, currReadflag = cursor.getInt(cursor.getColumnIndex("READ_FLAG"));

        if ((cursor.getPosition() > 0 && cursor.moveToPrevious())) {
            prevReadflag = cursor.getInt(cursor.getColumnIndex("READ_FLAG"));
            cursor.moveToNext();
        }

        try {
            // If the query throws, TotalUNreadMsg keeps the value from the previous bind.
            TotalUNreadMsg = DBUtility.QueryDBGetNoOfUnreadMsg(context);
            NoOfUnreadMesg = String.valueOf(TotalUNreadMsg);
        } catch (Exception e) {
        }

        if ((TotalUNreadMsg > 0) && (currReadflag == 1) && (prevReadflag == 0)) {
            UnReadMsgBox.setText(" " + NoOfUnreadMesg + " unread messages ");
            UnReadMsgBox.setVisibility(View.VISIBLE);
        } else {
            UnReadMsgBox.setVisibility(View.GONE);
        }
        // DESCRIPTION is parsed as HTML and prefixed with two spaces.
        TvDisc.setText("  " + Html.fromHtml(cursor.getString(cursor.getColumnIndex("DESCRIPTION"))));

        // Lets the text view route taps to any link spans in its text.
        TvDisc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void remove(int position) {

        // Positions map straight to rows of the current cursor. Deleting affects only the
        // database, and notifyDataSetChanged then rebinds the views.
        cursor.moveToPosition(position);
        int messageId = cursor.getInt(cursor.getColumnIndex("ID"));

        DBUtility.QueryDBDeleteMessage(context, messageId);
        notifyDataSetChanged();
    }

    public int getNoOfRecordsinMsg() {
        return DBUtility.CountnoOfRecordsinMsg(context);
    }


    public void toggleSelection(int position) {
        // Flips the selection, and selectView then refreshes the list.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public String copy(int position) {
        // Returns the raw DESCRIPTION text, HTML markup included, not the parsed form shown in the
        // row.
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("DESCRIPTION"));

    }

    // Remove selection after unchecked
    public void removeSelection() {
        // Replaces the array rather than clearing it, so a reference taken earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray(1);
        notifyDataSetChanged();
    }

    // Item checked on selection
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        // Positions that are not in the array read as false.
        Boolean result = mSelectedItemsIds.get(position);
        return result == null ? false : result;
    }

    // Get number of selected item
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    // Get total selected item
    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, so later selection changes show through this reference.
        return mSelectedItemsIds;
    }

}
