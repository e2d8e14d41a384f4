package com.jalvovik.apartment.utils;

import java.util.ArrayList;

/**
 * The community's contacts, kept as data in the code.
 */
public class PrepareContactList {

    public static ArrayList<ContactList> prepareContactList() {
        ArrayList<ContactList> contactLists = new ArrayList<>();
        contactLists.add(new ContactList("Society Office", "office@community-site.example", "+91 80 4000 1000"));
        contactLists.add(new ContactList("Maintenance Desk", "maintenance@community-site.example", "+91 80 4000 1001"));
        // Empty email: the adapter shows only the phone for this contact.
        contactLists.add(new ContactList("Security Gate", "", "+91 80 4000 1002"));
        return contactLists;
    }
}
