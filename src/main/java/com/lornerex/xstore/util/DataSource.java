package com.lornerex.xstore.util;

/**
 * A data source that holds resources of its own, which are freed when the
 * persistence manager shuts down.
 */
public interface DataSource extends javax.sql.DataSource {

    /**
     * Close the data source and free its resources.
     */
    void close();
}
