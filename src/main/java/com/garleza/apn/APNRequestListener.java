/*
 * Callbacks for the APN requests. Each request has a Failed method without arguments and a success
 * method. Search has two successes, a list and a single APN, and the delete, set-selected and
 * restore successes carry nothing.
 */
package com.garleza.apn;

/**
 * Answers of the APN service as GarlezaManagerAPN hands them on (same methods as IAPNRequestListener,
 * without Binder).
 */
public interface APNRequestListener {
	void answerAllAPNlistResult(InformationAPN[] allAPNlistResult);

	void answerAllAPNlistFailed();

	void answerOperatorAPNlistResult(InformationAPN[] operatorAPNlistResult);

	void answerOperatorAPNlistFailed();

	void answerOperatorNumericResult(String operatorNumeric);

	void answerOperatorNumericFailed();

	void answerSearchAPNResultList(InformationAPN[] searchAPNResultList);

	void answerSearchAPNResultUnique(InformationAPN searchAPNResultUnique);

	void answerSearchAPNFailed();

	/**
	 * Success receives an InformationAPN.
	 */
	void answerInsertUpdateSucceed(InformationAPN informationAPN);

	void answerInsertUpdateFailed();

	void answerDeleteSucceed();

	void answerDeleteFailed();

	void answerGetSelectedApnSucceed(String apnID);

	void answerGetSelectedApnFailed();

	void answerSetSelectedApnSucceed();

	void answerSetSelectedApnFailed();

	void answerRestoreApnSucceed();

	void answerRestoreApnFailed();
}
