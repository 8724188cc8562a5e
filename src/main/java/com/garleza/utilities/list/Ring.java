package com.garleza.utilities.list;

import java.util.ArrayList;
import java.util.List;

/** A circular list with a current position: next() moves on and wraps to the first element. */
public class Ring<T> {
    private final List<T> elements = new ArrayList<T>();
    private int current = 0;

    public void add(T element) {
        elements.add(element);
    }

    public int getSize() {
        return elements.size();
    }

    public void next() {
        if (!elements.isEmpty()) current = (current + 1) % elements.size();
    }

    /** The current element, or null when the ring is empty. */
    public T get() {
        return elements.isEmpty() ? null : elements.get(current);
    }

    /** Moves to the first element equal to the given one; returns false (and stays) if none is. */
    public boolean reach(T element) {
        int index = elements.indexOf(element);
        if (index >= 0) current = index;
        return index >= 0;
    }

    public void clear() {
        elements.clear();
        current = 0;
    }
}
