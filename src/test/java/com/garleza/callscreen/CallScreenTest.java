package com.garleza.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.main.R;
import com.garleza.providers.ParametersInstance;
import com.garleza.standin.providers.StandinContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The incoming-call overlay and its setting. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    @Before
    public void contact() throws Exception {
        Robolectric.setupContentProvider(StandinContactsProvider.class, ContactsContract.AUTHORITY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The data rows take RAW_CONTACT_ID from result 0 of the batch, the raw contact inserted
        // first, so all three rows are applied together.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Anna Smith").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+33 6 12 34 56 78").build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        Host.bindAppServices();
    }

    @After
    public void close() {
        Host.closeAll();
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The views added through the window manager are read from its Robolectric shadow, so the
        // overlay can be counted.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** The phone state broadcast starts the service, which then follows the call state. */
    static void ring(String number) throws Exception {
        // The receiver gets a bare phone-state intent with no state extra; it only starts the
        // service.
        new CallScreenReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Host.runStartedServices();
        Host.settle();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state is set after the service runs, so the service sees the change as a
        // call coming in.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Host.settle();
    }

    @Test
    public void settingOnThenRingingShowsTheCallerUntilHidden() throws Exception {
        SkeletonActivity settings = Robolectric.buildActivity(CallscreenSettingsActivity.class).setup().get();
        Host.settle();
        ((AdapterView.OnItemClickListener) settings.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN)).onItemClick(null, null, 0, 0);
        Host.settle();
        // the confirmation: yes
        settings.fireHandleKeyEvent(com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES);
        Host.settle();
        assertTrue(ParametersInstance.getBooleanParameter(settings, "INCOMING_CALL_SCREEN_ACTIVATED", false));

        // Counting against the number before ringing keeps views left by other code out of the
        // check.
        int before = overlays().size();
        ring("+33612345678");
        assertEquals(before + 1, overlays().size());
        // The newest added view is taken as the overlay; the name shows that the number matched
        // the stored contact despite the spaces.
        View overlay = overlays().get(overlays().size() - 1);
        assertEquals("Anna Smith", ((TextView) overlay.findViewById(R.id.garleza_main_callscreen_contact_info_contact)).getText().toString());

        // Clicking this view removes the overlay, bringing the count back down.
        overlay.findViewById(89352975).performClick();
        Host.settle();
        assertEquals(before, overlays().size());
    }

    @Test
    public void settingOffShowsNothing() throws Exception {
        ParametersInstance.setBooleanParameter(RuntimeEnvironment.getApplication(), "INCOMING_CALL_SCREEN_ACTIVATED", false);
        int before = overlays().size();
        ring("5550199");
        assertEquals(before, overlays().size());
        // Reading with a default of true still gives false, so the stored value is kept after a
        // call.
        assertFalse(ParametersInstance.getBooleanParameter(RuntimeEnvironment.getApplication(), "INCOMING_CALL_SCREEN_ACTIVATED", true));
    }
}
