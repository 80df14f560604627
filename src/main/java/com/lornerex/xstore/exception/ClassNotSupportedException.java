package com.lornerex.xstore.exception;

import com.lornerex.xstore.ClassMap;
import com.lornerex.xstore.DatabaseMap;
import com.lornerex.xstore.PersistenceManager;

/**
 * A ClassNotSupportedException indicates that an operation could not be
 * performed on the store because the class isn't supported on the store.
 */

public class ClassNotSupportedException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The persistent class that caused the error.
   */

  private ClassMap _cmap;


  /**
   * The database that is missing support for the class.
   */

  private DatabaseMap _dmap;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct a ClassNotSupportedException.
   *
   * @param pm the persistence manager.
   * @param cmap the class that caused the error.
   * @param dmap the database that can not support the class.
   * @param cause the root (causal) exception.
   */

  public ClassNotSupportedException(PersistenceManager pm, ClassMap cmap,
      DatabaseMap dmap, Throwable cause) {
    // The cause is kept, so trailer logs it after the class and database details.
    super(pm, "class not supported by this database", cause);
    _cmap = cmap;
    _dmap = dmap;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    header();

    // cmap and dmap are used without null checks, so both must be non-null when handle runs.
    String msg = "  class: " + _cmap.classID() + " " + _cmap.name() +
        "\n  database: " + _dmap.databaseID() + " " + _dmap.name();

    // The cause is attached here and logged again by trailer when it is non-null.
    _logger.error(msg, getCause());
    trailer();
  }

}
