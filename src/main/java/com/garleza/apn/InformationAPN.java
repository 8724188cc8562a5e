/*
 * Holds one access point as twenty values, nineteen strings and the carrier-enabled flag, carried
 * either as a Parcelable or through Binarizable's ByteArray form. Both forms write id first and
 * then name through bearer, with the flag last. Each reader rebuilds the object in that same
 * order, so any new field must go into the writer and reader of its form at the same position.
 */
package com.garleza.apn;

import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.utilities.Binarizable;
import com.garleza.utilities.ByteArray;

/**
 * One access point, as the APN settings service hands it over (Binder) and as the ROM's APN service
 * exchanges it in intents (Binarizable). The values are the columns of the carriers table, as text.
 * An empty or null id means an APN not stored yet.
 */
public class InformationAPN implements Parcelable, Binarizable {
	private String id;
	private String name;
	private String numeric;
	private String mcc;
	private String mnc;
	private String apn;
	private String user;
	private String server;
	private String password;
	private String proxy;
	private String port;
	private String mmsProxy;
	private String mmsPort;
	private String mmsc;
	private String authtype;
	private String type;
	private String protocol;
	private String roamingProtocol;
	private String bearer;
	/**
	 * The only value that is not text.
	 */
	private boolean carrierEnabled;

	/**
	 * The empty object is filled field by field by CREATOR or parseBinary.
	 */
	public InformationAPN() {
	}

	/**
	 * The arguments do not follow the field order: id comes after type, and carrierEnabled before
	 * bearer.
	 */
	public InformationAPN(String name, String numeric, String mcc, String mnc, String apn, String user, String server, String password, String proxy, String port, String mmsProxy, String mmsPort, String mmsc, String authtype, String type, String id, String protocol, String roamingProtocol, boolean carrierEnabled, String bearer) {
		this.name = name;
		this.numeric = numeric;
		this.mcc = mcc;
		this.mnc = mnc;
		this.apn = apn;
		this.user = user;
		this.server = server;
		this.password = password;
		this.proxy = proxy;
		this.port = port;
		this.mmsProxy = mmsProxy;
		this.mmsPort = mmsPort;
		this.mmsc = mmsc;
		this.authtype = authtype;
		this.type = type;
		this.id = id;
		this.protocol = protocol;
		this.roamingProtocol = roamingProtocol;
		this.carrierEnabled = carrierEnabled;
		this.bearer = bearer;
	}

	/**
	 * id has no setter, so only the full constructor, parseBinary or the parcel reader set it.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * numeric has no setter, and setMcc and setMnc leave it as it was.
	 */
	public String getNumeric() {
		return numeric;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}

	public String getMmsc() {
		return mmsc;
	}

	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}

	public String getAuthtype() {
		return authtype;
	}

	public void setAuthtype(String authtype) {
		this.authtype = authtype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getRoamingProtocol() {
		return roamingProtocol;
	}

	public void setRoamingProtocol(String roamingProtocol) {
		this.roamingProtocol = roamingProtocol;
	}

	public String getBearer() {
		return bearer;
	}

	public void setBearer(String bearer) {
		this.bearer = bearer;
	}

	/**
	 * Like id and numeric, this flag has no setter.
	 */
	public boolean isCarrierEnabled() {
		return carrierEnabled;
	}

	/**
	 * The write order is id, name through bearer, then the flag, and parseBinary must read in
	 * exactly this order.
	 */
	@Override
	public void serializeBinary(ByteArray binaryOutput) {
		binaryOutput.writeString(id);
		binaryOutput.writeString(name);
		binaryOutput.writeString(numeric);
		binaryOutput.writeString(mcc);
		binaryOutput.writeString(mnc);
		binaryOutput.writeString(apn);
		binaryOutput.writeString(user);
		binaryOutput.writeString(server);
		binaryOutput.writeString(password);
		binaryOutput.writeString(proxy);
		binaryOutput.writeString(port);
		binaryOutput.writeString(mmsProxy);
		binaryOutput.writeString(mmsPort);
		binaryOutput.writeString(mmsc);
		binaryOutput.writeString(authtype);
		binaryOutput.writeString(type);
		binaryOutput.writeString(protocol);
		binaryOutput.writeString(roamingProtocol);
		binaryOutput.writeString(bearer);
		binaryOutput.writeBoolean(carrierEnabled);
	}

	/**
	 * Every field is overwritten, so the object can be reused for a new read.
	 */
	@Override
	public void parseBinary(ByteArray binaryInput) {
		id = binaryInput.readString();
		name = binaryInput.readString();
		numeric = binaryInput.readString();
		mcc = binaryInput.readString();
		mnc = binaryInput.readString();
		apn = binaryInput.readString();
		user = binaryInput.readString();
		server = binaryInput.readString();
		password = binaryInput.readString();
		proxy = binaryInput.readString();
		port = binaryInput.readString();
		mmsProxy = binaryInput.readString();
		mmsPort = binaryInput.readString();
		mmsc = binaryInput.readString();
		authtype = binaryInput.readString();
		type = binaryInput.readString();
		protocol = binaryInput.readString();
		roamingProtocol = binaryInput.readString();
		bearer = binaryInput.readString();
		carrierEnabled = binaryInput.readBoolean();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * The order matches serializeBinary. The flag is written as int 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(numeric);
		dest.writeString(mcc);
		dest.writeString(mnc);
		dest.writeString(apn);
		dest.writeString(user);
		dest.writeString(server);
		dest.writeString(password);
		dest.writeString(proxy);
		dest.writeString(port);
		dest.writeString(mmsProxy);
		dest.writeString(mmsPort);
		dest.writeString(mmsc);
		dest.writeString(authtype);
		dest.writeString(type);
		dest.writeString(protocol);
		dest.writeString(roamingProtocol);
		dest.writeString(bearer);
		dest.writeInt(carrierEnabled ? 1 : 0);
	}

	/**
	 * The reads fill the private fields directly and must follow the order of writeToParcel. Any
	 * nonzero int reads back as enabled.
	 */
	public static final Parcelable.Creator<InformationAPN> CREATOR = new Parcelable.Creator<InformationAPN>() {
		@Override
		public InformationAPN createFromParcel(Parcel in) {
			final InformationAPN apn = new InformationAPN();
			apn.id = in.readString();
			apn.name = in.readString();
			apn.numeric = in.readString();
			apn.mcc = in.readString();
			apn.mnc = in.readString();
			apn.apn = in.readString();
			apn.user = in.readString();
			apn.server = in.readString();
			apn.password = in.readString();
			apn.proxy = in.readString();
			apn.port = in.readString();
			apn.mmsProxy = in.readString();
			apn.mmsPort = in.readString();
			apn.mmsc = in.readString();
			apn.authtype = in.readString();
			apn.type = in.readString();
			apn.protocol = in.readString();
			apn.roamingProtocol = in.readString();
			apn.bearer = in.readString();
			apn.carrierEnabled = in.readInt() != 0;
			return apn;
		}

		@Override
		public InformationAPN[] newArray(int size) {
			return new InformationAPN[size];
		}
	};
}
