/*
 * Plays short raw sound resources through two SoundPools, one on the system stream and one on the
 * music stream, and each pool has its own resource-to-sound-ID cache and PendingPlays listener. A
 * play call first looks up or starts loading the sound's ID. It then either holds the play until
 * the asynchronous load completes, or plays at once with no loop and normal rate. Each pool caches
 * at most 16 resources; once full, an unseen resource gets -1 and its play returns false. All use
 * goes through the single SOUND_MANAGER instance, since the constructor is private.
 */
package com.garleza.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * The three-argument SoundPool constructor and the stream-type constants are deprecated in later
 * Android APIs; the annotation hides those warnings.
 */
@SuppressWarnings("deprecation")
public class GarlezaSoundManager {

	public final static GarlezaSoundManager SOUND_MANAGER = new GarlezaSoundManager();

	/**
	 * Caps both the pool's simultaneous streams and how many resources its ID cache may hold.
	 */
	private final static int MAX_SYSTEM_SOUNDS = 16;
	private final static int MAX_MUSIC = 16;

	private final SoundPool soundPoolSystem = new SoundPool(MAX_SYSTEM_SOUNDS, AudioManager.STREAM_SYSTEM, 0);
	/**
	 * Maps a raw resource ID to the ID returned by load; a missing key means the resource was
	 * never loaded.
	 */
	private final SparseIntArray soundPoolSystemIDs = new SparseIntArray(MAX_SYSTEM_SOUNDS);
	/**
	 * Must be built after its pool, which the field order ensures, because the constructor
	 * registers the listener on that pool.
	 */
	private final PendingPlays soundPoolSystemPending = new PendingPlays(soundPoolSystem);

	private final SoundPool soundPoolMusic = new SoundPool(MAX_MUSIC, AudioManager.STREAM_MUSIC, 0);
	private final SparseIntArray soundPoolMusicIDs = new SparseIntArray(MAX_MUSIC);
	private final PendingPlays soundPoolMusicPending = new PendingPlays(soundPoolMusic);

	/**
	 * Load is asynchronous: a play asked while its sound is still loading is kept and made once the
	 * load completes.
	 */
	private static class PendingPlays implements SoundPool.OnLoadCompleteListener {
		// Sound IDs whose load has finished, mapped to whether the load succeeded.
		private final SparseBooleanArray loaded = new SparseBooleanArray();
		// Play requests made while the sound was still loading: {left, right, priority}.
		private final SparseArray<float[]> pending = new SparseArray<float[]>();

		PendingPlays(SoundPool soundPool) {
			// A SoundPool holds one load listener, so each pool has exactly one PendingPlays.
			soundPool.setOnLoadCompleteListener(this);
		}

		/** True when the sound is still loading; the play is then made by onLoadComplete. */
		synchronized boolean deferIfLoading(int soundID, float leftAudioLevel, float rightAudioLevel, int priority) {
			// load returns 0 when it fails at once; no completion will come for it.
			if (soundID <= 0 || loaded.indexOfKey(soundID) >= 0) {
				// The sound already finished loading, or its ID is not positive, so the caller
				// plays it at once.
				return false;
			}
			// Only the latest request per sound is kept, so a second play during the same load
			// replaces the first; priority is stored as a float and cast back when played.
			pending.put(soundID, new float[] { leftAudioLevel, rightAudioLevel, priority });
			return true;
		}

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			float[] play;
			// Because deferIfLoading takes the same lock, a request either lands in pending before
			// this block or sees the ID as loaded after it, so none is lost.
			synchronized (this) {
				loaded.put(sampleId, status == 0);
				play = pending.get(sampleId);
				pending.remove(sampleId);
			}
			// A status of 0 means the load succeeded; a failed load drops any pending play.
			if (status == 0 && play != null) {
				soundPool.play(sampleId, play[0], play[1], (int) play[2], 0, 1);
			}
		}
	}

	private GarlezaSoundManager() {
	}

	/**
	 * Example: with an empty cache, the first call for resource R loads it and stores, say, ID 1,
	 * and later calls return 1 without loading. A load that returns 0 is cached too, so it is not
	 * retried.
	 */
	private int obtainSoundMusicID(Context context, int soundResRawID) {
		int soundID = soundPoolMusicIDs.get(soundResRawID, -1);

		if (soundID == -1) {
			if (soundPoolMusicIDs.size() >= MAX_MUSIC) {
				return -1;
			}

			soundID = soundPoolMusic.load(context, soundResRawID, 1);
			soundPoolMusicIDs.put(soundResRawID, soundID);
		}

		return soundID;
	}

	private int obtainSoundSytemID(Context context, int soundResRawID) {
		int soundID = soundPoolSystemIDs.get(soundResRawID, -1);

		if (soundID == -1) {
			if (soundPoolSystemIDs.size() >= MAX_SYSTEM_SOUNDS) {
				return -1;
			}

			soundID = soundPoolSystem.load(context, soundResRawID, 1);
			soundPoolSystemIDs.put(soundResRawID, soundID);
		}

		return soundID;
	}

	/**
	 * Returns true for a deferred play even though nothing has sounded yet; otherwise true only
	 * when play returns a non-zero stream ID.
	 */
	public boolean playSoundMusic(Context context, int soundResRawID, float leftAudioLevel, float rightAudioLevel,
			int priority) {
		int soundID = obtainSoundMusicID(context, soundResRawID);
		if (soundPoolMusicPending.deferIfLoading(soundID, leftAudioLevel, rightAudioLevel, priority)) {
			return true;
		}
		// A -1 ID short-circuits, so play is never called for it.
		return soundID != -1 && soundPoolMusic.play(soundID, leftAudioLevel, rightAudioLevel, priority, 0, 1) != 0;
	}

	/**
	 * Same flow as playSoundMusic, on the system pool.
	 */
	public boolean playSoundSystem(Context context, int soundResRawID, float leftAudioLevel, float rightAudioLevel,
			int priority) {
		int soundID = obtainSoundSytemID(context, soundResRawID);
		if (soundPoolSystemPending.deferIfLoading(soundID, leftAudioLevel, rightAudioLevel, priority)) {
			return true;
		}
		return soundID != -1 && soundPoolSystem.play(soundID, leftAudioLevel, rightAudioLevel, priority, 0, 1) != 0;
	}

}
