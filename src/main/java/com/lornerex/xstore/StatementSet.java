package com.lornerex.xstore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A StatementSet is a set of SQL statements associated with a
 * particular persistable class mapping within a particular database.
 */

class StatementSet {

  //------------------------------------------------------------------
  // Protected fields
  //------------------------------------------------------------------

  /**
   * The database connection associated with this statement set.
   */

  Connection _connection;
  
  
  /**
   * The SQL statement for loading a row containing this class.
   */
  
  PreparedStatement _selectStmt;
  
  
  /**
   * The SQL statement for storing a row containing this class.
   */
  
  PreparedStatement _insertStmt;
  
  
  /**
   * The SQL statement for updating a row containing this class.
   */
  
  PreparedStatement _updateStmt;
  
  
  /**
   * The SQL statement for deleting a row containing this class.
   */
  
  PreparedStatement _deleteStmt;

  
  //------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------

  /**
   * Construct a statement set.
   * 
   * @param con the database connection.
   */

  StatementSet(Connection con) {
    // The connection is stored as given. close releases only the statements, never this
    // connection.
    _connection = con;
    
    // All four statements start null, so each getter may return null until its setter has been
    // called.
    _deleteStmt = null;
    _insertStmt = null;
    _selectStmt = null;
    _updateStmt = null;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Return the database connection associated with this statement set.
   * 
   * @return the database connection associated with this statement set.
   */

  Connection connection() {
    return _connection;
  }


  /**
   * Return the delete statement for this statement set. May be null.
   * 
   * @return the delete statement for this statement set.
   */

  PreparedStatement deleteStatement() {
    return _deleteStmt;
  }


  /**
   * Set the delete statement for this statement set.
   * 
   * @param stmt the delete statement for this statement set.
   */
  
  void deleteStatement(PreparedStatement stmt) {
    // Like the other setters, this overwrites the previous statement without closing it. Close the
    // old one first if it is no longer needed.
    _deleteStmt = stmt;
  }


  /**
   * Return the insert statement for this statement set. May be null.
   * 
   * @return the insert statement for this statement set.
   */

  PreparedStatement insertStatement() {
    return _insertStmt;
  }
  
  
  /**
   * Set the insert statement for this statement set.
   * 
   * @param stmt the insert statement for this statement set.
   */
  
  void insertStatement(PreparedStatement stmt) {
    _insertStmt = stmt;
  }


  /**
   * Return the select statement for this statement set. May be null.
   * 
   * @return the select statement for this statement set.
   */

  PreparedStatement selectStatement() {
    return _selectStmt;
  }
  
  
  /**
   * Set the select statement for this statement set.
   * 
   * @param stmt the select statement for this statement set.
   */
  
  void selectStatement(PreparedStatement stmt) {
    _selectStmt = stmt;
  }


  /**
   * Return the update statement for this statement set. May be null.
   * 
   * @return the update statement for this statement set.
   */

  PreparedStatement updateStatement() {
    return _updateStmt;
  }
  
  
  /**
   * Set the update statement for this statement set.
   * 
   * @param stmt the update statement for this statement set.
   */
  
  void updateStatement(PreparedStatement stmt) {
    _updateStmt = stmt;
  }


  /**
   * Close the prepared statements associated with this statement set.
   */

  void close() {
    // Each field is nulled after closing, so calling close again is harmless and the getters
    // return null afterwards.
    closeStmt(_deleteStmt);
    _deleteStmt = null;

    closeStmt(_insertStmt);
    _insertStmt = null;

    closeStmt(_selectStmt);
    _selectStmt = null;

    closeStmt(_updateStmt);
    _updateStmt = null;
  }


  /**
   * Close the specified prepared statement.
   * 
   * @param stmt the prepared statement to close.
   */

  void closeStmt(PreparedStatement stmt) {
    // Null statements are skipped, so a partly filled set can be closed. Close errors are
    // swallowed so that one failure does not stop the remaining statements from closing.
    if (stmt != null) {
      try {
        stmt.close();
      } catch (SQLException e) {
        // Ignore.
      }
    }
  }

}
