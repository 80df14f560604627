package com.lornerex.xstore.exception;

import com.lornerex.xstore.PersistenceManager;

/**
 * ClassNotRegisteredException is thrown when an attempt is made to
 * perform a persistence operation on a class that hasn't been
 * registered with the persistence manager.
 */

public class ClassNotRegisteredException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The name of the class that caused the error.
   */

  private String _className;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct a ClassNotRegisteredException.
   *
   * @param pm the persistence manager.
   * @param className the name of the class that caused the error.
   */

  public ClassNotRegisteredException(PersistenceManager pm, String className) {
    // No cause is passed, so trailer logs nothing for this exception.
    super(pm, "class not registered with persistence manager", null);
    _className = className;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    // The detail line is logged between header and trailer, and this order sets the order of the
    // log entries.
    header();
    _logger.error("  class: " + _className);
    trailer();
  }

}
