/*
 * Plays a queue of audio files as an Android service. Start commands change the queue, the
 * playback state and the modes, while the bound binder only reads current values and registers
 * listeners. Every state change goes through setState, which stores the state, restarts or stops
 * the one-second position timer, refreshes the notification and tells the listeners. playCurrent
 * opens the track at playlistIndex, and every new track passes through it. Track completion,
 * player errors and audio-focus callbacks feed back into next, fail, pause and play.
 */
package com.garleza.music;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.garleza.music.services.AudioFocusHelper;
import com.garleza.music.services.MusicFocusable;
import com.garleza.music.utils.MusicNotificationManager;

import java.util.Random;

/**
 * Plays a queue of MediaStore audio ids. The screens send it the actions
 * com.garleza.music.action.* as start commands and read it through IMusicServiceAccess; it reports
 * to the registered IMusicServiceListener (enum values as ordinals, so the constants keep their
 * order) and keeps the player notification up to date.
 */
public class MusicService extends Service implements MusicFocusable, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String TAG = "MusicService";

	public static final String ACTION_PLAY = "com.garleza.music.action.PLAY";
	public static final String ACTION_PAUSE = "com.garleza.music.action.PAUSE";
	public static final String ACTION_STOP = "com.garleza.music.action.STOP";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.garleza.music.action.TOGGLE_PLAYBACK";
	public static final String ACTION_SKIP = "com.garleza.music.action.SKIP";
	public static final String ACTION_REWIND = "com.garleza.music.action.REWIND";
	public static final String ACTION_FAST_FORWARD = "com.garleza.music.action.FAST_FORWARD";
	public static final String ACTION_FAST_BACKWARD = "com.garleza.music.action.FAST_BACKWARD";
	public static final String ACTION_REPEAT_MODE = "com.garleza.music.action.REPEAT_MODE";
	public static final String ACTION_SHUFFLE = "com.garleza.music.action.SHUFFLE";
	public static final String ACTION_SET_PLAYLIST = "com.garleza.music.action.SET_PLAYLIST";

	/** Seek step of FAST_FORWARD and FAST_BACKWARD. */
	private static final int SEEK_STEP_MS = 10000;
	/** Past this, REWIND goes back to the start of the track rather than to the previous one. */
	private static final int REWIND_RESTART_MS = 3000;
	/**
	 * Interval between timerChanged reports while a track plays; setState sends the first report
	 * at once and timerTick sends the rest.
	 */
	private static final int TIMER_PERIOD_MS = 1000;

	public enum State { Stopped, Playing, Paused }

	public enum REPEAT_MODE { NONE, REPEAT_ONE, REPEAT_ALL }

	public enum SHUFFLE_MODE { NEXT, SHUFFLE }

	/** Read by the screens before they are bound, so never null. */
	public static REPEAT_MODE mRepeatMode = REPEAT_MODE.NONE;
	public static SHUFFLE_MODE mShuffleMode = SHUFFLE_MODE.NEXT;

	/**
	 * Listeners of the bound screens, possibly in other processes; broadcast pairs each
	 * beginBroadcast with finishBroadcast, as RemoteCallbackList requires.
	 */
	private final RemoteCallbackList<IMusicServiceListener> listeners = new RemoteCallbackList<IMusicServiceListener>();
	/**
	 * Bound to the main looper, so timer ticks run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();

	private MediaPlayer player;
	private AudioFocusHelper audioFocusHelper;
	private State state = State.Stopped;
	private boolean pausedByFocusLoss = false;

	/**
	 * Queue of MediaStore audio ids; an index outside it makes playCurrent report an error instead
	 * of playing.
	 */
	private long[] playlist = new long[0];
	private int playlistIndex = 0;
	/**
	 * -1 means no track is loaded; playCurrent resets it when the index or the MediaStore lookup
	 * fails.
	 */
	private long songId = -1;
	private String songTitle = "";
	private String songArtist = "";
	private String songAlbum = "";
	private int songDuration = 0;

	/**
	 * Reposts itself every second only while Playing, so any other state ends the chain. setState
	 * removes a pending tick before starting a new one, so at most one chain runs.
	 */
	private final Runnable timerTick = new Runnable()
	{
		@Override
		public void run()
		{
			if (state == State.Playing)
			{
				reportTimer(currentPosition());
				handler.postDelayed(this, TIMER_PERIOD_MS);
			}
		}
	};

	/**
	 * Bound screens only read values and register listeners here; every playback change arrives as
	 * a start command.
	 */
	private final IMusicServiceAccess.Stub binder = new IMusicServiceAccess.Stub()
	{
		@Override
		public void register(IMusicServiceListener listener)
		{
			listeners.register(listener);
		}

		@Override
		public void unregister(IMusicServiceListener listener)
		{
			listeners.unregister(listener);
		}

		@Override
		public boolean isPlaying()
		{
			return state == State.Playing;
		}

		@Override
		public int currentPosition()
		{
			return MusicService.this.currentPosition();
		}

		@Override
		public long currentSongID()
		{
			return songId;
		}

		@Override
		public String currentSongTitle()
		{
			return songTitle;
		}

		@Override
		public String currentSongAlbum()
		{
			return songAlbum;
		}

		@Override
		public String currentSongArtist()
		{
			return songArtist;
		}

		@Override
		public int currentSongDuration()
		{
			return songDuration;
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or an unknown action matches no branch and only returns START_NOT_STICKY.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_SET_PLAYLIST.equals(action))
		{
			long[] tracks = intent.getLongArrayExtra("playlist");
			// A missing extra gives an empty queue, which playCurrent turns into an error report;
			// a missing index starts at the first track.
			playlist = tracks == null ? new long[0] : tracks;
			playlistIndex = intent.getIntExtra("playlistIndex", 0);
			playCurrent();
		}
		else if (ACTION_PLAY.equals(action))
		{
			play();
		}
		else if (ACTION_PAUSE.equals(action))
		{
			pause();
		}
		else if (ACTION_STOP.equals(action))
		{
			stop();
		}
		else if (ACTION_TOGGLE_PLAYBACK.equals(action))
		{
			if (state == State.Playing)
			{
				pause();
			}
			else
			{
				play();
			}
		}
		else if (ACTION_SKIP.equals(action))
		{
			next(true);
		}
		else if (ACTION_REWIND.equals(action))
		{
			rewind();
		}
		else if (ACTION_FAST_FORWARD.equals(action))
		{
			seekBy(SEEK_STEP_MS);
		}
		else if (ACTION_FAST_BACKWARD.equals(action))
		{
			seekBy(-SEEK_STEP_MS);
		}
		else if (ACTION_REPEAT_MODE.equals(action))
		{
			REPEAT_MODE old = mRepeatMode;
			// Steps through the constants in declared order: NONE to REPEAT_ONE (1), then
			// REPEAT_ALL (2), and (2 + 1) % 3 = 0 wraps back to NONE.
			mRepeatMode = REPEAT_MODE.values()[(old.ordinal() + 1) % REPEAT_MODE.values().length];
			reportRepeatMode(old, mRepeatMode);
		}
		else if (ACTION_SHUFFLE.equals(action))
		{
			SHUFFLE_MODE old = mShuffleMode;
			mShuffleMode = old == SHUFFLE_MODE.NEXT ? SHUFFLE_MODE.SHUFFLE : SHUFFLE_MODE.NEXT;
			reportShuffleMode(old, mShuffleMode);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// The timer is removed before the player is released, so no tick reads a released player;
		// kill then unregisters every listener.
		handler.removeCallbacks(timerTick);
		releasePlayer();
		audioFocusHelper.abandonFocus();
		MusicNotificationManager.clear(this);
		listeners.kill();
		super.onDestroy();
	}

	// ---------------------------------------------------------------- playback

	private void play()
	{
		// Resumes a paused player, and from Stopped reopens the track at the kept playlistIndex.
		// While Playing, or Stopped with an empty queue, it does nothing.
		if (state == State.Paused && player != null)
		{
			audioFocusHelper.requestFocus();
			player.start();
			setState(State.Playing);
		}
		else if (state == State.Stopped && playlist.length > 0)
		{
			playCurrent();
		}
	}

	private void pause()
	{
		if (state == State.Playing)
		{
			player.pause();
			setState(State.Paused);
		}
	}

	private void stop()
	{
		// setState(Stopped) shows the notification in its stopped form, so the clear below must
		// come after it; the clear also runs when already stopped.
		if (state != State.Stopped)
		{
			releasePlayer();
			audioFocusHelper.abandonFocus();
			setState(State.Stopped);
		}
		MusicNotificationManager.clear(this);
	}

	/** Opens playlist[playlistIndex] and starts it; an unknown id or an unreadable file reports an error. */
	private void playCurrent()
	{
		// Released first, so a failed open leaves no player and currentPosition reports 0.
		releasePlayer();
		if (playlistIndex < 0 || playlistIndex >= playlist.length || !readTrackInfo(playlist[playlistIndex]))
		{
			songId = -1;
			fail();
			return;
		}
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
		try
		{
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(getApplicationContext(), uri);
			player.prepare();
			// A MediaStore duration of 0 or less is replaced by the one the prepared player reads
			// from the file.
			if (songDuration <= 0)
			{
				songDuration = player.getDuration();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot open " + uri, e);
			releasePlayer();
			fail();
			return;
		}
		// reportTrack comes before setState, so listeners get the new title and duration before
		// the Playing state and the first timer report.
		audioFocusHelper.requestFocus();
		player.start();
		reportTrack();
		setState(State.Playing);
	}

	private boolean readTrackInfo(long id)
	{
		Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION }, null, null, null);
		// A null cursor or no row for the id counts as an unknown track; the song fields then keep
		// their previous values.
		if (cursor == null)
		{
			return false;
		}
		try
		{
			if (!cursor.moveToFirst())
			{
				return false;
			}
			songId = cursor.getLong(0);
			songTitle = valueOf(cursor.getString(1));
			songArtist = valueOf(cursor.getString(2));
			songAlbum = valueOf(cursor.getString(3));
			// Columns are read by their position in the projection above, so both lists must keep
			// the same order.
			songDuration = cursor.getInt(4);
			return true;
		}
		finally
		{
			cursor.close();
		}
	}

	private static String valueOf(String text)
	{
		// Keeps the song strings non-null when a MediaStore column is empty.
		return text == null ? "" : text;
	}

	/**
	 * Moves to the next track of the queue: a random other one in shuffle mode, else the following
	 * one. Past the end the queue wraps in REPEAT_ALL and stops otherwise; fromUser is false when
	 * the track ended by itself, where REPEAT_ONE plays it again.
	 */
	private void next(boolean fromUser)
	{
		if (playlist.length == 0)
		{
			return;
		}
		// Only a track that ended by itself repeats; a user skip in REPEAT_ONE moves on as in the
		// other modes.
		if (!fromUser && mRepeatMode == REPEAT_MODE.REPEAT_ONE)
		{
			playCurrent();
			return;
		}
		if (mShuffleMode == SHUFFLE_MODE.SHUFFLE && playlist.length > 1)
		{
			// Picks one of the other length - 1 tracks. With 4 tracks at index 2, other values 0
			// and 1 stay and 2 becomes 3, so the current track is never picked.
			int other = random.nextInt(playlist.length - 1);
			playlistIndex = other >= playlistIndex ? other + 1 : other;
		}
		else if (playlistIndex + 1 < playlist.length)
		{
			playlistIndex++;
		}
		else if (mRepeatMode == REPEAT_MODE.REPEAT_ALL || fromUser)
		{
			playlistIndex = 0;
		}
		else
		{
			stop();
			return;
		}
		playCurrent();
	}

	private void rewind()
	{
		if (playlist.length == 0)
		{
			return;
		}
		// currentPosition is 0 when stopped, so rewinding while stopped always goes to the
		// previous track. Past 3000 ms a player exists, and the track restarts in place.
		if (currentPosition() > REWIND_RESTART_MS)
		{
			player.seekTo(0);
			reportTimer(0);
			return;
		}
		// From the first track it wraps to the last: index 0 of 5 becomes 4.
		playlistIndex = playlistIndex > 0 ? playlistIndex - 1 : playlist.length - 1;
		playCurrent();
	}

	private void seekBy(int milliseconds)
	{
		if (player != null && state != State.Stopped)
		{
			// Clamped to 0..songDuration. At 5000 ms a backward step gives max(0, -5000) = 0, and
			// at 175000 of 180000 ms a forward step gives 180000.
			int position = Math.max(0, Math.min(songDuration, player.getCurrentPosition() + milliseconds));
			player.seekTo(position);
			reportTimer(position);
		}
	}

	private int currentPosition()
	{
		// Returns 0 without a player or when stopped, so callers never query a released player.
		return player == null || state == State.Stopped ? 0 : player.getCurrentPosition();
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	private void fail()
	{
		// Callers release the player before this. The notification is left showing the stopped
		// state, and listeners get stateChanged before notifyError.
		audioFocusHelper.abandonFocus();
		setState(State.Stopped);
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.notifyError();
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		next(false);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		releasePlayer();
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onLostAudioFocus(boolean canDuck)
	{
		if (player == null)
		{
			return;
		}
		if (canDuck)
		{
			// Ducking lowers the volume to 20% without changing the state; onGainedAudioFocus
			// restores full volume.
			player.setVolume(0.2f, 0.2f);
		}
		else if (state == State.Playing)
		{
			pause();
			// Set after pause because setState clears the flag; it lets onGainedAudioFocus resume
			// only playback that a focus loss paused.
			pausedByFocusLoss = true;
		}
	}

	@Override
	public void onGainedAudioFocus()
	{
		if (player == null)
		{
			return;
		}
		player.setVolume(1f, 1f);
		// A user pause or stop in between goes through setState and clears the flag, so that
		// playback is not resumed.
		if (pausedByFocusLoss && state == State.Paused)
		{
			play();
		}
		pausedByFocusLoss = false;
	}

	// ---------------------------------------------------------------- reports

	private interface Call
	{
		void on(IMusicServiceListener listener) throws RemoteException;
	}

	private void broadcast(Call call)
	{
		// The count covers the live listeners, and the finally block ends the broadcast even when
		// a call throws an unchecked exception.
		int count = listeners.beginBroadcast();
		try
		{
			for (int i = 0; i < count; i++)
			{
				try
				{
					call.on(listeners.getBroadcastItem(i));
				}
				catch (RemoteException e)
				{
					// the listener's process is gone: RemoteCallbackList drops it
				}
			}
		}
		finally
		{
			listeners.finishBroadcast();
		}
	}

	private void setState(final State newState)
	{
		// The old state is captured before the assignment so listeners get the transition as an
		// (old, new) pair of ordinals.
		final State old = state;
		state = newState;
		pausedByFocusLoss = false;
		// Clearing any pending tick keeps a single timer chain; a Playing state restarts it with
		// an immediate report.
		handler.removeCallbacks(timerTick);
		if (newState == State.Playing)
		{
			reportTimer(currentPosition());
			handler.postDelayed(timerTick, TIMER_PERIOD_MS);
		}
		// Refreshed on every transition, including to Stopped; stop clears it afterwards.
		MusicNotificationManager.showOrUpdate(this, songTitle, songArtist, songAlbum, newState);
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.stateChanged(old.ordinal(), newState.ordinal());
			}
		});
	}

	private void reportTimer(final int position)
	{
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.timerChanged(position);
			}
		});
	}

	private void reportTrack()
	{
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.currentTrackChanged(songId, songTitle, songArtist, songAlbum, songDuration);
			}
		});
	}

	private void reportRepeatMode(final REPEAT_MODE old, final REPEAT_MODE mode)
	{
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.repeatModeChanged(old.ordinal(), mode.ordinal());
			}
		});
	}

	private void reportShuffleMode(final SHUFFLE_MODE old, final SHUFFLE_MODE mode)
	{
		broadcast(new Call()
		{
			@Override
			public void on(IMusicServiceListener listener) throws RemoteException
			{
				listener.shuffleModeChanged(old.ordinal(), mode.ordinal());
			}
		});
	}
}
