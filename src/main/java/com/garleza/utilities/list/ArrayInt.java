package com.garleza.utilities.list;

import java.util.Arrays;

/** A growable list of int values. */
public class ArrayInt {
    private int[] values = new int[16];
    private int size = 0;

    public void add(int value) {
        if (size == values.length) values = Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    /** Removes the value at index; the following ones move down. */
    public void remove(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index=" + index + " size=" + size);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    public int getSize() {
        return size;
    }

    public int[] toArray() {
        return Arrays.copyOf(values, size);
    }
}
