package com.garleza.apn;

import com.garleza.apn.InformationAPN;

/** Answers of the APN settings service, one pair (result, failure) per request. */
interface IAPNRequestListener {
	void answerAllAPNlistResult(in InformationAPN[] allAPNlistResult);
	void answerAllAPNlistFailed();
	void answerOperatorAPNlistResult(in InformationAPN[] operatorAPNlistResult);
	void answerOperatorAPNlistFailed();
	void answerOperatorNumericResult(String operatorNumeric);
	void answerOperatorNumericFailed();
	void answerSearchAPNResultList(in InformationAPN[] searchAPNResultList);
	void answerSearchAPNResultUnique(in InformationAPN searchAPNResultUnique);
	void answerSearchAPNFailed();
	void answerInsertUpdateSucceed(in InformationAPN informationAPN);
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
