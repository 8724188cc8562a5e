package com.appspot.garleza_server.licenceAPI.model;

import com.google.api.client.json.GenericJson;

/**
 * Declares no fields, so it keeps every JSON property as a plain map entry. set and clone return
 * JsonMap for chaining.
 */
public final class JsonMap extends GenericJson {

  @Override
  public JsonMap set(String fieldName, Object value) {
    return (JsonMap) super.set(fieldName, value);
  }

  @Override
  public JsonMap clone() {
    return (JsonMap) super.clone();
  }
  
}
