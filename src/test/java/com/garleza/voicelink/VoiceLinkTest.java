/*
 * Drives VoiceLinkActivity end to end. Each test seeds the contacts provider with one contact,
 * starts the activity with the intent action a caller would send, and feeds speech results
 * straight into the recognition fragment. It then taps or keys the answer and checks the intent
 * that comes out, the result that is set, or the screen that is shown. Host.settle is called after
 * every step, before anything is checked, and Host.closeAll runs after each test. Speed-dial slots
 * are written through ShortcutsHelper, and CallShortcutService is driven through onStartCommand
 * directly.
 */
package com.garleza.voicelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.widget.AdapterView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.standin.providers.StandinContactsProvider;
import com.garleza.voicelink.activity.VoiceLinkActivity;
import com.garleza.voicelink.fragments.FragmentVoiceLinkRecognition;
import com.garleza.voicelink.services.CallShortcutService;
import com.garleza.voicelink.shortcuts.fragments.FragmentScreenListShortcuts;
import com.garleza.voicelink.shortcuts.helper.ShortcutsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Voice commands, voice pick, the voice-link settings menu and the speed-dial shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class VoiceLinkTest {

    /**
     * Runs before each test. It registers StandinContactsProvider under the real contacts
     * authority, so the app's ContactsContract queries reach it. It then inserts the one contact,
     * Anna Smith with 5550101, that the call, pick and link tests rely on.
     */
    @Before
    public void providers() throws Exception {
        Robolectric.setupContentProvider(StandinContactsProvider.class, ContactsContract.AUTHORITY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first operation, which
        // ties both data rows (name and phone) to the same raw contact.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Anna Smith").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550101").build());
        // The batch applies the three inserts in order; the back references depend on the raw
        // contact insert coming first.
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Binds the app services first, then pins the intent to this app's package so it resolves
     * within it. It runs the activity through Robolectric's setup (create, start, resume) and
     * settles before handing back the controller.
     */
    static ActivityController<VoiceLinkActivity> start(Intent intent) {
        Host.bindAppServices();
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<VoiceLinkActivity> c = Robolectric.buildActivity(VoiceLinkActivity.class, intent).setup();
        Host.settle();
        return c;
    }

    /**
     * Returns the fragment in the SCREEN slot. Callers cast it to the type they expect, so an
     * unexpected screen fails with a ClassCastException rather than an assertion message.
     */
    static Object screen(SkeletonActivity a) {
        return a.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /** The recognizer hands the fragment what it heard; the user taps the first (yes) row. */
    static void hearAndConfirm(SkeletonActivity a, String... heard) {
        // The bundle has the shape SpeechRecognizer results take: the heard strings listed under
        // RESULTS_RECOGNITION.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(heard)));
        ((FragmentVoiceLinkRecognition) screen(a)).onResults(results);
        Host.settle();
        ((AdapterView.OnItemClickListener) screen(a)).onItemClick(null, null, 0, 0);
        // Settling again lets the confirmed action start its intent before the caller looks for
        // it.
        Host.settle();
    }

    @Test
    public void callByNameFromTheHomesVoiceKey() {
        // What the home's MENU key sends.
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        // Heard in lowercase, the name must still match the stored "Anna Smith"; the number
        // dialled is that contact's phone row.
        hearAndConfirm(a, "call anna smith");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertNotNull(call);
        // The expected action is ACTION_CALL, which places the call, rather than ACTION_DIAL,
        // which only fills in the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
    }

    @Test
    public void writeToASpokenNumberOpensTheSmsComposer() {
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        // The heard digits themselves go into the data1 extra of the app's own SEND_SMS action.
        hearAndConfirm(a, "write 5550101");
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("com.garleza.action.SEND_SMS", sms.getAction());
        assertEquals("5550101", sms.getStringExtra("data1"));
    }

    @Test
    public void voicePickReturnsNumberAndName() {
        // With PICK_VOICELINK the spoken name is answered with a result instead. The result is
        // RESULT_OK, with the contact's number and name under data1 and display_name, the same
        // keys as the ContactsContract columns.
        VoiceLinkActivity a = start(new Intent("com.garleza.action.PICK_VOICELINK")).get();
        hearAndConfirm(a, "anna smith");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("5550101", result.getStringExtra("data1"));
        assertEquals("Anna Smith", result.getStringExtra("display_name"));
    }

    @Test
    public void settingsMenuOpensTheShortcutList() {
        // What the home's phone menu sends (FragmentScreenPhone.launchShortcuts).
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_SETTINGS")).get();
        FragmentScreenListMenu menu = (FragmentScreenListMenu) screen(a);
        // Row 0 of the settings menu is the shortcut list.
        menu.onItemClick(null, null, 0, 0);
        Host.settle();
        // The message shows which screen came up if the check fails.
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof FragmentScreenListShortcuts);
    }

    @Test
    public void shortcutServiceCallsAnAssignedSlotAndOpensAssignmentForAnEmptyOne() throws Exception {
        // The database is opened for writing before insertShortcut and closed again before the
        // service is started.
        ShortcutsHelper helper = new ShortcutsHelper(RuntimeEnvironment.getApplication());
        helper.getWriteDatabase();
        helper.insertShortcut(3, "1", "Anna Smith", "1", "5550101");
        helper.closeDatabase();

        // The service is created through Robolectric, and its onStartCommand is called by hand,
        // with a new start id for each request.
        CallShortcutService service = Robolectric.buildService(CallShortcutService.class).create().get();
        // Slot 3 holds the stored contact, so the service dials its number.
        service.onStartCommand(new Intent("com.garleza.action.CALL_SHORTCUT_ACTION").putExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", 3), 0, 1);
        Host.settle();
        // Activities started from a service are recorded on the application's shadow, not on an
        // activity's.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:5550101", call.getDataString());

        // Slot 0 has no entry, so the service opens an ACTION_EDIT screen instead of dialling; the
        // slot extra it carries is expected to be 10.
        service.onStartCommand(new Intent("com.garleza.action.CALL_SHORTCUT_ACTION").putExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", 0), 0, 2);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(10, edit.getIntExtra("com.garleza.extra.EXTRA_CALL_SHORTCUT_KEY", -2));
    }

    @Test
    public void voicemailNumberIsSentToThePhone() throws Exception {
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_SETTINGS")).get();
        ((FragmentScreenListMenu) screen(a)).onItemClick(null, null, 2, 2);
        Host.settle();
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof com.garleza.voicelink.fragments.FragmentEditVoicemail);
        // The digits are typed with the keypad's own key events, then YES confirms them.
        a.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.ONE);
        a.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.TWO);
        a.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.THREE);
        a.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES);
        Host.settle();
        Intent set;
        // Other services may be started before it. The loop drains the recorded ones until
        // SET_VOICEMAIL turns up or none remain; in the second case it leaves null for the
        // assertion below.
        do {
            set = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (set != null && !"com.garleza.action.SET_VOICEMAIL".equals(set.getAction()));
        assertNotNull(set);
        assertEquals("com.garleza.action.SET_VOICEMAIL", set.getAction());
        // The typed digits reach the service as a string, and the settings menu is shown again
        // afterwards.
        assertEquals("123", set.getStringExtra("com.garleza.extra.SET_VOICEMAIL_EXTRA_KEY"));
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof FragmentScreenListMenu);
    }

    @Test
    public void unknownWordsBecomeAVoiceLinkForAPickedContact() {
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("call granny")));
        ((FragmentVoiceLinkRecognition) screen(a)).onResults(heard);
        Host.settle();
        // The unknown name "granny" does not start a call. YES here leads to a PICK_CONTACT
        // request for a result, tagged "voicelink" in GARLEZA_ACTION_FROM.
        a.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES);
        Host.settle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.garleza.action.PICK_CONTACT", pick.getAction());
        assertEquals("voicelink", pick.getStringExtra("GARLEZA_ACTION_FROM"));

        // The contacts app answers as it does for voicelink (all Strings).
        android.database.Cursor phone = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // The ids come from the provider's own phone row, so the answer points at the seeded
        // contact. Every value is put as a String.
        phone.moveToFirst();
        Intent picked = new Intent().putExtra("contact_id", phone.getString(phone.getColumnIndex("contact_id")))
                .putExtra("display_name", "Anna Smith").putExtra("_id", phone.getString(phone.getColumnIndex("_id"))).putExtra("data1", "5550101");
        phone.close();
        // Delivers the picked contact to the activity as the answer to its PICK_CONTACT request.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        Host.settle();

        // A new activity hears the same words. The link must have outlived the first activity, and
        // it now dials the picked contact's number.
        VoiceLinkActivity again = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        hearAndConfirm(again, "call granny");
        assertEquals("tel:5550101", shadowOf(again).getNextStartedActivity().getDataString());
    }

    /** A shortcut number heard as two digit groups ("1 2") is a shortcut error, not a number to dial. */
    @Test
    public void shortcutHeardAsTwoDigitGroupsIsAShortcutError() {
        // Only the error screen is checked here; no intent is looked for.
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("call shortcut 1 2")));
        ((FragmentVoiceLinkRecognition) screen(a)).onResults(heard);
        Host.settle();
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof com.garleza.voicelink.shortcuts.fragments.error.FragmentError);
    }

    /** A filler word at the end of what was heard ("the") is dropped from the spoken name. */
    @Test
    public void trailingFillerWordIsDroppedFromTheName() {
        VoiceLinkActivity a = start(new Intent("com.garleza.action.LAUNCH_VOICELINK_RECOGNITION")).get();
        // The trailing "the" must not stop the match with "anna smith".
        hearAndConfirm(a, "call anna smith the");
        Intent call = shadowOf(a).getNextStartedActivity();
        assertNotNull(call);
        assertEquals("tel:5550101", call.getDataString());
    }
}
