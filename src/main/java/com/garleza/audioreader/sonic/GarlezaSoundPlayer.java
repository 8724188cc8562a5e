/*
 * Plays MP3 audio, one segment of an AudioSequence at a time, through a state machine whose
 * transitions do the work. launchSound picks the file and offset for a time. It then either runs
 * initialize, which opens the source, a JLayer Bitstream and Decoder, a Sonic speed changer and an
 * AndroidAudioDevice, or seeks by frames through navigate. Each FM_PLAYING transition decodes one
 * frame, passes its PCM through Sonic to the device, then requests FM_PLAYING again. At the
 * segment's end frame or the stream's end, the player stops and starts the next segment or tells
 * the listener the sound finished.
 */
package com.garleza.audioreader.sonic;

import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.garleza.audioreader.utils.AudioSequence;
import com.garleza.audioreader.utils.Triple;
import com.garleza.utilities.StateMachine;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Transition handlers in stateChanged get the previous state and the requested one; the byte codes
 * below are those states, and play, pause, stop, terminate and navigate throw while the state is
 * FM_NOT_INITIALIZED.
 */
public class GarlezaSoundPlayer extends StateMachine<Integer> {

    private static final String LOG_TAG = "GarlezaSoundPlayer";

    private static final byte FM_NOT_INITIALIZED = 0;
    private static final byte FM_INITIALIZING = 1;
    private static final byte FM_PLAYING = 2;
    private static final byte FM_PAUSE = 3;
    private static final byte FM_SET_POSITION = 4;
    private static final byte FM_DESTROYING = 5;
    private static final byte FM_STOP = 6;
    private static final byte FM_INITIALIZED = 7;

    /**
     * Frames played or skipped in the current file; times come from it as position *
     * durationPerFrame milliseconds.
     */
    private long position;
    private Bitstream bitstream;
    private PositionInputStream inputStream;
    private Decoder decoder;
    private SampleBuffer sampleBuffer;
    private AndroidAudioDevice androidAudioDevice;
    private Sonic sonic;
    /**
     * Reused output buffer: each drain step moves at most 16384 bytes from Sonic to the audio
     * device.
     */
    private final byte[] modifiedSamples = new byte[16384];

    private int numberOfChannel;
    private int sampleRate;
    /**
     * Milliseconds of audio per MP3 frame, read from the first frame header; used to turn
     * millisecond times into frame counts.
     */
    private float durationPerFrame;
    /**
     * Estimated frame count of the file, set by computeFrameSize.
     */
    private int numberOfFrame;
    private String fileUri;
    /**
     * Target frame for the pending FM_SET_POSITION transition, stored by setPosition.
     */
    private long positionFrame;
    private IGarlezaSoundListener listener;
    private AudioSequence sequence;
    /**
     * Kept here so initialize can apply it to each new Sonic instance.
     */
    private float speedFactor;

    public void registerListener(IGarlezaSoundListener listener) {
        this.listener = listener;
    }

    /**
     * Before initialize only the speed is kept: initialize creates sonic and applies it.
     */
    public void setSpeed(float speed) {
        speedFactor = speed;
        if (sonic != null) sonic.setSpeed(speedFactor);
    }

    /**
     * Converts played frames to milliseconds in the current file, so 100 frames of 26.12 ms give
     * 2612, and lets the sequence map that value; with no sequence set by launchSound it returns
     * 0.
     */
    public long getTime() {
        return null != sequence ? sequence.getTime((long) (position * durationPerFrame)) : 0;
    }

    /**
     * Reads the first frame header through a separate stream to get the sample rate and frame
     * duration, and decodes that one frame to learn the channel count; initialize opens its own
     * stream for playback afterwards.
     */
    private void computeFrameSize() throws Exception {
        Log.i(LOG_TAG, "GarlezaSoundPlayer: computeFrameSize uri=" + fileUri);
        PositionInputStream inputstream = getSource(fileUri);
        Log.d(LOG_TAG, "computeFrameSize: inputstream=" + inputstream);
        Bitstream bitstream = new Bitstream(inputstream);
        final Header frameHeader = bitstream.readFrame();
        Log.d(LOG_TAG, "0-Header=" + frameHeader);
        sampleRate = frameHeader.frequency();
        Log.d(LOG_TAG, "ms_per_frame=" + frameHeader.ms_per_frame());
        durationPerFrame = frameHeader.ms_per_frame();
        numberOfFrame = 0;

        //temp decoder
        Decoder tempDecoder = new Decoder();
        tempDecoder.decodeFrame(frameHeader, bitstream);
        numberOfChannel = tempDecoder.getOutputChannels();
        bitstream.closeFrame();

        // Duration in ms from byte length and bitrate() in bits per second: 960000 bytes at 128000
        // bps give 960000 / 128000 * 8 * 1000 + 0.5 = 60000.5, and with 26.12 ms frames
        // numberOfFrame becomes 2296.
        double duration = (((double) inputstream.getLength()) / frameHeader.bitrate()) * 8.0 * 1000.0 + 0.5;
        numberOfFrame = (int) (duration / frameHeader.ms_per_frame());
        bitstream.close();
        Log.d(LOG_TAG, "new duration=" + numberOfFrame);
    }

    /**
     * Moves to the next segment of the sequence and plays it; the listener hears soundFinished
     * only when no segment is left or starting the next one throws.
     */
    private void fireSoundFinished() {
        if (sequence.hasMoreSequence()) {
            sequence.next();
            try {
                playSequence(sequence.getCurrent());
                return;
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        Log.i(LOG_TAG, "GarlezaSoundPlayer: fireSoundFinished");
        if (null != listener) {
            try {
                listener.soundFinished();
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    private void fireSoundInitialized() {
        Log.i(LOG_TAG, "GarlezaSoundPlayer: fireSoundInitialized");
        if (null != listener) {
            try {
                listener.soundInitialized();
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Steps run in this order because the sample buffer, device and Sonic need the sample rate and
     * channel count set by computeFrameSize. force skips the once-only check and is used when a
     * seek reopens the file; fire requests FM_INITIALIZING, whose handler moves on to
     * FM_INITIALIZED and calls soundInitialized.
     */
    public void initialize(boolean force, boolean fire) throws Exception {
        Log.i(LOG_TAG, "GarlezaSoundPlayer: initialize");
        if (!force && getCurrentState() != FM_NOT_INITIALIZED) {
            throw new IllegalStateException("initialize MUST be call only one time");
        }
        computeFrameSize();
        inputStream = getSource(fileUri);
        bitstream = new Bitstream(inputStream);
        decoder = new Decoder();
        sampleBuffer = new SampleBuffer(sampleRate, numberOfChannel);
        // A device left from an earlier initialize is released before the new one replaces it.
        if (null != androidAudioDevice) {
            androidAudioDevice.release();
        }
        androidAudioDevice = new AndroidAudioDevice(sampleRate, numberOfChannel);
        sonic = new Sonic(sampleRate, numberOfChannel);
        sonic.setSpeed(speedFactor);
        decoder.setOutputBuffer(sampleBuffer);
        if(fire) {
            changeState(FM_INITIALIZING, null);
        }
    }

    public PositionInputStream getSource(String fileUri) throws ZipException, IOException {
        Log.d(LOG_TAG, "fileUri=" + fileUri);
        if (null != fileUri) {
            if (fileUri.startsWith("zip://")) {
                int indexEndSchema = fileUri.indexOf("//", "zip://".length() + 1);
                String zipName = fileUri.substring("zip://".length(), indexEndSchema);
                String zipEntry = fileUri.substring(indexEndSchema + 2);
                ZipFile zip = new ZipFile(new File(zipName));
                Log.d(LOG_TAG, "entry=" + zipEntry);
                ZipEntry entry = zip.getEntry(zipEntry);
                Log.d(LOG_TAG, "zipEntry=" + entry);
                return new ZipFilePositionInputStream(zip, entry);
            } else if (fileUri.startsWith("file://")) {
                String fileName = fileUri.substring("file://".length());
                return new FilePositionInputStream(new File(fileName));
            }
        }
        return null;
    }

    /**
     * Play the sound. initialize method must call before this method call.
     */
    public void play() {
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before play");
        }
        // Playback is started only from another state, since each FM_PLAYING transition plays a
        // frame and requests the next one itself.
        if (getCurrentState() != FM_PLAYING) {
            changeState(FM_PLAYING, null);
        }
    }

    /**
     * Pause the sound.
     */
    public void pause() {
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before pause");
        }
        changeState(FM_PAUSE, null);
    }

    /**
     * Stop the sound.
     */
    public void stop() {
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before stop");
        }
        changeState(FM_STOP, null);
    }

    public void terminate() throws IllegalStateException {
        Log.i(LOG_TAG, "GarlezaSoundPlayer: terminate");
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before terminate");
        }
        changeState(FM_DESTROYING, null);
    }

    /**
     * Launch the sequence at the given time.
     */
    public void launchSound(AudioSequence sequence, float speedFactor, long time) throws Exception {
        Log.i(LOG_TAG, "GarlezaSoundPlayer: launchSound");
        this.sequence = sequence;
        // result.first becomes the file URI and result.second the millisecond offset given to
        // navigate.
        Pair<String, Long> result = sequence.getSequenceInfo(time);
        Log.d(LOG_TAG, "launchSound: millis=" + time + " result=[" + result.first + "," + result.second + "]");
        fileUri = result.first;
        this.speedFactor = speedFactor;
        // Reset first because navigate adds its offset to position, so the offset counts from the
        // file's start.
        position = 0;

        // The first launch opens the file through initialize; later launches keep the objects, and
        // the seek reinitializes them for the new fileUri.
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            Log.e(LOG_TAG, "NOT_INITIALIZED");
            initialize(false, true);
        } else {
            navigate(result.second);
        }
    }

    private void playSequence(Triple info) throws Exception {
        // Same path as launchSound for a segment: fileUri is switched and navigate seeks to
        // info.begin counted from frame 0.
        fileUri = info.filename;
        position = 0;
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            Log.e(LOG_TAG, "NOT_INITIALIZED");
            initialize(false, true);
        } else {
            navigate(info.begin);
        }
    }

    /**
     * Set the position of the sound.
     *
     * @param position position of the reader
     */
    private void setPosition(long position) {
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before play");
        }
        if (position < 0) {
            throw new IllegalArgumentException("Position must be super than 0");
        }
        // Stored for the FM_SET_POSITION handler, which reopens the file and skips this many
        // frames.
        positionFrame = position;
        changeState(FM_SET_POSITION, null);
    }

    /**
     * Navigate between the possible last position and a 0 value.
     *
     * @param timeNavigation time of navigation
     */
    public void navigate(long timeNavigation) {
        if (getCurrentState() == FM_NOT_INITIALIZED) {
            throw new IllegalStateException("MUST call initialize before play");
        }

        // The offset becomes frames relative to position, clamped at 0: at 26.12 ms per frame,
        // position 100 and -5000 ms give offsetFrame -191.4, truncated to -191, so newPosition is
        // max(0, -91) = 0.
        float offsetFrame = (timeNavigation / durationPerFrame);
        long newPosition = Math.max(0, position + (long) offsetFrame);
        Log.d(LOG_TAG, "navigate: getTime=" + getTime() + " offsetFrame=" + offsetFrame + " durationPerFrame=" + durationPerFrame
                + " newPosition=" + newPosition
                + " position=" + position + " millis=" + timeNavigation);
        setPosition(newPosition);
    }

    @Override
    public boolean stateChanged(int state, int dest, Integer data) {

        // Handlers run for the target state dest; state is the state being left, and data is
        // passed on where a handler requests another transition.
        switch (dest) {
            /**
             * State PAUSE: pause the reader
             */
            case FM_PAUSE:
                // cancelChangeState(FM_PLAYING) is called because each played frame requests
                // FM_PLAYING again.
                cancelChangeState(FM_PLAYING);
                Log.i(LOG_TAG, "GarlezaSoundPlayer: PAUSE");
                androidAudioDevice.pause();
                break;
            /**
             * State PLAYING: playing the reader
             */
            case FM_PLAYING:
                try {
                    // The device is started only on entry to playing; each later frame arrives as
                    // a PLAYING to PLAYING transition.
                    if (state != FM_PLAYING) {
                        Log.d(LOG_TAG, "FIRST !");
                        androidAudioDevice.play();
                    }
                    Triple info = sequence.getCurrent();
                    // Segment end in frames: an end of 60000 ms at 26.12 ms per frame allows
                    // frames while position is below 2296.
                    final long timeMax = (long) (info.end / durationPerFrame);
                    Header frameHeader = bitstream.readFrame();

                    if (null != frameHeader && position < timeMax) {
                        position++;
                        sampleBuffer.clear_buffer();
                        decoder.decodeFrame(frameHeader, bitstream);

                        int len = sampleBuffer.getBufferLength();
                        // A frame with no samples is passed over, with position already counting
                        // it, and the next frame is requested.
                        if (len == 0) {
                            Log.d(LOG_TAG, "no byte read !");
                            bitstream.closeFrame();
                            changeState(FM_PLAYING, null);
                            break;
                        }
                        // Samples are packed as 16-bit little-endian bytes before Sonic changes
                        // their speed.
                        byte[] samples = shortArrayToByteArray(sampleBuffer.getBuffer(), sampleBuffer.getBufferLength());
                        sonic.putBytes(samples, samples.length);

                        int availableBytes = sonic.availableBytes();
                        // Drains all Sonic output in chunks no larger than modifiedSamples: 40000
                        // available bytes go out as 16384, 16384 and 7232.
                        while (availableBytes > 0) {
                            int chunk = Math.min(availableBytes, modifiedSamples.length);
                            sonic.receiveBytes(modifiedSamples, chunk);
                            androidAudioDevice.writeSamples(modifiedSamples, chunk);
                            availableBytes = sonic.availableBytes();
                        }

                        // The frame is closed before FM_PLAYING is requested again so the next
                        // transition reads the following frame.
                        bitstream.closeFrame();
                        changeState(FM_PLAYING, null);
                    } else {
                        // Past the segment end or at the end of the stream: STOP is requested,
                        // then fireSoundFinished may start the next segment through playSequence.
                        Log.d(LOG_TAG, "header NULL");
                        changeState(FM_STOP, null);
                        fireSoundFinished();
                    }
                } catch (Exception e) {
                    // A decoding or output error tells the listener soundFinished directly,
                    // without moving to the next segment.
                    Log.e(LOG_TAG, "Issue while playing sound : ", e);
                    if (null != listener) {
                        try {
                            listener.soundFinished();
                        } catch (RemoteException re) {
                            Log.e(LOG_TAG, "", re);
                        }
                    }
                }
                break;
            /**
             * State INITIALIZE: initialize the reader
             */
            case FM_INITIALIZING:
                Log.i(LOG_TAG, "GarlezaSoundPlayer: INITIALIZING");
                // All setup is done in initialize before this transition; this step only moves on
                // to FM_INITIALIZED, which notifies the listener.
                changeState(FM_INITIALIZED, data);
                break;
            /**
             * State INITIALIZED: initialization done
             */
            case FM_INITIALIZED:
                Log.i(LOG_TAG, "GarlezaSoundPlayer: INITIALIZED information=" + data);
                fireSoundInitialized();
                break;
            /**
             * State DESTROY: detroying the reader.
             */
            case FM_DESTROYING: {
                Log.i(LOG_TAG, "GarlezaSoundPlayer: DESTROYING");
                try {
                    // The device is released whatever state the player is destroyed from.
                    if (null != androidAudioDevice) {
                        androidAudioDevice.release();
                    }
                    if (null != bitstream) {
                        bitstream.close();
                    }
                    destroy();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Issue while destroying sound : ", e);
                }
            }
            break;
            /**
             * State STOP: stop the reader
             */
            case FM_STOP:
                cancelChangeState(FM_PLAYING);
                Log.i(LOG_TAG, "GarlezaSoundPlayer: STOP");
                try {
                    // The input stream and the frame count are both set back to 0 so getTime
                    // agrees with the rewound input.
                    inputStream.setPosition(0);
                    androidAudioDevice.stop();
                    position = 0;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Issue while stopping sound : ", e);
                }
                break;
            /**
             * State SET_POSITION: set position the reader
             */
            case FM_SET_POSITION:
                Log.e(LOG_TAG, "stateChanged: set position");
                cancelChangeState(FM_PLAYING);
                try {
                    // The file is rebuilt and read forward: the bitstream is closed,
                    // initialize(true, false) reopens the current fileUri, which launchSound or
                    // playSequence may have changed, without firing initialization events, and
                    // frames are then skipped by header.
                    inputStream.setPosition(0);
                    androidAudioDevice.stop();
                    position = positionFrame;
                    if (null != bitstream) {
                        bitstream.close();
                    }
                    initialize(true, false);
                    long numberOfFrameToSkip = positionFrame;

                    // Each skipped frame is a readFrame and closeFrame pair: for positionFrame 3
                    // three headers are read and closed, leaving the fourth for FM_PLAYING; if the
                    // stream ends first the loop stops with frames left and the pending frame is
                    // closed.
                    if (numberOfFrameToSkip > 0) {
                        Header currentFrameHeader = bitstream.readFrame();
                        while (numberOfFrameToSkip > 0 && null != currentFrameHeader) {
                            bitstream.closeFrame();
                            numberOfFrameToSkip--;
                            if (numberOfFrameToSkip > 0) {
                                currentFrameHeader = bitstream.readFrame();
                            }
                        }
                        if (numberOfFrameToSkip > 0) {
                            bitstream.closeFrame();
                        }
                    }
                    Log.e(LOG_TAG, "stateChanged: set position before playing");
                    // Playback resumes with position already equal to positionFrame.
                    changeState(FM_PLAYING, data);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Issue while setting position sound : ", e);
                }
                break;
            case FM_NOT_INITIALIZED:
                break;
        }
        return true;
    }

    /**
     * Convert a short array to a byte array.
     *
     * @param value  short array
     * @param length length of the array
     * @return result of the convertion
     */
    private static byte[] shortArrayToByteArray(final short[] value, final int length) {
        // Two bytes per sample, low byte first: 0x1234 becomes 0x34, 0x12 and -1 becomes 0xFF,
        // 0xFF; only the first length entries of value are read.
        final byte[] packedSamples = new byte[length << 1];
        int outOffset = 0;
        for (int inOffset = 0; inOffset < length; inOffset++) {
            final short curSample = value[inOffset];
            packedSamples[outOffset++] = (byte) (curSample & 0xFF);
            packedSamples[outOffset++] = (byte) ((curSample >> 8) & 0xFF);
        }
        return packedSamples;
    }

}
