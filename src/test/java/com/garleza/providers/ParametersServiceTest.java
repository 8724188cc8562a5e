package com.garleza.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParametersServiceTest {
	private static IGarlezaParameters connect() throws RemoteException {
		ParametersService service = Robolectric.buildService(ParametersService.class).create().get();
		IGarlezaParameters parameters = IGarlezaParameters.Stub.asInterface(service.onBind(null));
		parameters.init();
		return parameters;
	}

	/** The first read stores its default; later reads, and a new service, keep the stored value. */
	@Test
	public void firstReadStoresItsDefaultAndWritesPersist() throws RemoteException {
		IGarlezaParameters parameters = connect();
		assertTrue(parameters.getBooleanParameter("T2S_ACTIVATED", true));
		assertTrue(parameters.getBooleanParameter("T2S_ACTIVATED", false));
		parameters.setStringParameter("THEME", "main.YellowBlue");
		parameters.setIntParameter("LicenceFreeKey", 7);

		IGarlezaParameters again = connect();
		assertEquals("main.YellowBlue", again.getStringParameter("THEME", "main.WhiteBlack"));
		assertEquals(7, again.getIntParameter("LicenceFreeKey", 0));
		assertEquals("the simple keyboard store keeps its first default", 3, again.getSavedSimpleKeyboardType("FragmentX", 3));
		again.saveSimpleKeyboardType("FragmentX", 1);
		assertEquals(1, again.getSavedSimpleKeyboardType("FragmentX", 3));
		again.resetAllSavedSimpleKeyboardType();
		assertEquals(2, again.getSavedSimpleKeyboardType("FragmentX", 2));
	}

	/** A known parameter read as another type answers the caller's default and stores nothing. */
	@Test
	public void wrongTypeAnswersTheDefault() throws RemoteException {
		IGarlezaParameters parameters = connect();
		assertEquals(5, parameters.getIntParameter("T2S_ACTIVATED", 5));
		assertEquals(2, parameters.getBooleanParameters(new String[] { "A", "B", "C" }, new boolean[] { true, false }).length);
	}

	/** init moves an old font size key to its new name; float reads of an old name are redirected. */
	@Test
	public void renamedParametersAreMigrated() throws RemoteException {
		RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
				.edit().putFloat("SCROLL_PORTRAIT_FONTSIZE", 31f).commit();
		IGarlezaParameters parameters = connect();
		assertEquals(31f, parameters.getFloatParameter("TEXTSIZE_PORTRAIT", 25f), 0f);
		assertEquals(31f, parameters.getFloatParameter("EDIT_PORTRAIT_FONTSIZE", 25f), 0f);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
				.contains("SCROLL_PORTRAIT_FONTSIZE"));
	}

	/** A moved font size is written under its new name, so it survives a restart. */
	@Test
	public void renamedParameterIsStoredUnderItsNewName() throws RemoteException {
		RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
				.edit().putFloat("LIST_LANDSCAPE_FONTSIZE", 40f).commit();
		connect();
		assertEquals(40f, connect().getFloatParameter("TEXTSIZE_LANDSCAPE", 25f), 0f);
	}
}
