/*
 * Tests the account form model on its own, without screens or servers. It covers fields that
 * follow others, default ports chosen by protocol and security, password masking, and the
 * conversion between the form and the store and transport URIs.
 */
package com.garleza.mails.fragments.accounts.setup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.garleza.mails.fragments.accounts.setup.AccountData.TARGET_FIELD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account form's rules: linked fields, default ports, the password, and the server URIs. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editsCascadeToLinkedFields() {
        AccountData data = new AccountData(context);
        // Setting the address copies it into both the incoming and the outgoing login.
        data.setValue(TARGET_FIELD.EMAIL, "ann@example.org");
        assertEquals("ann@example.org", data.getRawData(TARGET_FIELD.IN_LOGIN));
        assertEquals("ann@example.org", data.getRawData(TARGET_FIELD.OUT_LOGIN));
        data.setValue(TARGET_FIELD.IN_PROTOCOL, "pop3");
        data.setValue(TARGET_FIELD.IN_SECURITY, "+ssl+");
        // pop3 with "+ssl+" defaults to port 995.
        assertEquals("995", data.getRawData(TARGET_FIELD.IN_PORT));
        data.setValue(TARGET_FIELD.OUT_SECURITY, "+tls+");
        // "+tls+" on the outgoing side defaults to port 587.
        assertEquals("587", data.getRawData(TARGET_FIELD.OUT_PORT));
        data.setValue(TARGET_FIELD.PASSWORD, "s3cret");
        // An empty value leaves the stored password unchanged. It displays as six stars and is
        // offered empty for editing.
        data.setValue(TARGET_FIELD.PASSWORD, "");
        assertEquals("s3cret", data.getRawData(TARGET_FIELD.PASSWORD));
        assertEquals("******", data.getDisplayData(TARGET_FIELD.PASSWORD));
        assertEquals("", data.getDataForEdit(TARGET_FIELD.PASSWORD));
    }

    @Test
    public void secondEmailEditKeepsFullAddressLogin() {
        AccountData data = new AccountData(context);
        data.setValue(TARGET_FIELD.EMAIL, "ann@example.org");
        // A second address change still rewrites the login with the full new address.
        data.setValue(TARGET_FIELD.EMAIL, "bob@example.org");
        assertEquals("bob@example.org", data.getRawData(TARGET_FIELD.IN_LOGIN));
    }

    @Test
    public void uriRoundTripKeepsLoginPasswordAndPorts() throws Exception {
        AccountData data = new AccountData(context);
        data.setValue(TARGET_FIELD.EMAIL, "ann@example.org");
        // The '@', ':' and '+' characters would break a URI's user part if not escaped, so the
        // round trip checks escaping.
        data.setValue(TARGET_FIELD.PASSWORD, "p@ss:w+rd");
        data.setValue(TARGET_FIELD.IN_PROTOCOL, "imap");
        data.setValue(TARGET_FIELD.IN_HOST, "imap.example.org");
        data.setValue(TARGET_FIELD.IN_SECURITY, "+ssl+");
        data.setValue(TARGET_FIELD.OUT_HOST, "smtp.example.org");
        data.setValue(TARGET_FIELD.OUT_SECURITY, "+tls+");
        // An empty outgoing login must survive the round trip as empty.
        data.setValue(TARGET_FIELD.OUT_LOGIN, "");
        Preferences prefs = Preferences.getPreferences(context);
        Account account = prefs.newAccount();
        account.setStoreUri(data.buildIncomingURI().toString());
        account.setTransportUri(data.buildOutgoingURI().toString());
        account.setEmail("ann@example.org");
        account.save(prefs);

        AccountData back = AccountData.createFromAccount(context, prefs.getAccounts()[0]);
        assertEquals("imap", back.getRawData(TARGET_FIELD.IN_PROTOCOL));
        assertEquals("+ssl+", back.getRawData(TARGET_FIELD.IN_SECURITY));
        // No port was set, so both ports come from the security defaults: 993 for IMAP over SSL,
        // 587 for TLS.
        assertEquals("993", back.getRawData(TARGET_FIELD.IN_PORT));
        assertEquals("587", back.getRawData(TARGET_FIELD.OUT_PORT));
        assertEquals("+tls+", back.getRawData(TARGET_FIELD.OUT_SECURITY));
        assertEquals("", back.getRawData(TARGET_FIELD.OUT_LOGIN));
        assertEquals("p@ss:w+rd", back.getRawData(TARGET_FIELD.PASSWORD));
    }

    @Test
    public void badPortGivesNoUri() {
        AccountData data = new AccountData(context);
        data.setValue(TARGET_FIELD.IN_PROTOCOL, "imap");
        // A non-numeric port makes the URI builder return null.
        data.setValue(TARGET_FIELD.IN_PORT, "abc");
        assertEquals(null, data.buildIncomingURI());
    }
}
