/*
 * Loads a route and passes it to an OnRecalculationFinished listener. doInBackground only picks
 * the source and publishes it: the favourite's KML path when that file exists, otherwise a URL
 * that the GPSWrapper builds from the start location or, failing that, from its own start address.
 * onProgressUpdate runs on the UI thread and either parses the KML at once or starts a pooled task
 * that fetches the URL. The listener is called only with a non-null road.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.gps.fragments.favorite.FavoriteRoute;
import com.garleza.gps.utils.models.Road;

import java.io.File;

public class AddressRecoverTask extends
        AsyncTask<Void, String, Void> {
    private final static String TAG = AddressRecoverTask.class.getName();
    private Location mLocationStart = null;
    private FavoriteRoute favorite = null;
    /**
     * Needed only for the KML load and cleared after it.
     */
    private Context mContext = null;

    public static interface OnRecalculationFinished {
        public void loadNewRoute(Road mRoad);
    }

    private Road mRoad;
    private OnRecalculationFinished listener;
    private GPSWrapper wrapper;
    private String travelMode;

    public AddressRecoverTask(String travelMode,
                              GPSWrapper wrapper, OnRecalculationFinished listener) {
        this.travelMode = travelMode;
        this.wrapper = wrapper;
        this.listener = listener;

    }

    /**
     * Favourite mode: the KML file is preferred, and the Context is needed to parse it.
     */
    public AddressRecoverTask(Context c, String travelMode,
                              GPSWrapper wrapper, FavoriteRoute fav,
                              OnRecalculationFinished listener) {
        this(travelMode, wrapper, listener);
        this.favorite = fav;
        this.mContext = c;
    }

    /**
     * A start location takes priority over the wrapper's start address.
     */
    public AddressRecoverTask(String travelMode,
                              GPSWrapper wrapper, Location locationStart,
                              OnRecalculationFinished listener) {
        this(travelMode, wrapper, listener);
        this.mLocationStart = locationStart;
    }

    @Override
    protected Void doInBackground(Void... parameters) {

        // Only the source is chosen here; a KML road is loaded in onProgressUpdate, which AsyncTask
        // runs on the UI thread, and a road from a URL is fetched on a pooled thread from there.
        if (favorite != null && favorite.kmlpath != null
                && new File(favorite.kmlpath).exists()) {
            this.publishProgress(favorite.kmlpath);
        } else {
            String url = null;
            if (mLocationStart != null) {
                url = wrapper.getUrl(mLocationStart.getLatitude(),
                        mLocationStart.getLongitude(), travelMode);
            } else {
                // With neither a start location nor a start address, url stays null and
                // onProgressUpdate does nothing, so the listener is never called.
                if (wrapper.getStartAddress() != null)
                    url = wrapper.getUrl(travelMode);

            }

            this.publishProgress(url);
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(String... url) {
        // The string is a file path when the favourite's KML exists and a URL otherwise; the
        // existence test is repeated to tell which.
        if (!TextUtils.isEmpty(url[0])) {
            if (favorite != null && favorite.kmlpath != null
                    && new File(favorite.kmlpath).exists()) {

                mRoad = GPSWrapper
                        .obtainRoadFromKML(favorite.kmlpath, mContext);
                Log.d(TAG, "onProgressUpdate: obtained road=" + mRoad);

                // Released so the task no longer holds the Context.
                mContext = null;
            } else {
                // obtainRoadFromURL waits for a task of the serial executor, which this task
                // holds until doInBackground returns; so it runs on the pool, and the UI thread
                // does not wait.
                new AsyncTask<Void, Void, Road>() {
                    @Override
                    protected Road doInBackground(Void... params) {
                        return wrapper.obtainRoadFromURL(url[0]);
                    }

                    @Override
                    protected void onPostExecute(Road road) {
                        // A null road gives no callback.
                        if (road != null && listener != null)
                            listener.loadNewRoute(road);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returns so that the mRoad delivery below is skipped; the nested task's
                // onPostExecute calls the listener instead.
                return;
            }

            if (mRoad != null && listener != null) {

                listener.loadNewRoute(mRoad);
            }
        }
    }

}
