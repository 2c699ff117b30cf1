package com.day.util;

import java.util.LinkedList;

/**
 * An unbounded, thread-safe FIFO queue whose consumer blocks while it is
 * empty. Once closed, objects enqueued are dropped, and {@link #dequeue()}
 * hands out what is left, then throws <code>InterruptedException</code>.
 */
public class Queue {

    private final LinkedList items = new LinkedList();

    private boolean closed;

    /**
     * Appends an object; dropped if the queue is closed.
     * @param o the object to append
     */
    public synchronized void enqueue(Object o) {
        if (!closed) {
            items.addLast(o);
            // notifyAll, since several consumers may wait and close uses the same monitor.
            notifyAll();
        }
    }

    /**
     * Removes and returns the first object, waiting while the queue is empty.
     * @return the first object
     * @throws InterruptedException if the queue is (or gets) closed and empty,
     *         or the waiting thread is interrupted
     */
    public synchronized Object dequeue() throws InterruptedException {
        // A loop, not an if: another woken consumer may already have taken the item.
        while (!closed && items.isEmpty()) {
            wait();
        }
        // After close, queued items are still handed out; only closed and empty throws.
        if (items.isEmpty()) {
            throw new InterruptedException("queue closed");
        }
        return items.removeFirst();
    }

    /**
     * Closes the queue and wakes the waiting consumers.
     */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
