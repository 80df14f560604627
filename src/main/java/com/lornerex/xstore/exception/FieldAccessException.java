package com.lornerex.xstore.exception;

import com.lornerex.xstore.ClassMap;
import com.lornerex.xstore.PersistenceManager;

/**
 * FieldAccessException indicates that an illegal access occurred
 * when attempting to access a field.
 */

public class FieldAccessException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The name of the field on which the access was attempted.
   */

  private String _name;


  /**
   * The persistent class that caused the error.
   */

  private ClassMap _cmap;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct a FieldAccessException.
   *
   * @param pm the persistence manager.
   * @param cmap the class that caused the error.
   * @param name the name of the field.
   * @param cause the root (causal) exception.
   */

  public FieldAccessException(PersistenceManager pm, ClassMap cmap,
      String name, Throwable cause) {
    // The message ends with a period, unlike the other persistence exception messages.
    super(pm, "illegal access attempted on field.", cause);
    _cmap = cmap;
    _name = name;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    header();

    // cmap is dereferenced without a check, so it must be non-null when handle runs.
    String msg = "  class: " + _cmap.name() + " (" + _cmap.classID() +
        ")\n  field: " + _name;

    // The cause is logged here with the field details and again by trailer when it is non-null.
    _logger.error(msg, getCause());
    trailer();
  }

}
