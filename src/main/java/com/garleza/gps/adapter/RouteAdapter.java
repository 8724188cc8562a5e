/*
 * Presents a computed route as a list of directions: a start row, a summary row, one numbered row
 * per segment and a finish row. getItem maps each list position onto that layout, offsetting
 * segment rows by two into the road's segment array. getView writes that text and adds a coloured
 * line badge for transit segments that carry colours. Each step's direction is given as a clock
 * hour, worked out from segment bearings and, for the first step, from the last compass heading
 * passed in through setLastCompassOrientation. While recalculating, the list collapses to a single
 * status row; refreshRoad swaps in a new road and redraws.
 */
package com.garleza.gps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.utils.CompassWrapper;
import com.garleza.gps.utils.KMLHandler;
import com.garleza.gps.utils.models.Road;
import com.garleza.gps.utils.models.Segment;
import com.garleza.textsize.TextSizeWrapper;

public class RouteAdapter extends ListAbstractAdapter {
	private Road mRoad;


	/**
	 * Text of row 0; it starts as the start-navigation string and can be replaced through
	 * setSpecialString.
	 */
	private String specialString;
	/**
	 * Localized stops text; segment descriptions that contain it get no clock direction.
	 */
	private String stops;
	private boolean isRecalculing = false;
	
	private boolean hasCompassSensor = false;
	
	/**
	 * Heading in degrees used for the first step; -1 means unknown and suppresses that step's
	 * direction.
	 */
	private float lastCompassOrientation;
	
	static class ViewHolder {
		TextViewList content;
		TextViewList line;
		float textSize = 0;
	}

	public RouteAdapter(Context context, Road r) {
		super(context, R.layout.garleza_gps_route_item);

		mRoad = r;
		specialString = context.getResources().getString(R.string.garleza_gps_start_nav);
		stops = context.getResources().getString(R.string.garleza_gps_stops);
		hasCompassSensor = CompassWrapper.isCompassAvailable(context);
		
	}
	
	public void setLastCompassOrientation(float lastCompassOrientation) {
		this.lastCompassOrientation = lastCompassOrientation;
	}

	@Override
	public Object getItem(int position) {
		if (isRecalculing) {
			// While recalculating, only row 0 has text, which matches getRealCount returning 1.
			return position == 0 ? mContext
					.getString(R.string.garleza_gps_newcalcul) : "";
		} else {
			if (mRoad != null && mRoad.mPoints != null
					&& position < getRealCount()) {

				// Example with 4 segments: getRealCount is 7. Row 0 is the start text, row 1 the
				// summary, rows 2 to 5 show segments 0 to 3 numbered 1 to 4, and row 6 is the
				// finish text.
				if (position == 0) {
					return specialString;
				} else if (position == 1) {
					return getRoadSummary();
				} else if (position == getRealCount() - 1) {
					return mContext.getResources().getStringArray(
							R.array.garleza_gps_gps_string_finish)[0];
				} else {
					String orientation = "";
					String distance = "";
					
					if (!TextUtils.isEmpty(mRoad.mPoints[position-2].mDescription) && !mRoad.mPoints[position-2].mDescription.contains(stops)){
						orientation = determineHourOrientation(position-2);
					}
					
					if (!TextUtils.isEmpty(mRoad.mPoints[position-2].mDistance)){
						distance = mRoad.mPoints[position-2].mDistance;
					}

					// The distance follows the description with no space between them, then a
					// space and the clock direction, which may be empty.
					return (position - 1 + " "
							+ mRoad.mPoints[position - 2].mDescription 
							+ distance + " " + orientation);
				}
			}
		}

		return "";
	}

	public String getRoadSummary() {
		// Called only after getItem has checked that mRoad is set; a missing distance or duration
		// becomes empty text.
		return mRoad.mName + " "
				+ mContext.getString(R.string.garleza_gps_route_display_to_display) + " "
				+ mRoad.mDescription + " "
				+ (mRoad.mDistance != null ? mRoad.mDistance : "") + " "
				+ (mRoad.mDuration != null ? mRoad.mDuration : "");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();

			holder.content = (TextViewList) convertView
					.findViewById(R.id.garleza_gps_description);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

			holder.line = (TextViewList) convertView
					.findViewById(R.id.garleza_gps_line);
			holder.line.setTextSize(TextSizeWrapper.getTextSize(0));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				holder.content = (TextViewList) convertView
						.findViewById(R.id.garleza_gps_description);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

				holder.line = (TextViewList) convertView
						.findViewById(R.id.garleza_gps_line);
				holder.line.setTextSize(TextSizeWrapper.getTextSize(0));

				convertView.setTag(holder);
			}
		}

		if (isRecalculing) {
			if (position == 0) {
				holder.content.setText(mContext
						.getString(R.string.garleza_gps_newcalcul));
				setStatesOnItem(holder.content);
			} else {
				holder.content.setText("");
				removeStatesOnItem(holder.content);
			}

			holder.line.setVisibility(View.GONE);

		} else {
			if (position < getRealCount()) {
				holder.content.setText((String) getItem(position));

				// Only segment rows can carry a line badge; the start, summary and finish rows
				// hide it.
				if (position > 1 && position < getRealCount() - 1) {
					Segment s = mRoad.mPoints[position - 2];

					if (s.travel_mode == KMLHandler.TRAVEL_MODE.TRANSIT) {
						if (!TextUtils.isEmpty(s.mBackgroundColor)
								&& !TextUtils.isEmpty(s.mTextColor)) {
							holder.line.setText(s.mLineshortName);

							holder.line.setTextColor(Color
									.parseColor(s.mTextColor));
							holder.line.setBackgroundColor(Color
									.parseColor(s.mBackgroundColor));

							holder.line.setVisibility(View.VISIBLE);
						} else {
							holder.line.setVisibility(View.GONE);
						}
					} else {
						holder.line.setVisibility(View.GONE);
					}
				} else {
					holder.line.setVisibility(View.GONE);
				}

				setStatesOnItem(holder.content);
			} else {
				holder.content.setText("");
				holder.line.setVisibility(View.GONE);
				removeStatesOnItem(holder.content);
			}
		}

		return convertView;
	}

	@Override
	public int getRealCount() {
		if (isRecalculing) {
			return 1;
		}

		// Without a road the count is 3, and getItem gives empty text for each of those rows.
		return (mRoad != null && mRoad.mPoints != null) ? ((mRoad.mPoints.length + 2) + 1)
				: 3;
	}

	public Road getRoad() {
		return mRoad;
	}

	public void refreshRoad(Road r) {
		mRoad = r;

		notifyDataSetChanged();
	}

	/**
	 * Returns the localized clock-hour text for turning onto the given segment. It returns empty
	 * text when the first step has no compass or the heading is -1.
	 */
	private String determineHourOrientation(int currentSegment) {
		Location mCurrentLocation = new Location(LocationManager.NETWORK_PROVIDER);
		Location mNextSegment = new Location(LocationManager.NETWORK_PROVIDER);
		Location mEndNextSegment = new Location(LocationManager.NETWORK_PROVIDER);
		
		float delta; // degrees
		float deltaHours;
		
		// The first step has no previous segment, so the compass heading stands in for the current
		// direction.
		if (currentSegment == 0){
			if (!hasCompassSensor || lastCompassOrientation == -1.0f){
				return "";
			}
			
			mNextSegment.setLatitude(mRoad.mPoints[0].mLatitude);
			mNextSegment.setLongitude(mRoad.mPoints[0].mLongitude);
			
			mEndNextSegment.setLatitude(mRoad.mPoints[0].mLatitudeEnd);
			mEndNextSegment.setLongitude(mRoad.mPoints[0].mLongitudeEnd);
			
			// Delta is the bearing from the segment end back to its start, minus the current
			// heading, shifted by 180 degrees. Going straight ahead therefore comes out near 360,
			// which maps to 12 o'clock.
			delta = (mEndNextSegment.bearingTo(mNextSegment) - lastCompassOrientation) + 180;
		}
		else{
			// For later steps, the current direction is the bearing from the previous segment's
			// start to this segment's start.
			mCurrentLocation.setLatitude(mRoad.mPoints[currentSegment - 1].mLatitude);
			mCurrentLocation.setLongitude(mRoad.mPoints[currentSegment - 1].mLongitude);
		
			mNextSegment.setLatitude(mRoad.mPoints[currentSegment].mLatitude);
			mNextSegment.setLongitude(mRoad.mPoints[currentSegment].mLongitude);
			
			mEndNextSegment.setLatitude(mRoad.mPoints[currentSegment].mLatitudeEnd);
			mEndNextSegment.setLongitude(mRoad.mPoints[currentSegment].mLongitudeEnd);
			
			delta = (mEndNextSegment.bearingTo(mNextSegment) - mCurrentLocation
					.bearingTo(mNextSegment)) + 180;
		}

		// bearingTo gives -180 to 180, so delta starts between -180 and 540, and one correction
		// brings it into 0 to 360.
		if (delta < 0 ) {
	        delta += 360;
	    }
		else if (delta > 360){
			delta -= 360;
		}

		// Twelve hours span 360 degrees, so each hour is 30 degrees. For example, delta 95 gives
		// 3.17, which rounds to 3, and delta 350 gives 11.67, which rounds to 12.
		deltaHours = (12 * delta / 360);

		// Round to the nearest hour
		deltaHours = (int) (deltaHours + 0.5);
		
		switch((int)deltaHours){
		// Both 0 and 12 give the 12 o'clock text, because rounding sends angles near 0 and near
		// 360 to opposite ends of the range.
		case 0:
			return mContext.getString(R.string.garleza_gps_orientation_12_display);
		case 1:
			return mContext.getString(R.string.garleza_gps_orientation_1_display);
		case 2:
			return mContext.getString(R.string.garleza_gps_orientation_2_display);
		case 3:
			return mContext.getString(R.string.garleza_gps_orientation_3_display);
		case 4:
			return mContext.getString(R.string.garleza_gps_orientation_4_display);
		case 5:
			return mContext.getString(R.string.garleza_gps_orientation_5_display);
		case 6:
			return mContext.getString(R.string.garleza_gps_orientation_6_display);
		case 7:
			return mContext.getString(R.string.garleza_gps_orientation_7_display);
		case 8:
			return mContext.getString(R.string.garleza_gps_orientation_8_display);
		case 9:
			return mContext.getString(R.string.garleza_gps_orientation_9_display);
		case 10:
			return mContext.getString(R.string.garleza_gps_orientation_10_display);
		case 11:
			return mContext.getString(R.string.garleza_gps_orientation_11_display); 
		case 12:
			return mContext.getString(R.string.garleza_gps_orientation_12_display);
		default:
			return "";
		
		}
	}

	public void setSpecialString(String specialString) {
		this.specialString = specialString;

		notifyDataSetChanged();
	}

	public void clear() {
		// Drops the road without redrawing; once the list redraws and until a new road is set, it
		// shows 3 blank rows.
		mRoad = null;
	}

	public void setRecalculing(boolean isRecalculing) {
		// Changes only the flag; the list shows the new state at its next redraw, for example
		// through refreshRoad or setSpecialString.
		this.isRecalculing = isRecalculing;
	}
	

}
