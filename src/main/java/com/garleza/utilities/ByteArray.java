/*
 * Writes append at size and reads move readIndex forward on their own, so values must be read back
 * with the matching read methods in the order they were written. Reading past the written bytes
 * throws ArrayIndexOutOfBoundsException.
 */
package com.garleza.utilities;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer written at its end and read from a cursor at its start. Integers are
 * 4 bytes big-endian, booleans one byte, enums their ordinal, strings and arrays their length
 * (-1 for null) then their content, Binarizable objects what their serializeBinary writes.
 */
public class ByteArray {
	private byte[] data = new byte[64];
	private int size = 0;
	/**
	 * Reading never removes data: toArray and getSize still cover every written byte, whatever has
	 * been read.
	 */
	private int readIndex = 0;

	public int getSize() {
		return size;
	}

	/** The bytes written so far. */
	public byte[] toArray() {
		return Arrays.copyOf(data, size);
	}

	private void ensure(int more) {
		if (size + more > data.length) {
			// Grows to at least double: a full 64-byte buffer taking 4 more becomes 128, while an
			// empty one taking 200 becomes 200.
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + more));
		}
	}

	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) {
		ensure(length);
		System.arraycopy(bytes, offset, data, size, length);
		size += length;
	}

	private byte readByte() {
		// The bound is size, not data.length, so spare capacity past the written bytes is never
		// read.
		if (readIndex >= size) throw new ArrayIndexOutOfBoundsException("End of ByteArray reached");
		return data[readIndex++];
	}

	public void writeInteger(int value) {
		ensure(4);
		// Big-endian, most significant byte first: 258 is written as 00 00 01 02.
		data[size++] = (byte) (value >>> 24);
		data[size++] = (byte) (value >>> 16);
		data[size++] = (byte) (value >>> 8);
		data[size++] = (byte) value;
	}

	public int readInteger() {
		// Masking with 0xFF stops sign extension, and Java evaluates operands left to right, so
		// the four bytes are read in written order.
		return ((readByte() & 0xFF) << 24) | ((readByte() & 0xFF) << 16) | ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
	}

	public void writeBoolean(boolean value) {
		ensure(1);
		data[size++] = (byte) (value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public void writeEnum(Enum<?> value) {
		writeInteger(value == null ? -1 : value.ordinal());
	}

	public <E extends Enum<E>> E readEnum(Class<E> type) {
		int ordinal = readInteger();
		// The ordinal indexes the declaration order, so the enum's constants must keep their order
		// between writing and reading; an out-of-range ordinal throws.
		return ordinal < 0 ? null : type.getEnumConstants()[ordinal];
	}

	public void writeString(String value) {
		if (value == null) {
			writeInteger(-1);
		} else {
			// The length is the UTF-8 byte count, not the char count: "é" is written as length 2.
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			writeInteger(bytes.length);
			write(bytes);
		}
	}

	public String readString() {
		int length = readInteger();
		if (length < 0) return null;
		if (readIndex + length > size) throw new ArrayIndexOutOfBoundsException("End of ByteArray reached");
		String value = new String(data, readIndex, length, StandardCharsets.UTF_8);
		readIndex += length;
		return value;
	}

	public void writeIntegerArray(int[] values) {
		if (values == null) {
			writeInteger(-1);
		} else {
			writeInteger(values.length);
			for (int value : values) writeInteger(value);
		}
	}

	public int[] readIntegerArray() {
		int length = readInteger();
		if (length < 0) return null;
		int[] values = new int[length];
		for (int i = 0; i < length; i++) values[i] = readInteger();
		return values;
	}

	public void writeBinarizable(Binarizable value) {
		// No length or type is written, so readBinarizable works only if parseBinary reads exactly
		// what serializeBinary wrote.
		value.serializeBinary(this);
	}

	/** Builds the object with its no-argument constructor, then lets it parse its fields. */
	public <T extends Binarizable> T readBinarizable(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			// This lets a private no-argument constructor be used.
			constructor.setAccessible(true);
			T value = constructor.newInstance();
			value.parseBinary(this);
			return value;
		} catch (ReflectiveOperationException exception) {
			throw new IllegalArgumentException("Can't create " + type.getName(), exception);
		}
	}

	/** Reads a count, then that many objects (see readBinarizable). */
	@SuppressWarnings("unchecked")
	public <T extends Binarizable> T[] readBinarizableArray(Class<T> type) {
		int length = readInteger();
		if (length < 0) return null;
		// Array.newInstance gives an array of the runtime element type, which a generic new T[]
		// cannot.
		T[] values = (T[]) Array.newInstance(type, length);
		for (int i = 0; i < length; i++) values[i] = readBinarizable(type);
		return values;
	}
}
