/*
 * JSON wrapper whose items property is parsed into a list of GameScoreInfo entries.
 */
package com.appspot.garleza_server.gameScoreRankingAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class GameScoreInfoCollection extends GenericJson {

  static {
    // registers the null placeholder instance for GameScoreInfo
    Data.nullOf(GameScoreInfo.class);
  }

  /**
   * This field has no setter here. It is filled by JSON parsing or by set("items", ...), and it
   * stays null when the JSON has no items property.
   */
  @Key
  private List<GameScoreInfo> items;

  public List<GameScoreInfo> getItems() {
    return items;
  }

  @Override
  public GameScoreInfoCollection set(String fieldName, Object value) {
    return (GameScoreInfoCollection) super.set(fieldName, value);
  }

  @Override
  public GameScoreInfoCollection clone() {
    return (GameScoreInfoCollection) super.clone();
  }

}
