package com.garleza.apn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MmsLocalFileConfParserTest {
	@Test
	public void keepsTheMmsAccessPointsOfTheSimOperator() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("20801");
		final File conf = new File(app.getCacheDir(), "apns-conf.xml");
		Files.write(conf.toPath(), ("<apns version=\"8\">"
				+ "<apn carrier=\"Orange World\" mcc=\"208\" mnc=\"01\" apn=\"orange\" type=\"default,supl\" />"
				+ "<apn carrier=\"Orange MMS\" mcc=\"208\" mnc=\"01\" apn=\"orange.acte\" mmsc=\"http://mms.orange.fr\""
				+ " mmsproxy=\"proxy.orange.example\" mmsport=\"8080\" type=\"mms\" />"
				+ "<apn carrier=\"Free\" mcc=\"208\" mnc=\"15\" apn=\"free\" type=\"\" />"
				+ "<apn carrier=\"Orange all\" mcc=\"208\" mnc=\"01\" apn=\"orange.all\" />"
				+ "</apns>").getBytes(StandardCharsets.UTF_8));
		MmsLocalFileConfParser.apnsConfFile = conf;

		final InformationAPN[] apns = MmsLocalFileConfParser.getAPNs(app);

		assertEquals(2, apns.length);
		assertEquals("Orange MMS", apns[0].getName());
		assertEquals("http://mms.orange.fr", apns[0].getMmsc());
		assertEquals("8080", apns[0].getMmsPort());
		assertEquals("orange.all", apns[1].getApn());
	}
}
