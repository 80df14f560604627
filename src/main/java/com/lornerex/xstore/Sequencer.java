package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A sequencer provides access to a database-backed persistent counter.
 * Each instance of a Sequencer reads "sequence" and "stride" fields from
 * one record within the database. The "sequence" field contains a number
 * that is a unique number relative to the sequencer. The "stride" field
 * contains the number of sequence values reserved by each database access.
 * That is, a larger stride reduces accesses to the database.
 */

class Sequencer {

  //------------------------------------------------------------------
  // Constants
  //------------------------------------------------------------------

  private static final String[] _msg = {
      "SQL error while attempting to advance sequencer: ",
      "SQL error while creating prepared statements for sequencer: "
  };


  //------------------------------------------------------------------
  // Private fields
  //------------------------------------------------------------------

  /**
   * The persistence manager handling this Sequencer.
   */

  private PersistenceManager _pm;


  /**
   * The database map associated with this Sequencer.
   */

  private DatabaseMap _dmap;


  /**
   * The name of the sequencer.
   */

  private String _name;


  /**
   * The current value of the sequence.
   */

  private long _sequence;


  /**
   * The number of sequence values reserved per database access.
   * Used to minimize accesses to the database.
   */

  private int _stride;


  /**
   * A counter indicating the remaining allocated number of
   * sequence values from the database stride value.
   */

  private int _count;


  /**
   * The prepared SQL query statement used to retrieve
   * the sequence and stride values from the database.
   */
  
  private PreparedStatement _qstmt;
  
  
  /**
   * The prepared SQL update statement used to advance
   * the sequence value in the database.
   */
  
  private PreparedStatement _ustmt;


  //------------------------------------------------------------------
  // Public constructor
  //------------------------------------------------------------------

  /**
   * Construct a sequencer and open it.
   * 
   * @param pm the persistence manager.
   * @param dmap the database to which the sequencer corresponds.
   * @param name the name of the sequencer.
   * @throws PersistenceException an error occurred while preparing the
   * SQL statements used to access the sequencer.
   */

  Sequencer(PersistenceManager pm, DatabaseMap dmap, String name)
      throws PersistenceException {
    _pm = pm;
    _dmap = dmap;
    _name = name;
    // The counters start at zero so that the first call to next always reads the database record.
    _sequence = 0;
    _stride = 0;
    _count = 0;

    _qstmt = null;
    _ustmt = null;
    
    // Statements are prepared here, so a failure to prepare them surfaces as a
    // PersistenceException from the constructor.
    open();
  }


  /**
   * The prepared statements are closed if close was not called explicitly.
   */
  protected void finalize() {
    close();
  }


  /**
   * Return the next sequence number.
   *
   * @return the next sequence number, or zero if the sequencer record
   * could not be read or updated.
   *
   * @throws PersistenceException an SQL error occurred while getting
   * the next sequence number.
   */

  synchronized long next() throws PersistenceException {
    long result = 0;

    // While reserved values remain, numbers come from memory without touching the database.
    if (_count > 0) {
      result = _sequence++;
      _count--;
    } else {
      ResultSet rs = null;

      try {
        _qstmt.setString(1, _name);
        rs = _qstmt.executeQuery();
        
        // If no record matches the name, nothing is reserved and zero is returned. The next call
        // tries the database again.
        if (rs != null && rs.next()) {
          _sequence = rs.getLong(1);
          _stride = rs.getInt(2);
          // This reserves a block by moving the stored value forward by the stride. For example,
          // sequence 100 with stride 10 stores 110, and 100 through 109 are handed out here.
          long l = _sequence + _stride;
          _ustmt.setLong(1, l);
          _ustmt.setString(2, _name);
          int rc = _ustmt.executeUpdate();
          // The commit runs whether or not the update matched a row, and it releases the lock
          // taken by the select.
          Connection con = _pm.connection();
          con.commit();

          // A block is used only when exactly one row was updated. This call takes the first
          // value, so stride 10 leaves a count of 9.
          if (rc == 1) {
            _count = _stride - 1;
            result = _sequence++;
          }
        }
      } catch (SQLException e) {
        String s = _msg[0] + _name;
        throw new PersistenceException(_pm, s, e);
      } finally {
        // A failure to close the result set is ignored so that it neither hides the result nor
        // replaces an exception already thrown.
        try {
          if (rs != null) {
            rs.close();
          }
        } catch (SQLException e) {
          // Ignore.
        }
      }
    }

    return result;
  }


  /**
   * Open this sequencer.
   * 
   * @throws PersistenceException could not create the prepared statements
   * used to access the sequencer.
   */

  void open() throws PersistenceException {
    Connection con = _pm.connection();
    StringBuffer sb = new StringBuffer("select sequence, stride from xSequences ");
    int style = _dmap.lockStyle();
    
    // MSS locks with table hints, MySQL with "for update".
    if (style == DatabaseMap.LK_MSS) {
      sb.append("with (HOLDLOCK, ROWLOCK) ");
    }
    
    sb.append("where name = ?");
    
    // The table hint must come before the where clause, while for update must follow it. Any other
    // lock style gets a plain select.
    if (style == DatabaseMap.LK_MYSQL) {
      sb.append(" for update");
    }
    
    String squery = sb.toString();
    String uquery = "update xSequences set sequence = ? where name = ?";

    try {
      _qstmt = con.prepareStatement(squery);
      _ustmt = con.prepareStatement(uquery);
    } catch (SQLException e) {
      String s = _msg[1] + _name;
      throw new PersistenceException(_pm, s, e);
    }
  }


  /**
   * Close this sequencer.
   */

  void close() {
    // Each field is nulled after closing, so a second close, including the one from finalize, does
    // nothing.
    try {
      if (_qstmt != null) {
        _qstmt.close();
        _qstmt = null;
      }
      
      if (_ustmt != null) {
        _ustmt.close();
        _ustmt = null;
      }
    } catch (SQLException e) {
      // Ignore.
    }
  }
  
}
