/*
 * JSON model for one score entry. Each @Key field maps to the JSON property of the same name,
 * which the GenericJson machinery reads and writes. Each setter returns this, so calls can be
 * chained.
 */
package com.appspot.garleza_server.gameScoreRankingAPI.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class GameScoreInfo extends GenericJson {

  @JsonString
  @Key
  private Long date;

  @Key
  private Integer flag;

  @Key
  private String nickname;

  @Key
  private Integer rank;

  @Key
  private Integer score;

  public Long getDate() {
    return date;
  }

  public GameScoreInfo setDate(Long date) {
    this.date = date;
    return this;
  }

  public Integer getFlag() {
    return flag;
  }

  public GameScoreInfo setFlag(Integer flag) {
    this.flag = flag;
    return this;
  }

  public String getNickname() {
    return nickname;
  }

  public GameScoreInfo setNickname(String nickname) {
    this.nickname = nickname;
    return this;
  }

  public Integer getRank() {
    return rank;
  }

  public GameScoreInfo setRank(Integer rank) {
    this.rank = rank;
    return this;
  }

  public Integer getScore() {
    return score;
  }

  public GameScoreInfo setScore(Integer score) {
    this.score = score;
    return this;
  }

  /**
   * Narrows the return type so that chained set and clone calls keep GameScoreInfo without a cast.
   */
  @Override
  public GameScoreInfo set(String fieldName, Object value) {
    return (GameScoreInfo) super.set(fieldName, value);
  }

  @Override
  public GameScoreInfo clone() {
    return (GameScoreInfo) super.clone();
  }

}
