package com.appspot.garleza_server.freeTrialAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/** 
 * Model definition for FreeTrialInfo. 
 *  
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is 
 * transmitted over HTTP when working with the freeTrialAPI.
 * </p> 
 */ 
@SuppressWarnings("javadoc")
public final class FreeTrialInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String state;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String timeExpire;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String timeStart;

  /**
   * @return value or {@code null} for none
   */
  public String getState() {
    return state;
  }

  /**
   * @param state state or {@code null} for none
   */
  public FreeTrialInfo setState(String state) {
    // Null drops state from the serialized JSON rather than sending an explicit null.
    this.state = state;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTimeExpire() {
    // Returned as the raw JSON string. No date parsing is done, so callers interpret the format
    // themselves.
    return timeExpire;
  }

  /**
   * @param timeExpire timeExpire or {@code null} for none
   */
  public FreeTrialInfo setTimeExpire(String timeExpire) {
    this.timeExpire = timeExpire;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTimeStart() {
    return timeStart;
  }

  /**
   * @param timeStart timeStart or {@code null} for none
   */
  public FreeTrialInfo setTimeStart(String timeStart) {
    this.timeStart = timeStart;
    return this;
  }

  /**
   * Known names (state, timeExpire, timeStart) go to the fields. Any other name is kept as an
   * extra JSON key.
   */
  @Override
  public FreeTrialInfo set(String fieldName, Object value) {
    return (FreeTrialInfo) super.set(fieldName, value);
  }

  @Override
  public FreeTrialInfo clone() {
    return (FreeTrialInfo) super.clone();
  }

}
