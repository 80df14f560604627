package com.lornerex.xstore.exception;

import com.lornerex.xstore.PersistenceManager;

/**
 * DatabaseNotRegisteredException is thrown when an attempt is made to
 * perform a persistence operation on an database that hasn't been
 * registered with the persistence manager.
 */

public class DatabaseNotRegisteredException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The name of the database that caused the error.
   */

  private String _databaseName;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct a DatabaseNotRegisteredException.
   *
   * @param pm the persistence manager.
   * @param databaseName the name of the database that caused the error.
   */

  public DatabaseNotRegisteredException(PersistenceManager pm,
      String databaseName) {
    // No cause is passed, so trailer adds nothing.
    super(pm, "database not registered with persistence manager", null);
    _databaseName = databaseName;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    header();
    // Only the name passed to the constructor is logged, since no database object is available.
    _logger.error("  database: " + _databaseName);
    trailer();
  }

}
