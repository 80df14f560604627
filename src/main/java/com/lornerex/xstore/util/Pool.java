package com.lornerex.xstore.util;

/**
 * A Pool hands out reusable resources, such as persistence contexts or
 * database connections, and takes them back when they are released.
 */
public interface Pool {

    /**
     * Answer whether or not the pool has been started.
     *
     * @return true if resources may be allocated.
     */
    boolean active();

    /**
     * Allocate a resource from the pool.
     *
     * @param wait true to wait for a release when no resource is free.
     * @return the allocated resource.
     * @throws PoolException if no resource could be allocated.
     */
    Object allocate(boolean wait) throws PoolException;

    /**
     * Answer the number of resources that may still be allocated.
     *
     * @return the number of available resources.
     */
    int available();

    /**
     * Return a resource to the pool.
     *
     * @param o the resource to release.
     */
    void release(Object o);

    /**
     * Start the pool.
     */
    void start();

    /**
     * Stop the pool.
     */
    void stop();
}
