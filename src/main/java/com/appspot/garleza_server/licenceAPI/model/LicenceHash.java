/*
 * Body sent with, and response parsed from, the licence requests. Four @Key fields map to the
 * same-named JSON properties, and extras carries any further properties as a JsonMap.
 */
package com.appspot.garleza_server.licenceAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class LicenceHash extends GenericJson {

  @Key
  private JsonMap extras;

  @Key
  private String hash;

  @Key
  private String imei;

  @Key
  private String serial;

  
  public JsonMap getExtras() {
		return extras;
	}
	public LicenceHash setExtras(JsonMap extras) {
		this.extras = extras;
		return this;
	}
public String getHash() {
    return hash;
  }

  public LicenceHash setHash(String hash) {
    this.hash = hash;
    return this;
  }

  public String getImei() {
    return imei;
  }

  public LicenceHash setImei(String imei) {
    this.imei = imei;
    return this;
  }

  /**
   * serial has a getter but no typed setter, so it is filled only by parsing or by set("serial",
   * value).
   */
  public String getSerial() {
    return serial;
  }

  @Override
  public LicenceHash set(String fieldName, Object value) {
    return (LicenceHash) super.set(fieldName, value);
  }

  @Override
  public LicenceHash clone() {
    return (LicenceHash) super.clone();
  }

}
