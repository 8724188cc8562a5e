package com.garleza.minigames.dice421.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice;

import java.util.Random;

/***
 * Subclass implementing Dice related methods.
 *
 * <p>Animations in this class are not synced with the notification of dice value changes. A dedicated cube image is shown
 * while the dice looks like rolling to the player when a "roll" action is performed.
 */
public class DiceView extends Dice {

    public DiceView(android.content.Context context) { // constructor
        viewContainer = new LinearLayout(context);
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        viewContainer.setPadding(10, 10, 10, 10);
        viewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        diceView = new ImageView(context);
        viewContainer.addView(diceView);
        lockView = new ImageView(context);
        lockView.setImageResource(R.drawable.dice_lock);
        viewContainer.addView(lockView);
        // Runs once the child views exist, so the first image and lock state are shown right away.
        updateView();
    }

    // =========== hierarchy =================
    // all our view
    protected LinearLayout viewContainer = null;
    // dice image and lock indicator
    protected ImageView diceView = null;
    protected ImageView lockView = null;


    //visual representation
    protected static final int[] VALUE_TO_IMGRES = {R.drawable.dice0, R.drawable.dice1, R.drawable.dice2, R.drawable.dice3, R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};
    // updater on animation finish
    protected ResetAnimationRunnable resetAnimationRunnable = new ResetAnimationRunnable();

    public android.view.View getView() {
        return viewContainer;
    }

    // =========== value  setter =================
    public void setValue(int value) { // overridden to update corresponding view
        super.setValue(value);
        updateView();
    }

    // =========== lock setter =================
    public void setLocked(boolean val) { // overidden to update corresponding view
        super.setLocked(val);
        updateView();
    }

    // =========== select setter =================
    // To notify that dice is selected -> change viewContainer colour
    public void setSelected(boolean val) {
        // Selection only changes the background colour. It is not stored anywhere.
        viewContainer.setBackgroundColor(val ? Color.GREEN : Color.TRANSPARENT);
    }

    // =========== view update =================
    public void updateView() {
        if (viewContainer != null) {
            if ((diceView != null)) {
                int imgRes = VALUE_TO_IMGRES[0];
                // Values of 7 or more show the index-0 image instead of failing.
                if (getValue() < VALUE_TO_IMGRES.length)
                    imgRes = VALUE_TO_IMGRES[getValue()];

                diceView.setImageResource(imgRes);
            }

            if (lockView != null)
                lockView.setVisibility(isLocked() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void roll() { // animate the roll
        ImageView target = diceView;
        // Cancels any running animation, so a new roll always restarts from here.
        target.animate().cancel();
        // A locked dice keeps its face and does not animate.
        if (! isLocked()) {
            // reset animation to base
            target.animate().setDuration(0).rotation(0).rotationX(0).rotationY(0).scaleX(1).scaleY(1).start();
            // change image
            target.setImageResource(R.drawable.cube);
            // randomize rotation
            int rotationDirection = new Random().nextInt(2);
            // Gives -1 or +1, which sets the spin direction.
            if (rotationDirection == 0)
                rotationDirection = -1;
            // alea is 1 to 10, giving 150 to 600 ms and 180 to 1800 degrees. For example, alea 3
            // gives 250 ms and 540 degrees.
            int alea = new Random().nextInt(10) + 1;
            target.animate().setDuration(100 + alea * 50).withEndAction(resetAnimationRunnable).scaleX(0.8f).scaleY(0.8f).rotation(rotationDirection * alea * 180).setInterpolator(new BounceInterpolator()).start();
        }
    }

    // updater on animation finish
    protected class ResetAnimationRunnable implements Runnable {
        @Override
        public void run() {
            // Redraws the face and lock for the current value before the pose is reset.
            updateView();
            diceView.animate().setDuration(0).rotation(0).rotationX(0).rotationY(0).start();
            // The shrink from the roll is undone over 100 ms, separately from the instant rotation
            // reset.
            diceView.animate().setDuration(100).scaleX(1).scaleY(1).start();
        }
    }
}
