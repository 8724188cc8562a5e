/*
 * Exercises the APN manager through its listener against CarriersProvider, which is registered
 * under the "telephony" authority with the SIM operator set to 20801. Every callback appends a
 * short line to answers. Every successful save also keeps the returned entry in apns, so later
 * steps can edit, delete or select it by position. host.settle() runs the pending work, and each
 * test compares the full answer sequence in the order the requests were issued. The inserts issued
 * before connectApnService are still answered, and they come first in the sequence.
 */
package com.garleza.apn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.systemmanip.RomHost;
import com.garleza.systemmanip.rom.CarriersProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GarlezaManagerAPNTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One line per callback in arrival order; the tests compare its toString with the whole
	 * expected sequence.
	 */
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Only answerInsertUpdateSucceed fills this, so index 0 is the first entry saved, index 1 the
	 * second, and so on.
	 */
	private final List<InformationAPN> apns = new ArrayList<InformationAPN>();
	private RomHost host;
	private GarlezaManagerAPN manager;

	/**
	 * Joins the names with commas and puts no separator before the first; an empty array gives "",
	 * which is why the restore test expects "all " with nothing after it.
	 */
	private static String names(InformationAPN[] list) {
		final StringBuilder s = new StringBuilder();
		for (InformationAPN apn : list) {
			s.append(s.length() > 0 ? "," : "").append(apn.getName());
		}
		return s.toString();
	}

	private final APNRequestListener recorder = new APNRequestListener() {
		public void answerAllAPNlistResult(InformationAPN[] r) { answers.add("all " + names(r)); }
		public void answerAllAPNlistFailed() { answers.add("all failed"); }
		public void answerOperatorAPNlistResult(InformationAPN[] r) { answers.add("operator " + names(r)); }
		public void answerOperatorAPNlistFailed() { answers.add("operator failed"); }
		public void answerOperatorNumericResult(String n) { answers.add("numeric " + n); }
		public void answerOperatorNumericFailed() { answers.add("numeric failed"); }
		public void answerSearchAPNResultList(InformationAPN[] r) { answers.add("found " + names(r)); }
		public void answerSearchAPNResultUnique(InformationAPN r) { answers.add("found one " + r.getApn()); }
		public void answerSearchAPNFailed() { answers.add("search failed"); }
		// The returned entry is kept because later requests need the id it was given.
		public void answerInsertUpdateSucceed(InformationAPN a) { apns.add(a); answers.add("saved " + a.getName()); }
		public void answerInsertUpdateFailed() { answers.add("save failed"); }
		public void answerDeleteSucceed() { answers.add("deleted"); }
		public void answerDeleteFailed() { answers.add("delete failed"); }
		public void answerGetSelectedApnSucceed(String id) { answers.add("selected " + id); }
		public void answerGetSelectedApnFailed() { answers.add("no selection"); }
		public void answerSetSelectedApnSucceed() { answers.add("select ok"); }
		public void answerSetSelectedApnFailed() { answers.add("select failed"); }
		public void answerRestoreApnSucceed() { answers.add("restored"); }
		public void answerRestoreApnFailed() { answers.add("restore failed"); }
	};

	/**
	 * The second argument joins mcc and mnc, so 208 and 15 give 20815, which differs from the SIM
	 * operator 20801; that is why only the 20801 entry comes back from the operator list.
	 */
	private static InformationAPN apn(String name, String mcc, String mnc, String apn) {
		return new InformationAPN(name, mcc + mnc, mcc, mnc, apn, "", "", "", "", "", "", "", "", "", "default", "",
				"IP", "IP", true, "0");
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
		// This value is what requestOperatorNumeric reports ("numeric 20801") and what the
		// operator list is matched against.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("20801");
		host = new RomHost();
		manager = GarlezaManagerAPN.obtainGarlezaManagerAPN(app, new GarlezaGlobalSystemSettings(app, null));
		manager.setAPNRequestListener(recorder);
	}

	/** What GarlezaGlobalSystemSettings does once the APN service is up (the ROM build hands it out). */
	private void connectApnService() throws Exception {
		final Intent bind = new Intent("com.garleza.action.BIND_OLD_APN_SERVICE").setPackage(app.getPackageName());
		// Hands the bound service's binder to the manager as the connection callback would, then
		// settles so its pending work runs.
		manager.onServiceConnected(IAPNRequest.Stub.asInterface(host.service(bind).onBind(bind)));
		host.settle();
	}

	@Test
	public void listsSearchesSavesAndDeletesAccessPoints() throws Exception {
		manager.requestInsertUpdate(apn("Orange", "208", "01", "orange"));
		manager.requestInsertUpdate(apn("Free", "208", "15", "free"));
		connectApnService();
		manager.requestAllAPNlist();
		manager.requestOperatorAPNlist();
		// The two-argument search answers with a list ("found ..."); the four-argument search with
		// name and numeric answers with one match, reported by its apn string.
		manager.requestSearchAPN("208", "15");
		manager.requestSearchAPN("208", "01", "Orange", "20801");
		host.settle();
		// Changing the apn string of the first saved entry and saving it again counts as an
		// update, not an insert: index 2 has the same id with the new apn.
		final InformationAPN orange = apns.get(0);
		orange.setApn("orange.fr");
		manager.requestInsertUpdate(orange);
		manager.requestDelete(apns.get(1));
		host.settle();
		manager.requestAllAPNlist();
		// The searched entry was deleted above, so this search reports failure.
		manager.requestSearchAPN("208", "01", "Free", "20801");
		host.settle();

		assertEquals("[saved Orange, saved Free, all Orange,Free, operator Orange, found Free, found one orange,"
				+ " saved Orange, deleted, all Orange, search failed]", answers.toString());
		assertEquals("orange.fr", apns.get(2).getApn());
		assertEquals(orange.getId(), apns.get(2).getId());
	}

	@Test
	public void selectsAndRestoresTheOperatorsAccessPoint() throws Exception {
		connectApnService();
		// Before anything is selected, the query answers with failure.
		manager.requestGetSelectedAPN();
		manager.requestInsertUpdate(apn("Orange", "208", "01", "orange"));
		manager.requestOperatorNumeric();
		host.settle();
		manager.requestSetSelectedAPN(apns.get(0).getId());
		manager.requestGetSelectedAPN();
		// After the restore, the list is empty ("all " with no names) and there is no selection
		// again.
		manager.requestRestoreDefaultAPN();
		manager.requestAllAPNlist();
		manager.requestGetSelectedAPN();
		host.settle();

		assertEquals("[no selection, saved Orange, numeric 20801, select ok, selected " + apns.get(0).getId()
				+ ", restored, all , no selection]", answers.toString());
	}
}
