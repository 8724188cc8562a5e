/*
 * Holds an address with an optional personal name and converts between addresses and text, parsing
 * through jakarta.mail's InternetAddress, keeping only InternetAddress entries, and joining
 * several addresses with commas.
 */
package com.fsck.k9.mail;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;

/** K-9 Mail replacement (stubs/): an e-mail address with an optional personal name. */
public class Address {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address) {
        this(address, null);
    }

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** The personal name when there is one, else the address. */
    public String toFriendly() {
        return mPersonal != null && !mPersonal.trim().isEmpty() ? mPersonal : mAddress;
    }

    @Override
    public String toString() {
        return mPersonal != null && !mPersonal.isEmpty() ? mPersonal + " <" + mAddress + ">" : mAddress;
    }

    /** Parses a list such as "A <a@x>, b@y"; unparsable text gives no address. */
    public static Address[] parse(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new Address[0];
        }
        try {
            return from(InternetAddress.parse(list, false));
        } catch (AddressException e) {
            return new Address[0];
        }
    }

    public static Address[] from(jakarta.mail.Address[] addresses) {
        List<Address> result = new ArrayList<Address>();
        if (addresses != null) {
            for (jakarta.mail.Address a : addresses) {
                if (a instanceof InternetAddress) {
                    InternetAddress ia = (InternetAddress) a;
                    result.add(new Address(ia.getAddress(), ia.getPersonal()));
                }
            }
        }
        return result.toArray(new Address[0]);
    }

    public static String pack(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.toString());
        }
        return sb.toString();
    }
}
