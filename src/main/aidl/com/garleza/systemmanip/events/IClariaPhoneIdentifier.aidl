package com.garleza.systemmanip.events;

/** ROM system service "claria_phone_identifier". */
interface IClariaPhoneIdentifier {
	String getManufacturer();
	String getModel();
}
