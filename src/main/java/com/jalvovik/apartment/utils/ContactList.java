package com.jalvovik.apartment.utils;

/**
 * One community contact. An empty email ("", never null) means the contact has a phone only.
 */
public class ContactList {

    private String contactName;
    private String contactEmail;
    private String contactPhone;

    public ContactList(String contactName, String contactEmail, String contactPhone) {
        this.contactName = contactName;
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }
}
