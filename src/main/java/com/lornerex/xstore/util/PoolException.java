package com.lornerex.xstore.util;

/**
 * PoolException indicates that a resource could not be allocated from a pool.
 */
public class PoolException extends Exception {

    /**
     * Construct a PoolException.
     *
     * @param message the exception message.
     * @param cause the root (causal) exception, or null.
     */
    public PoolException(String message, Throwable cause) {
        super(message, cause);
    }
}
