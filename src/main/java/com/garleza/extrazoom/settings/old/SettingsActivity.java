/*
 * Activity that shows one settings Screen at a time in a buffered image view, loads the
 * moving-stuff model from shared storage and saves it after each handled tap. Screens are switched
 * through a Handler message delivered 2*1024 ms later, on the thread that created the handler. A
 * touch counts as a click when down and up lie within 16 px of each other on both axes, and their
 * midpoint is hit-tested against the current screen's areas.
 */
package com.garleza.extrazoom.settings.old;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.ui.BufferedImageView;
import com.garleza.utilities.Debug;

import java.lang.ref.WeakReference;

public class SettingsActivity extends Activity {

    private static final int MESSAGE_SET_SCREEN = 0;

    private EventManager eventManager;
    private BufferedImageView bufferedImageView;
    private TextView title;
    private SharedInformation sharedInformation;
    private Screen screen;
    private MovingStuff movingStuff;

    /**
     * Holds the activity weakly so queued delayed messages do not keep it reachable; x and y keep
     * the down position until the matching up arrives.
     */
    static class EventManager extends Handler implements View.OnTouchListener {

        private WeakReference<SettingsActivity> parent;
        private int x;
        private int y;

        EventManager(SettingsActivity parent) {
            this.parent = new WeakReference<SettingsActivity>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_SCREEN:
                    Debug.println("MESSAGE_SET_SCREEN !");
                    // Calls get() without a null check, relying on onDestroy having removed
                    // pending screen messages.
                    parent.get().doSetScreen((Screen) msg.obj);
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getX();
                    y = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int x1 = (int) event.getX();
                    int y1 = (int) event.getY();
                    if (Math.abs(x - x1) < 16 && Math.abs(y - y1) < 16) {
                        // Down at (100,200) and up at (110,205) differ by 10 and 5, both under 16,
                        // so the click is sent at (105,202).
                        parent.get().doOnTouch((x + x1) >> 1, (y + y1) >> 1);
                    }
                    break;
            }
            // Returning true for the down event is what makes the view deliver the later up event
            // here.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.println("onCreate !");
        // Must exist before setScreen runs, since setScreen posts through it.
        eventManager = new EventManager(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garleza_extra_zoom_settings);
        sharedInformation = new SharedInformation(this);
        title = (TextView) findViewById(R.id.garlezaExtraZoomTitle);
        bufferedImageView = (BufferedImageView) findViewById(R.id.garlezaExtraZoomScreen);
        movingStuff=sharedInformation.readMovingStuff();
        bufferedImageView.setOnTouchListener(eventManager);
        // The first screen is drawn only when the delayed message arrives; until then screen is
        // null and doOnTouch ignores taps.
        setScreen(new ScreenShape());
    }

    void doSetScreen(Screen screen) {
        this.screen = screen;
        title.setText(this.screen.getTitle());
        screen.draw(bufferedImageView, movingStuff);
        bufferedImageView.refreshImageView();
        Debug.println("DRAW !");

    }

    public void setScreen(Screen screen) {
        Debug.println("setScreen !");
        eventManager.sendMessageDelayed(eventManager.obtainMessage(MESSAGE_SET_SCREEN, screen), 2 * 1024);
    }

    void doOnTouch(int x, int y) {
        if (screen != null) {
            int id = screen.getAreaID(x, y);
            if (id != -1) {
                screen.clikOnArea(id, this, movingStuff);
                // The model is saved after every click that hits an area, whether or not the
                // screen changed it.
                sharedInformation.storeMovingStuff(movingStuff);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed screen switch so it cannot reach the activity after destruction.
        eventManager.removeMessages(MESSAGE_SET_SCREEN);
        super.onDestroy();
    }

}
