package com.lornerex.xstore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A statement manager holds the SQL text of the select, insert, update and
 * delete statements of a persistence map, and the statements prepared from
 * them on each database connection.  A statement is prepared once per
 * connection and handed back again on later calls with the same connection.
 *
 * This class should not be instantiated directly by application programs.
 */
class StatementManager {

    /**
     * Construct an empty statement manager.
     */
    StatementManager () {
        _sets = new HashMap();
    }

    /**
     * Record the SQL text of the select statement.
     *
     * @param sql the SQL text.
     */
    void selectStatement (String sql) {
        _select = sql;
    }

    /**
     * Record the SQL text of the insert statement.
     *
     * @param sql the SQL text.
     */
    void insertStatement (String sql) {
        _insert = sql;
    }

    /**
     * Record the SQL text of the update statement.
     *
     * @param sql the SQL text.
     */
    void updateStatement (String sql) {
        _update = sql;
    }

    /**
     * Record the SQL text of the delete statement.
     *
     * @param sql the SQL text.
     */
    void deleteStatement (String sql) {
        _delete = sql;
    }

    /**
     * Retrieves the select statement prepared on a connection.
     *
     * @param con database connection.
     * @return the prepared statement.
     * @throws SQLException if the statement cannot be prepared.
     */
    synchronized PreparedStatement selectStatement (Connection con) throws SQLException {
        StatementSet set = statementSet(con);
        if (set.selectStatement() == null) {
            set.selectStatement(con.prepareStatement(_select));
        }
        return set.selectStatement();
    }

    /**
     * Retrieves the insert statement prepared on a connection.
     *
     * @param con database connection.
     * @return the prepared statement.
     * @throws SQLException if the statement cannot be prepared.
     */
    synchronized PreparedStatement insertStatement (Connection con) throws SQLException {
        StatementSet set = statementSet(con);
        if (set.insertStatement() == null) {
            set.insertStatement(con.prepareStatement(_insert));
        }
        return set.insertStatement();
    }

    /**
     * Retrieves the update statement prepared on a connection.
     *
     * @param con database connection.
     * @return the prepared statement.
     * @throws SQLException if the statement cannot be prepared.
     */
    synchronized PreparedStatement updateStatement (Connection con) throws SQLException {
        StatementSet set = statementSet(con);
        if (set.updateStatement() == null) {
            set.updateStatement(con.prepareStatement(_update));
        }
        return set.updateStatement();
    }

    /**
     * Retrieves the delete statement prepared on a connection.
     *
     * @param con database connection.
     * @return the prepared statement.
     * @throws SQLException if the statement cannot be prepared.
     */
    synchronized PreparedStatement deleteStatement (Connection con) throws SQLException {
        StatementSet set = statementSet(con);
        if (set.deleteStatement() == null) {
            set.deleteStatement(con.prepareStatement(_delete));
        }
        return set.deleteStatement();
    }

    /**
     * Close every prepared statement.
     */
    synchronized void close () {
        for (Iterator i = _sets.values().iterator(); i.hasNext(); ) {
            ((StatementSet)i.next()).close();
        }
        _sets.clear();
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /**
     * Find the statement set of a connection, or create it.  The sets of
     * connections that were closed since are dropped first.
     *
     * @param con database connection.
     * @return the statement set of the connection.
     * @throws SQLException if a connection cannot be checked.
     */
    private StatementSet statementSet (Connection con) throws SQLException {
        StatementSet set = (StatementSet)_sets.get(con);
        if (set == null) {
            for (Iterator i = _sets.values().iterator(); i.hasNext(); ) {
                StatementSet old = (StatementSet)i.next();
                if (old.connection().isClosed()) {
                    old.close();
                    i.remove();
                }
            }
            set = new StatementSet(con);
            _sets.put(con, set);
        }
        return set;
    }

    /** SQL text of the select statement. */
    private String _select;

    /** SQL text of the insert statement. */
    private String _insert;

    /** SQL text of the update statement. */
    private String _update;

    /** SQL text of the delete statement. */
    private String _delete;

    /** Statement sets by connection. */
    private HashMap _sets;
}
