/*
 * Shows contacts in an ExpandableListView, with one group per ContactList entry headed by the
 * contact name in bold. A contact whose email equals "" (compared ignoring case) has one child,
 * the phone. Any other contact has two children: the email at position 0 and the phone at position
 * 1. getChild and getChildView apply the same three-way test, so each child row's text and its
 * mail or phone icon always agree.
 */
package com.jalvovik.apartment.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvovik.apartment.R;
import com.jalvovik.apartment.utils.ContactList;

import java.util.ArrayList;

public class ContactUsExpandableListAdapter extends BaseExpandableListAdapter {
    String TAG = "ContactUsExpandableListAdapter";
    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument. The adapter keeps and reads
     * the list it was given.
     */
    private ArrayList< ContactList > contactDetail = new ArrayList<>();
    TextView tvContactPhone;

    public ContactUsExpandableListAdapter(Context context, ArrayList< ContactList > contactDetail) {
        this.context = context;
        this.contactDetail = contactDetail;
    }

    @Override
    public int getGroupCount() {
        Log.d(TAG, "Group Size : " + contactDetail.size());
        return contactDetail.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // For example, email "" gives 1 child (phone only), and a non-empty email gives 2
        // children.
        return (contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))?1:2;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contactDetail.get(groupPosition).getContactName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The final null branch is reached only for a non-empty email with a child position above
        // 1, which getChildrenCount never allows.
        if(childPosition == 0 && !contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
            return contactDetail.get(groupPosition).getContactEmail();
        else if(childPosition == 1 && !contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
            return contactDetail.get(groupPosition).getContactPhone();
        else if ( contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
            return contactDetail.get(groupPosition).getContactPhone();
        else
            return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, so the same id appears in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String title = ( String ) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = ( LayoutInflater ) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a convertView passed in is reused as is.
            convertView = inflater.inflate(R.layout.contact_name_list, null);
        }

        TextView tvContact_Name = ( TextView ) convertView
                .findViewById(R.id.tvContact_Name);
        tvContact_Name.setTypeface(null, Typeface.BOLD);
        tvContact_Name.setText(title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String child = ( String ) getChild(groupPosition,childPosition);

        if (convertView == null) {
            LayoutInflater inflater = ( LayoutInflater ) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.email_phone_list_view, null);
        }
        TextView tvContact = ( TextView ) convertView
                .findViewById(R.id.tvContact);
        // Every child position that getChildrenCount allows falls into one of these branches, so a
        // reused row always gets its icon replaced.
        if(childPosition == 0 && !contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
        {
            tvContact.setCompoundDrawablesWithIntrinsicBounds( R.drawable.mail_img, 0, 0, 0 );
            // Padding between the icon and the text is 10 pixels.
            tvContact.setCompoundDrawablePadding(10);
        } else if(childPosition == 1 && !contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
        {
            tvContact.setCompoundDrawablesWithIntrinsicBounds( R.drawable.phone_img, 0, 0, 0 );
            tvContact.setCompoundDrawablePadding(10);
        } else if ( contactDetail.get(groupPosition).getContactEmail().equalsIgnoreCase(""))
        {
            tvContact.setCompoundDrawablesWithIntrinsicBounds( R.drawable.phone_img, 0, 0, 0 );
            tvContact.setCompoundDrawablePadding(10);
        }
        tvContact.setText(child);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
