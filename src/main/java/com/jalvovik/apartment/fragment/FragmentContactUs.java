/*
 * Shows contacts from PrepareContactList in an expandable list and turns child taps into an email
 * compose screen or a direct phone call for the tapped group's contact. While its view exists it
 * also listens for call-state changes. When a call that went active during that time ends, it
 * brings the app's launch activity back to the front. The listener is registered in onCreateView
 * and removed in onDestroyView, so the two steps must stay paired.
 */
package com.jalvovik.apartment.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jalvovik.apartment.R;
import com.jalvovik.apartment.adapters.ContactUsExpandableListAdapter;
import com.jalvovik.apartment.utils.ContactList;
import com.jalvovik.apartment.utils.PrepareContactList;

import java.util.ArrayList;

public class FragmentContactUs extends Fragment {


    ExpandableListView elvContactUs;

    ContactUsExpandableListAdapter contactUsExpandableListAdapter;

    String TAG = "FragmentContactUs";

    /**
     * Replaced by the list from PrepareContactList in onCreateView. Click handling indexes it by
     * group position, so it must stay the same list the adapter was given.
     */
    ArrayList<ContactList> contactLists = new ArrayList<>();

    PhoneCallListener phoneListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        elvContactUs = (ExpandableListView) view.findViewById(R.id.elvContactUs);

        contactLists = PrepareContactList.prepareContactList();

        contactUsExpandableListAdapter = new ContactUsExpandableListAdapter(getActivity(), contactLists);

        elvContactUs.setAdapter(contactUsExpandableListAdapter);

        elvContactUs.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Log.d(TAG, "child positon"+childPosition + id);
                String email= contactLists.get(groupPosition).getContactEmail();
                String phone = contactLists.get(groupPosition).getContactPhone();

                // Child 0 means email and child 1 means call, but only when the contact has an
                // email. A contact whose email is empty gets a call for any child: group 2 with
                // email "" and child 0 dials that group's phone.
                if (childPosition == 0 && !contactLists.get(groupPosition).getContactEmail().equalsIgnoreCase("")){

                    Uri uri = Uri.parse("mailto:"+email);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,uri);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    startActivity(emailIntent);
                } else if (childPosition == 1 && !contactLists.get(groupPosition).getContactEmail().equalsIgnoreCase("")) {
                    // ACTION_CALL dials at once without a dialer confirmation screen, which
                    // requires the call-phone permission to be granted.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:"+ phone));
                    getActivity().startActivity(callIntent);
                } else if ( contactLists.get(groupPosition).getContactEmail().equalsIgnoreCase("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIntent.setData(Uri.parse("tel:"+ phone));
                    getActivity().startActivity(callIntent);
                }
                // Returning true marks every child click as handled, including taps that match no
                // branch, such as child 2 of a contact with an email.
                return true;
            }
        });
        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener goes with the view that registered it.
        ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroyView();
    }

    public class PhoneCallListener extends PhoneStateListener {

        /**
         * Set on OFFHOOK and cleared after relaunching, so only an IDLE that follows an active
         * call triggers the return. An IDLE with no prior call does nothing.
         */
        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                isPhoneCalling = true;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {

                if (isPhoneCalling) {

                    try {
                        // Starts the app's launch intent with CLEAR_TOP so activities above an
                        // existing instance are closed. An exception, such as the fragment no
                        // longer being attached, is only logged, and the flag is still reset.
                        Intent i = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(getContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                    isPhoneCalling = false;
                }
            }
        }
    }
}
