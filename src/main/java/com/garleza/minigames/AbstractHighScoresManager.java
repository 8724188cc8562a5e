/*
 * Keeps each game's local top-scores table in a private preferences file, with one JSON entry per
 * option set keyed by its preference string. Every public call first rejects null, invalid or
 * wrong-class options. submitScore and updateScoreNickname read the whole list, change it and
 * write it all back through saveHighScores.
 */
package com.garleza.minigames;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public abstract class AbstractHighScoresManager {

	public abstract String getPreferencesName();
    
    public abstract Class<? extends AbstractGameOptions> getGameOptionsClass();
	
	private static final String TAG = AbstractHighScoresManager.class.getSimpleName();
	
	private Context context = null;
	
	public AbstractHighScoresManager(Context context) {
		this.context  = context;
	}
	
	public Context getContext() {
		return this.context;
	}
	
	protected SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Compares getClass exactly, so an instance of a subclass of the declared options class is
	 * rejected.
	 */
	public boolean isInvalidOptions(AbstractGameOptions gameOptions) {
		return (gameOptions == null) || !gameOptions.isValidGameOptions() || (getGameOptionsClass() != gameOptions.getClass());
	}
	
	/**
	 * Returns null, not an empty list, when the options are rejected or nothing is stored yet.
	 */
	public ArrayList<MiniGamesScore> getHighScores(AbstractGameOptions gameOptions) {
		ArrayList<MiniGamesScore> highScores = null;
		
		if (!isInvalidOptions(gameOptions)) {
			final String highScoresStr = getSharedPreferences().getString(gameOptions.toPreferenceAttributeString(), null);
			highScores = toScoreList(highScoresStr);
		}
		
		return highScores;
	}
	
	public int submitScore(AbstractGameOptions gameOptions, MiniGamesScore score) {
		// Zero-based rank in the best-first list, or -1 if the options are rejected or the score
		// misses the table.
		int scoreRank = -1;
		
		if (!isInvalidOptions(gameOptions)) {
			ArrayList<MiniGamesScore> highScores = this.getHighScores(gameOptions);
			
			if (highScores == null) {
				highScores = new ArrayList<MiniGamesScore>();
			}
			
			// When the list is full, the new score replaces the lowest one only if it beats it
			boolean update = highScores.size() < this.getDefaultMaxHighscoresCount();
			if (update == false && !highScores.contains(score)) {
				// Only reached with a full, hence non-empty, list kept best first, so the last
				// entry is the lowest.
				MiniGamesScore lowestScore = highScores.get(highScores.size() - 1);
				// Example with the default size of 10: if the lowest stored score is 50, a new 60
				// evicts it, and so does a 50 with a later date. A 50 with an earlier date, or a
				// 40, leaves the table unchanged.
				if (score.compareTo(lowestScore) > 0) {
					highScores.remove(highScores.size() - 1);
					update = true;
				}
			}
			// Keeps a score that is already stored from being added twice; indexOf then gives its
			// existing rank.
			if (update && !highScores.contains(score)) {
				highScores.add(score);
				// Sorting ascending and then reversing leaves the best score first and, among
				// equal scores, the most recent first.
				Collections.sort(highScores);
				Collections.reverse(highScores);
				this.saveHighScores(gameOptions, highScores);
			}
			
			scoreRank = highScores.indexOf(score);
		}
		
		return scoreRank;
	}
	
	public int getScoreRank(AbstractGameOptions gameOptions, MiniGamesScore score) {
		int scoreRank = -1;
		if (!isInvalidOptions(gameOptions)) {
			ArrayList<MiniGamesScore> highScores = this.getHighScores(gameOptions);
			if (highScores == null) {
				highScores = new ArrayList<MiniGamesScore>();
			}
			scoreRank = highScores.indexOf(score);
		}
		
		return scoreRank;
	}
	
	public void updateScoreNickname(AbstractGameOptions gameOptions, MiniGamesScore score, String newNickname) {
		if (!isInvalidOptions(gameOptions)) {
			ArrayList<MiniGamesScore> highScores = this.getHighScores(gameOptions);
			if (highScores != null) {
				final int scoreIndex = highScores.indexOf(score);
				if (scoreIndex >= 0 && scoreIndex <= highScores.size()) {
					// Both the stored copy and the caller's object are renamed, because equality
					// includes the nickname and the caller's object would otherwise no longer
					// match the saved entry.
					highScores.get(scoreIndex).setNickname(newNickname);
					score.setNickname(newNickname);
					this.saveHighScores(gameOptions, highScores);
				}
			}
		}
	}
	/**
	 * Null input yields null. On malformed JSON the entries read so far are kept, and elements
	 * that do not parse as a score are skipped.
	 */
	protected static ArrayList<MiniGamesScore> toScoreList(String prefString) {
		ArrayList<MiniGamesScore> highScores = null;
		
		if (prefString == null) {
			highScores = null;
		}
		else {
			highScores = new ArrayList<MiniGamesScore>();
			try {
				final JSONArray scoresJsonArray = new JSONArray(prefString);
				final int n = scoresJsonArray.length();
				for (int i = 0; i < n; i++) {
					final String jsonScoreStr = scoresJsonArray.getString(i);
					final MiniGamesScore score = MiniGamesScore.createFromJsonString(jsonScoreStr);
					if (score != null)
						highScores.add(score);
				}
			} catch (JSONException e) {
				Log.d(TAG, "JSONException", e);
			}
		}
		
		return highScores;
	}
	
	protected static String toPrefString(ArrayList<MiniGamesScore> highScores) {
		String prefString = null;
		
		if (highScores != null) {
			try {
				// Each score is written from its toString JSON text, which toScoreList reads back
				// element by element with getString.
				JSONStringer jsonStringer = new JSONStringer().array();
				for (MiniGamesScore score : highScores) {
					jsonStringer = jsonStringer.value(score);
				}
				prefString = jsonStringer.endArray().toString();
			} catch (JSONException e) {
			}
		}
		
		return prefString;
	}
	
	protected void saveHighScores(AbstractGameOptions gameOptions, ArrayList<MiniGamesScore> highScores) {
		if (!isInvalidOptions(gameOptions)) {
			final SharedPreferences.Editor editor = this.getSharedPreferences().edit();
			editor.putString(gameOptions.toPreferenceAttributeString(), AbstractHighScoresManager.toPrefString(highScores));
			editor.commit();
		}
	}
	
	public int getDefaultMaxHighscoresCount() {
		return 10;
	}
	
}
