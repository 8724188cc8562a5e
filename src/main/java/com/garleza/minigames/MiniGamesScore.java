/*
 * Holds one score entry (date, points, nickname), orders entries by points and then date, and
 * converts to and from JSON for local storage and from server score info. Equality also compares
 * the nickname, while ordering ignores it.
 */
package com.garleza.minigames;

import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.garleza.minigames.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MiniGamesScore implements Comparable<MiniGamesScore> {

	protected long date = 0;
	protected int score = 0;
	protected String nickname = "";
	
	public MiniGamesScore(long date, int score, String nickname) {
		this.date = date;
		this.score = score;
		setNickname(nickname);
	}
	
	public long getDate() {
		return date;
	}
	
	public int getScore() {
		return score;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		// A null nickname is stored as empty text instead.
		this.nickname = nickname == null ? "" : nickname;
	}

	// Orders by score, then by date when scores are equal
	@Override
	public int compareTo(MiniGamesScore another) {
		// Example: 100 points against 80 gives 1. With equal points, dates 5 and 3 give 1, dates 3
		// and 5 give -1, and equal dates give 0. Any non-null score compares greater than null.
		int result = -1;
		if (another != null) {
			if (getScore() >= another.getScore()) {
				if (getScore() > another.getScore()) {
					result = 1;
				}
				else {
					if (getDate() >= another.getDate()) {
						result = (getDate() == another.getDate()) ? 0 : 1;
					}
				}
			}
		}
		else {
			result = 1;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof MiniGamesScore) {
			MiniGamesScore another = (MiniGamesScore) o;
			if (getDate() == another.getDate() &&
				getScore() == another.getScore() && 
				TextUtils.areStringsEquals(getNickname(), another.getNickname())) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		String s;
		try {
			// This JSON object form is what storage writes and createFromJsonObject reads back.
			s = new JSONStringer().object().key("date").value(getDate()).key("score").value(score).key("nickname").value(getNickname()).endObject().toString();
		} catch (JSONException e) {
			s = "{\"date\":" + date + ",\"score\":" + score + ",\"nickname\":\"" + nickname + "\"}";
		}
		return s;
	}
	
	public static MiniGamesScore createFromJsonString(String jsonString) {
		MiniGamesScore score = null;
		try {
			// Returns null when the text is not a JSON object.
			score = MiniGamesScore.createFromJsonObject(new JSONObject(jsonString));
		} catch (JSONException e) {}
		return score;
	}
	
	public static MiniGamesScore createFromJsonObject(JSONObject jsonScore) {
		MiniGamesScore scoreObject = null;
		if (jsonScore != null) {
			long date = 0;
			int score = 0;
			String nickname = null;
			// Each field is read on its own: a missing or mistyped field falls back to 0 or a null
			// nickname, which the constructor turns into empty text. Only a null object returns
			// null.
			try {
				if (jsonScore.has("date")) {
					date = jsonScore.getLong("date");
				}
			} catch (JSONException e) { }
			try {
				if (jsonScore.has("score")) {
					score = jsonScore.getInt("score");
				}
			} catch (JSONException e) { }
			try {
				if (jsonScore.has("nickname")) {
					nickname = jsonScore.getString("nickname");
				}
			} catch (JSONException e) { }
			
			scoreObject = new MiniGamesScore(date, score, nickname);
		}
		return scoreObject;
	}

    public static MiniGamesScore createFromGameScoreInfo(GameScoreInfo gameScoreInfo) {
        // Takes the date, score and nickname from the server info; its rank is not kept.
        return new MiniGamesScore(gameScoreInfo.getDate(), gameScoreInfo.getScore(), gameScoreInfo.getNickname());
    }
	
}
