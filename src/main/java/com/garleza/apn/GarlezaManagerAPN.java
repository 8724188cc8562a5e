/*
 * Keeps one manager per application context and routes APN requests to an IAPNRequest service
 * obtained from GarlezaGlobalSystemSettings. Each request method either calls the service
 * directly, passing this object as the callback, or stores an Order in a queue when no service is
 * connected; onServiceConnected stores the service and replays that queue. The service answers
 * through the IAPNRequestListener callbacks this class implements, and each answer is forwarded to
 * the one APNRequestListener, if one is set. The mutex guards the service reference and the queue,
 * and terminate detaches the manager and removes it from the static cache.
 */
package com.garleza.apn;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.systemmanip.GarlezaGlobalSystemSettingsConstants;
import com.garleza.utilities.Mutex;
import com.garleza.utilities.Queue;

import java.util.HashMap;

public class GarlezaManagerAPN extends IAPNRequestListener.Stub
implements GarlezaGlobalSystemSettings.GarlezaGlobalSystemSettingsListener  {
	
	private static final String TAG =  GarlezaManagerAPN.class.getSimpleName();
	
	/**
	 * Static cache keyed by application context, so every caller in the same app shares one
	 * manager until terminate removes the entry.
	 */
	private static final HashMap<Context, GarlezaManagerAPN> MANAGERS 
		= new HashMap<Context, GarlezaManagerAPN>();
	
	/**
	 * The context is reduced to its application context before lookup, so two activities of one
	 * app get the same instance; on a cache hit the systemSettings argument is ignored.
	 */
	public static GarlezaManagerAPN obtainGarlezaManagerAPN(Context context, GarlezaGlobalSystemSettings systemSettings) {
		context = context.getApplicationContext();
		GarlezaManagerAPN garlezaManagerAPN = MANAGERS.get(context);
		if(garlezaManagerAPN == null) {
			garlezaManagerAPN = new GarlezaManagerAPN(context, systemSettings);
			MANAGERS.put(context, garlezaManagerAPN);
		}
		return garlezaManagerAPN;
	}
	
	private final Context context;
	
	private GarlezaGlobalSystemSettings systemSettings;
	/**
	 * Guards iapnRequest and orders; each method holds it only briefly and releases it before any
	 * remote call.
	 */
	private final Mutex mutex;
	/**
	 * Null while no APN service is connected, and whether it is null decides whether a request is
	 * sent at once or queued as an Order.
	 */
	private IAPNRequest iapnRequest;
	// Requests made while the APN service is not connected, replayed on connection
	private final Queue<Order> orders;
	/**
	 * Holds only one receiver, replaced by each set call; answers that arrive while it is null are
	 * dropped.
	 */
	private APNRequestListener apnRequestListener;
	
	/**
	 * The manager registers as a settings listener first; if the APN service is already available,
	 * it connects at once instead of waiting for an availability callback.
	 */
	private GarlezaManagerAPN(Context context, GarlezaGlobalSystemSettings systemSettings) {
		this.context = context;
		this.mutex = new Mutex();
		this.orders = new Queue<Order>();
		
		this.systemSettings = systemSettings;
		this.systemSettings.addListener(this);
		
		if(this.systemSettings.getApnSettingsService() != null) {
			onServiceConnected(this.systemSettings.getApnSettingsService());
		}
	}
	
	public void setAPNRequestListener(APNRequestListener apnRequestListener) {
		this.apnRequestListener = apnRequestListener;
	}
	
	/**
	 * Detaches from the service and the settings listener. The manager is dropped from the cache,
	 * so the next obtainGarlezaManagerAPN builds a fresh one. After this, requests on this
	 * instance find iapnRequest null and are only queued.
	 */
	private void terminate() {
		// The field changes happen under the lock, so a request running at the same time sees
		// either the old service or null, never a half-finished state.
		this.mutex.lock();
		this.iapnRequest = null;
		if(this.systemSettings != null) {
			this.systemSettings.removeListener(this);
		}
		this.systemSettings = null;
		this.mutex.unlock();
		// Removing the cache entry means this instance no longer receives settings callbacks, and
		// obtainGarlezaManagerAPN builds a new manager.
		MANAGERS.remove(context);
	}
	
	public void destroy() {
		terminate();
	}
	
	/**
	 * These three callbacks do nothing; connection state is tracked only through the per-service
	 * callbacks below.
	 */
	@Override
	public void onGarlezaGlobalSystemSettingsConnected() {
	}
	
	@Override
	public void onGarlezaGlobalSystemSettingsDisconnected() {
	}
	
	@Override
	public void onGarlezaGlobalSystemSettingsError(int errorCode) {
	}

	/**
	 * Only the Apn service type is acted on; any other type reported by the settings is ignored.
	 */
	@Override
	public void onGarlezaSystemSettingsServiceAvailable(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType serviceType) {
		if(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType.Apn == serviceType) {
			onServiceConnected(this.systemSettings.getApnSettingsService());
		}
	}

	/**
	 * Losing the APN service terminates the whole manager rather than only clearing the service
	 * reference, so this instance will not reconnect when the service comes back.
	 */
	@Override
	public void onGarlezaSystemSettingsServiceDisconnected(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType serviceType) {
		if(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType.Apn == serviceType) {
			onServiceDisconnected(null);
		}
	}
	
	/**
	 * The service is published before draining, so requests made from other threads during the
	 * replay go straight to the service instead of into the queue.
	 */
	public void onServiceConnected(IAPNRequest iapnRequest) {
		this.mutex.lock();
		this.iapnRequest = iapnRequest;
		this.mutex.unlock();
		// The lock is released before each order is replayed, because every replayed request takes
		// the mutex itself.
		while(true) {
			this.mutex.lock();
			// The loop re-checks the service on each pass; if it was dropped during the replay,
			// the remaining orders stay queued, and a replayed request that finds it null queues
			// itself again.
			if(this.iapnRequest == null || this.orders.isEmpty()) {
				this.mutex.unlock();
				break;
			}
			Order order = orders.outQueue();
			this.mutex.unlock();
			// The type codes match the Order numbers used by the request methods: 0 all list, 1
			// operator list, 2 operator numeric, 3 search, 4 insert/update, 5 delete, 6 get
			// selected, 7 set selected, 8 restore default.
			switch(order.type) {
				case 0: requestAllAPNlist(); break;
				case 1: requestOperatorAPNlist(); break;
				case 2: requestOperatorNumeric(); break;
				case 3: 
					// Code 3 covers both search overloads, and the parameter count picks one: two
					// strings (mcc, mnc) go to the plain search, four go to the unique search.
					if(order.parameters.length == 2) {
						requestSearchAPN((String)order.parameters[0], (String)order.parameters[1]);
					} else {
						requestSearchAPN((String)order.parameters[0], (String)order.parameters[1], (String)order.parameters[2], (String)order.parameters[3]);
					}
					break;
				case 4: requestInsertUpdate((InformationAPN)order.parameters[0]); break;
				case 5: requestDelete((InformationAPN)order.parameters[0]); break;
				case 6: {
						Log.d(TAG, "onServiceConnected : REQUEST_GET_SELECTED_APN");
						requestGetSelectedAPN();
					} break;
				case 7: requestSetSelectedAPN((String)order.parameters[0]); break;
				case 8: requestRestoreDefaultAPN(); break;
			}
		}
	}
	
	public void onServiceDisconnected(ComponentName componentName) {
		terminate();
	}
	
	/**
	 * Each answer callback below follows the same rule: it forwards to apnRequestListener when one
	 * is set and otherwise drops the answer silently.
	 */
	@Override
	public void answerAllAPNlistFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerAllAPNlistFailed();
		}
	}

	@Override
	public void answerAllAPNlistResult(InformationAPN[] allAPNlistResult) throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerAllAPNlistResult(allAPNlistResult);
		}
	}

	@Override
	public void answerOperatorAPNlistFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerOperatorAPNlistFailed();
		}
	}

	@Override
	public void answerOperatorAPNlistResult(
			InformationAPN[] operatorAPNlistResult) throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerOperatorAPNlistResult(operatorAPNlistResult);
		}
	}

	@Override
	public void answerOperatorNumericFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerOperatorNumericFailed();
		}
	}

	@Override
	public void answerOperatorNumericResult(String operatorNumeric)
			throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerOperatorNumericResult(operatorNumeric);
		}
	}

	@Override
	public void answerSearchAPNFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerSearchAPNFailed();
		}
	}

	@Override
	public void answerSearchAPNResultList(InformationAPN[] searchAPNResultList)
			throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerSearchAPNResultList(searchAPNResultList);
		}
	}

	@Override
	public void answerSearchAPNResultUnique(InformationAPN searchAPNResultUnique)
			throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerSearchAPNResultUnique(searchAPNResultUnique);
		}
	}

	@Override
	public void answerInsertUpdateFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerInsertUpdateFailed();
		}
	}

	@Override
	public void answerInsertUpdateSucceed(InformationAPN informationAPN)
			throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerInsertUpdateSucceed(informationAPN);
		}
	}

	@Override
	public void answerDeleteFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerDeleteFailed();
		}
	}

	@Override
	public void answerDeleteSucceed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerDeleteSucceed();
		}
	}
	
	@Override
	public void answerGetSelectedApnFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerGetSelectedApnFailed();
		}
	}

	@Override
	public void answerGetSelectedApnSucceed(String apnID) throws RemoteException {
		Log.d(TAG, "answerGetSelectedApnSucceed : "+apnID);
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerGetSelectedApnSucceed(apnID);
		}
	}

	@Override
	public void answerSetSelectedApnFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerSetSelectedApnFailed();
		}

	}

	@Override
	public void answerSetSelectedApnSucceed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerSetSelectedApnSucceed();
		}
	}

	@Override
	public void answerRestoreApnFailed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerRestoreApnFailed();
		}
	}

	@Override
	public void answerRestoreApnSucceed() throws RemoteException {
		if(this.apnRequestListener != null) {
			this.apnRequestListener.answerRestoreApnSucceed();
		}
	}
	
	/**
	 * Each request method follows this pattern: it reads the service under the lock, queues an
	 * Order and returns if the service is null, and otherwise makes the remote call after
	 * unlocking. A RemoteException is only logged; the listener gets no failure answer for it.
	 */
	public void requestGetSelectedAPN() {
		Log.d(TAG, "requestGetSelectedAPN : ");
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(6));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		Log.d(TAG, "requestGetSelectedAPN : 2");
		try {
			iapnRequest.requestGetSelectedAPN(this);
		} catch(RemoteException e) {
			Log.e(TAG, "requestAllAPNlist : ", e);
		}
	}
	
	/**
	 * The order is queued with the id, not the InformationAPN, because the String overload is the
	 * one that builds the Order.
	 */
	public void requestSetSelectedAPN(InformationAPN informationAPN) {
		requestSetSelectedAPN(informationAPN.getId());
	}
	
	/**
	 * A null id is rejected before queuing, so the replay in onServiceConnected never casts or
	 * sends a null id.
	 */
	public void requestSetSelectedAPN(String apnID) {
		if(apnID == null) {
			throw new NullPointerException("apnID musn't be null !");
		}
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(7, apnID));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestSetSelectedAPN(this, apnID);
		} catch(RemoteException e) {
			Log.e(TAG, "requestAllAPNlist : ", e);
		}
	}
	
	/**
	 * Queued as code 8, with no parameters.
	 */
	public void requestRestoreDefaultAPN() {
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(8));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestRestoreDefaultAPN(this);
		} catch(RemoteException e) {
			Log.e(TAG, "requestAllAPNlist : ", e);
		}
	}
	
	/**
	 * Queued as code 0, with no parameters; the list arrives later through answerAllAPNlistResult
	 * or answerAllAPNlistFailed.
	 */
	public void requestAllAPNlist() {
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(0));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestAllAPNlist(this);
		} catch(RemoteException e) {
			Log.e(TAG, "requestAllAPNlist : ", e);
		}
		
	}

	public void requestOperatorAPNlist() {
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(1));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestOperatorAPNlist(this);
		} catch(RemoteException e) {
			Log.e(TAG, "requestOperatorAPNlist : ", e);
		}
	}

	/**
	 * Queued as code 2; the result comes back as a String through answerOperatorNumericResult.
	 */
	public void requestOperatorNumeric() {
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(2));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestOperatorNumeric(this);
		} catch(RemoteException e) {
			Log.e(TAG, "requestOperatorNumeric : ", e);
		}
	}

	/**
	 * Both codes are checked before queuing, so a bad argument fails at call time rather than
	 * during a later replay.
	 */
	public void requestSearchAPN(String mcc, String mnc) {
		if(mcc == null) {
			throw new NullPointerException("mcc musn't be null !");
		}
		if(mnc == null) {
			throw new NullPointerException("mnc musn't be null !");
		}
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(3, mcc, mnc));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestSearchAPN(this, mcc, mnc);
		} catch(RemoteException e) {
			Log.e(TAG, "requestSearchAPN : ", e);
		}
	}

	/**
	 * This overload queues four parameters under code 3, which makes the replay take its
	 * four-argument branch and call requestSearchAPNUnique.
	 */
	public void requestSearchAPN(String mcc, String mnc, String operatorName, String operatorNumeric) {
		if(mcc == null) {
			throw new NullPointerException("mcc musn't be null !");
		}
		if(mnc == null) {
			throw new NullPointerException("mnc musn't be null !");
		}
		if(operatorName == null) {
			throw new NullPointerException("operatorName musn't be null !");
		}
		if(operatorNumeric == null) {
			throw new NullPointerException("operatorNumeric musn't be null !");
		}
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(3, mcc, mnc, operatorName, operatorNumeric));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestSearchAPNUnique(this, mcc, mnc, operatorName, operatorNumeric);
		} catch(RemoteException e) {
			Log.e(TAG, "requestSearchAPN : ", e);
		}
	}

	/**
	 * The queued Order holds the same InformationAPN reference, so changes made to that object
	 * before the service connects are what the replay sends.
	 */
	public void requestInsertUpdate(InformationAPN apn) {
		if(apn == null) {
			throw new NullPointerException("apn musn't be null !");
		}
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(4, apn));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestInsertUpdate(this, apn);
		} catch(RemoteException e) {
			Log.e(TAG, "requestInsertUpdate : ", e);
		}
	}

	/**
	 * Queued as code 5 with the InformationAPN as its only parameter, the same as insert/update
	 * uses under code 4.
	 */
	public void requestDelete(InformationAPN apn) {
		if(apn == null) {
			throw new NullPointerException("apn musn't be null !");
		}
		IAPNRequest iapnRequest;
		this.mutex.lock();
		try {
			iapnRequest = this.iapnRequest;
			if(iapnRequest==null) {
				this.orders.inQueue(new Order(5, apn));
				return;
			}
		} finally{
			this.mutex.unlock();
		}
		try {
			iapnRequest.requestDelete(this, apn);
		} catch(RemoteException e) {
			Log.e(TAG, "requestDelete : ", e);
		}
	}
	
	/**
	 * A queued request holds a type code and its arguments; codes 0, 1, 2, 6 and 8 carry an empty
	 * parameters array, and the replay casts the entries back by position.
	 */
	class Order {
		final int type;
		final Object[] parameters;

		Order(int type,
			  Object...parameters) {
			this.type			= type;
			this.parameters 	= parameters;
		}
		
	}
	
}
