package com.appspot.garleza_server.cloudVisionAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** 
 * Model definition for CloudVisionInfo. 
 *  
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is 
 * transmitted over HTTP when working with the cloudVisionAPI.
 * </p> 
 */ 
@SuppressWarnings("javadoc")
public final class CloudVisionInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String imei;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @param imei imei or {@code null} for none
   */
  public CloudVisionInfo setImei(String imei) {
    // Null clears the field, and a null field is left out of the JSON body.
    this.imei = imei;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToken() {
    return token;
  }

  /**
   * @param token token or {@code null} for none
   */
  public CloudVisionInfo setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * Names matching imei or token set those fields. Any other name is kept as an extra JSON key and
   * serialized along with them.
   */
  @Override
  public CloudVisionInfo set(String fieldName, Object value) {
    return (CloudVisionInfo) super.set(fieldName, value);
  }

  @Override
  public CloudVisionInfo clone() {
    return (CloudVisionInfo) super.clone();
  }

}
