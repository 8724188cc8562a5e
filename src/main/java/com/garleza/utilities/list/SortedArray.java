package com.garleza.utilities.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in ascending order of its elements' natural order (they are Comparable); equal elements keep the order
 * they were added in.
 */
public class SortedArray<T> {
    private final List<T> elements = new ArrayList<T>();

    public SortedArray(Class<T> type) {
    }

    public void add(T element) {
        @SuppressWarnings("unchecked")
        Comparable<Object> key = (Comparable<Object>) element;
        int index = elements.size();
        while (index > 0 && key.compareTo(elements.get(index - 1)) < 0) index--;
        elements.add(index, element);
    }

    /** Removes the first element equal to the given one; returns whether one was found. */
    public boolean remove(T element) {
        return elements.remove(element);
    }

    public int getSize() {
        return elements.size();
    }

    public T getElement(int index) {
        return elements.get(index);
    }
}
