package com.garleza.utilities.preferences;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Read-only cursor with one row and one column, holding a single preference value. The declared
 * type decides which getter works, and every getter ignores columnIndex.
 */
public class GenericPreferencesCursor implements Cursor
{
	private static final String TAG = GenericPreferencesCursor.class.getName();
	/**
	 * -1 is before the row, 0 is on the row and 1 is after it. No other values are reached.
	 */
	private int index = -1;
	private GenericPreferencesProvider.Type type;
	private Object value;
	private String columnName;
	private boolean closed = false;
	
	public GenericPreferencesCursor(String columnName, GenericPreferencesProvider.Type type, Object value)
	{
		this.columnName = columnName;
		this.value = value;
		this.type = type;
	}
	
	@Override
	public int getCount() { return 1; }

	@Override
	public int getPosition() { return index; }

	@Override
	//For this Cursor Implementation, there is only one line, 
	// Do-nothing method, return true if trying to move to the first and only line.
	public boolean move(int offset)
	{
		Log.w(TAG, "move: This cursor contains 1 line");
		// Does not change index, so isFirst() stays false until moveToFirst, moveToLast or
		// moveToNext runs.
		return offset == 0;
	}

	@Override
	public boolean moveToPosition(int position)
	{
		Log.w(TAG, "move: This cursor contains 1 line");
		return position == 0;
	}

	@Override
	//There is only one line,
	// so, return true.
	public boolean moveToFirst() { index = 0; return true; }

	@Override
	public boolean moveToLast() { index = 0; return true; }

	@Override
	public boolean moveToNext()
	{
		Log.w(TAG, "moveToNext: This cursor contains 1 line");
		// From -1 the first call lands on the row and returns true. The next call moves to 1
		// (after last) and returns false. Further calls stay at 1.
		if(index <= 0) index++;
		return index == 0;
	}

	@Override
	public boolean moveToPrevious()
	{
		Log.w(TAG, "moveToPrevious: This cursor contains 1 line");
		return false;
	}

	@Override
	public boolean isFirst() { return index == 0; }

	@Override
	public boolean isLast() { return index == 0; }

	@Override
	public boolean isBeforeFirst() { return index < 0; }

	@Override
	public boolean isAfterLast() { return index > 0; }

	@Override
	//Any name maps to the first and only column.
	public int getColumnIndex(String columnName) { return 0; }

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException
	{
		// Unlike getColumnIndex, this checks the name as an exact, case-sensitive match.
		if(!this.columnName.equals(columnName))throw new IllegalArgumentException();
		return 0;
	}

	@Override
	//Only returning the first and only column name.
	public String getColumnName(int columnIndex) { return columnName; }

	@Override
	//Only returning the first and only column name.
	public String[] getColumnNames() { return new String[] { columnName }; }

	@Override
	// There is always exactly one column.
	public int getColumnCount() { return 1; }

	@Override
	public byte[] getBlob(int columnIndex)
	{
		// Checks the declared type's cursorTypeEquivalent, not the runtime class of value.
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_BLOB) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		return (byte[]) value;
	}

	@Override
	public String getString(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_STRING) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());		
		return (String) value;
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) { Log.w(TAG, "respond: Not Implemented"); }

	@Override
	public short getShort(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_INTEGER) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		// BOOLEAN maps to FIELD_TYPE_INTEGER, so a Boolean value is returned as 1 or 0. Otherwise
		// value must be a Short.
		return value instanceof Boolean ? (((Boolean)value) ? Short.valueOf("1") : Short.valueOf("0")) : (Short) value;
	}

	@Override
	public int getInt(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_INTEGER) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		// Passes for INTEGER, BOOLEAN and LONG alike. A BOOLEAN value is held as a Short 1 or 0
		// (a Boolean is returned as 1 or 0), an INTEGER value as an Integer.
		return value instanceof Boolean ? (((Boolean)value) ? 1 : 0) : ((Number)value).intValue();
	}

	@Override
	public long getLong(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_INTEGER) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		// The check passes for INTEGER, BOOLEAN and LONG alike. A BOOLEAN value is held as a
		// Short 1 or 0 and an INTEGER value as an Integer, both widened here to long.
		return value instanceof Boolean ? (((Boolean)value) ? 1 : 0) : ((Number)value).longValue();
	}

	@Override
	public float getFloat(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_FLOAT) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		return (Float)value;
	}

	@Override
	public double getDouble(int columnIndex)
	{
		if(type.cursorTypeEquivalent != Cursor.FIELD_TYPE_FLOAT) throw new ClassCastException("Warning: You try to cast a "+value.getClass().getName());
		// FLOAT values are held as Float and widened here.
		return ((Float)value).doubleValue();
	}

	@Override
	public int getType(int columnIndex) { return type.cursorTypeEquivalent; }

	@Override
	public boolean isNull(int columnIndex) { return type.cursorTypeEquivalent == Cursor.FIELD_TYPE_NULL || value == null; }

	//Nothing to do to for a dummy deactivation
	@Override
	public void deactivate() { Log.w(TAG, "deactivate: Not Implemented"); }

	// or to requery!
	@Override
	public boolean requery() { Log.w(TAG, "requery: Not Implemented"); return false; }

	@Override
	public void close() { this.closed = true; }

	@Override
	public boolean isClosed() { return this.closed; }

	@Override
	public void registerContentObserver(ContentObserver observer) { Log.w(TAG, "registerContentObserver: Not Implemented"); }

	@Override
	public void unregisterContentObserver(ContentObserver observer) { Log.w(TAG, "unregisterContentObserver: Not Implemented"); }

	@Override
	public void registerDataSetObserver(DataSetObserver observer) { Log.w(TAG, "registerDataSetObserver: Not Implemented"); }

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) { Log.w(TAG, "unregisterDataSetObserver: Not Implemented"); }

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) { Log.w(TAG, "setNotificationUri: Not Implemented"); }

	@Override
	public Uri getNotificationUri() { Log.w(TAG, "getNotificationUri: Not Implemented"); return null; }

	@Override
	public boolean getWantsAllOnMoveCalls() { Log.w(TAG, "getWantsAllOnMoveCalls: Not Implemented"); return false; }

	@Override
	public void setExtras(Bundle extras) { Log.w(TAG, "setExtras: Not Implemented"); }

	@Override
	public Bundle getExtras() { Log.w(TAG, "getExtras: Not Implemented"); return null; }

	@Override
	public Bundle respond(Bundle extras) { Log.w(TAG, "respond: Not Implemented"); return null; }

}
