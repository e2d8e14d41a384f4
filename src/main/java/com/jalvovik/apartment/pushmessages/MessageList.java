/*
 * An activity that lists stored push messages, reading up to msgLimit rows through DBUtility into
 * a MessageListItem cursor adapter. When it is created, it empties the NOTIFICATION_STATUS table,
 * counts all messages, and after layout selects the position equal to that count. A local
 * "newCommunityMessage" broadcast queries again and swaps in a new adapter, keeping the first
 * visible position. A data-set observer moves the selection after each change. A multi-choice
 * modal mode lets the user delete, copy or share the checked rows; the adapter's own selection is
 * kept in step with the ListView's checked state. A back press starts OtherPreferenceIntentService
 * and, if the screen was opened with FromClass "Notification", returns to MainActivity.
 */
package com.jalvovik.apartment.pushmessages;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvovik.apartment.MainActivity;
import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.database.DBHelper;
import com.jalvovik.apartment.database.DBUtility;
import com.jalvovik.apartment.services.OtherPreferenceIntentService;

public class MessageList extends AppCompatActivity{
    private static final String TAG = "MessageList";
    private Menu menu;
    private MenuItem menuItem;
    /**
     * First visible position, saved in onPause and restored in onResume; it is 0 before the first
     * pause.
     */
    int currentpositem = 0;
    ListView messageListView;
    Cursor messagesCursor;
    int MessagegId = 0;
    MessageListItem adapter;
    private SQLiteDatabase newDB;
    SharedPreferences sharedPreferences;
    int NoOfUnreadMesg;
    /**
     * Position selected after each deletion. Only its initializer sets it, so after a delete the
     * list goes back to position 0.
     */
    int DeletePosition = 0;
    /**
     * Row limit passed to QueryDBMessage each time the cursor is loaded.
     */
    int msgLimit = 25;
    /**
     * Number of onChanged calls since the last observer was registered; it is reset to 0 just
     * before each registration.
     */
    int DatasetObserverCount = 0;
    int noOfRecordsinMsgList;
    /**
     * Step in positions used by the data-set observer to work out where to scroll.
     */
    int msgIncrement = 25;
    private ActionMode mActionMode;
    Toolbar topToolBar;

    /**
     * A broadcast refresh replaces the activity's messagesCursor and adapter, which the selection
     * actions and onDestroy use.
     */
    private BroadcastReceiver mnewCommunityMessageRcvr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcast on recieve");
            // Queries again with the current msgLimit, so the new cursor holds at most that many
            // rows.
            messagesCursor = DBUtility.QueryDBMessage(getApplicationContext(),msgLimit);
            // Read before the adapter swap so the same row can be selected again afterwards.
            int selecteditempos = messageListView.getFirstVisiblePosition();
            // The adapter is only replaced when the query returned at least one row; otherwise the
            // old adapter and its cursor stay in place.
            if ((messagesCursor != null) && (messagesCursor.moveToFirst())) {
                Log.d(TAG, "broadcast cursor update");
                // The old adapter's cursor is closed because that adapter is dropped on the next
                // line and nothing else reads it.
                adapter.getCursor().close();
                adapter = new MessageListItem(context, messagesCursor, 2);
                messageListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Log.d(TAG, "inside community onReceive");
            }
            // Counts again so the observer registered below compares against the current total.
            noOfRecordsinMsgList = DBUtility.CountnoOfRecordsinMsg(getApplicationContext());
            messageListView.setSelection(selecteditempos);
            DatasetObserverCount = 0;
            loadDataSetObserver(adapter,noOfRecordsinMsgList);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagesview_all);

        topToolBar = (Toolbar) findViewById(R.id.messageToolbar);
        setSupportActionBar(topToolBar);
        setTitle(getResources().getString(R.string.option_menu_jalvovik_msg));
        topToolBar.setTitleTextAppearance(this, R.style.headerstyle);
        topToolBar.setTitleTextColor(getResources().getColor(R.color.TitleTextColor));

        topToolBar.setNavigationIcon(R.drawable.menu_back_arrow_white);
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Status bar colour and translucent navigation flags are only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.StatusBarColor));
        }

        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        newDB = dbHelper.getWritableDatabase();

        // Removes every row of NOTIFICATION_STATUS each time this screen is created.
        newDB.execSQL("delete from NOTIFICATION_STATUS");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences.getInt(QuickstartSharedPreferences.ClearMessageDuration, -1);

        messageListView = (ListView) findViewById(R.id.listView);

        noOfRecordsinMsgList = DBUtility.CountnoOfRecordsinMsg(getApplicationContext());
        messagesCursor = DBUtility.QueryDBMessage(getApplicationContext(),msgLimit);
        NoOfUnreadMesg = DBUtility.QueryDBGetNoOfUnreadMsg(getApplicationContext());
        Log.d(TAG, "QuerySuucessful");
        adapter = new MessageListItem(this, messagesCursor, 2);
        // post defers the selection until the list has been laid out with its adapter.
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(noOfRecordsinMsgList);

            }
        });


        messageListView.setAdapter(adapter);
        DatasetObserverCount = 0;
        // The counter is reset before the observer is attached, so its first onChanged sees a
        // count of 1.
        loadDataSetObserver(adapter,noOfRecordsinMsgList);

        // In this mode a long press starts an action mode, and the listener below drives its menu.
        messageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        messageListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the action menu is left as onCreateActionMode built it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection when the action mode ends, so it matches the
                // ListView's cleared checks.
                adapter.removeSelection();

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_multimessage_select, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                // Handle each menu item click event

                switch (item.getItemId()) {
                    case R.id.action_menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(MessageList.this);
                        builder.setMessage("Do you  want to delete selected message?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selection is taken from the adapter before the loop. It
                                // still lists every key even though the adapter is replaced after
                                // each removal. The highest position goes first, so the positions
                                // left to delete stay the same in each new cursor.
                                SparseBooleanArray selected = adapter
                                        .getSelectedIds();
                                for (int i = selected.size() - 1; i >= 0; i--) {
                                    if (selected.valueAt(i)) {

                                        int selecteditem = selected.keyAt(i);
                                        // Each removal is followed by a new query and a new
                                        // adapter, so the next key refers to rows in the fresh
                                        // cursor.
                                        adapter.remove(selecteditem);
                                        adapter.getCursor().close();
                                        messagesCursor = DBUtility.QueryDBMessage(getApplicationContext(),msgLimit);
                                        adapter = new MessageListItem(getBaseContext(), messagesCursor, 2);
                                        messageListView.setAdapter(adapter);
                                        messageListView.setSelection(DeletePosition);
                                    }

                                }
                                // Close CAB
                                mode.finish();
                                selected.clear();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Confirmation");
                        alert.show();
                        return true;
                    case R.id.action_menu_copy:
                        SparseBooleanArray selectedMessages = adapter
                                .getSelectedIds();
                        // Starts as null so the first selected message stands alone and later ones
                        // are joined with a newline. Keys are read from highest to lowest; for
                        // example, with rows 2 and 5 selected the result is "text of 5\ntext of
                        // 2".
                        String copiedText = null;
                        for (int i = selectedMessages.size() - 1; i >= 0; i--) {
                            if (selectedMessages.valueAt(i)) {
                                int selecteditem = selectedMessages.keyAt(i);
                                if (copiedText == null)
                                    copiedText = String.valueOf(Html.fromHtml(adapter.copy(selecteditem)));
                                else
                                    copiedText = copiedText + "\n" + Html.fromHtml(adapter.copy(selecteditem));


                            }

                        }

                        ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cData = ClipData.newPlainText("text", copiedText);
                        cm.setPrimaryClip(cData);

                        // setText replaces the primary clip with the same text that was just set
                        // through ClipData.
                        cm.setText(copiedText);
                        Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                        // Close CAB
                        mode.finish();
                        selectedMessages.clear();
                        return true;
                    case R.id.action_menu_share:
                        SparseBooleanArray selectedShareMessages = adapter
                                .getSelectedIds();
                        String sharedText = null;
                        for (int i = selectedShareMessages.size() - 1; i >= 0; i--) {
                            if (selectedShareMessages.valueAt(i)) {
                                int selecteditem = selectedShareMessages.keyAt(i);
                                if (sharedText == null)
                                    sharedText = String.valueOf(Html.fromHtml(adapter.copy(selecteditem)));
                                else
                                    sharedText = sharedText + "\n" + Html.fromHtml(adapter.copy(selecteditem));

                            }

                        }
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The text is built the same way as for copy, in the same reverse order,
                        // with a trailing newline added.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText + "\n");
                        Intent sharingfinalintent = Intent.createChooser(sharingIntent, "Share via");
                        // NEW_TASK is needed because the chooser is started from the application
                        // context, not from this activity.
                        sharingfinalintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no app can take the share intent, the exception is only printed and
                        // the action mode still closes.
                        try {
                            getApplicationContext().startActivity(sharingfinalintent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        // Close CAB
                        mode.finish();
                        selectedShareMessages.clear();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = messageListView
                        .getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle("" + checkedCount);
                Log.d(TAG, "count = " + checkedCount + adapter.getSelectedCount());
                // The adapter flips its own state instead of reading checked, so it stays in step
                // only while each callback is one flip of that row.
                adapter.toggleSelection(position);

            }

        });

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mnewCommunityMessageRcvr,
                new IntentFilter("newCommunityMessage"));
    }

    /**
     * Registers an observer that moves the list after each data change. The adapter and the total
     * count are captured as they were at registration, not read from the fields later.
     */
    void loadDataSetObserver(final MessageListItem adapter, final int noOfRecordsinMsgList)
    {
        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                DatasetObserverCount = DatasetObserverCount + 1;
                // Posted so the selection is applied after the list has handled the change.
                messageListView.post(new Runnable() {
                    @Override
                    public void run() {

                        messageListView.clearFocus();
                        Log.d(TAG, "checkfornewmessage"+DatasetObserverCount);
                        // While the cursor holds fewer rows than the total, the list jumps to
                        // position msgIncrement. Otherwise it goes to total minus count times
                        // msgIncrement. For example, with 60 rows all loaded, the first change
                        // selects 60 − 25 = 35 and the second selects 60 − 50 = 10.
                        if((noOfRecordsinMsgList-adapter.getCursor().getCount())>0)
                        {
                            Log.d(TAG, "ifDATASET_OBSERVER");
                            messageListView.setSelection(msgIncrement);
                            Log.d("msgIncrement",""+msgIncrement);
                            // After selecting, the list's scroll offset is set to -230 pixels.
                            messageListView.setScrollY(- 230);
                        }
                        else
                        {
                            Log.d(TAG,"elseDATASET_OBSERVER"+DatasetObserverCount);
                             messageListView.setSelection(noOfRecordsinMsgList-(DatasetObserverCount*msgIncrement));
                         messageListView.setScrollY(- 230);}
                    }
                });
            }

        });

    }

               @Override
               public void onBackPressed () {
                    // The service gets the "update_db_onBackPress" action on every back press,
                    // before the code chooses where to go.
                    Intent pIntent = new Intent(getApplicationContext(), OtherPreferenceIntentService.class);
                    pIntent.setAction("update_db_onBackPress");
                    startService(pIntent);


              // Putting the constant first keeps a missing FromClass extra, which gives null, from
              // throwing.
              if (("Notification").equals(this.getIntent().getStringExtra("FromClass"))){
                      Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                      // CLEAR_TOP brings an existing MainActivity in the task to the front and
                      // removes any activities above it.
                      intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      startActivity(intent1);
                      finish();
                 }
                 else {
                        super.onBackPressed();
                      }

        }

    @Override

    public void onResume(){
        super.onResume();
        // Restores the position saved by onPause.
        messageListView.setSelection(currentpositem);
            Log.d(TAG,"onResume"+currentpositem);

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPausecalled");
        currentpositem = messageListView.getFirstVisiblePosition();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG,"onDestroyCalled");
        msgLimit = 25;
        // Closes the cursor currently held in the field, which after a refresh or delete is the
        // one the latest adapter uses.
        if(messagesCursor!=null)
            messagesCursor.close();

        if(adapter!=null)
            adapter=null;

        // The receiver is unregistered with the same application-context manager it was registered
        // with, then set to null.
        if(mnewCommunityMessageRcvr !=null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mnewCommunityMessageRcvr);
        mnewCommunityMessageRcvr =null;


        super.onDestroy();
    }
}
