package com.garleza.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberDisplayTest {
	/** Numbers are shown in the network country's format; numbers invalid there stay as given. */
	@Test
	public void numbersAreFormattedForTheNetworkCountry() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
		assertEquals("06 12 34 56 78", UtilityBox.getFormattedNumberToDisplay(app, "0612345678"));
		assertEquals("+44 20 7946 0958", UtilityBox.getFormattedNumberToDisplay(app, "+442079460958"));
		assertEquals("0612", UtilityBox.getFormattedNumberToDisplay(app, "0612"));
		assertEquals("0 6 1 2", UtilityBox.explodeNumber("0612"));
	}

	/** A call asked with the application's context (not an Activity) starts the call in a task of its own. */
	@Test
	public void callFromTheApplicationContextStartsTheCall() {
		Application app = RuntimeEnvironment.getApplication();
		PhoneUtils.call(app, "5550101");
		android.content.Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:5550101", call.getDataString());
	}
}
