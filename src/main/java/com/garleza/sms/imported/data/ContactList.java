/*
 * Holds a conversation's recipients as Contacts built from raw numbers, and renders them in list
 * order as joined display names or as a plain number array.
 */
package com.garleza.sms.imported.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The recipients of a conversation.
 */
public class ContactList extends ArrayList<Contact> {

    public static ContactList getByNumbers(Iterable<String> numbers) {
        ContactList list = new ContactList();
        for (String n : numbers) {
            // Null and empty numbers are skipped, so the list can be shorter than the input.
            if (!TextUtils.isEmpty(n)) list.add(Contact.get(n));
        }
        return list;
    }

    public String formatNames(String separator) {
        String[] names = new String[size()];
        for (int i = 0; i < size(); i++) names[i] = get(i).getName();
        return TextUtils.join(separator, names);
    }

    public String[] getNumbers() {
        String[] numbers = new String[size()];
        for (int i = 0; i < size(); i++) numbers[i] = get(i).getNumber();
        return numbers;
    }
}
