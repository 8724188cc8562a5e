package com.garleza.minigames.dice421.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421GameEngine;
import com.garleza.minigames.dice421.Dice421GameEngine.TurnState;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.Dice421Result;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.minigames.utils.DelayedRunnableManager;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.utils.PopupManager;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shared layout and behaviour for three-dice Dice421 screens: header, score, instructions, dice
 * row and two buttons. All text comes from the build*Label methods, which are meant to be
 * overridden.
 */
public abstract class Dice421CommonUi extends AbstractDice421Ui
{
	/*
	 * Static
	 */

	/** Array of sound effects resources that can be played when a Dice is rolled, in order to make dices vary in sound effects. */
	protected static final int[] DICE_ROLL_SOUND_EFFECTS = {
		R.raw.diceroll1,
		R.raw.diceroll2,
		R.raw.diceroll3,
		R.raw.diceroll4,
		R.raw.diceroll5,
		R.raw.diceroll6,
	};


	/*
	 * Fields
	 */

	/** Score: Game status (header) text view instance. */
	protected TextView gameStatusView = null;

	/** Score: Current score text view instance. */
	protected TextView scoreView = null;

	/** Score: Instructions label, updated each time game engine changes. */
	protected TextView instructionsView = null;

	/** All Dice instances registered in this UI. */
	protected DiceView[] dices = null;

	/** ROLL DICES ACTION: Roll dices button view. */
	protected TextView rollDicesButton = null;

	/** TAKE DICES ACTION: Take dices button view. */
	protected TextView takeDicesButton = null;

	/** Manager used to post and cancel delayed Runnables */
	private DelayedRunnableManager delayedRunnableManager = null;

	/** Manager in charge to display results in popup balloons */
	private PopupManager popupManager = null;

	/** Indicates a dice-rolled callback was posted and has not run yet */
	private boolean isDiceRolledPending = false;

	/**
	 * Read from the settings on each resume, so it stays false until the first
	 * notifyScreenResumed().
	 */
	protected boolean isSoundEffectsEnabled = false;
	protected ShakeGestureListener shakeGestureListener = null;


	/*
	 * Constructors
	 */

	/**
	 * @see AbstractDice421Ui#AbstractDice421Ui( Context, RequestListener, Dice421Options )
	 */
	public Dice421CommonUi( Context context, RequestListener requestListener, Dice421Options options )
	{
		super( context, requestListener, options );
	}


	/*
	 * Callback implementations
	 */

	/**
	 * @see AbstractDice421Ui#buildView( Context )
	 */
	@Override
	protected View buildView( Context context )
	{
		// These managers exist only once the view is built. The helpers that use them check for
		// null, so commands arriving earlier do nothing.
		this.delayedRunnableManager = new DelayedRunnableManager();
		this.popupManager = new PopupManager( context );
		this.popupManager.setListener( new Dice421PopupLifeCycleListener() );

		// Registered here as well as on resume. registerShakeGesture() unregisters first, so
		// repeated calls keep a single listener.
		registerShakeGesture();

		// Build and add container of UI components
		LinearLayout mainContainerLayout = new LinearLayout( context );
		mainContainerLayout.setOrientation( LinearLayout.VERTICAL );
		mainContainerLayout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );

		// Build and add the game status/header score view
		this.gameStatusView = new TextView( context );
		mainContainerLayout.addView( gameStatusView );

		// Build and add the score view
		this.scoreView = new TextView( context );
		mainContainerLayout.addView( scoreView );

		// Build and add the instructions label
		this.instructionsView = new TextView( context );
		this.instructionsView.setGravity( Gravity.CENTER );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			this.instructionsView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
		mainContainerLayout.addView( instructionsView );

		// Build and add the dices layout
		LinearLayout dicesLayout = new LinearLayout( context );
		dicesLayout.setOrientation( LinearLayout.HORIZONTAL );
		dicesLayout.setGravity( Gravity.CENTER );
		dicesLayout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

		// Build and add Dices
		final int DICES_COUNT = 3;
		// Three dice, matching the three entries of Command.LOCK_DICE.
		this.dices = new DiceView[ DICES_COUNT ];
		// A Space goes only between neighbours, so three dice get two spacers.
		for( int index = 0; index < DICES_COUNT; ++index )
		{
			dices[ index ] = new DiceView( context );

			// Add it to window
			dicesLayout.addView( dices[ index ].getView() );

			// Add a spacer between Views if necessary
			if ( index < ( DICES_COUNT - 1 ) )
				dicesLayout.addView( new Space( context ) );
		}

		// Add all Dices to window
		mainContainerLayout.addView( dicesLayout );

		// Build and add the buttons
		LinearLayout buttonsLayout = new LinearLayout( context );
		buttonsLayout.setOrientation( LinearLayout.HORIZONTAL );
		buttonsLayout.setGravity( Gravity.CENTER );
		LinearLayout.LayoutParams commonButtonsLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		commonButtonsLayoutParams.gravity = Gravity.CENTER;
		commonButtonsLayoutParams.weight = 1;  // Lets each button size itself independently of the other button height
		commonButtonsLayoutParams.setMargins( 25, 25, 25, 25 );
		// Buttons are at least 32% of the keyboard preview minimum size. For example, a 200 px
		// dimension gives round(64.0) = 64 px.
		int keysMinHeight = Math.round( context.getResources().getDimension( R.dimen.garleza_soft_keyboard_previewminsize ) * 0.32f );
		this.rollDicesButton = new TextView( context );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			this.rollDicesButton.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
		this.rollDicesButton.setPadding( 10, 10, 10, 10 );
		this.rollDicesButton.setGravity( Gravity.CENTER );
		this.rollDicesButton.setMinHeight( keysMinHeight );
		buttonsLayout.addView( this.rollDicesButton, commonButtonsLayoutParams );

		this.takeDicesButton = new TextView( context );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
			this.takeDicesButton.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
		this.takeDicesButton.setPadding( 10, 10, 10, 10 );
		this.takeDicesButton.setGravity( Gravity.CENTER );
		this.takeDicesButton.setMinHeight( keysMinHeight );
		buttonsLayout.addView( this.takeDicesButton, commonButtonsLayoutParams );

		// Put buttons at the bottom of the View
		mainContainerLayout.addView( buttonsLayout );

		// Return the view
		return mainContainerLayout;
	}

	/**
	 * @see AbstractDice421Ui#onGameStateChanged( Dice421Result, int, TurnState)
	 */
	@Override
	protected void onGameStateChanged( final Dice421Result result, final int currentTurn, final TurnState currentTurnState )
	{
		// Update the View
		updateDiceViews();

		// Stop current text-to-speech to not overlap with the new one
		fireSpeechRequest( "" );

		// Dices have been rolled: animate them and notify once done
		if ( currentTurn > 1 || currentTurnState == Dice421GameEngine.TurnState.SecondRoll )
		{
			// Fire sound effects if necessary
			if ( !areAllDicesLocked() )
			{
				// Reached after any roll except the opening state of turn 1, and only when at
				// least one dice is unlocked; fully locked dice get no sound and no animation.
				if ( isSoundEffectsEnabled )
				{
					// Select a different sound effect for each dice roll
					int randomValue = new Random().nextInt( DICE_ROLL_SOUND_EFFECTS.length );
					firePlaySoundRequest( DICE_ROLL_SOUND_EFFECTS[ randomValue ] );
				}

				// Notify all dices they have been rolled
				for( DiceView dice : dices )
				{
					// The dice-rolled callback below waits 1100 ms for this animation, or 0 ms
					// when all dice are locked and nothing animates.
					dice.roll();
				}
			}

			// And notify once the roll animation is over
			fireOnDiceRolled( areAllDicesLocked() ? 0 : 1100L );
		}

		// Notify instructions changed
		GarlezaLabel instructions = buildInstructionsLabel();
		if ( instructions != null )
		{
			this.instructionsView.setText( instructions.getDisplayLabel() );
			this.instructionsView.setVisibility( LinearLayout.VISIBLE );
		}

		// Hide instructions when not relevant
		if ( instructions == null || isGameFinished() || ( currentTurn > 1 && currentTurnState == TurnState.FirstRoll ) )
			this.instructionsView.setVisibility( LinearLayout.INVISIBLE );

		// Header score: display header text on changes
		if ( currentTurn == 1 || currentTurnState == TurnState.SecondRoll )
		{
			// Game status
			this.gameStatusView.setText( buildGameStatusLabel().getDisplayLabel() );

			// Score
			this.scoreView.setText( buildScoreLabel().getDisplayLabel() );

			// This runs after the hiding step, so on turn 1 and after a second roll the
			// instructions are shown even if that step hid them. At the first roll of later turns
			// they come back in onResultPopupClosed() instead.
			this.instructionsView.setVisibility( LinearLayout.VISIBLE );
		}

		// Notify user game has began
		if ( currentTurn == 1 && currentTurnState == TurnState.FirstRoll )
			fireSpeechRequest( buildCompleteLabel() );

		// Update rollDices button label
		this.rollDicesButton.setText( buildRollDicesButtonLabel().getDisplayLabel() );

		// Update takeDices button label
		this.takeDicesButton.setText( buildTakeDicesButtonLabel().getDisplayLabel() );

		// Hide takeDices button on first roll
		switch( currentTurnState )
		{
			// The take-dices button is only offered after the first roll of a turn.
			case FirstRoll:
				this.takeDicesButton.setVisibility( LinearLayout.GONE );
				break;
			default:
				this.takeDicesButton.setVisibility( LinearLayout.VISIBLE );
				break;
		}
	}


	/**
	 * @see AbstractDice421Ui#onLockChanged( int, int, boolean )
	 */
	@Override
	protected void onLockChanged( int diceIndex, int diceValue, boolean isLocked )
	{
		// Update Roll dices button label as locked dices may have changes
		this.rollDicesButton.setText( buildRollDicesButtonLabel().getDisplayLabel() );

		// Update the View
		updateDiceView( diceIndex, diceValue, isLocked );

		// Notify the dice view text descriptions as App is only notified once per result change
		fireSpeechRequest( buildDiceLabel( diceIndex, true ) );
	}

	/**
	 * @see AbstractDice421Ui#onGameFinished( Dice421Result, MiniGamesScore, int )
	 */
	@Override
	protected void onGameFinished( Dice421Result result, MiniGamesScore score, int maxTurns )
	{
		// Hide the game state texts
		this.gameStatusView.setVisibility( LinearLayout.INVISIBLE );
		// The score view is left visible, so the final score stays on screen.
		this.instructionsView.setVisibility( LinearLayout.INVISIBLE );
	}


	/*
	 * Utility methods
	 */

	protected void onDiceRolledAnimationFinished()
	{
		// Update obtained score
		this.scoreView.setText( buildScoreLabel().getDisplayLabel() );

		// Display the result of this turn
		if ( getGameEngine().isFirstRoll() )
		{
			// Build and display the balloon / popup
			List<GarlezaLabel> resultLabels = new ArrayList<>();
			// 3 s for a turn result. Raised to 10 s when the game ends, because the popup then
			// also carries the status and the score.
			long resultPopupDuration = 3000;  // (in milliseconds)

			// We need one label per result entry (e.g.: one for Combination, one for ObtainedPoints, etc.)
			resultLabels.add( buildCombinationLabel() );
			resultLabels.add( buildObtainedPointsLabel() );

			// Game overs!
			if ( getGameEngine().isGameFinished() )
			{
				resultLabels.add( buildGameStatusLabel() );
				resultLabels.add( new GarlezaLabel( "" ) ); // Empty line between the game status and the score
				resultLabels.add( buildScoreLabel() );

				resultPopupDuration = 10000;
			}

			// Display speech balloon
			displayResultPopup( resultPopupDuration, resultLabels.toArray( new GarlezaLabel[ resultLabels.size() ] ) );
		}

		// The spoken text depends on the state after the roll. At a first roll the whole situation
		// is read; otherwise the dice, a separator and the next instructions.
		switch ( getGameEngine().getCurrentTurnState() )
		{
			// First roll of dices: read the complete label
			case FirstRoll:
				fireSpeechRequest( buildCompleteLabel() );
				break;

			// Otherwise read dices results followed by instructions
			case SecondRoll:
			default:
				fireSpeechRequest( buildDiceRolledLabel().append( GarlezaLabel.Predefined.DashDot.buildLabel() ).append( buildInstructionsLabel() ) );
				break;
		}
	}

	/**
	 * Callback invoked when the result popup is closed, so that subclasses can do their stuff.
	 *
	 * This implementation updates the game status and reset dices.
	 */
	protected void onResultPopupClosed()
	{
		gameStatusView.setText( buildGameStatusLabel().getDisplayLabel() );
		// Instructions hidden while the popup was shown come back, unless the game is over.
		if ( !isGameFinished() ) this.instructionsView.setVisibility( LinearLayout.VISIBLE );

		// Dice are reset in the engine only once the popup closes, so the rolled values stay on
		// screen until then; the views are then resynced.
		getGameEngine().resetDices();

		// Make sure dice are displayed correctly
		updateDiceViews();
	}

	@Override
	protected void handleCommand( Command command )
	{
		if ( command != null )
		{
			// Any kind of commands that cancels any delayed actions we may have started
			switch( command.getType() )
			{
				// A new roll cancels the pending dice-rolled callback and the result popup before
				// the engine rolls, so results from the previous roll are not shown or read over
				// the new one.
				case RollDices:
					clearDelayedCallbacks();
					isDiceRolledPending = false;

					// Remove popup
					removeResultPopup();
					break;
			}
		}

		// The parent does the actual roll, take and lock handling; this override only clears
		// pending UI work first.
		super.handleCommand( command );
	}

	public String buildCompleteTextToRead()
	{
		return buildCompleteLabel().getReadLabel();
	}

	public void notifyScreenPaused()
	{
		// The sensor listener is dropped while paused, so no shake can roll dice while the screen
		// is in the background.
		super.notifyScreenPaused();

		// Hold the pending dice-rolled callback until the screen resumes
		clearDelayedCallbacks();

		// Remove result popup
		removeResultPopup();

		// Disconnect Shake gesture listener, if any
		unregisterShakeGesture();
	}

	public void notifyScreenResumed()
	{
		super.notifyScreenResumed();

		// Register Shake gesture listener
		registerShakeGesture();

		// Re-read on each resume, so a change made in the settings applies when the screen comes
		// back.
		this.isSoundEffectsEnabled = Dice421Settings.isSoundEffectsEnabled( getContext() );

		// Update buttons look'n'feel
		GarlezaThemeUtils.setGarlezaButtonStyle( getContext(), rollDicesButton );
		GarlezaThemeUtils.setGarlezaButtonStyle( getContext(), takeDicesButton );

		// Deliver the dice-rolled callback held while paused
		if ( isDiceRolledPending && delayedRunnableManager != null )
			fireOnDiceRolled( 0 );
	}

	protected boolean areAllDicesLocked()
	{
		// With a null or empty lock array, all dice count as locked, which skips the sound and the
		// animation.
		boolean allLocked = true;

		boolean[] diceLocked = getGameEngine().getDiceLockedValues();
		if ( diceLocked != null )
		{
			for ( boolean isDiceLocked : diceLocked )
			{
				if ( !isDiceLocked )
				{
					allLocked = false;
					break;
				}
			}
		}

		return allLocked;
	}

	protected void registerShakeGesture()
	{
		// Always unregister first, so at most one listener is attached to the sensor manager.
		unregisterShakeGesture();

		if ( Dice421Settings.isShakeGestureEnabled( getContext() ) )
		{
			if ( shakeGestureListener == null )
			{
				// The default threshold of 1400 is lowered to 300 for the device model tested
				// below.
				shakeGestureListener = new ShakeGestureListener();

				// Lower threshold on Doro820miniClariaVox devices
				if ( GarlezaDeviceProperties.isDoro820miniClariaVox( getContext() ) )
					shakeGestureListener.shakeThreshold = 300f;

				SensorManager sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
				// The listener itself keeps only samples at least 100 ms apart, whatever rate the
				// sensor delivers.
				sensorManager.registerListener( shakeGestureListener, sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_NORMAL );
			}
		}
	}

	protected void unregisterShakeGesture()
	{
		if ( shakeGestureListener != null )
		{
			SensorManager sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
			sensorManager.unregisterListener( shakeGestureListener );

			// Null marks the listener as detached, letting registerShakeGesture() create a fresh
			// one.
			shakeGestureListener = null;
		}
	}


	/*
	 * Getters / setters for UI Labels: this is where you'll have do override the most UI features!
	 * (to be overriden for all public methods if necessary)
	 */

	public boolean isInstructionsEnabled()
	{
		return true;
	}

	public GarlezaLabel buildDiceRolledLabel()
	{
		return Dice421LabelFactory.buildDiceRolledLabel( getGameEngine(), getContext() );
	}

	public GarlezaLabel buildCombinationLabel()
	{
		return Dice421LabelFactory.buildCombinationLabel( getGameEngine(), getContext() );
	}

	public GarlezaLabel buildObtainedPointsLabel()
	{
		return Dice421LabelFactory.buildObtainedPointsLabel( getGameEngine(), getContext() );
	}

	public GarlezaLabel buildScoreLabel()
	{
		return Dice421LabelFactory.buildScoreLabel( getGameEngine(), getContext() );
	}

	public GarlezaLabel buildGameStatusLabel()
	{
		return Dice421LabelFactory.buildGameStatusLabel( getGameEngine(), getContext() );
	}

	public GarlezaLabel buildInstructionsLabel()
	{
		return Dice421LabelFactory.buildInstructionsLabel( getGameEngine(), getContext(), isInstructionsEnabled() );
	}

	public GarlezaLabel buildDiceLabel( int diceIndex, boolean withLockedValue )
	{
		return Dice421LabelFactory.buildDiceLabel( getGameEngine(), getContext(), diceIndex, withLockedValue, isInstructionsEnabled() );
	}

	public GarlezaLabel buildRollDicesButtonLabel()
	{
		return Dice421LabelFactory.buildRollDicesButtonLabel( getGameEngine(), getContext(), isInstructionsEnabled() );
	}

	public GarlezaLabel buildTakeDicesButtonLabel()
	{
		return Dice421LabelFactory.buildTakeDicesButtonLabel( getGameEngine(), getContext(), isInstructionsEnabled() );
	}

	public GarlezaLabel buildCompleteLabel()
	{
		return Dice421LabelFactory.buildCompleteLabel( getGameEngine(), getContext(), isInstructionsEnabled() );
	}


	/**
	 * Updates the specified View with values present in GameEngine model.
	 */
	protected void updateDiceViews()
	{
		int[] diceValues = getGameEngine().getDiceValues();
		boolean[] isDiceLockedValues = getGameEngine().getDiceLockedValues();

		// Paranoid check: both arrays are supposed to be valid at this point... but just in case!
		if ( diceValues != null && isDiceLockedValues != null )
		{
			// Clamped to the shortest of the three arrays, so a size mismatch never indexes out of
			// bounds.
			int arrayLength = Math.min( Math.min( diceValues.length, isDiceLockedValues.length ), dices.length );
			for( int index = 0; index < arrayLength; ++index )
			{
				updateDiceView( index, diceValues[ index ], isDiceLockedValues[ index ] );
			}
		}
	}

	/**
	 * Updates the value and locked state of the specified dice.
	 * @param index index of the Dice to be updated in the dices array
	 * @param value the value to be set to this dice
	 * @param isLocked indicates if this dice is locked or not
	 */
	protected void updateDiceView( int index, int value, boolean isLocked )
	{
		// Out-of-range indexes are ignored.
		if ( index >= 0 && index < dices.length )
		{
			this.dices[ index ].setLocked( isLocked );
			this.dices[ index ].setValue( value );
		}
	}

	/**
	 * Fires a delayed callback to notify the dices have been rolled and final results are available.
	 *
	 * @param delay time to wait for the callback to be fired
	 */
	private void fireOnDiceRolled( long delay )
	{
		// Clear any pending callback
		clearDelayedCallbacks();

		// Build the delayedRunnable that will be fired exactly once
		this.delayedRunnableManager.postRunnable( new OnDiceRolledRunnable(), delay );
		this.isDiceRolledPending = true;
	}

	/**
	 * Clears all delayed callbacks we may have set to this View.
	 */
	private void clearDelayedCallbacks()
	{
		if ( delayedRunnableManager != null ) this.delayedRunnableManager.cancelDelayedRunnable();
	}

	/**
	 * Displays the specified Labels in a popup view, for the specified duration.
	 * @param duration the duration this popup will be shown (in milliseconds)
	 * @param labels the labels to display in the popup
	 */
	protected void displayResultPopup( long duration, GarlezaLabel... labels )
	{
		if ( this.popupManager != null ) popupManager.displayPopup( duration, labels );
	}

	/**
	 * Removes the result popup.
	 */
	protected void removeResultPopup()
	{
		if ( this.popupManager != null ) popupManager.removePopup();
	}


	/*
	 * Inner classes
	 */

	private class OnDiceRolledRunnable implements Runnable
	{
		public void run()
		{
			isDiceRolledPending = false;
			onDiceRolledAnimationFinished();
		}
	}

	private class Dice421PopupLifeCycleListener implements PopupManager.PopupLifeCycleListener
	{
		public void onPopupClosed()
		{
			onResultPopupClosed();
		}
	}

	private class ShakeGestureListener implements SensorEventListener
	{
		/**
		 * Starting at zero means the first event always passes the 100 ms gate. Its huge time gap
		 * gives a speed near zero, so it only seeds lastX.
		 */
		private long lastUpdateTimeMillis = 0;
		private long lastShakeTimeMillis = 0;
		private float lastX = 0;
		private float lastY = 0;
		private float lastZ = 0;
		/**
		 * Not final, so registerShakeGesture() can lower it per device.
		 */
		private float shakeThreshold = 1400f;  // Choose a high threshold value to avoid detecting many false shakes

		public void onSensorChanged( SensorEvent event )
		{
			long currentTimeMillis = System.currentTimeMillis();
			// Samples closer than 100 ms apart are dropped, which also keeps diffTime above zero
			// for the division below.
			if ( ( currentTimeMillis - lastUpdateTimeMillis ) > 100 )
			{
				long diffTime = ( currentTimeMillis - lastUpdateTimeMillis );
				lastUpdateTimeMillis = currentTimeMillis;

				// Compute current axis values
				float x = event.values[ 0 ];
				float y = event.values[ 1 ];
				float z = event.values[ 2 ];

				// Now compute Shake gesture detection
				float speed = Math.abs( x - lastX ) / diffTime * 10000;
				// Speed uses the X axis only: the change in X divided by the elapsed ms, times
				// 10000. For example, X moving by 15 over 100 ms gives 15 / 100 * 10000 = 1500,
				// which is above the default 1400.
				if ( speed > shakeThreshold  )
				{
					// Shake detected! -> only fire it if not recently fired (this avoids fired multiple roll_dices command which is not nice)
					if ( ( currentTimeMillis - lastShakeTimeMillis ) > 1000 )
					{
						// Remember we have shook the phone recently
						lastShakeTimeMillis = currentTimeMillis;

						// Roll dices
						fireCommand( Command.ROLL_DICES );
					}
				}

				// Keep trace of last axis values
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}

		/**
		 * Accuracy changes play no part in shake detection.
		 */
		public void onAccuracyChanged( Sensor sensor, int accuracy )
		{}
	}
}
