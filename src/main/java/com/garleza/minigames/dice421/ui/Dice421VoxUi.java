/*
 * Speech-driven 421 screen in which a cursor from 0 to 5 moves over a spoken summary (0), the
 * three dice (1 to 3), the roll button (4) and the take button (5). Keyboard events arriving as
 * custom commands either move the cursor or fire game commands. Each cursor move clears all
 * highlights, highlights the target and can request speech of its label. While the engine is at
 * the first roll, the cursor is clamped to 0 and only the roll button is highlighted. Game state
 * changes and the end of the roll animation clear highlights and reset the cursor without
 * speaking.
 */
package com.garleza.minigames.dice421.ui;

import android.content.Context;
import android.view.View;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.dice421.Dice421GameEngine;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.Dice421Result;

/***
 * Define the User interface layout for the 421 game in Vox mode: main views are speech based. A cursor navigates among the
 * several views in the game.
 *
 */
public class Dice421VoxUi extends Dice421CommonUi {

    //multiple cursor index
    protected int indexCursor = 0;

    // constructor
    public Dice421VoxUi(android.content.Context context, RequestListener listener, Dice421Options options) {
        super(context, listener, options);
    }

    /**
     * Removes the buttons' minimum height. The button fields are used only after super.buildView
     * returns.
     */
    @Override
    protected View buildView(Context context) {
        View result = super.buildView(context);
        rollDicesButton.setMinHeight(0);
        takeDicesButton.setMinHeight(0);
        return result;
    }

    @Override
    protected void onGameStateChanged(Dice421Result lastResult, int currentTurn, Dice421GameEngine.TurnState currentTurnState) {
        // Highlights are cleared before the base class handles the change. At the first roll of
        // turn 1, the cursor is then moved back to 0 silently.
        unselectAll();
        super.onGameStateChanged(lastResult, currentTurn, currentTurnState);

        if ((currentTurn == 1) && (currentTurnState == Dice421GameEngine.TurnState.FirstRoll)) {
            setIndexCursorNoSpeech(0);
        }
    }

    /**
     * Only hides the roll button when the game ends.
     */
    @Override
    protected void onGameFinished(Dice421Result lastResult, MiniGamesScore score, int nbTurnsMax) {
        rollDicesButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDiceRolledAnimationFinished() {
        // The cursor returns silently to the summary position before the base class handles the
        // end of the animation.
        unselectAll();
        setIndexCursorNoSpeech(0);
        super.onDiceRolledAnimationFinished();
    }

    // command handling
    @Override
    protected void handleCommand(Command command) {
        // The base class handles the command first; only custom commands whose first argument is a
        // keyboard event are used here.
        super.handleCommand(command);
        if (command.getType() == CommandType.Custom) {
            if (command.getFirstArg() != null) {
                try {
                    // An argument that is not a keyboard event throws ClassCastException, which is
                    // caught below, so the command is ignored.
                    FragmentKeyboard.KeyboardEventEnum event = (FragmentKeyboard.KeyboardEventEnum) command.getFirstArg();
                    switch (event) {
                        case ONE:
                        case TWO:
                        case THREE:
                            // Dice keys work only after the first roll. If the key translates to
                            // 2, diceIndex is 1, the cursor moves to 2 (announcing that dice), and
                            // LOCK_DICE[1] is fired.
                            if (getGameEngine().isFirstRoll() == false) {
                                int keyBoardKey = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, getContext());
                                int diceIndex = keyBoardKey - 1;
                                setIndexCursor(diceIndex + 1);
                                fireCommand(Command.LOCK_DICE[diceIndex]);
                            }
                            break;

                        // FIVE fires the take command whatever the roll state.
                        case FIVE:
                            fireCommand(Command.TAKE_DICES);
                            break;

                        // UP and DOWN step by one; setIndexCursor clamps the result to the valid
                        // range.
                        case UP:
                            setIndexCursor(getIndexCursor() - 1);
                            break;

                        case DOWN:
                            setIndexCursor(getIndexCursor() + 1);
                            break;

                        case YES:
                            // At the first roll, YES always rolls. Afterwards it takes when the
                            // cursor is on the take button (5) and rolls from any other position,
                            // including the dice and the summary.
                            if (getGameEngine().isFirstRoll()) {
                                fireCommand(Command.ROLL_DICES);
                            } else {
                                switch (indexCursor) {
                                    case 5:
                                        fireCommand(Command.TAKE_DICES);
                                        break;

                                    default:
                                        fireCommand(Command.ROLL_DICES);
                            }

                        }
                            break;
                        default:
                            break;
                    }
                } catch (ClassCastException ex) {
                    //ignore cast errors
                }
            }
        }
    }

    // Methods handling changes of active index
    protected void handleIndexCursorChanged(int selectedIndex, boolean allowSpeech) {
        unselectAll();
        // A null turn state is treated as FirstRoll, so only the roll button is highlighted.
        Dice421GameEngine.TurnState turnState = getGameEngine().getCurrentTurnState();
        if (turnState == null)
            turnState = Dice421GameEngine.TurnState.FirstRoll;

        switch (turnState) {
            case FirstRoll:
                // At the first roll the selected index is ignored: the roll button is highlighted
                // and the complete summary is spoken.
                rollDicesButton.setPressed(true);
                if (allowSpeech)
                    fireSpeechRequest(buildCompleteLabel());
                break;

            default:
                switch (selectedIndex) {
                    case 1:
                    case 2:
                    case 3:
                        // Cursor positions 1 to 3 map to dice indexes 0 to 2.
                        int diceIndex = selectedIndex - 1;
                        dices[diceIndex].setSelected(true);
                        if (allowSpeech)
                            fireSpeechRequest(buildDiceLabel(diceIndex, false));
                        break;

                    case 0:
                        if (allowSpeech)
                            fireSpeechRequest(buildCompleteLabel());
                        break;

                    case 4:
                        rollDicesButton.setPressed(true);
                        if (allowSpeech)
                            fireSpeechRequest(buildRollDicesButtonLabel().getReadLabel());
                        break;

                    case 5:
                        takeDicesButton.setPressed(true);
                        if (allowSpeech)
                            fireSpeechRequest(buildTakeDicesButtonLabel().getReadLabel());
                        break;
                }
        }
    }

    protected int getIndexCursor() {
        return indexCursor;
    }

    //setter with no speech
    protected void setIndexCursorNoSpeech(int indexCursor) {
                // Used for the automatic resets, so the cursor moves without speech.
                setIndexCursor(indexCursor, false);
            }

    //setter with speech
    protected void setIndexCursor(int indexCursor) {
        setIndexCursor(indexCursor, true);
            }

    //setter with speech option
    private void setIndexCursor(int indexCursor, boolean allowSpeech) {
        // check bounds
        indexCursor = Math.max(0, indexCursor);
        // Clamps to [0, max]: UP from 0 gives -1, which becomes 0, and DOWN from 5 gives 6, which
        // becomes 5. At the first roll, max is 0, so every move lands on 0.
        indexCursor = Math.min(indexCursor, getMaxIndexCursor());
        // The change handler runs even when the value is unchanged, so pressing UP at 0 repeats
        // the summary.
        this.indexCursor = indexCursor;

        // call action
        handleIndexCursorChanged(this.indexCursor, allowSpeech);
    }

    protected int getMaxIndexCursor() {
        // At the first roll only the summary position exists; otherwise positions 0 to 5 are
        // reachable.
        boolean isFirstRoll = getGameEngine().isFirstRoll();
        return isFirstRoll ? 0 : 5;
    }

    /**
     * Clears the pressed state of the text views and buttons and the selection of each dice, so
     * only one target appears highlighted at a time.
     */
    protected void unselectAll() {
        gameStatusView.setPressed(false);
        scoreView.setPressed(false);
        instructionsView.setPressed(false);
        for (DiceView dice : dices)
            dice.setSelected(false);
        rollDicesButton.setPressed(false);
        takeDicesButton.setPressed(false);
        }
        }
