/*
 * Carries one braille display input as a Parcelable: a command code, an argument and an event
 * time, all fixed at construction.
 */
package com.garleza.braille;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One input from the braille display: a command, its argument (a cell index or a dot pattern) and
 * the time it happened.
 */
public class BrailleInputEvent implements Parcelable {
	public static final Creator<BrailleInputEvent> CREATOR = new Creator<BrailleInputEvent>() {
		@Override
		public BrailleInputEvent createFromParcel(Parcel in) {
			// Reads in the order writeToParcel writes: command int, argument int, then time long;
			// changing one side without the other would swap or corrupt the fields.
			return new BrailleInputEvent(in.readInt(), in.readInt(), in.readLong());
		}

		@Override
		public BrailleInputEvent[] newArray(int size) {
			return new BrailleInputEvent[size];
		}
	};

	private final int command;
	private final int argument;
	private final long eventTime;

	public BrailleInputEvent(int command, int argument, long eventTime) {
		this.command = command;
		this.argument = argument;
		this.eventTime = eventTime;
	}

	public int getCommand() {
		return command;
	}

	public int getArgument() {
		return argument;
	}

	public long getEventTime() {
		return eventTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(command);
		out.writeInt(argument);
		out.writeLong(eventTime);
	}
}
