package com.garleza.utilities.list;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * @param <T> EnumerationIterator is a class that can handle primary three enumeration objects like
 * Iterable, Iterator and Enumeration interfaces. Advantage of this class is that it combines these
 * three interfaces into one class.
 */
public class EnumerationIterator<T> implements Iterable<T>, Enumeration<T>, Iterator<T> {

    private Enumeration<T> enumeration;
    private Iterator<T> iterator;
    private T[] array;
    private int actualIndex;

    /**
     * Keeps the passed array itself, not a copy; a null array yields no elements.
     */
    @SafeVarargs
    public EnumerationIterator(T... array) {
        this.array = array;
        this.actualIndex = 0;
    }

    /**
     * Checks the enumeration, then the iterator, then the array. Past the end it returns null
     * rather than throwing.
     */
    public T getNextElement() {
        return (enumeration != null) ? enumeration.nextElement() : (iterator != null) ? iterator.next() : (array != null && actualIndex < array.length) ? array[actualIndex++] : null;
    }

    @Override
    public boolean hasMoreElements() {
        return hasNextElement();
    }

    @Override
    public boolean hasNext() {
        return hasNextElement();
    }

    public boolean hasNextElement() {
        return (enumeration != null) ? enumeration.hasMoreElements() : (iterator != null) ? iterator.hasNext() : (array != null && actualIndex < array.length);
    }

    @Override
    public Iterator<T> iterator() {
        // Returns itself, so only one pass is possible; a second for-each sees nothing.
        return this;
    }

    @Override
    public T next() {
        return getNextElement();
    }

    @Override
    public T nextElement() {
        return getNextElement();
    }

    /**
     * Does nothing; no element is removed.
     */
    @Override
    public void remove() { }
    
}
