/*
 * Adapts the APN service's binder callback interface to the smaller RequestListenerCustom, which
 * carries only the operator APN list answers. Those two callbacks are forwarded to the wrapped
 * listener when one was given. Every other IAPNRequestListener callback is an empty method, so
 * replies to other request types are dropped.
 */
package com.garleza.sms.utilities;

import com.garleza.apn.IAPNRequestListener;
import com.garleza.apn.InformationAPN;

public class RequestListener extends IAPNRequestListener.Stub {
	/**
	 * May be null, in which case the forwarded callbacks do nothing.
	 */
	private RequestListenerCustom listener = null;
	
	public RequestListener(RequestListenerCustom listener) {
		this.listener = listener;
	}

	@Override
	public void answerOperatorAPNlistFailed() {
		if (listener != null) {
			listener.answerOperatorAPNlistFailed();
		}
	}

	@Override
	public void answerOperatorAPNlistResult(InformationAPN[] apns) {
		if (listener != null) {
			listener.answerOperatorAPNlistResult(apns);
		}
	}
	/**
	 * Callers implement this instead of the whole binder interface; APNManager.update passes one
	 * as an anonymous class.
	 */
	public static interface RequestListenerCustom {

		public void answerOperatorAPNlistFailed();

		public void answerOperatorAPNlistResult(InformationAPN[] apn);
	}

	/**
	 * This and the remaining overrides exist only to satisfy the Stub and ignore their answers.
	 */
	@Override
	public void answerOperatorNumericFailed() {
	}

	@Override
	public void answerOperatorNumericResult(String numeric) {
	}


	@Override
	public void answerAllAPNlistFailed() {
	}

	@Override
	public void answerAllAPNlistResult(InformationAPN[] apn) {
	}

	@Override
	public void answerSearchAPNFailed() {
	}

	@Override
	public void answerSearchAPNResultList(InformationAPN[] apn) {
	}

	@Override
	public void answerSearchAPNResultUnique(InformationAPN apn) {
	}

	@Override
	public void answerInsertUpdateFailed() {
	}

	@Override
	public void answerInsertUpdateSucceed(InformationAPN apn) {
	}

	@Override
	public void answerDeleteFailed() {
	}

	@Override
	public void answerDeleteSucceed() {
	}

	@Override
	public void answerGetSelectedApnFailed() {
	}

	@Override
	public void answerGetSelectedApnSucceed(String apnId) {
	}

	@Override
	public void answerSetSelectedApnFailed() {
	}

	@Override
	public void answerSetSelectedApnSucceed() {
	}

	@Override
	public void answerRestoreApnFailed() {
	}

	@Override
	public void answerRestoreApnSucceed() {
	}

}
