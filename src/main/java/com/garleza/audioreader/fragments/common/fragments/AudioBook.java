/*
 * Plays an audio book inside a text-book reader. Play/pause, speed and position go through the
 * activity's AudioWrapper, and the code falls back to the superclass's text behaviour whenever
 * audio is disabled or no wrapper exists. Playback is paused when a phone call leaves the idle
 * state, when the fragment is paused during a call, and when the app goes to the background on
 * stop. Spoken announcements use the activity's text-to-speech wrapper, where a chain of
 * end-of-speech listeners, each registered after clearing the others, resumes or restarts the
 * audio once an announcement finishes. The playback speed is read from and written to the "aspeed"
 * column of the current book's "booklist" row.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.sonic.AudioWrapper;
import com.garleza.audioreader.utils.AudioSequence;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FilenameFilter;

public abstract class AudioBook extends BetterTTSTextBook implements AudioWrapper.AudioCallback{

    /**
     * Visibility of the fragment: SHOWN in onResume and HIDDEN in onPause. Every end-of-speech
     * listener below acts only while it is SHOWN, so speech that ends while hidden never restarts
     * audio.
     */
    public static enum STATE {HIDDEN, SHOWN};

    /**
     * Speed multiplier passed to the wrapper. It is loaded from the database in onCreate and
     * onResume, and the three-finger gesture keeps it between 0.4 and 3.0.
     */
    protected float speedFactor = 1.0f;

    private int currentCallState = TelephonyManager.CALL_STATE_IDLE;
    private int previousCallState = TelephonyManager.CALL_STATE_IDLE;
    protected PhoneStateListener phoneStateListener = null;
    /**
     * Last state reported by the phone listener; onPause pauses playback only when this is not
     * idle.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    
    protected STATE mState = STATE.SHOWN;

    /**
     * Handed to the wrapper in soundInitialized as the sequence to launch.
     */
    protected AudioSequence sequence;
    
    public AudioBook(){
        super();
    }

    public AudioBook(BookInfo infos){
        super(R.array.garleza_audioreader_daisy_display_title, infos);
    }

    public AudioBook(BookInfo infos, int index){
        super(R.array.garleza_audioreader_daisy_display_title, infos);
        // Assigned after the superclass constructor, so this index replaces whatever that
        // constructor set.
        currentIndexSpine = index;
    }

    public AudioBook(BookInfo infos, BookmarkV2 currentPlayed){
        super(R.array.garleza_audioreader_daisy_display_title, infos, currentPlayed);
        Log.e("AudioBook", "currentIndexSpine="+currentIndexSpine);
    }

    /**
     * Tell the wrapper to pause at the end of the speech
     */
    protected void setPauseListener(){
        Log.e("AudioBook", "setPauseListener");
        // Player state 2 is the one actionPlayPause answers by pausing, so audio in that state is
        // stopped before the announcement is spoken.
        if(getAudioWrapper() != null && getAudioWrapper().getPlayerState()==2)
            getAudioWrapper().pause();
        // Clearing first leaves PauseListener as the only end-of-speech listener, so no earlier
        // chain fires as well.
        parent.getGarlezaT2SWrapper().clearEosListeners();
        parent.getGarlezaT2SWrapper().register(new PauseListener());
    }

    /**
     * Works like setPauseListener, but the chain ends in ChangeSoundListener, which restarts the
     * sound at currentIndexPosition instead of resuming it.
     */
    protected void setReplayListener(){
        Log.e("AudioBook", "setReplayListener");
        if(getAudioWrapper() != null && getAudioWrapper().getPlayerState()==2)
            getAudioWrapper().pause();
        parent.getGarlezaT2SWrapper().clearEosListeners();
        parent.getGarlezaT2SWrapper().register(new ReplayListener());
    }

    /**
     * Tell the wrapper to continue playing at the end of the speech
     */
    private void setPauseToPlay(){
        Log.e("AudioBook", "setPauseToPlay");
        parent.getGarlezaT2SWrapper().clearEosListeners();
        parent.getGarlezaT2SWrapper().register(new PlayListener());
    }

    private void setChangeSound() {
        Log.e("AudioBook", "setChangeSound");
        parent.getGarlezaT2SWrapper().clearEosListeners();
        parent.getGarlezaT2SWrapper().register(new ChangeSoundListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment as the AudioCallback so the wrapper calls soundInitialized and
        // soundFinished here. The speed is read before super.onCreate, so parent and infos must
        // already be set at this point.
        if(getAudioWrapper() != null)
            getAudioWrapper().registerListener(this);
        sequence = new AudioSequence();
        speedFactor = getAudioSpeed();

        super.onCreate(savedInstanceState);
        // Pauses audio in player state 2 as soon as a call rings or is active, meaning any state
        // other than idle. The listener is removed again in onDestroy.
        phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                previousCallState = currentCallState;
                currentCallState = state;
                callState = state;
                if(isAudioEnabled() && getAudioWrapper() != null && state != TelephonyManager.CALL_STATE_IDLE){
                    switch(getAudioWrapper().getPlayerState()){
                    case 2:
                        getAudioWrapper().pause();
                        break;
                    default:
                        break;
                    }
                }
            }
        };
        TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // The callback is cleared first, so the wrapper no longer calls back into a fragment that
        // is being destroyed.
        if(getAudioWrapper() != null){
            getAudioWrapper().registerListener(null);
            if(getAudioWrapper().getPlayerState() != 0)
                getAudioWrapper().stop();
        }
        // Stops the call-state updates registered in onCreate.
        TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.e("AudioBook", "onResume");
        // Re-reads the stored speed each time the fragment returns, and pushes it to the wrapper
        // only when it differs from the value in use.
        if(getAudioWrapper() != null && speedFactor != getAudioSpeed()){
            speedFactor = getAudioSpeed();
            getAudioWrapper().setSpeed(speedFactor);

        }
        super.onResume();
        mState = STATE.SHOWN;
        if(mActionRegistered != null){
            setActionRegister(null);
        }
    }

    @Override
    public void onPause() {
        Log.e("AudioBook", "onPause");
        // Marked hidden before anything else, so pending end-of-speech listeners stop acting.
        mState = STATE.HIDDEN;
        if(isAudioEnabled() && getAudioWrapper() != null){
            switch(getAudioWrapper().getPlayerState()){
            case 2:
                // Outside a call, playback keeps running while the fragment is paused; only a
                // non-idle call state pauses it here.
                if(callState != TelephonyManager.CALL_STATE_IDLE)
                    getAudioWrapper().pause();
                break;
            default:
                break;
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("AudioBook", "onStop isInBackground="+parent.isApplicationOnBackground());
        // Audio is paused on stop only when the activity reports the application as in the
        // background; a stop while still in the foreground leaves it playing.
        if(isAudioEnabled() && parent.isApplicationOnBackground()){
            if(isAudioEnabled() && getAudioWrapper() != null){
                switch(getAudioWrapper().getPlayerState()){
                case 2:
                    getAudioWrapper().pause();
                    break;
                default:
                    break;
                }
            }
        }
        super.onStop();
    }



    /**
     * Suppression of extension part
     */
    public static String getFilteredName(String filename){
        // Splits on dots and drops the last piece. "book.mp3" gives "book", and "a.b.mp3" gives
        // "ab" because the inner dots are not restored. A name with no dot gives the empty string,
        // since a single piece matches neither branch.
        String [] tmp = filename.split("\\.");
        String title = "";
        if(tmp.length == 2) title=tmp[0];
        if(tmp.length > 2){
            for(int i=0;i<tmp.length-1;i++){
                title+=tmp[i];
            }
        }
        return title;
    }


    public abstract String getSectionContent(int index);

    public abstract String getTitle(int index);

    /**
     * Accepts names ending in ".mp3" or ".MP3" only, so mixed case such as ".Mp3" is rejected; the
     * directory is ignored.
     */
    public static class Mp3FileFilter implements FilenameFilter{
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".mp3")||filename.endsWith(".MP3");
        }
    }






    @Override
    public boolean activateUtterance() {
        return false;
    }

    @Override
    public boolean activateContentReading() {
        return false;
    }



    public AudioWrapper getAudioWrapper() {
        // Requires parent to be a GarlezaAudioReaderActivity. Any other activity throws
        // ClassCastException here.
        return ((GarlezaAudioReaderActivity)parent).getAudioWrapper();
    }

    /**
     * Only logs; nothing happens here when a sound ends.
     */
    public void soundFinished() {
        Log.e("AudioBook", "soundFinished");
    }

    /**
     * Called by the wrapper once its sound is ready. Unless the player state is 0, it launches the
     * sequence at the current speed from currentIndexPosition.
     */
    public void soundInitialized() {
        Log.e("AudioBook", "soundInitialized");
        if(getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
            getAudioWrapper().launchSound(sequence, speedFactor,currentIndexPosition);
    }


    @Override
    protected void actionYes() {
        actionPlayPause();
    }
    /**
     * Shared by the yes action and a one-finger tap. The player state picks the branch: 2 pauses
     * and shows the play button, 3 or 6 resumes and shows the pause button, and any other state
     * only vibrates.
     */
    private void actionPlayPause(){
        if(!isAudioEnabled() || getAudioWrapper() == null){
            super.actionYes();
        }
        else{
            vibrate();
            int state = getAudioWrapper().getPlayerState();
            if(state==2){//Pause
                GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                getAudioWrapper().pause();
                // With ttsForced, the pause text is displayed and spoken after the audio has been
                // paused.
                if(ttsForced){
                    setTextContent(parent.getResources().getStringArray(R.array.garleza_audioreader_text_pause)[0],
                            parent.getResources().getStringArray(R.array.garleza_audioreader_text_pause)[1],
                            UtilityBox.READ_MODE.PARAGRAPH);
                    launchAudioTask(52,
                            parent.getResources().getStringArray(R.array.garleza_audioreader_text_pause)[1],
                            true, true,ttsForced);
                }
                displayPlayButton();
            }
            else if(state==3 || state==6){//Play
                GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                setTextContent(getSectionContent(currentIndexSpine));

                // With ttsForced the wrapper is not played directly. PlayListener is registered
                // first, then the read announcement is spoken, and PlayListener starts playback
                // when that speech ends.
                if(ttsForced){
                    setPauseToPlay();
                    launchAudioTask(52,
                            parent.getString(R.string.garleza_audioreader_display_text_read),
                            true, true,ttsForced);
                }
                else
                    getAudioWrapper().play();
                displayPauseButton();
            }
        }
    }

    @Override
    public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
        // In audio mode a one-finger tap toggles play/pause; other finger counts, and every tap in
        // text mode, go to the superclass.
        switch(nbFinger){
        case 1:
            if(!isAudioEnabled()){
                super.onClick(detector, nbFinger);
            }
            else{
                actionPlayPause();
            }
            break;
        default:
            super.onClick(detector, nbFinger);
            break;
        }
    }

    @Override
    public String getBookmarkTitle() {
        // Bookmarks are named after the title of the current spine section.
        return getTitle(currentIndexSpine);
    }



    @Override
    public void onPinchThreshold(GarlezaGesturesDetector detector, int mode) {
        // Pinch gestures are ignored in audio mode.
        if(!isAudioEnabled())
            super.onPinchThreshold(detector, mode);
    }



    @Override
    protected void setParagraphCursor() {
        // The paragraph cursor is only placed in text mode.
        if(!isAudioEnabled())
            super.setParagraphCursor();
    }



    @Override
    public long getOffsetPosition() {
        // In audio mode the offset is the wrapper's playback time. A NullPointerException from
        // getTime is logged and reported as 0.
        if(isAudioEnabled() && getAudioWrapper()!=null){
            long time = 0;
            try{
                time = getAudioWrapper().getTime();
            }
            catch(NullPointerException e){
                Log.e("AudioBook", "getOffsetPosition: getAudioWrapper.getTime return null");
            }
            return time ;
        }
        else
            return super.getOffsetPosition();
    }

    /**
     * Called with a playback time by the speed gesture, and with currentIndexPosition by
     * launchReading and ChangeSoundListener.
     */
    public abstract void changeSound(long offset);


    @Override
    public void onScrollVertical3FingersThreshold(GarlezaGesturesDetector detector, int mode) {
        if(!isAudioEnabled()){
            super.onScrollVertical3FingersThreshold(detector, mode);
        }
        else{
            vibrate();
            // The time is read before the speed changes, so changeSound resumes at the same point.
            // For example, 1.0 goes up to 1.2, 2.9 up is capped at 3.0, and 0.5 down becomes
            // max(0.3, 0.4) = 0.4. The speed is saved even when there is no wrapper.
            long time = 0;
            if(getAudioWrapper() != null)
                time = getAudioWrapper().getTime();
            if(mode>0){
                speedFactor = Math.min(speedFactor+0.2f, 3.0f);
            }
            else{
                speedFactor = Math.max(speedFactor-0.2f, 0.4f);
            }
            if(getAudioWrapper() != null){
                getAudioWrapper().setSpeed(speedFactor);
                changeSound(time);
            }
            updateAudioSpeed();
        }
    }

    /**
     * Returns 1.0 when no row matches the book id. The database helper is opened and closed on
     * each call.
     */
    private float getAudioSpeed(){
        float speed = 1.0f;
        
        DatabaseHelperV2 db = new DatabaseHelperV2(parent);
        SQLiteDatabase dbhelper = db.getReadableDatabase();

        Cursor cursor = dbhelper.query(
            "booklist", 
            null,
            "id = " + infos.getId(),
            null, 
            null, 
            null,
            null);
        
        try{
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                speed = cursor.getFloat(
                    cursor.getColumnIndex("aspeed"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        Log.e("AudioBook", "speed="+speed);
        return speed;
    }
    
    /**
     * Writes speedFactor to the book's row. If no row has that id, the update changes nothing and
     * the next getAudioSpeed returns 1.0 again.
     */
    protected void updateAudioSpeed(){
        DatabaseHelperV2 db = new DatabaseHelperV2(parent);
        SQLiteDatabase dbhelper = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("aspeed", speedFactor);
        dbhelper.update(
            "booklist", 
            values,
            "id = " + infos.getId(), 
            null);
        db.close();
    }

    /**
     * For 3,725,000 ms: seconds = 5000/1000 = 5, minutes = 62 % 60 = 2, hours = 1, giving
     * "1$hours2$minutes5$seconds". Zero hours and minutes are left out, seconds always appear for
     * non-negative input ("0$seconds" for 0), and hours wrap at 24.
     */
    protected String getFormatedTimeString(long timeInMillis) {
        int seconds = (int) ((timeInMillis % (1000*60) / 1000));
        int minutes = (int) ((timeInMillis / (1000*60)) % 60);
        int hour = (int) ((timeInMillis / (1000*60*60)) % 24);
        return (hour>0?hour+"$hours":"")+( (minutes>0)?(minutes+"$minutes"):"")+((seconds>=0)?(seconds+"$seconds"):"");
    }

    /**
     * Return the standard mode used by the reader
     */
    public TextBook.MOVE_MODE getStandardMode(){
        // Audio navigates in one-minute steps, text by page.
        return (isAudioEnabled()?TextBook.MOVE_MODE.ONE_MIN:TextBook.MOVE_MODE.ONE_PAGE);
    }

    protected void refreshPlayPauseButtonState(){
        if(!isAudioEnabled() || getAudioWrapper() == null){
            super.refreshPlayPauseButtonState();
        }
        else{
            // Same state mapping as the result of actionPlayPause: 2 shows the pause button, 3 or
            // 6 the play button, and any other state leaves the button unchanged.
            int state = getAudioWrapper().getPlayerState();
            if(state==2){//Pause
                displayPauseButton();
            }
            else if(state==3 || state==6){//Play
                displayPlayButton();
            }
        }
    }

    /**
     * Return the string version of the move mode
     */
    public String getMoveModeString(TextBook.MOVE_MODE moveMode) {
        // Only the three minute modes map to resource strings, with their "+/- " prefix removed.
        // Any other mode, and every mode in text mode, returns the enum name.
        String resu;
        if(isAudioEnabled()){
            switch (moveMode) {
            case ONE_MIN:
                resu =  parent.getString(R.string.garleza_audioreader_navigation_one_min_display);
                break;
            case FIVE_MIN:
                resu = parent.getString(R.string.garleza_audioreader_navigation_five_min_display);
                break;
            case THIRTY_MIN:
                resu = parent.getString(R.string.garleza_audioreader_navigation_thirty_min_display);
                break;
            default:
                return moveMode.toString();
            }
            return resu.replace("+/- ", "");
        }
        else
            return moveMode.toString();
    }

    @Override
    protected void launchReading() {
        // The speech wrapper is paused and its end-of-speech listeners cleared first, so no
        // pending announcement chain resumes or restarts the audio afterwards.
        if(isAudioEnabled()){
            if(parent.getGarlezaT2SWrapper()!=null){
                parent.getGarlezaT2SWrapper().pause(false);
                parent.getGarlezaT2SWrapper().clearEosListeners();
            }

            if(getAudioWrapper() != null){
                // Returning to the display resumes playback; otherwise changeSound restarts it
                // from currentIndexPosition. The pause button is shown even when the wrapper is
                // missing.
                if(isBackToDisplay()){
                    Log.d("AudioBook", "audio wrapper play");
                    getAudioWrapper().play();
                }
                else{
                    Log.d("AudioBook", "audio wrapper changeSound "+currentIndexPosition);
                    changeSound(currentIndexPosition);
                }
            }
            else{
                Log.e("AudioBook", "launchReading failed: AudioWrapper = null");
            }

            displayPauseButton();
        }
        else{
            // Playing audio is paused before the superclass starts text reading, so the two do not
            // sound at once.
            if(getAudioWrapper() != null && getAudioWrapper().getPlayerState() == 2)
                getAudioWrapper().pause();
            super.launchReading();
        }
    }

    /**
     * Last link of the replay chain. It removes itself so it fires once; when the fragment is
     * shown and the player state is 3 or 6, it beeps and restarts the sound at
     * currentIndexPosition.
     */
    private class ChangeSoundListener implements GarlezaT2sWrapper.OnEndOfSpeechListener{

        @Override
        public void onDone(String utteranceId, boolean hasMoreElementsInStack) {
            unregisterListener(this);
            Log.e("AudioBook", "SimpleReadingListener: onEndOfSpeech");
            if(isAudioEnabled() && getAudioWrapper()!= null && mState == STATE.SHOWN){
                vibrate();
                int state = getAudioWrapper().getPlayerState();
                if(state==3 ||state==6){
                    GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    changeSound(currentIndexPosition);
                }
            }
        }
    }
    
    /**
     * First link of the chain set by setReplayListener. When the announcement ends, it posts
     * message 2 to the handler, registers ChangeSoundListener and speaks the read string, so the
     * sound restarts after that second speech.
     */
    private class ReplayListener implements GarlezaT2sWrapper.OnEndOfSpeechListener{

        @Override
        public void onDone(String utteranceId, boolean hasMoreElementsInStack) {
            unregisterListener(this);
            Log.e("AudioBook", "ReplayListener: onEndOfSpeech isAudioEnabled()="+isAudioEnabled());
            if(isAudioEnabled() && mState == STATE.SHOWN){
                handler.sendMessage(handler.obtainMessage(2));
                setChangeSound();
                launchAudioTask(52,
                    parent.getString(R.string.garleza_audioreader_display_text_read),
                    true, true,ttsForced);
            }
        }
    }

    /**
     * Same steps as ReplayListener, but hands over to PlayListener, so the audio resumes where it
     * stopped instead of restarting.
     */
    private class PauseListener implements GarlezaT2sWrapper.OnEndOfSpeechListener{

        @Override
        public void onDone(String utteranceId, boolean hasMoreElementsInStack) {
            unregisterListener(this);
            Log.e("AudioBook", "PauseListener: onEndOfSpeech isAudioEnabled()="+isAudioEnabled());
            if(isAudioEnabled() && mState == STATE.SHOWN){
                handler.sendMessage(handler.obtainMessage(2));
                setPauseToPlay();
                launchAudioTask(52,
                    parent.getString(R.string.garleza_audioreader_display_text_read),
                    true, true,ttsForced);
            }
        }
    }

    /**
     * Resumes playback only if the player state is 3 or 6 when the speech ends. The pause button
     * update is posted to the UI thread through runOnUiThread.
     */
    private class PlayListener implements GarlezaT2sWrapper.OnEndOfSpeechListener{

        @Override
        public void onDone(String utteranceId, boolean hasMoreElementsInStack) {
            unregisterListener(this);
            Log.e("AudioBook", "SimpleReadingListener: onEndOfSpeech");
            if(isAudioEnabled() && getAudioWrapper()!= null && mState == STATE.SHOWN){
                vibrate();
                int state = getAudioWrapper().getPlayerState();
                if(state==3 ||state==6){
                    GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                    getAudioWrapper().play();
                    parent.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            displayPauseButton();
                        }
                    });
                }
            }
        }
    }

    public interface OnActionRegister{
        public void launchAction();
    }
    
 
}
