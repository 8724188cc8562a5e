package com.garleza.apn;

import com.garleza.apn.IAPNRequestListener;
import com.garleza.apn.InformationAPN;

/** The APN settings service; every request answers through the given listener. */
interface IAPNRequest {
	void requestAllAPNlist(IAPNRequestListener listener);
	void requestOperatorAPNlist(IAPNRequestListener listener);
	void requestOperatorNumeric(IAPNRequestListener listener);
	void requestSearchAPN(IAPNRequestListener listener, String mcc, String mnc);
	void requestSearchAPNUnique(IAPNRequestListener listener, String mcc, String mnc, String name, String numeric);
	void requestInsertUpdate(IAPNRequestListener listener, in InformationAPN apn);
	void requestDelete(IAPNRequestListener listener, in InformationAPN apn);
	void requestGetSelectedAPN(IAPNRequestListener listener);
	void requestSetSelectedAPN(IAPNRequestListener listener, String key);
	void requestRestoreDefaultAPN(IAPNRequestListener listener);
}
