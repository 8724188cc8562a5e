/*
 * Touch-driven 421 screen. After the base view is built, it attaches click listeners that fire the
 * roll, take and per-dice lock commands. It also attaches touch listeners that highlight a dice
 * while a finger rests on it, but only after the first roll. This mode reports instructions as
 * disabled.
 */
package com.garleza.minigames.dice421.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.garleza.minigames.dice421.Dice421Options;

/**
 * User interface layout for the 421 game in Zoom mode, driven by clicks on the dices and buttons.
 */
public class Dice421ZoomUi extends Dice421CommonUi {

    // constructor
    public Dice421ZoomUi(android.content.Context context, RequestListener listener, Dice421Options options) {
        super(context, listener, options);
    }

    @Override
    protected android.view.View buildView(Context context) {

        View result = super.buildView(context);
        // Listeners are attached only after super.buildView returns, since the button and dice
        // fields are used here.
        rollDicesButton.setOnClickListener(new Dice421ZoomUi.OnRollDicesButtonListener());
        takeDicesButton.setOnClickListener(new Dice421ZoomUi.OnTakeDicesButtonListener());

        for(int i = 0; i < dices.length; i++) {
            // Each dice gets its own index, which is captured in both its click listener and its
            // touch listener.
            dices[i].getView().setOnClickListener(new Dice421ZoomUi.OnDiceClickListener(i));
            dices[i].getView().setOnTouchListener(new Dice421ZoomUi.OnDiceTouchListener(i));
        }

        return result;
    }

    @Override
    public boolean isInstructionsEnabled() {
        //no need for instructions in zoom mode.
        return false;
    }


    //Inner Classes
    // launch take action
    private class OnTakeDicesButtonListener implements View.OnClickListener  {
        public void onClick(View v) {
            fireCommand(Command.TAKE_DICES);
        }
    }

    // launch roll action
    private class OnRollDicesButtonListener implements View.OnClickListener  {
        public void onClick(View v) {
            fireCommand(Command.ROLL_DICES);
        }
    }

    // lock touched dice
    private class OnDiceClickListener implements View.OnClickListener  {
        private int diceIndex = 0;

        private OnDiceClickListener(int diceIndex) {
            this.diceIndex = diceIndex;
        }
        public void onClick(View v) {
            Command lockDiceCommand = Command.LOCK_DICE[diceIndex];
            // The index captured at build time selects which lock command is fired, so dice 0
            // fires LOCK_DICE[0].
            fireCommand(lockDiceCommand);
        }
    }

    // highlight the dice while it is touched
    private class OnDiceTouchListener implements View.OnTouchListener {
        private int diceIndex = 0;

        private OnDiceTouchListener(int diceIndex) {
            this.diceIndex = diceIndex;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Before the first roll there is nothing to lock, so no highlight is shown.
            if (! getGameEngine().isFirstRoll()) {
                DiceView dice = dices[diceIndex];
                switch (event.getAction()) {
                    // The dice stays highlighted while the finger is down or moving; any other
                    // action, such as up or cancel, removes the highlight.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        dice.setSelected(true);
                        break;

                    default:
                        dice.setSelected(false);
                        break;
                }

            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap and fires the lock command.
            return false;
        }
    }
}
