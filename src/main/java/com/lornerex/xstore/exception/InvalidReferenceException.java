package com.lornerex.xstore.exception;

import com.lornerex.xstore.ClassMap;
import com.lornerex.xstore.DatabaseMap;
import com.lornerex.xstore.LOID;
import com.lornerex.xstore.PersistenceManager;

/**
 * InvalidReferenceException is thrown when an object reference (LOID) is
 * not valid.
 */

public class InvalidReferenceException extends PersistenceException {

  //------------------------------------------------------------------
  // Private fields.
  //------------------------------------------------------------------

  /**
   * The LOID that is in error.
   */

  private LOID _loid;


  //------------------------------------------------------------------
  // Public constructor.
  //------------------------------------------------------------------

  /**
   * Construct an InvalidReferenceException.
   *
   * @param pm the persistence manager.
   * @param loid the LOID that is invalid.
   */

  public InvalidReferenceException(PersistenceManager pm, LOID loid) {
    super(pm, "object reference is not valid", null);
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

    // With a null LOID, only the header is logged.
    if (_loid != null) {
      short dbID = _loid.databaseID();
      short classID = _loid.classID();
      DatabaseMap dmap = null;
      ClassMap cmap = null;

      // The manager may be null, and then both names fall back to "does not exist". The numeric
      // IDs are always printed so the reference can still be traced.
      if (_pm != null) {
        dmap = _pm.findDatabase(dbID);
        cmap = _pm.findClass(classID);
      }

      String msg = "  database: " + dbID + " " +
          ((dmap != null) ? dmap.name() : "does not exist") +
          "\n  class: " + classID + " " +
          ((cmap != null) ? cmap.name() : "does not exist") +
          "\n  oid: " + _loid.oid();

      _logger.error(msg);
    }

    trailer();
  }

}
