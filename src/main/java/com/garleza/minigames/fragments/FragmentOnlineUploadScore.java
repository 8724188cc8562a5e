/*
 * Submits a score through the parent activity's online ranking manager as soon as the fragment is
 * created, and shows a loading screen whose text, audio and single navigation key follow the
 * upload status. A private listener moves the status from Uploading to Finished or Error; on
 * success it also clears the cached high scores. After either callback, updateMessage refreshes
 * the screen and the keyboard. Pressing YES closes the screen, and it asks the optional refresh
 * task to reload high scores only if the upload finished. getParent casts the base class parent to
 * MiniGamesActivity.
 */
package com.garleza.minigames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.OnlineRankingManager;
import com.garleza.minigames.R;

import java.util.Collections;
import java.util.List;

public class FragmentOnlineUploadScore extends FragmentScreenLoading {

	protected AbstractGameOptions gameOptions = null;
	
	protected GameScoreInfo uploadedScore = null;
	
	protected FragmentOnlineRanking.HighScoreRefreshTask highScoreRefreshTask = null;
	
	/**
	 * Starts as Uploading and is changed only by the listener callbacks. It selects both the
	 * message and the navigation keyboard.
	 */
	protected ScoreUploadStatus currentUploadStatus = ScoreUploadStatus.Uploading;
	
	public FragmentOnlineUploadScore(){}
	
	public FragmentOnlineUploadScore(AbstractGameOptions gameOptions, GameScoreInfo uploadedScore, FragmentOnlineRanking.HighScoreRefreshTask highScoreRefreshTask){
		super(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.gameOptions = gameOptions;
		this.uploadedScore = uploadedScore;
		this.highScoreRefreshTask = highScoreRefreshTask;
	}

	public static FragmentOnlineUploadScore createInstance(AbstractGameOptions gameOptions, GameScoreInfo uploadedScore, FragmentOnlineRanking.HighScoreRefreshTask highScoreRefreshTask){
		return new FragmentOnlineUploadScore(gameOptions, uploadedScore, highScoreRefreshTask);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The upload starts before any view exists, so the first message shown is the Uploading
		// one; each callback later calls updateMessage again.
		this.getParent().getOnlineRankingManager().submitNewScore(
				this.gameOptions.getOnlineGameId(), this.gameOptions.buildOnlineGameOptionsId(), 
				this.uploadedScore, 
				new ScoreInfoRetrieverListenerImpl());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		// Shows the text for the current status, which is Uploading unless a callback has already
		// arrived.
		this.updateMessage();
		
		return rootView;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key) {
		switch(key){
			case YES:
				// Use NO to close the current fragment
				super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
				
				// The refresh task may be null, and after an Error the screen closes without any
				// refresh.
				if(this.highScoreRefreshTask != null && this.currentUploadStatus == ScoreUploadStatus.Finished){
					this.highScoreRefreshTask.refreshHighScores();
				}
				break;
			
			default:
				super.handleKeyEvent(key);
				break;
		}
	}
	
	protected MiniGamesActivity getParent(){
		return (MiniGamesActivity) this.parent;
	}
	
	protected void updateMessage(){
		String expectedMessage = null;
		
		switch(this.currentUploadStatus){
			case Uploading:
				expectedMessage = this.getString(R.string.garleza_minigames_online_ranking_submitting_score_message);
				break;
			case Finished:
				expectedMessage = this.getString(R.string.garleza_minigames_online_ranking_submit_score_message_finished);
				break;
			case Error:
				expectedMessage = this.getString(R.string.garleza_minigames_online_ranking_submit_score_message_error);
				break;
			default:
				break;
		}
		
		if(expectedMessage != null){
			this.setTextContent(expectedMessage);
			// Passes the same text to the base class audio task, so text and audio stay in step.
			this.launchAudioTask(52, expectedMessage, Boolean.valueOf(true), Boolean.valueOf(false));
		}

		// The keyboard is swapped even when no message matched, so it always reflects the current
		// status.
		this.changeNavigationKeyboardType(this.getExpectedNavigationKeyboard());
	}
	
	/**
	 * Each known status gets a keyboard with exactly one key: INFOS while uploading, YES when
	 * finished, NO on error. Any other status yields null.
	 */
	protected FragmentKeyboard.NavigationKeyboard getExpectedNavigationKeyboard(){
		FragmentKeyboard.NavigationKeyboard result = null;
		
		FragmentKeyboard.NavigationKeyboardBuilder keyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();
		
		switch(this.currentUploadStatus){
			case Uploading:
				// Only show the "Infos" keyboard event
				result = keyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.INFOS).build();
				break;
			case Finished:
				result = keyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").build();
				break;
			case Error:
				result = keyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041").build();
				break;
			default:
				break;
		}
		
		return result;
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// Rebuilt on each call, so the single keyboard in the list matches the status at the time
		// of the call.
		return Collections.singletonList(this.getExpectedNavigationKeyboard());
	}

	protected enum ScoreUploadStatus {
		Uploading,
		Finished,
		Error
	}
	
	private class ScoreInfoRetrieverListenerImpl implements OnlineRankingManager.ScoreInfoRetrieveListener{
		@Override
		public void onScoreInfoRetrieved(String gameId, String gameOptionsId,
				GameScoreInfo gameScoreInfo) {
			
			// The status is set first so that updateMessage below picks the Finished text and the
			// YES key.
			FragmentOnlineUploadScore.this.currentUploadStatus = ScoreUploadStatus.Finished;
			
			// Remove the current high scores cache for this game and options
			FragmentOnlineUploadScore.this.getParent().getOnlineRankingManager().clearHighScoresCache(gameId, gameOptionsId);
			
			FragmentOnlineUploadScore.this.updateMessage();
		}

		@Override
		public void onError(String gameId, String gameOptionsId, int errorCode,
				Exception exception) {
			// The error code and exception are not used; only the status changes, so the screen
			// shows the error text and a NO key.
			FragmentOnlineUploadScore.this.currentUploadStatus = ScoreUploadStatus.Error;
			
			FragmentOnlineUploadScore.this.updateMessage();
		}
	}
}
