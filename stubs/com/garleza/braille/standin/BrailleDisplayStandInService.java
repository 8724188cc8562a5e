/*
 * Stand-in for the braille display service (a device and its driver, outside this app). It answers
 * the IGarlezaBrailleService calls the app makes as a service with no display attached: the state
 * is "not connected", content, cursor, 6/8-dot type and table are only kept, and there is no
 * translator (translate and backTranslate answer null).
 */
package com.garleza.braille.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.braille.IGarlezaBrailleContent;
import com.garleza.braille.IGarlezaBrailleListener;
import com.garleza.braille.IGarlezaBrailleService;
import com.garleza.braille.TableInfo;

import java.util.Locale;

public class BrailleDisplayStandInService extends Service {
	private static final int BRAILLE_STATE_NOT_CONNECTED = 0;

	private IGarlezaBrailleListener listener;
	private IGarlezaBrailleContent content;
	private int cursor = -1;
	private boolean eightDots = false;
	private TableInfo table = null;

	private final IGarlezaBrailleService.Stub binder = new IGarlezaBrailleService.Stub() {
		@Override
		public void registerListener(IGarlezaBrailleListener newListener) throws RemoteException {
			listener = newListener;
			if (listener != null) listener.onStateChanged(BRAILLE_STATE_NOT_CONNECTED);
		}

		@Override
		public int getBrailleState() {
			return BRAILLE_STATE_NOT_CONNECTED;
		}

		@Override
		public void setContent(IGarlezaBrailleContent newContent) {
			setContentWithCursor(newContent, -1);
		}

		@Override
		public void setContentAutoPan(IGarlezaBrailleContent newContent) {
			setContentWithCursor(newContent, -1);
		}

		@Override
		public void setContentWithCursor(IGarlezaBrailleContent newContent, int newCursor) {
			content = newContent;
			cursor = newCursor;
		}

		@Override
		public byte[] translate(String text) {
			return null;
		}

		@Override
		public String backTranslate(byte[] braille) {
			return null;
		}

		@Override
		public void displaySettings() {
		}

		@Override
		public void poll() {
		}

		@Override
		public boolean getBrailleType() {
			return eightDots;
		}

		@Override
		public void setBrailleType(boolean value) {
			eightDots = value;
		}

		@Override
		public TableInfo[] getBrailleTables(boolean isEightDots) {
			return new TableInfo[] { getBrailleTable(isEightDots) };
		}

		@Override
		public TableInfo getBrailleTable(boolean isEightDots) {
			return table != null ? table : new TableInfo(Locale.getDefault(), isEightDots, -1, Locale.getDefault().toString());
		}

		@Override
		public void setBrailleTable(TableInfo newTable) {
			table = newTable;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
