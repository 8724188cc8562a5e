/*
 * Robolectric tests that drive the contacts activity the way its user does: keypad events, taps on
 * list rows and menu rows chosen by their method name. Before each test, providers are registered
 * for the contacts authority and for "icc", and three contacts are seeded. Each test opens the
 * activity from the home grid or builds it from an intent with start, then lets queued work run
 * through Host.settle. It then checks the rows shown, the result intent, the started activities or
 * services, or the rows now in the provider. The static helpers are shared by every test, and each
 * one reads the fragment that fills the SCREEN slot at the moment it is called.
 */
package com.garleza.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.contacts.fragments.FragmentContactDisplay;
import com.garleza.contacts.fragments.FragmentListContacts;
import com.garleza.contacts.fragments.FragmentModeCallChoice;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.standin.providers.StandinContactsProvider;
import com.garleza.standin.providers.StandinIccProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Browse and search, detail and actions, pick, SIM import, groups, vCard share. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void phone() throws Exception {
        // The telephony feature is switched on before any activity is built, so code that checks
        // for it during creation already sees a phone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Providers are registered before the seeding below, since contact() writes through the
        // same resolver the activity later queries.
        Robolectric.setupContentProvider(StandinContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(StandinIccProvider.class, "icc");
        // The three contacts are seeded out of name order, so a sorted list proves the activity
        // sorts them. After sorting, Anna Smith (5550101) is row 0 and Bob Jones (5550102) is row
        // 1, and several tests tap by those indexes.
        contact("Bob Jones", "5550102");
        contact("Anna Smith", "5550101");
        contact("Carl Anders", "5550103");
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Inserts one contact as a single batch: a raw contact, then a name row and a phone row
     * attached to it.
     */
    static void contact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        // withValueBackReference(RAW_CONTACT_ID, 0) takes the id returned by operation 0, the raw
        // contact insert. That insert must therefore stay first in ops, or both data rows attach
        // to the wrong result.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number).build());
        // applyBatch runs the three operations in list order, which is what lets the back
        // references resolve.
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** The home's contacts cell, opened as the home opens it. */
    static GarlezaContactsActivity openFromHome() {
        // Reaches the contacts activity as a user does: the home is started, its grid is searched
        // and the matching cell is clicked.
        Activity home = Host.startHome(GarlezaLauncher.class);
        GridView grid = (GridView) home.findViewById(com.garleza.launcher.R.id.garleza_home_grid_launcher_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Only GridItemApplication cells whose activity name equals GarlezaContactsActivity's
            // class name match, and the first such cell wins.
            if (item instanceof GridItemApplication && GarlezaContactsActivity.class.getName().equals(((GridItemApplication) item).getActivityName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                Host.settle();
                // The launcher only records the intent it starts, so the activity itself is built
                // from that intent through start.
                return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
        }
        // Reached when no grid item matches, and this fails the test.
        throw new AssertionError("no contacts cell on the home");
    }

    static GarlezaContactsActivity start(Intent intent) {
        // Service bindings are set up before the activity is built, because setup() runs onCreate
        // through onResume.
        Host.bindAppServices();
        // Intents made from an action alone have no component. Setting the class name makes
        // buildActivity use this activity, while the launcher's intent keeps its own component.
        if (intent.getComponent() == null) {
            intent.setClassName(RuntimeEnvironment.getApplication(), GarlezaContactsActivity.class.getName());
        }
        // setup() takes the activity through create, start, post-create, resume and visible before
        // settling.
        GarlezaContactsActivity a = Robolectric.buildActivity(GarlezaContactsActivity.class, intent).setup().get();
        Host.settle();
        return a;
    }

    static Object screen(SkeletonActivity a) {
        return a.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static void tap(SkeletonActivity a, int row) {
        ((AdapterView.OnItemClickListener) screen(a)).onItemClick(null, null, row, row);
        Host.settle();
    }

    static List<String> rows(SkeletonActivity a) {
        FragmentScreenListDynamic list = (FragmentScreenListDynamic) screen(a);
        List<String> rows = new ArrayList<String>();
        // Only the first getRealCount() adapter items are read, each turned to text with
        // String.valueOf.
        for (int i = 0; i < list.getRealCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** The row of the menu shown now whose method is this one. */
    static int menuRow(SkeletonActivity a, String method) {
        // listElements holds one string-array resource id per menu row.
        int[] rows = ((com.garleza.display.screen.list.FragmentScreenListMenu) screen(a)).getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            String[] row = a.getResources().getStringArray(rows[i]);
            // The last element of each row's array is its method name. The first row whose name
            // matches is returned, e.g. "sort_contacts" gives that row's index.
            if (method.equals(row[row.length - 1])) return i;
        }
        throw new AssertionError(method + " not in the menu " + screen(a));
    }

    @Test
    public void listIsSortedAndTypedLettersSearchFirstAndLastNames() {
        GarlezaContactsActivity a = openFromHome();
        assertTrue(screen(a) instanceof FragmentListContacts);
        // Seeded as Bob, Anna, Carl, the rows come back in first-name order.
        assertEquals("[Anna Smith, Bob Jones, Carl Anders]", rows(a).toString());

        a.fireHandleKeyEvent(KeyboardEventEnum.VOCALIZE);
        // Typing "j" keeps only Bob Jones: no first name contains a j, so the match has to come
        // from the last name.
        a.sendBroadcast(new Intent("garlezaInputManagerService.character").putExtra("character", "j"));
        Host.settle();
        assertEquals("[Bob Jones]", rows(a).toString());
    }

    @Test
    public void sortByLastNameShowsLastNamesFirst() {
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "sort_contacts"));
        tap(a, menuRow(a, "sort_by_name"));
        // Rows now read "Last, First" and are ordered by last name: Anders, Jones, Smith.
        assertEquals("[Anders, Carl, Jones, Bob, Smith, Anna]", rows(a).toString());
    }

    @Test
    public void detailNumberOffersCallAndSms() {
        GarlezaContactsActivity a = openFromHome();
        // Row 0 is Anna Smith, whose number is 5550101.
        tap(a, 0);
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof FragmentContactDisplay);
        List<String> detail = rows(a);
        int number = -1;
        // Spaces are removed before matching because the detail row may format the number with
        // them. The last matching row is the one kept.
        for (int i = 0; i < detail.size(); i++) if (detail.get(i).replace(" ", "").contains("5550101")) number = i;
        assertTrue(detail.toString(), number >= 0);
        tap(a, number);
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof FragmentModeCallChoice);
        // Row 1 of the call-or-message choice is the SMS one, which the assertions below confirm.
        tap(a, 1);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("com.garleza.action.SEND_SMS", sms.getAction());
        assertEquals("5550101", sms.getStringExtra("data1").replace(" ", ""));
    }

    @Test
    public void pickForSmsReturnsNameAndNumber() {
        // The GARLEZA_ACTION_FROM extra "sms" puts the activity in pick mode, so it returns a
        // result instead of opening the detail.
        GarlezaContactsActivity a = start(new Intent("com.garleza.action.PICK_CONTACT").putExtra("GARLEZA_ACTION_FROM", "sms"));
        // Row 1 is Bob Jones. The second tap picks row 0 of the screen that follows, and the
        // result then carries his name and number.
        tap(a, 1);
        tap(a, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Bob Jones", shadowOf(a).getResultIntent().getStringExtra("display_name"));
        assertEquals("5550102", shadowOf(a).getResultIntent().getStringExtra("data1").replace(" ", ""));
    }

    @Test
    public void vcardShareCarriesTheContact() {
        GarlezaContactsActivity a = start(new Intent("com.garleza.action.PICK_VCARD"));
        // Row 0, Anna Smith, is returned as vCard text that must hold both the card header and a
        // TEL line.
        tap(a, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String vcard = shadowOf(a).getResultIntent().getStringExtra("com.garleza.extra.VCARD");
        assertNotNull(vcard);
        assertTrue(vcard, vcard.contains("BEGIN:VCARD") && vcard.contains("TEL"));
    }

    @Test
    public void simImportAddsTheSimEntries() {
        ContentValues sim = new ContentValues();
        sim.put("tag", "Dora Sim");
        sim.put("number", "5550199");
        // The SIM entry goes in before the activity opens, with "tag" as the name and "number" as
        // the phone.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://icc/adn"), sim);
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "import_sim"));
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        Cursor c = a.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "display_name = ?", new String[]{"Dora Sim"}, null);
        // Exactly one contact named Dora Sim must exist after the import is confirmed with YES.
        assertEquals(1, c.getCount());
        c.close();
    }

    /** Text typed into the field of the edit screen shown now. */
    static void type(SkeletonActivity a, String text) {
        // Sets the text of the first EditText found in the current screen's view. If the view
        // holds none, editText returns null and this call throws.
        editText(((android.app.Fragment) screen(a)).getView()).setText(text);
        Host.settle();
    }

    static android.widget.EditText editText(android.view.View view) {
        // A depth-first, pre-order search: a view is checked before its children, and the first
        // EditText found is returned.
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static int count(String where, String... args) {
        // Counts contact rows matching the selection; a null where clause counts every contact.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void createThenDeleteAContact() {
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "create_contact"));
        tap(a, 3);      // save with no name: asked for one
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous);
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        // The edit screen's rows are used here as 0 for the first name, 2 for the number and 3 for
        // save, as the later taps show.
        tap(a, 0);      // first name; the last name is left untouched
        type(a, "Eve");
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        tap(a, 2);      // number
        type(a, "5550177");
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        tap(a, 3);      // save
        // The saved contact is stored under the display name Eve alone, since only the first name
        // was filled in.
        assertEquals(1, count("display_name = ?", "Eve"));
        Cursor phone = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name = ?", new String[]{"Eve"}, null);
        assertTrue(phone.moveToFirst());
        // The phone number sits in the data1 column of the phone row.
        assertEquals("5550177", phone.getString(phone.getColumnIndex("data1")));
        phone.close();

        // Back on the list, the menu of the first contact deletes it after a yes.
        assertTrue(String.valueOf(screen(a)), screen(a) instanceof FragmentListContacts);
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        // Sorted by first name the list is Anna, Bob, Carl, Eve, so the first contact removed is
        // Anna Smith.
        tap(a, menuRow(a, "remove_contact"));
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        assertEquals(0, count("display_name = ?", "Anna Smith"));
        // Three seeded, plus one created, minus one removed, leaves three contacts.
        assertEquals(3, count(null));
    }

    @Test
    public void groupWithAMemberIsTextedAndPicked() throws Exception {
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "manage_group"));
        // Row 0 of the group screen creates a group, and the name typed next is confirmed with
        // YES.
        tap(a, 0);                  // new group
        type(a, "Family");
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        // Row 1 is then the new group, just after the create row.
        tap(a, 1);                  // the group
        tap(a, 0);                  // add a member: the contact picker
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.garleza.action.PICK_CONTACT", pick.intent.getAction());
        // The picker's answer is handed back to the activity with the two extras that pickForSms
        // shows a real pick returns.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("display_name", "Anna Smith").putExtra("data1", "5550101"));
        Host.settle();
        // NO leaves the member screen before the group menu is opened.
        a.fireHandleKeyEvent(KeyboardEventEnum.NO);
        Host.settle();

        a.fireHandleKeyEvent(KeyboardEventEnum.DOWN);
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        // Called only for its check: it throws if the menu lacks send_group_message.
        menuRow(a, "send_group_message");
        // The menu is an anonymous class: the device's reflection calls its public method, the JVM's needs access granted.
        java.lang.reflect.Method send = screen(a).getClass().getMethod("send_group_message");
        send.setAccessible(true);
        send.invoke(screen(a));
        Host.settle();
        Intent sms;
        // Other activities started along the way are skipped until the SMS one is reached.
        do {
            sms = shadowOf(a).getNextStartedActivity();
        } while (!"com.garleza.action.SEND_SMS".equals(sms.getAction()));
        assertEquals(new android.content.ComponentName(a, "com.garleza.sms.GarlezaSms"), sms.getComponent());
        // The MULTI_RECIPIENTS extra holds the single member's number.
        assertEquals("5550101", sms.getStringExtra("com.garleza.extra.MULTI_RECIPIENTS"));

        // A separate activity in group-pick mode returns the recipients of the group on row 0.
        GarlezaContactsActivity picker = start(new Intent("com.garleza.action.PICK_GROUP"));
        tap(picker, 0);
        assertEquals("5550101", shadowOf(picker).getResultIntent().getStringExtra("com.garleza.extra.MULTI_RECIPIENTS"));
    }

    /** Runs the vCard service the app started by action and package, as the system would. */
    static void runServices() throws Exception {
        // Pending service starts are drained one at a time until none remain.
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            // A service is built and started only when the intent has no component, names an
            // action ending in _VCARD and resolves to a service. Any other intent is dropped.
            if (info != null && intent.getComponent() == null && intent.getAction().endsWith("_VCARD")) {
                // The service is created and onStartCommand is called with flags 0 and start id 1,
                // taking the place of the system's start.
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class), intent)
                        .create().get().onStartCommand(intent, 0, 1);
            }
        }
        Host.settle();
    }

    @Test
    public void vcardExportThenImport() throws Exception {
        // External storage is reported as mounted so the export can write its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The export file is read back from the external storage directory under this name.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "claria.vcf");
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "export_contacts"));
        Host.settle();
        runServices();
        String exported = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        // Bob Jones must appear in the export as an FN line, along with his number.
        assertTrue(exported, exported.contains("FN:Bob Jones") && exported.contains("5550102"));

        // The file is replaced by one version 3.0 card for Zoe Card, which the import then reads.
        java.nio.file.Files.write(file.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Card;Zoe;;;\r\nFN:Zoe Card\r\nTEL:5550188\r\nEND:VCARD\r\n".getBytes("UTF-8"));
        a.fireHandleKeyEvent(KeyboardEventEnum.NO);
        Host.settle();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "import_vcards"));
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        runServices();
        assertEquals(1, count("display_name = ?", "Zoe Card"));
    }

    @Test
    public void numberFromTheCallLogIsAddedToAnExistingContact() {
        // What the call log's "add to contacts" sends.
        GarlezaContactsActivity a = start(new Intent("com.garleza.action.LAUNCH_CONTACT").putExtra("GARLEZA_ACTION_PICK_CONTACT", Intent.ACTION_PICK)
                .putExtra("GARLEZA_ACTION_FROM", "add_to_contact").putExtra("phone", "5550177"));
        // In this mode row 0 is "New contact", so the contacts start at row 1.
        assertEquals("New contact", rows(a).get(0));
        tap(a, 1);          // Anna Smith
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        Cursor phones = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name = ?", new String[]{"Anna Smith"}, null);
        // Anna Smith now has two phone rows: the seeded 5550101 and the added 5550177.
        assertEquals(2, phones.getCount());
        phones.close();
    }

    @Test
    public void nbuBackupFileIsImported() throws Exception {
        java.io.File dir = android.os.Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // The card has bare \n line ends and no FN line, so the name can only come from the N
        // line.
        java.nio.file.Files.write(new java.io.File(dir, "backup.nbu").toPath(),
                "BEGIN:VCARD\nN:Doe;Jane;;;\nTEL;CELL:5550166\nEND:VCARD\n".getBytes("UTF-8"));
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "import_file_contact"));
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        // Main-looper tasks posted with a delay are also run before the count is taken.
        org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Host.settle();
        // The display name is "last first".
        assertEquals(1, count("display_name = ?", "Doe Jane"));
    }

    @Test
    public void nbuNoteLineWithParametersKeepsTheName() throws Exception {
        java.io.File dir = android.os.Environment.getExternalStorageDirectory();
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "backup.nbu").toPath(),
                "BEGIN:VCARD\nN:Doe;Jane;;;\nNOTE;CHARSET=UTF-8:Met at work;call back\nTEL;CELL:5550166\nEND:VCARD\n".getBytes("UTF-8"));
        GarlezaContactsActivity a = openFromHome();
        a.fireHandleKeyEvent(KeyboardEventEnum.MENU);
        Host.settle();
        tap(a, menuRow(a, "import_file_contact"));
        a.fireHandleKeyEvent(KeyboardEventEnum.YES);
        Host.settle();
        org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Host.settle();
        // The NOTE line is not read as the name.
        assertEquals(1, count("display_name = ?", "Doe Jane"));
    }
}
