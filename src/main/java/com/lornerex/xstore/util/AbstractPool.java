package com.lornerex.xstore.util;

import java.util.Vector;

/**
 * An AbstractPool holds up to a fixed number of resources, which a subclass
 * creates on demand, and hands them out to one user at a time.
 */
public abstract class AbstractPool implements Pool {

    /**
     * Construct a started pool.
     *
     * @param maxSize the largest number of resources the pool creates.
     */
    protected AbstractPool(int maxSize) {
        _maxSize = maxSize;
        _free = new Vector();
        _active = true;
    }

    /**
     * Create a new resource for the pool.
     *
     * @return the new resource.
     */
    protected abstract Object createResource();

    /**
     * Answer whether or not the pool has been started.
     *
     * @return true if resources may be allocated.
     */
    public synchronized boolean active() {
        return _active;
    }

    /**
     * Allocate a free resource, or create one while fewer than the maximum
     * exist.  Otherwise wait for a release, if requested.
     *
     * @param wait true to wait for a release when no resource is free.
     * @return the allocated resource.
     * @throws PoolException if the pool is stopped, or is exhausted and
     *         wait is false.
     */
    public synchronized Object allocate(boolean wait) throws PoolException {
        while (_active) {
            Object o = null;
            if (!_free.isEmpty()) {
                o = _free.remove(_free.size() - 1);
            } else if (_created < _maxSize) {
                o = createResource();
                _created++;
            }
            if (o != null) {
                _inUse++;
                _allocations++;
                return o;
            }
            if (!wait) {
                throw new PoolException(_msg[0], null);
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new PoolException(_msg[2], e);
            }
        }
        throw new PoolException(_msg[1], null);
    }

    /**
     * Answer the number of resources that may still be allocated.
     *
     * @return the number of free resources plus those not yet created.
     */
    public synchronized int available() {
        return _free.size() + _maxSize - _created;
    }

    /**
     * Return a resource to the pool and wake a waiting allocation.
     *
     * @param o the resource to release.
     */
    public synchronized void release(Object o) {
        _free.add(o);
        _inUse--;
        notify();
    }

    /**
     * Start the pool.
     */
    public synchronized void start() {
        _active = true;
    }

    /**
     * Stop the pool and wake every waiting allocation.
     */
    public synchronized void stop() {
        _active = false;
        notifyAll();
    }

    /**
     * Describe the use of the pool in one line.
     *
     * @return the pool statistics.
     */
    public synchronized String statistics() {
        return new StringBuffer("pool: size ").append(_maxSize)
            .append(", created ").append(_created)
            .append(", in use ").append(_inUse)
            .append(", allocations ").append(_allocations).toString();
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Error messages. */
    private static final String[] _msg = {
        /* 0 */ "no resource available.",
        /* 1 */ "pool is stopped.",
        /* 2 */ "interrupted while waiting for a resource."
    };

    /** The largest number of resources. */
    private int _maxSize;

    /** The number of resources created. */
    private int _created;

    /** The number of resources allocated and not released. */
    private int _inUse;

    /** The number of allocations. */
    private int _allocations;

    /** True while the pool is started. */
    private boolean _active;

    /** The free resources. */
    private Vector _free;
}
