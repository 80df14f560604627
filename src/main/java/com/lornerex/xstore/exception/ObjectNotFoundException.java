package com.lornerex.xstore.exception;

import com.lornerex.xstore.ClassMap;
import com.lornerex.xstore.DatabaseMap;
import com.lornerex.xstore.LOID;
import com.lornerex.xstore.PersistenceManager;

/**
 * ObjectNotFoundException is thrown when an object with the specified
 * class, database, and oid cannot be found.
 */

public class ObjectNotFoundException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The LOID for which the object could not be found.
   */

  private LOID _loid;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct an ObjectNotFoundException.
   *
   * @param pm the persistence manager.
   * @param loid the LOID for which no object was found.
   * @param cause the root (causal) exception, or null.
   */

  public ObjectNotFoundException(PersistenceManager pm, LOID loid,
      Throwable cause) {
    super(pm, "object not found", cause);
    _loid = loid;
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Handle this exception.
   */

  public void handle() {
    header();

    // With a null LOID, only the header and any cause are logged.
    if (_loid != null) {
      short dbID = _loid.databaseID();
      short classID = _loid.classID();
      DatabaseMap dmap = null;
      ClassMap cmap = null;

      // Without a manager, or when an ID does not resolve, the name is left empty and only the
      // numeric ID is shown. This differs from InvalidReferenceException.
      if (_pm != null) {
        dmap = _pm.findDatabase(dbID);
        cmap = _pm.findClass(classID);
      }

      String msg = "  database: " + dbID + " " +
        ((dmap != null) ? dmap.name() : "") +
        "\n  class: " + classID + " " +
        ((cmap != null) ? cmap.name() : "") +
        "\n  oid: " + _loid.oid();

      _logger.error(msg);
    }

    trailer();
  }

}
