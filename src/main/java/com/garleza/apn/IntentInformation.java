package com.garleza.apn;

import android.content.Intent;

import com.garleza.utilities.Binarizable;
import com.garleza.utilities.ByteArray;

/**
 * An intent to send back as a reply, with how to send it: type 0 activity, 1 broadcast, 2 service.
 * Binarized as the type, then the intent as a URI string (action, component, extras).
 */
public class IntentInformation implements Binarizable {
	private byte type;
	private Intent intent;

	IntentInformation() {
	}

	public IntentInformation(byte type, Intent intent) {
		this.type = type;
		this.intent = intent;
	}

	public byte getType() {
		return type;
	}

	public Intent getIntent() {
		return intent;
	}

	@Override
	public void serializeBinary(ByteArray binaryOutput) {
		binaryOutput.writeInteger(type);
		binaryOutput.writeString(intent.toUri(Intent.URI_INTENT_SCHEME));
	}

	@Override
	public void parseBinary(ByteArray binaryInput) {
		type = (byte) binaryInput.readInteger();
		try {
			intent = Intent.parseUri(binaryInput.readString(), Intent.URI_INTENT_SCHEME);
		} catch (java.net.URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
