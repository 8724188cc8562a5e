package com.garleza.minigames.dice421.ui;

import android.content.Context;
import android.view.View;

import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.dice421.Dice421GameEngine;
import com.garleza.minigames.dice421.Dice421GameEngineListener;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.Dice421Result;
import com.garleza.minigames.utils.GarlezaLabel;

/**
 * Internal base class that is notified of GameEngine changes.
 */
public abstract class AbstractDice421Ui
{
	/*
	 * Fields
	 */

	protected Context context = null;
	protected View viewContainer = null;

	private Dice421GameEngine gameEngine = null;
	protected RequestListener requestListener = null;


	/*
	 * Constructors
	 */

	public AbstractDice421Ui( Context context, RequestListener requestListener, Dice421Options gameOptions )
	{
		super();

		this.context = context;

		// The engine reports back through an inner listener bound to this instance; every listener
		// callback first makes sure the view exists through getView().
		this.gameEngine = new Dice421GameEngine( gameOptions, new Dice421GameEngineListenerUiImpl() );

		setRequestListener( requestListener );
	}


	/*
	 * Getters and setters
	 */

	/**
	 * Builds and returns this Dice421 UI entry point View.
	 * @return a View instance with this UI elements
	 */
	public View getView()
	{
		// The view is built at most once, and later calls return the same instance.
		if ( viewContainer == null )
		{
			// viewContainer must be assigned before the game state is fired. The engine listener
			// calls getView() again, and with a null field it would build a second view
			// recursively.
			viewContainer = buildView( context );

			// Request current GameState ONCE we know our view has been initialized
			// so that all game parameters are corrects and we can be sure all
			// subcomponents are ready
			getGameEngine().fireCurrentGameState();
		}

		return viewContainer;
	}

	protected Dice421GameEngine getGameEngine()
	{
		return gameEngine;
	}

	public RequestListener getRequestListener()
	{
		return requestListener;
	}

	public void setRequestListener( RequestListener requestListener )
	{
		this.requestListener = requestListener;
	}

	/**
	 * Stays null until the engine first reports the game finished. It is then kept, so the score
	 * is created and submitted only once.
	 */
	protected MiniGamesScore finalScore = null;


	/*
	 * Display handlers and notifiers
	 */

	/**
	 * Method called when this Dice421 Screen comes to the foreground (not paused anymore), if it has the focus.
	 * All UI refresh that may have been triggered while this Screen was in background should be handled here.
	 */
	public void notifyScreenResumed()
	{
		// Overriders should make sure this is callback is called
	}

	/**
	 * Method called when this Dice421 Screen goes to the background (paused), if it was previously holding the
	 * focus.
	 * This aims e.g.: in stopping UI animations.
	 */
	public void notifyScreenPaused()
	{
		// Overriders should make sure this is callback is called
	}

	public Context getContext()
	{
		return context;
	}

	public boolean isGameFinished()
	{
		return getGameEngine().isGameFinished();
	}


	/*
	 * Commands handling
	 */

	public enum CommandType
	{
		/**
		 * Command invoked when the user wants to roll dices.
		 */
		RollDices,
		/**
		 * Command invoked when user wants to lock/unlock a particular dice.
		 */
		ToggleDiceLock,
		/**
		 * Command invoked when user wants to take locked dices that minimizes his score for this turn.
		 */
		TakeDices,
		/**
		 * Custom command used for external handling out of generic handling.
		 */
		Custom;
	}

	/**
	 * Defines unique command and action type that can be taken based on user choice deduced from the UI events.
	 * Mainly used to be able to separate callbacks that are notified of the user choice; as long as the command
	 * interface is respected, we don't care about the event origin (speech recognition, keyboard interaction,
	 * touch events, etc.)
	 */
	public static class Command
	{
		/*
		 * Static
		 */

		/**
		 * Static command used to notify user has asked to roll dices.
		 */
		public static final Command ROLL_DICES = new Command( CommandType.RollDices );

		/**
		 * Static command used to notify user has asked to take dices.
		 */
		public static final Command TAKE_DICES = new Command( CommandType.TakeDices );

		/**
		 * Static command used to notify user wants to toggle the locking of a particular dice.
		 */
		public static final Command[] LOCK_DICE = {
			new Command( CommandType.ToggleDiceLock, 0 ),
			new Command( CommandType.ToggleDiceLock, 1 ),
			new Command( CommandType.ToggleDiceLock, 2 )
		};


		/*
		 * Fields
		 */

		/** Type of this command describing user action asked. */
		private CommandType actionType = null;

		/** List of optional arguments supplied to this command. */
		private Object[] args = null;


		/*
		 * Constructors
		 */

		/**
		 * Creates a new Command with specified action type.
		 * @param actionType the action this command is describing
		 */
		private Command( CommandType actionType, Object... args )
		{
			super();

			this.actionType = actionType;
			this.args = args;
		}

		/**
		 * Creates a new custom command with specified args.
		 */
		public Command( Object... args )
		{
			// Custom commands carry caller-defined args; with no args, getFirstArg() returns null.
			this( CommandType.Custom, args );
		}


		/*
		 * Getters
		 */

		public CommandType getType()
		{
			return actionType;
		}

		public Object getFirstArg()
		{
			// A null or empty args array both yield null, so callers must test the result before
			// casting it.
			return ( args != null && args.length > 0 ? args[ 0 ] : null );
		}
	}

	/**
	 * Commands entry point: forwards the specified command to handleCommand.
	 * Subclasses overriding handleCommand should handle any custom command and call their parent implementation.
	 * @see #handleCommand(Command)
	 */
	public void fireCommand( Command command )
	{
		handleCommand( command );
	}


	/**
	 * Handles the specified command: unsupported commands are ignored.
	 * @param command the command to be processed
	 */
	protected void handleCommand( Command command )
	{
		if ( command != null )
		{
			// Custom has no case here and is ignored; subclasses handle it in their own override.
			switch( command.getType() )
			{
				// Roll dices
				case RollDices:
					// Once the game is over, a roll request reports the end instead of reaching
					// the engine.
					if ( getGameEngine().isGameFinished() )
						// Notify the game is finished instead of rolling dices
						fireGameFinishedRequest();
					else
						// Continue game
						getGameEngine().rollDices();
					break;

				// Take dices
				case TakeDices:
					getGameEngine().takeDices();
					break;

				// Toggle lock on a dice
				case ToggleDiceLock:
					// The dice index comes from the first arg. A missing or non-Integer arg is
					// ignored, and range checking is left to the engine.
					if ( command.getFirstArg() != null )
					{
						try
						{
							int diceIndex = (Integer) command.getFirstArg();
							getGameEngine().toggleDiceLock( diceIndex );
						}
						catch( ClassCastException e )
						{
							// Internal error: invalid command, just ignore
						}
					}
					break;
			}
		}
	}

	protected void fireSpeechRequest( GarlezaLabel text )
	{
		fireSpeechRequest( text.getReadLabel() );
	}

	protected void fireSpeechRequest( String text )
	{
		if ( getRequestListener() != null )
			getRequestListener().onSpeechRequest( text );
	}

	protected void firePlaySoundRequest( int soundId )
	{
		if ( getRequestListener() != null )
			getRequestListener().onPlaySoundRequest( soundId, 0.8f, 0.8f );
	}

	protected void fireGameFinishedRequest()
	{
		// Passes finalScore as it stands, which is null if the engine has not yet reported the end
		// of the game.
		if ( getRequestListener() != null )
			getRequestListener().onGameFinished( finalScore, getGameEngine().getOptions() );
	}

	/**
	 * Builds the text to be read when the View becomes in foreground so that the application using this Dice421UI
	 * fragment will be able to read it in its RequestListener. It can be <code>null</code> of course.
	 * @return the text to be notified when this view is started or not
	 */
	public abstract String buildCompleteTextToRead();

	/**
	 * Hook used to build the view return by getView function so that subclasses can decide what UI should be used.
	 * This function will be called only the first time getView is called.
	 */
	protected abstract View buildView( Context context );

	/**
	 * Hook used to notify subclasses that any UI related to the game state changes should be updated accordingly.
	 *
	 * @param result the last absolute Dice421Result value
	 * @param currentTurn the current turn number, starting at 1
	 * @param currentTurnState the current sub state of this turn
	 */
	protected abstract void onGameStateChanged( Dice421Result result, int currentTurn, Dice421GameEngine.TurnState currentTurnState );

	/**
     * Invoked when the GameEngine notify this game is finished.
     * @param result the last Dice421Result value
     * @param score the final score of this game
     * @param maxTurns the number of turns of this game
	 */
	protected abstract void onGameFinished( Dice421Result result, MiniGamesScore score, int maxTurns );

	/**
     * Invoked when a particular dice is just locked or unlocked.
     * @param diceIndex the lock index of the dice
     * @param diceValue the value of the dice
     * @param isLocked indicates if this dice just got locked or unlocked
	 */
	protected abstract void onLockChanged( int diceIndex, int diceValue, boolean isLocked );


	/*
	 * Internal inner classes
	 */

	/**
	 * Internal inner class used to receive Dice421GameEngine/Dice421Ui notifications.
	 */
	private class Dice421GameEngineListenerUiImpl implements Dice421GameEngineListener
	{
		public void onGameStateChanged( Dice421Result result, int currentTurn, Dice421GameEngine.TurnState currentTurnState )
		{
			// getView() builds the view on the first notification if needed, so subclass hooks
			// never run against unbuilt widgets.
			if ( getGameEngine() != null && getView() != null )
			{
				AbstractDice421Ui.this.onGameStateChanged( result, currentTurn, currentTurnState );
			}
		}


		public void onGameFinished( Dice421Result result, int score, int maxTurns )
		{
			if ( getGameEngine() != null && getView() != null )
			{
				// Only the first end-of-game report creates the score, with its timestamp and
				// default nickname, and submits it to the high scores. Later reports reuse the
				// same instance.
				if ( finalScore == null )
				{
					finalScore = new MiniGamesScore( System.currentTimeMillis(),
																				score,
																				GlobalSettings.getDefaultNickname( getContext() ) );

					Dice421HighScoresManager highScoresManager = new Dice421HighScoresManager( getContext() );
					highScoresManager.submitScore( getGameEngine().getOptions(), finalScore );
				}

				// Notify subclass the game is finished
				AbstractDice421Ui.this.onGameFinished( result, finalScore, maxTurns );
			}
		}


		public void onLockChanged( int diceIndex, int diceValue, boolean isLocked )
		{
			if ( getGameEngine() != null && getView() != null )
			{
				AbstractDice421Ui.this.onLockChanged( diceIndex, diceValue, isLocked );
			}
		}
	}
}
