package com.day.portlet.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An <code>Enumeration</code> over an <code>Iterator</code>. The iterator
 * is walked directly, nothing is copied.
 */
public class Enumerator implements Enumeration {

    /**
     * the wrapped iterator.
     */
    private final Iterator iterator;

    /**
     * Constructor.
     * @param iterator the iterator to walk
     */
    public Enumerator(Iterator iterator) {
        // The iterator itself is kept, so the enumeration sees the underlying collection as the
        // iterator does.
        this.iterator = iterator;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    /**
     * {@inheritDoc}
     */
    public Object nextElement() {
        // When exhausted this throws whatever the iterator's next throws, NoSuchElementException
        // by the Iterator contract.
        return iterator.next();
    }
}
