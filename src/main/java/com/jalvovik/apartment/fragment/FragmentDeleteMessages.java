/*
 * Lets the user pick how many stored messages to delete (all, 50, 100 or 200) and runs a
 * DeleteBackground task with that count after a confirmation dialog. Each radio button writes its
 * count to the DeleteMessageNoOfMsgs shared preference and enables the clear button. The clear
 * button reads the preference back, so the preference is the only link between the selection and
 * the deletion. After a confirmed delete the selection is cleared and the button disabled again,
 * so a new choice is needed before the next delete.
 */
package com.jalvovik.apartment.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvovik.apartment.QuickstartSharedPreferences;
import com.jalvovik.apartment.R;
import com.jalvovik.apartment.utils.DeleteBackground;

public class FragmentDeleteMessages extends Fragment {

    private static final String TAG = "FragmentDeleteMessages";

    RadioGroup DeleteMessages_Now;

    RadioButton All_Messages, Delete_50_Messages, Delete_100_Messages, Delete_200_Messages;

    Button btnclear;

    /**
     * Default shared preferences. They carry the chosen count to the clear button and are also
     * passed on to DeleteBackground.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_messages, container, false);

        btnclear = (Button) view.findViewById(R.id.clear);
        // The button starts disabled whichever branch below runs, since those branches only set
        // its colours. It becomes usable only after one of the radio buttons is clicked.
        btnclear.setEnabled(false);

        DeleteMessages_Now = (RadioGroup) view.findViewById(R.id.delete_messages_now_radio);
        All_Messages = (RadioButton) view.findViewById(R.id.All_Messages);
        Delete_50_Messages = (RadioButton) view.findViewById(R.id.Delete_50_msg);
        Delete_100_Messages = (RadioButton) view.findViewById(R.id.Delete_100_msg);
        Delete_200_Messages = (RadioButton) view.findViewById(R.id.Delete_200_msg);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // -1 is what RadioGroup reports when no button is checked. That case gets the grey look,
        // and any checked state gets the toolbar-coloured one.
        if (DeleteMessages_Now.getCheckedRadioButtonId() == -1) {
            btnclear.setBackgroundResource(R.drawable.theme_button_grey);
            btnclear.setTextColor(getContext().getResources().getColor(R.color.clearbuttondiable));
        } else {
            btnclear.setBackgroundResource(R.drawable.theme_button_toolbarbackground);
            btnclear.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        All_Messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.theme_button_toolbarbackground);
                btnclear.setTextColor(getContext().getResources().getColor(R.color.white));
                // The all-messages option stores 0 rather than a message count, and that 0 is
                // passed unchanged to DeleteBackground.
                sharedPreferences.edit().putInt(QuickstartSharedPreferences.DeleteMessageNoOfMsgs, 0).apply();
                Log.d("insideAll_Messages", "good");
            }
        });

        Delete_50_Messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences.edit().putInt(QuickstartSharedPreferences.DeleteMessageNoOfMsgs, 50).apply();
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.theme_button_toolbarbackground);
                btnclear.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        });

        Delete_100_Messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences.edit().putInt(QuickstartSharedPreferences.DeleteMessageNoOfMsgs, 100).apply();
                btnclear.setEnabled(true);
                btnclear.setBackgroundResource(R.drawable.theme_button_toolbarbackground);
                btnclear.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        });

        Delete_200_Messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences.edit().putInt(QuickstartSharedPreferences.DeleteMessageNoOfMsgs, 200).apply();
                btnclear.setBackgroundResource(R.drawable.theme_button_toolbarbackground);
                btnclear.setTextColor(getContext().getResources().getColor(R.color.white));
                btnclear.setEnabled(true);
            }
        });


        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when the clear button is clicked. The button is enabled only by a radio
                // click, which writes the preference in the same handler, so this is the choice
                // made in this view and the -1 default is not reached through this screen.
                final int noOfMessages = sharedPreferences.getInt(QuickstartSharedPreferences.DeleteMessageNoOfMsgs, -1);
                Log.d("clearmessage", String.valueOf(noOfMessages));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Delete Message")
                        .setMessage("Are you sure ?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Log.d("clearmessage", String.valueOf(noOfMessages));
                                // The count is the final value captured when the dialog opened.
                                // For example, picking 100 and then confirming passes 100 to the
                                // task.
                                clearAllMessagesNow(getActivity(), noOfMessages);
                                // Resetting the group and disabling the button forces a fresh
                                // radio click, and so a fresh preference write, before the next
                                // delete.
                                DeleteMessages_Now.clearCheck();
                                btnclear.setEnabled(false);
                                btnclear.setBackgroundResource(R.drawable.theme_button_grey);
                                btnclear.setTextColor(getContext().getResources().getColor(R.color.white));

                            }
                        });

                builder.show();
            }
        });

        return view;
    }


    @SuppressLint("LongLogTag")
    private void clearAllMessagesNow(Context context, int noOfMessages) {

        // DeleteBackground receives the context and the preferences, and the count goes in as the
        // single execute argument.
        DeleteBackground deleteClearMessages = new DeleteBackground(context, sharedPreferences);

        deleteClearMessages.execute(noOfMessages);
    }
}
