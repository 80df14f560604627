package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.util.Pool;
import com.lornerex.xstore.util.PoolException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The WLConnectionPool class provides an abstraction to the database
 * connection mechanism, allowing connections to be obtained and released.
 * It allows connections to appear to be pooled when they are transparently
 * provided through a data source located by name.
 */

class WLConnectionPool implements Pool {

  //------------------------------------------------------------------
  // Private fields
  //------------------------------------------------------------------

  /**
   * The generic error message used for the PoolException.
   */

  private static final String _msg = "unable to get database connection";


  /**
   * The containing persistence manager.
   */

  private PersistenceManager _pm;


  /**
   * The username associated with this connection pool.
   */

  private String _username;


  /**
   * The password associated with this connection pool.
   */

  private String _password;


  /**
   * True if the database requires authentication information.
   */

  private boolean _authenticate;


  /**
   * The data source providing the connections.
   */

  private DataSource _source;


  //------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------

  /**
   * Create a connection pool.
   * <p>
   * url is the name used to look up the data source. size is not used.
   * If the username is null or empty, no username or password is
   * assumed necessary.
   *
   * @param pm the containing persistence manager.
   * @param url the name of the data source.
   * @param username a username used for authentication.
   * @param password a password used for authentication.
   * @param size the size of the connection pool.
   * @exception PersistenceException could not locate the data source using
   * the specified name.
   */

  WLConnectionPool(PersistenceManager pm, String url,
      String username, String password, int size)
      throws PersistenceException {
    _pm = pm;
    _username = username;
    _password = password;
    // A null or empty username means connections are requested without credentials. The password
    // is then ignored even if one is set.
    _authenticate = (_username != null) && !_username.equals("");

    try {
      // The data source is looked up once, at construction. A lookup failure raises a
      // PersistenceException that carries no manager reference.
      Context ctx = _pm.namingContext();
      _source = (DataSource)ctx.lookup(url);
    } catch (NamingException e) {
      String s = "Could not locate data source: " + url;
      throw new PersistenceException(s, e);
    }
  }


  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------

  /**
   * Answer whether or not the underlying database connection pool, if any,
   * has been started.
   *
   * @return always true.
   */

  public boolean active() {
    // This class tracks no started state, so it always reports itself active.
    return true;
  }


  /**
   * Obtain a connection from the data source with auto-commit disabled.
   *
   * @param wait ignored.
   *
   * @return an open database connection, or null if the data source
   * returned none.
   *
   * @exception PoolException a connection could not be obtained.
   */

  public Object allocate(boolean wait) throws PoolException {
    Connection con = null;

    try {
      if (_authenticate) {
        con = _source.getConnection(_username, _password);
      } else {
        con = _source.getConnection();
      }
      // Auto-commit is turned off, so work done on the connection persists only when the caller
      // commits it.
      if (con != null) {
    	  con.setAutoCommit(false);
      }
  	  return con;
    } catch (SQLException e) {
      // If setAutoCommit fails after a connection was obtained, the connection is closed before
      // the failure is reported.
      if (con != null) {
        try { con.close(); } catch (SQLException x) {}
      }
      throw new PoolException(_msg, e);
    }
  }


  /**
   * Answer the number of connections available.
   *
   * @return always 1.
   */

  public int available() {
    // A fixed value, because connections are not counted here.
    return 1;
  }


  /**
   * Release a connection by closing it.
   *
   * @param o the connection to release.
   */

  public void release(Object o) {
    try {
      // Releasing means closing the connection. A non-Connection argument throws
      // ClassCastException, which is not caught here.
      Connection con = (Connection)o;
      con.close();
    } catch (SQLException e) {
      // Ignore.
    }
  }


  /**
   * Start this object pool manager.
   */

  public void start() {
    // Do nothing.
  }


  /**
   * Stop this object pool manager.
   */

  public void stop() {
    // Do nothing.
  }

}
