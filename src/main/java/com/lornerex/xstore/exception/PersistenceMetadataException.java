package com.lornerex.xstore.exception;

import com.lornerex.xstore.PersistenceManager;

/**
 * PersistenceMetadataException indicates that a problem was encountered
 * while processing classes and fields during metadata registration within
 * the persistence manager.
 */

public class PersistenceMetadataException extends PersistenceException {
  
  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------
  
  /**
   * The name of the class for which the exception occurred.
   */
  
  private String _className;
  
  
  /**
   * The name of the field for which the exception occurred.
   */
  
  private String _fieldName;
  
  
  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------
  
  /**
   * Construct a PersistenceMetadataException.
   *
   * @param pm the persistence manager.
   * @param className the class that caused the error.
   * @param fieldName the field that caused the error.
   * @param message a description of the error encountered.
   * @param cause the root (causal) exception.
   */
  
  public PersistenceMetadataException(PersistenceManager pm, String className,
      String fieldName, String message, Throwable cause) {
    super(pm, message, cause);
    _className = className;
    _fieldName = fieldName;
  }
  
  
  /**
   * Construct a PersistenceMetadataException.
   *
   * @param pm the persistence manager.
   * @param className the class that caused the error.
   * @param fieldName the field that caused the error.
   * @param message a description of the error encountered.
   */
  
  public PersistenceMetadataException(PersistenceManager pm, String className,
      String fieldName, String message) {
    // No cause is recorded, so trailer adds nothing.
    super(pm, message, null);
    _className = className;
    _fieldName = fieldName;
  }

  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    header();

    // Both names may be null, and string concatenation then prints them as "null".
    String msg = "  class: " + _className + "  field: " + _fieldName;
    _logger.error(msg);
    trailer();
  }
  
  
  /**
   * Return the name of the class for which the exception occurred.
   * 
   * @return the name of the class for which the exception occurred.
   */
  
  public String className() {
    // This returns the class name as passed to the constructor, which may be null.
    return _className;
  }
  
  
  /**
   * Return the name of the field for which the exception occurred.
   * 
   * @return the name of the field for which the exception occurred.
   */
  
  public String fieldName() {
    return _fieldName;
  }

}
