package com.garleza.sounds.ringtones;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that lists ringtones from MediaStore, caches them per type and plays them through one
 * worker thread. initialize must be called first, because context starts as null.
 */
public class RingtonesUtils {
	
	// Instance unique
    private static final RingtonesUtils instance = new RingtonesUtils();

    // Point d'accès pour l'instance unique du singleton
    public static RingtonesUtils i() {
        return instance;
    }
    
    // Convertit un type de sonnerie (RingtoneManager) en streamType de l'AudioManager, utilisé dans MediaPlayerWorker
    public static int ringtoneTypeTostreamAudioManager(int ringtoneType) {
    	// Any type not listed below falls back to STREAM_MUSIC.
    	int streamType = AudioManager.STREAM_MUSIC;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_NOTIFICATION:
				streamType = AudioManager.STREAM_NOTIFICATION;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				streamType = AudioManager.STREAM_RING;
				break;
			case RingtoneManager.TYPE_ALARM:
				streamType = AudioManager.STREAM_ALARM;
				break;
		}
		return streamType;
    }

	private Context context = null;
	
	private MediaPlayerWorker mediaPlayerWorker = null;

	private HashMap<Integer, List<RingtoneData>> ringtonesMap = null;
    
    // Un constructeur privé empêche l'instanciation depuis l'extérieur
    private RingtonesUtils() {
    	this.ringtonesMap = new HashMap<Integer, List<RingtoneData>>();
    }
    
    /**
     * Définit la sonnerie par défaut du système pour le type donné
     * 
     * @see {@link getActualRingtone}, {@link RingtoneManager.setActualDefaultRingtoneUri}
     * 
     * @param ringtoneType (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, ...)
     * @param uri
     */
    public void backupRingtone(final int ringtoneType, final Uri uri) {
    	// Exécuté dans un thread séparé
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	// Reads context when the thread runs, so initialize must have been called before
		    	// then.
		    	RingtoneManager.setActualDefaultRingtoneUri(i().context, ringtoneType, uri);
			}}
    	).start();
    }
    
    // Construit la clause de sélection des sons correspondant au type de sonnerie
    private String buildSelection(int ringtoneType) {
    	// Only the flag for the mapped stream is 1. For TYPE_ALARM this gives (is_ringtone = 0 AND
    	// is_notification = 0 AND is_alarm = 1). A type that maps to STREAM_MUSIC requires all
    	// three flags to be 0.
    	StringBuilder selection = new StringBuilder();
    	selection.append("(");
    	selection.append(MediaStore.Audio.Media.IS_RINGTONE);
    	selection.append(" = ");
    	selection.append(ringtoneTypeTostreamAudioManager(ringtoneType) == AudioManager.STREAM_RING ? "1" : "0");
    	selection.append(" AND ");
    	selection.append(MediaStore.Audio.Media.IS_NOTIFICATION);
    	selection.append(" = ");
    	selection.append(ringtoneTypeTostreamAudioManager(ringtoneType) == AudioManager.STREAM_NOTIFICATION ? "1" : "0");
    	selection.append(" AND ");
    	selection.append(MediaStore.Audio.Media.IS_ALARM);
    	selection.append(" = ");
    	selection.append(ringtoneTypeTostreamAudioManager(ringtoneType) == AudioManager.STREAM_ALARM ? "1" : "0");
    	selection.append(")");
    	return selection.toString();
    }
    
    public void finishMediPlayerWorker() {
    	if (mediaPlayerWorker != null) {
			mediaPlayerWorker.finishThread();
			// Dropping the reference makes the next playRingtone start a new worker thread.
			mediaPlayerWorker = null;
		}
    }
    
    public RingtoneData getActualRingtone(final int ringtoneType) {
    	Ringtone ringtone = null;
    	try {
			ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), ringtoneType));
		} catch (IllegalStateException e) {
			Log.e(RingtonesUtils.class.getSimpleName(), "", e);
		}

		String ringtoneTitle = null;

		RingtoneData actualRingtone = null;
		if (ringtone != null) {

			ringtoneTitle = ringtone.getTitle(context);

			/**
			 * Ringtone n'est pas pratique : la base de données est "sale", au
			 * fil des plantages, installations, etc... des Ringtone peuvent
			 * avoir le même titre
			 * 
			 * Deux possibilité :
			 * 
			 * - soit le Ringtone existe dans la base de données mp3 (titre
			 * unique, ID unique, path unique)
			 * 
			 * - soit le Ringtone pointe vers une sonnerie mp3 qui existe plus
			 * 
			 * Je cherche donc la sonnerie par son titre dans la liste, et si
			 * elle ne s'y trouve pas, une entrée avec ID = -1 est renvoyée
			 */

			actualRingtone = new RingtoneData(-1, null, false);

			// Bypasses the cache, so MediaStore is read again and the cached list for this type is
			// replaced.
			List<RingtoneData> ringtonesPossible = getRingtones(ringtoneType, false);
			if (ringtonesPossible != null) {
				for (RingtoneData ringtoneData : ringtonesPossible) {
					// si je trouve le nom de la sonnerie dans la base de données, on a tout bon
					if (ringtoneData.title != null && ringtoneData.title.equals(ringtoneTitle)) {
						// There is no break, so when titles are duplicated the last match in
						// sorted order wins. The returned object is the one held in the cache.
						actualRingtone = ringtoneData;

						actualRingtone.title = ringtoneTitle;
					}
				}
			}
		}

		/*
		 * ICI : - soit actualRingtone = null (aucune sonnerie trouvée par le
		 * système)
		 * 
		 * - soit actualRingtone != null et la sonnerie a été trouvée dans la
		 * base de données
		 * 
		 * - soit actualRingtone != null et la sonnerie est inconnue (ID = -1)
		 */

		return actualRingtone;
	}
    
    public List<RingtoneData> getRingtones(final int ringtoneType, boolean useMap) {
    	List<RingtoneData> rds = null;
    	
    	// With useMap false or on a cache miss, both stores are queried and the result overwrites
    	// the cached entry.
    	if (useMap && ringtonesMap.containsKey(ringtoneType)) {
        	rds = ringtonesMap.get(ringtoneType);
        }
        else {
        	List<RingtoneData> tmpRds = new ArrayList<RingtoneData>();
            
        	tmpRds.addAll(internalGetRingtones(ringtoneType, false));
        	tmpRds.addAll(internalGetRingtones(ringtoneType, true));
        	
        	// Legere hack pour les alarms, ajout des ringtones
        	if (ringtoneType == RingtoneManager.TYPE_ALARM) {
        		// Alarms also list ringtones. The two selections are disjoint, so no entry is
        		// added twice.
        		tmpRds.addAll(internalGetRingtones(RingtoneManager.TYPE_RINGTONE, false));
        		tmpRds.addAll(internalGetRingtones(RingtoneManager.TYPE_RINGTONE, true));
        	}

            // Sorts by title ignoring case, with internal and external entries mixed together.
            Collections.sort(tmpRds);
            
            ringtonesMap.put(ringtoneType, tmpRds);
            rds = tmpRds;
        }
    	
    	return rds;
    }
    
    public void initialize(Context context) {
    	this.context = context;
    }
    
    private List<RingtoneData> internalGetRingtones(final int ringtoneType, final boolean external) {
    	
    	List<RingtoneData> tmpRds = new ArrayList<RingtoneData>();
    	
    	Uri uri = external 
    			? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI 
    			: MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

        // No projection is given, so all columns are returned; _ID and TITLE are then looked up by
        // name.
        Cursor cursor = context.getContentResolver().query(uri,
                null,
                buildSelection(ringtoneType),
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                final int count = cursor.getCount();
                for (int i = 0; i < count; ++i) {
                	cursor.moveToPosition(i);
                    long ringtoneId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String ringtoneTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    RingtoneData rd = new RingtoneData(ringtoneId, ringtoneTitle, external);
                    tmpRds.add(rd);
                }
            }
            
            cursor.close();
        }
    	
    	return tmpRds;
    }
    
    public void playRingtone(Uri uri, int ringtoneType) {
    	// The worker is created lazily on the first call and reused until finishMediPlayerWorker.
    	if (mediaPlayerWorker == null) {
    		mediaPlayerWorker = new MediaPlayerWorker(context);
    		mediaPlayerWorker.start();
    	}
    	
    	mediaPlayerWorker.play(uri, ringtoneType);
    }
	
}
