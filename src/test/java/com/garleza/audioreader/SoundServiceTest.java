package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garleza.Host;
import com.garleza.audioreader.service.GarlezaSoundService;
import com.garleza.audioreader.sonic.IGarlezaSound;
import com.garleza.audioreader.sonic.IGarlezaSoundListener;
import com.garleza.audioreader.utils.AudioSequence;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {
    private final AtomicLong written = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> written.addAndGet(data.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
        Host.closeAll();
    }

    /** A caller bound by the service's action, as the reader binds it. */
    private static IGarlezaSound bind() {
        Host.bindable(GarlezaSoundService.class);
        Context app = RuntimeEnvironment.getApplication();
        IBinder[] binder = new IBinder[1];
        app.bindService(new Intent("com.garleza.action.BIND_AUDIO_READER_GARLEZA").setPackage(app.getPackageName()), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        return IGarlezaSound.Stub.asInterface(binder[0]);
    }

    /** Plays the first second of a 2 s clip at this speed; returns the bytes the audio device got. The player says it is initialized once, at its first sequence; a later one starts at once. */
    private long play(IGarlezaSound sound, File mp3, float speed, boolean first) throws Exception {
        CountDownLatch initialized = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        sound.registerListener(new IGarlezaSoundListener.Stub() {
            public void soundFinished() {
                finished.countDown();
            }

            public void soundInitialized() {
                initialized.countDown();
            }
        });
        AudioSequence sequence = new AudioSequence();
        sequence.addSequence("file://" + mp3.getAbsolutePath(), 0, 1000);
        written.set(0);
        sound.setSpeed(speed);
        sound.launchSound(sequence, speed, 0);
        if (first) {
            assertTrue(initialized.await(5, TimeUnit.SECONDS));
            sound.play();
        }
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return written.get();
    }

    /** A caller's sequence is decoded and played to its end (the listener hears it start and end); at speed 2 the device gets about half the samples. */
    @Test
    public void playsASequenceForACallerAtTheSpeedAsked() throws Exception {
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp3");
        Files.write(mp3.toPath(), Books.silence(80));
        ShadowAudioTrack.addAudioDataListener(counter);
        IGarlezaSound sound = bind();

        long normal = play(sound, mp3, 1.0f, true);
        assertEquals(38 * 1152 * 2, normal);
        long fast = play(sound, mp3, 2.0f, false);
        assertTrue(normal + " then " + fast, fast > normal * 0.35 && fast < normal * 0.6);
    }
}
