/*
 * Bridges bound clients to another component in the same package, which is reached by
 * started-service Intents. Each request method on the binder stub builds an Intent for one action,
 * stores the caller's listener under a fresh integer id, and embeds a reply Intent carrying that
 * id. The answer comes back as a start command with the BIND_OLD_APN_SERVICE action, which
 * onStartCommand hands to interpretAnwser. That method finds and removes the listener by id, then
 * routes on the result flag and the echoed action to a Failed callback or to a result method that
 * decodes the payload with ByteArray. The id counter and listener map are shared between binder
 * threads and the main thread.
 */
package com.garleza.apn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.garleza.utilities.ByteArray;

import java.util.concurrent.atomic.AtomicInteger;

public class GarlezaServiceAPN extends Service {

	private static final String TAG = GarlezaServiceAPN.class.getSimpleName();

	/**
	 * The single binder returned to every client in onBind. Its methods run on binder threads, so
	 * they share nextID and the listener map with the reply path in onStartCommand.
	 */
	private final APNRequest request = new APNRequest();

	/**
	 * Source of reply ids. getAndIncrement gives each request a distinct id without locking,
	 * starting at 0, so the -1 default read in interpretAnwser matches no id handed out before the
	 * int overflows.
	 */
	private final AtomicInteger nextID = new AtomicInteger(0);
	
	
	/**
	 * Pending listeners keyed by reply id; an entry lives from createRelpyIntent until its reply
	 * is handled. SparseArray is not thread-safe, so every access locks on the array itself.
	 */
	private final SparseArray<IAPNRequestListener> sparseArrayListeners = new SparseArray<IAPNRequestListener>();

	/**
	 * The listener is recorded under the new id before the request is sent, so even an immediate
	 * reply can find it.
	 */
	private IntentInformation createRelpyIntent(IAPNRequestListener apnRequestListener) {
		
		// The reply targets this package with the action onStartCommand checks for, which is how
		// answers get routed back to this service.
		Intent relpyIntent = new Intent("com.garleza.action.BIND_OLD_APN_SERVICE").setPackage(getPackageName());
		int id = nextID.getAndIncrement();
		relpyIntent.putExtra("com.garleza.GarlezaServiceAPN_extra_reply", id);

		synchronized (sparseArrayListeners) {
			sparseArrayListeners.put(id, apnRequestListener);
		}

		// Wrapped together with the reply Intent so createIntentToSend can serialize both into a
		// single extra.
		return new IntentInformation((byte) 2, relpyIntent);
	}

	/**
	 * Shared first step of every request method: the outgoing Intent for the action, plus the
	 * serialized reply information. The caller adds any request-specific extras and starts it.
	 */
	Intent createIntentToSend(IAPNRequestListener apnRequestListener, String action) {
		
		Intent intent = new Intent(action).setPackage(getPackageName());

		IntentInformation intentInformation = createRelpyIntent(apnRequestListener);
		ByteArray byteArrayIntentInformation = new ByteArray();
		// The reply Intent travels as ByteArray bytes rather than as a Parcelable extra, so the
		// receiver must read it back in the same format.
		byteArrayIntentInformation.writeBinarizable(intentInformation);
		intent.putExtra("com.garleza.ManagerAPNService_extra_intent", byteArrayIntentInformation.toArray());

		return intent;
	}

	/**
	 * Serializes the APN with ByteArray into the extra_apn key; used by the insert/update and
	 * delete requests.
	 */
	void addInformationAPN(Intent intent, InformationAPN informationAPN) {

		ByteArray byteArrayInformationAPN = new ByteArray();
		byteArrayInformationAPN.writeBinarizable(informationAPN);

		intent.putExtra("com.garleza.ManagerAPNService_extra_apn", byteArrayInformationAPN.toArray());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return request;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is skipped; with START_STICKY the system may restart the service and
		// deliver a null intent.
		if (intent != null) {
			String action = intent.getAction();

			// Only replies are handled here; any other action is ignored.
			if ("com.garleza.action.BIND_OLD_APN_SERVICE".equals(action)) {
				interpretAnwser(intent);
			}

		}
		return Service.START_STICKY;
	}

	/**
	 * Handles one reply. A missing id reads as -1, which finds no listener, so the reply is
	 * dropped. The listener is removed before its callback, so each id is answered at most once
	 * and a duplicate reply finds nothing. An action missing from both chains still removes the
	 * listener, but calls nothing.
	 */
	private void interpretAnwser(Intent intent) {

		boolean result = intent.getBooleanExtra("com.garleza.ManagerAPNService_extra_result", false);
		String actionReply = intent.getStringExtra("com.garleza.ManagerAPNService_extra_action");

		int id = intent.getIntExtra("com.garleza.GarlezaServiceAPN_extra_reply", -1);

		IAPNRequestListener apnRequestListener;
		synchronized (sparseArrayListeners) {
			apnRequestListener = sparseArrayListeners.get(id);
		}

		if (apnRequestListener != null) {

			synchronized (sparseArrayListeners) {
				sparseArrayListeners.remove(id);
			}

			// A false or missing result flag means failure, so only the matching Failed callback
			// runs; any exception it throws, such as a RemoteException from a client that has gone
			// away, is logged and dropped.
			if (!result) {

				try {

					if ("com.garleza.ManagerAPNService_action_ALL_APN_LIST".equals(actionReply)) {

						apnRequestListener.answerAllAPNlistFailed();

					} else if ("com.garleza.ManagerAPNService_action_DELETE".equals(actionReply)) {

						apnRequestListener.answerDeleteFailed();

					} else if ("com.garleza.ManagerAPNService_action_INSERT_UPDATE".equals(actionReply)) {

						apnRequestListener.answerInsertUpdateFailed();

					} else if ("com.garleza.ManagerAPNService_action_OPERATOR_APN_LIST".equals(actionReply)) {

						apnRequestListener.answerOperatorAPNlistFailed();

					} else if ("com.garleza.ManagerAPNService_action_OPERATOR_NUMERIC".equals(actionReply)) {

						apnRequestListener.answerOperatorNumericFailed();

					} else if ("com.garleza.ManagerAPNService_action_SEARCH_APN".equals(actionReply)) {

						apnRequestListener.answerSearchAPNFailed();

					} 

					else if ("com.garleza.ManagerAPNService_action_GET_SELECTED_APN".equals(actionReply)) {
						apnRequestListener.answerGetSelectedApnFailed();
					} 
					else if ("com.garleza.ManagerAPNService_action_SET_SELECTED_APN".equals(actionReply)) {
						apnRequestListener.answerSetSelectedApnFailed();
					} 
					else if ("com.garleza.ManagerAPNService_action_RESTORE_APN".equals(actionReply)) {
						apnRequestListener.answerRestoreApnFailed();
					}
				} catch (Exception e) {
					Log.e(TAG, "interpretAnwser : ", e);
				}
			} else {

				// On success each action has its own handler, which reads the payload extras that
				// belong to that action.
				if ("com.garleza.ManagerAPNService_action_ALL_APN_LIST".equals(actionReply)) {

					resultAllAPN(apnRequestListener, intent);

				} else if ("com.garleza.ManagerAPNService_action_DELETE".equals(actionReply)) {

					resultDelete(apnRequestListener, intent);

				} else if ("com.garleza.ManagerAPNService_action_INSERT_UPDATE".equals(actionReply)) {

					resultInsertUpdate(apnRequestListener, intent);

				} else if ("com.garleza.ManagerAPNService_action_OPERATOR_APN_LIST".equals(actionReply)) {

					resultOperatorAPN(apnRequestListener, intent);

				} else if ("com.garleza.ManagerAPNService_action_OPERATOR_NUMERIC".equals(actionReply)) {

					resultNumeric(apnRequestListener, intent);

				} else if ("com.garleza.ManagerAPNService_action_SEARCH_APN".equals(actionReply)) {

					resultSearchAPN(apnRequestListener, intent);

				} 

				else if ("com.garleza.ManagerAPNService_action_GET_SELECTED_APN".equals(actionReply)) {
					resultGetSelected(apnRequestListener, intent);
				} 
				else if ("com.garleza.ManagerAPNService_action_SET_SELECTED_APN".equals(actionReply)) {
					resultSetSelected(apnRequestListener, intent);
				} 
				else if ("com.garleza.ManagerAPNService_action_RESTORE_APN".equals(actionReply)) {
					resultRestoreAPN(apnRequestListener, intent);
				}
			}
		}

	}

	/**
	 * Restore carries no payload. If the success callback throws, the client is told Failed
	 * instead, and a second exception is only logged.
	 */
	private void resultRestoreAPN(IAPNRequestListener apnRequestListener, Intent intent) {
		
		try {

			apnRequestListener.answerRestoreApnSucceed();
		} catch (Exception exception) {
			Log.e(TAG, "resultRestoreAPN : ", exception);

			try {
				apnRequestListener.answerRestoreApnFailed();
			} catch (RemoteException e) {
				Log.e(TAG, "resultRestoreAPN : ", e);
			}
		}
	}

	/**
	 * Same success-then-fallback pattern as resultRestoreAPN; the intent is not read.
	 */
	private void resultSetSelected(IAPNRequestListener apnRequestListener, Intent intent) {
		
		
		try {

			apnRequestListener.answerSetSelectedApnSucceed();
		} catch (Exception e) {
			Log.e(TAG, "resultSetSelected : ", e);

			try {
				apnRequestListener.answerSetSelectedApnFailed();
			} catch (RemoteException e1) {
				Log.e(TAG, "resultSetSelected : ", e1);
			}

		}
	}

	/**
	 * The selected key arrives as a string extra. A missing key counts as failure even when the
	 * reply's result flag was true.
	 */
	private void resultGetSelected(IAPNRequestListener apnRequestListener, Intent intent) {
		String key = intent.getStringExtra("com.garleza.ManagerAPNService_extra_apn_key");

		if (key == null) {

			try {
				apnRequestListener.answerGetSelectedApnFailed();
			} catch (Exception e) {
				Log.e(TAG, "resultGetSelected : ", e);
			}

		} else {

			try {
				apnRequestListener.answerGetSelectedApnSucceed(key);
			} catch (Exception e) {
				Log.e(TAG, "resultGetSelected : ", e);

				try {
					apnRequestListener.answerGetSelectedApnFailed();
				} catch (RemoteException e1) {
					Log.e(TAG, "resultGetSelected : ", e1);
				}

			}
		}

	}

	/**
	 * Decoding runs inside the try, so both a readBinarizableArray failure and a throwing success
	 * callback end in answerAllAPNlistFailed. The copy into ByteArray happens before the try.
	 */
	private void resultAllAPN(IAPNRequestListener apnRequestListener, Intent intent) {

		byte[] byteArrayAPNList = intent.getByteArrayExtra("com.garleza.ManagerAPNService_extra_apnList");

		ByteArray byteArray = new ByteArray();
		byteArray.write(byteArrayAPNList);

		try {

			InformationAPN[] informationAPNs = byteArray.readBinarizableArray(InformationAPN.class);

			apnRequestListener.answerAllAPNlistResult(informationAPNs);
		} catch (Exception exception) {
			Log.e(TAG, "resultAllAPN : ", exception);

			try {
				apnRequestListener.answerAllAPNlistFailed();
			} catch (RemoteException e) {
				Log.e(TAG, "resultAllAPN : ", e);
			}

		}

	}

	/**
	 * Same decoding as resultAllAPN, reporting to the operator-list callbacks instead.
	 */
	private void resultOperatorAPN(IAPNRequestListener apnRequestListener, Intent intent) {

		byte[] byteArrayAPNList = intent.getByteArrayExtra("com.garleza.ManagerAPNService_extra_apnList");

		ByteArray byteArray = new ByteArray();
		byteArray.write(byteArrayAPNList);

		try {
			InformationAPN[] informationAPNs = byteArray.readBinarizableArray(InformationAPN.class);

			apnRequestListener.answerOperatorAPNlistResult(informationAPNs);
		} catch (Exception exception) {
			Log.e(TAG, "resultOperatorAPN : ", exception);

			try {
				apnRequestListener.answerOperatorAPNlistFailed();
			} catch (RemoteException e) {
				Log.e(TAG, "resultOperatorAPN : ", e);
			}

		}

	}

	/**
	 * Delete returns no payload. Only RemoteException is caught here, and no Failed callback
	 * follows it.
	 */
	private void resultDelete(IAPNRequestListener apnRequestListener, Intent intent) {
		try {
			apnRequestListener.answerDeleteSucceed();
		} catch (RemoteException e) {
			Log.e(TAG, "resultDelete : ", e);
		}

	}

	/**
	 * The reply reuses the extra_apn key to return one APN, decoded with readBinarizable rather
	 * than the array form.
	 */
	private void resultInsertUpdate(IAPNRequestListener apnRequestListener, Intent intent) {

		byte[] byteArrayInsertUpdate = intent.getByteArrayExtra("com.garleza.ManagerAPNService_extra_apn");

		ByteArray byteArray = new ByteArray();
		byteArray.write(byteArrayInsertUpdate);

		try {
			InformationAPN informationAPN = byteArray.readBinarizable(InformationAPN.class);

			apnRequestListener.answerInsertUpdateSucceed(informationAPN);
		} catch (Exception exception) {

			Log.e(TAG, "resultInsertUpdate : ", exception);

			try {
				apnRequestListener.answerInsertUpdateFailed();
			} catch (RemoteException e) {
				Log.e(TAG, "resultInsertUpdate : ", e);
			}

		}

	}

	/**
	 * The numeric string is passed on as read, so it is null when the extra is absent. On an
	 * exception the client gets no Failed callback, only a log entry.
	 */
	private void resultNumeric(IAPNRequestListener apnRequestListener, Intent intent) {
		try {
			String numeric = intent.getStringExtra("com.garleza.ManagerAPNService_extra_numeric");

			apnRequestListener.answerOperatorNumericResult(numeric);
		} catch (Exception exception) {
			Log.e(TAG, "resultNumeric : ", exception);
		}

	}

	private void resultSearchAPN(IAPNRequestListener apnRequestListener, Intent intent) {
		// isList defaults to true, so a reply without the flag is decoded as a list from
		// extra_apnList; false means one APN under extra_apn. Both branches report errors through
		// answerSearchAPNFailed.
		boolean isList = intent.getBooleanExtra("com.garleza.ManagerAPNService_extra_isList", true);

		if (isList) {

			byte[] byteArrayAPNList = intent.getByteArrayExtra("com.garleza.ManagerAPNService_extra_apnList");

			ByteArray byteArray = new ByteArray();
			byteArray.write(byteArrayAPNList);

			try {
				InformationAPN[] informationAPNs = byteArray.readBinarizableArray(InformationAPN.class);

				apnRequestListener.answerSearchAPNResultList(informationAPNs);
			} catch (Exception exception) {
				Log.e(TAG, "resultSearchAPN : ", exception);
				try {
					apnRequestListener.answerSearchAPNFailed();
				} catch (RemoteException e) {
					Log.e(TAG, "resultSearchAPN : ", e);
				}
			}

		} else {

			byte[] byteArrayInsertUpdate = intent.getByteArrayExtra("com.garleza.ManagerAPNService_extra_apn");

			ByteArray byteArray = new ByteArray();
			byteArray.write(byteArrayInsertUpdate);

			try {
				InformationAPN informationAPN = byteArray.readBinarizable(InformationAPN.class);

				apnRequestListener.answerSearchAPNResultUnique(informationAPN);
			} catch (Exception exception) {
				Log.e(TAG, "resultSearchAPN : ", exception);
				try {
					apnRequestListener.answerSearchAPNFailed();
				} catch (RemoteException e) {
					Log.e(TAG, "resultSearchAPN : ", e);
				}
			}
		}

	}

	/**
	 * Each method only queues work. It builds the Intent with createIntentToSend, adds its
	 * arguments as extras and calls startService, returning before any answer exists. Results
	 * reach the listener later through interpretAnwser.
	 */
	class APNRequest extends IAPNRequest.Stub {

		public APNRequest() {
		}

		@Override
		public void requestAllAPNlist(IAPNRequestListener apnRequestListener) throws RemoteException {

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_ALL_APN_LIST");

			// startService returns at once; the listener hears back only when a reply Intent with
			// its id is delivered to onStartCommand.
			startService(intent);

		}

		@Override
		public void requestOperatorAPNlist(IAPNRequestListener apnRequestListener) throws RemoteException {

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_OPERATOR_APN_LIST");

			startService(intent);
		}

		@Override
		public void requestOperatorNumeric(IAPNRequestListener apnRequestListener) throws RemoteException {

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_OPERATOR_NUMERIC");

			startService(intent);
		}

		@Override
		public void requestSearchAPN(IAPNRequestListener apnRequestListener, String mcc, String mnc) throws RemoteException {
			// Searches by mcc and mnc only. The reply may be a list or a single APN, depending on
			// extra_isList.
			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_SEARCH_APN");

			intent.putExtra("com.garleza.ManagerAPNService_extra_mcc", mcc);
			intent.putExtra("com.garleza.ManagerAPNService_extra_mnc", mnc);

			startService(intent);
		}

		@Override
		public void requestSearchAPNUnique(IAPNRequestListener apnRequestListener, String mcc, String mnc, String name, String numeric)
				throws RemoteException {
			// Uses the same SEARCH_APN action as requestSearchAPN; the added name and numeric
			// extras are the only difference between the two requests.
			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_SEARCH_APN");

			intent.putExtra("com.garleza.ManagerAPNService_extra_mcc", mcc);
			intent.putExtra("com.garleza.ManagerAPNService_extra_mnc", mnc);
			intent.putExtra("com.garleza.ManagerAPNService_extra_name", name);
			intent.putExtra("com.garleza.ManagerAPNService_extra_numeric", numeric);

			startService(intent);
		}

		@Override
		public void requestInsertUpdate(IAPNRequestListener apnRequestListener, InformationAPN apn) throws RemoteException {
			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_INSERT_UPDATE");

			// The APN goes out as ByteArray bytes under extra_apn, not as a Parcelable.
			addInformationAPN(intent, apn);

			startService(intent);

		}

		@Override
		public void requestDelete(IAPNRequestListener apnRequestListener, InformationAPN apn) throws RemoteException {

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_DELETE");

			addInformationAPN(intent, apn);

			startService(intent);
		}

		@Override
		public void requestGetSelectedAPN(IAPNRequestListener apnRequestListener) throws RemoteException {

			Log.d(TAG, "requestGetSelectedAPN : ");

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_GET_SELECTED_APN");
			startService(intent);

		}

		@Override
		public void requestSetSelectedAPN(IAPNRequestListener apnRequestListener, String key) throws RemoteException {
			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_SET_SELECTED_APN");
			// The key travels under the same extra name that resultGetSelected reads when a
			// get-selected reply comes back.
			intent.putExtra("com.garleza.ManagerAPNService_extra_apn_key", key);
			startService(intent);

		}

		@Override
		public void requestRestoreDefaultAPN(IAPNRequestListener apnRequestListener) throws RemoteException {

			Intent intent = createIntentToSend(apnRequestListener, "com.garleza.ManagerAPNService_action_RESTORE_APN");
			startService(intent);

		}

	}
}
