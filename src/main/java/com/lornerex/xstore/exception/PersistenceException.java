package com.lornerex.xstore.exception;

import com.lornerex.xstore.PersistenceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PersistenceException is an exceptional condition that arises during normal
 * persistence operations.
 */

public class PersistenceException extends RuntimeException {

  //------------------------------------------------------------------
  // Protected fields.
  //------------------------------------------------------------------


  /**
   * The logger associated with this exception.
   */

  protected static Log _logger =
    LogFactory.getLog(PersistenceException.class);


  /**
   * The persistence manager.
   */

  protected PersistenceManager _pm;


  /**
   * Construct a PersistenceException with a default message.
   *
   * @param pm the persistence manager.
   * @param cause the root (causal) exception.
   */

  public PersistenceException(PersistenceManager pm, Throwable cause) {
    // This is unchecked, so callers are not forced to catch it even where methods declare it.
    super("persistence exception", cause);
    _pm = pm;
  }


  /**
   * Construct a PersistenceException.
   *
   * @param pm the persistence manager.
   * @param message the exception message.
   * @param cause the root (causal) exception.
   */

  public PersistenceException(PersistenceManager pm, String message,
      Throwable cause) {
    super(message, cause);
    _pm = pm;
  }


  /**
   * Construct a PersistenceException without a reference to the persistence
   * manager.
   *
   * @param message the exception message.
   * @param cause the root (causal) exception.
   */

  public PersistenceException(String message, Throwable cause) {
    // _pm stays null here, so handlers that look up names must check it first.
    super(message, cause);
    _pm = null;
  }

  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle the PersistenceException.
   */

  public void handle() {
    // Subclasses insert their detail lines between header and trailer.
    header();
    trailer();
  }


  /**
   * Output the header for this exception.
   */

  public void header() {
    // name reports the runtime class, so each subclass logs its own class name without overriding
    // it.
    String msg = name() + ": " + getMessage();
    _logger.error(msg);
  }


  /**
   * Output the cause of this exception, if any.
   */

  public void trailer() {
    Throwable cause = getCause();
    // Nothing is logged when there is no cause.
    if (cause != null) {
      String msg = "  caused by: " + cause.toString();
      _logger.error(msg, cause);
    }
  }


  /**
   * The persistence manager associated with this exception.
   *
   * @return the persistence manager associated with this exception.
   */

  public PersistenceManager manager() {
    return _pm;
  }


  /**
   * The name of this type of persistence exception.
   *
   * @return the name of this type of persistence exception.
   */

  public String name() {
    return getClass().getName();
  }

}
