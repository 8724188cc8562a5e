/*
 * Finds the route segment nearest a position. calculateMindistanceOfRoute scans every segment, and
 * getMinDistanceFromSegment measures against each piece of a segment's point list, or against its
 * start and end when it has no points. ourLineToPointDistance2D gives the distance in metres from
 * Location.distanceBetween. It uses dot products on raw latitude and longitude to decide whether
 * an endpoint or the perpendicular is nearest.
 */
package com.garleza.gps.utils;

import android.location.Location;
import android.util.Log;

import com.garleza.gps.utils.models.GeoPoint;
import com.garleza.gps.utils.models.Segment;

public class DistanceCalculator {
	private static final String TAG = DistanceCalculator.class.getName();

	public static class DistanceInfo {
		public double distance = -1;
		public Segment segment = null;
		public int index = -1;

		public DistanceInfo(double dist, Segment segment, int index) {
			super();
			this.distance = dist;
			this.segment = segment;
			this.index = index;
		}

	}

	public static DistanceInfo calculateMindistanceOfRoute(double lat,
			double lng, Segment[] segments) {

		double minDist = Double.MAX_VALUE;
		int newIndex = -1;
		for (int j = 0; j < segments.length; j++) {
			Segment segment = segments[j];

			double currentDist = getMinDistanceFromSegment(lat, lng, segment);
			Log.e(TAG,
					"calculateMindistanceOfRoute: index=" + j + " dist="
							+ currentDist + " nbSubpoints="
							+ (segment.mPoints != null ? segment.mPoints.size() : 0));

			// Strict < keeps the first of equally near segments.
			if (currentDist < minDist) {
				minDist = currentDist;
				newIndex = j;

			}
		}

		// Callers must pass at least one segment: with none, newIndex stays -1 and this index
		// throws ArrayIndexOutOfBoundsException.
		DistanceInfo mInfo = new DistanceInfo(minDist, segments[newIndex],
				newIndex);

		return mInfo;

	}

	private static double getMinDistanceFromSegment(double lat, double lng,
			Segment segment) {

		double mDist = Double.MAX_VALUE;
		if (segment.mPoints != null && !segment.mPoints.isEmpty()) {

			int nbCalculation = 0;
			// A list with a single point runs no iterations and returns Double.MAX_VALUE.
			for (int i = 0; i < segment.mPoints.size() - 1; i++) {
				GeoPoint beginSegment = segment.mPoints.get(i);
				GeoPoint endSegment = segment.mPoints.get(i + 1);

				double segDist = DistanceCalculator.ourLineToPointDistance2D(
						beginSegment.latitude, beginSegment.longitude,
						endSegment.latitude, endSegment.longitude, lat, lng);
				if (segDist < mDist) {
					mDist = segDist;

				}
				nbCalculation++;

			}
			Log.d(TAG, "nbPoints=" + segment.mPoints.size()
					+ " nbCalculation=" + nbCalculation);

		} else {
			mDist = DistanceCalculator.ourLineToPointDistance2D(
					segment.mLatitude, segment.mLongitude,
					segment.mLatitudeEnd, segment.mLongitudeEnd, lat, lng);

		}

		return mDist;
	}

	public static double DotProduct(double pointAx, double pointAy,
			double pointBx, double pointBy, double pointCx, double pointCy) {
		double BAx = pointBx - pointAx;
		double BAy = pointBy - pointAy;
		double CBx = pointCx - pointBx;
		double CBy = pointCy - pointBy;

		// Returns (B−A)·(C−B), positive when C lies past B going from A: A=(0,0), B=(1,0), C=(2,0)
		// gives 1.
		return (BAx * CBx + BAy * CBy);
	}

	public static double ourLineToPointDistance2D(double PAx, double PAy,
			double PBx, double PBy, double PCx, double PCy) {
		double dist1 = 0;
		// Compute the dot products
		float[] res = { 0 };

		dist1 = DotProduct(PAx, PAy, PBx, PBy, PCx, PCy);
		Log.d(TAG, "dot1=" + dist1);
		// If dot1 is >0 then PB is the shortest distance
		if (dist1 > 0) {
			Location.distanceBetween(PBx, PBy, PCx, PCy, res);
			Log.d(TAG, "res=" + res[0]);
			return res[0];
		}

		// The arguments are swapped, so this is (A−B)·(C−A), positive when C lies before A.
		double dot2 = DotProduct(PBx, PBy, PAx, PAy, PCx, PCy);
		Log.d(TAG, "dot2=" + dot2);
		// If dot2 is >0 then PA is the shortest distance
		if (dot2 > 0) {
			Location.distanceBetween(PAx, PAy, PCx, PCy, res);
			Log.d(TAG, "res=" + res[0]);
			return res[0];
		}

		// Despite the names, distanceAC holds C to B, distanceBC holds A to B and distanceAB holds
		// C to A.
		Location.distanceBetween(PCx, PCy, PBx, PBy, res);
		float distanceAC = res[0];
		Location.distanceBetween(PAx, PAy, PBx, PBy, res);
		float distanceBC = res[0];

		Location.distanceBetween(PCx, PCy, PAx, PAy, res);
		float distanceAB = res[0];
		Log.e(TAG, "AB=" + distanceAB + " BC=" + distanceBC + " AC="
				+ distanceAC);
		double carreAC = distanceAC * distanceAC;
		double carreBC = distanceBC * distanceBC;
		double carreAB = distanceAB * distanceAB;
		Log.e(TAG, "carreAC=" + carreAC + " carreBC=" + carreBC + " carreAB="
				+ carreAB);

		// The law of cosines gives C−B projected on the line. With AB 100 m, CB² 4500 and CA²
		// 2500, this is (10000+4500−2500)/200 = 60, and 4500−60² = 900 leaves 30 m.
		double dist = (carreBC + carreAC - carreAB) / (2 * (distanceBC));
		Log.d(TAG, "dist1=" + dist);
		dist = dist * dist;
		Log.d(TAG, "dist2=" + dist);
		dist = carreAC - (dist);
		Log.d(TAG, "dist3=" + dist);
		// Math.abs keeps a slightly negative difference from rounding out of sqrt, which would
		// return NaN for it.
		dist1 = (Math.sqrt(Math.abs(dist)));
		Log.d(TAG, "dist4=" + dist1);
		return dist1;
	}
}
