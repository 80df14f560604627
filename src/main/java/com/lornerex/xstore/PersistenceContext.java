package com.lornerex.xstore;

import com.lornerex.xstore.exception.ClassNotSupportedException;
import com.lornerex.xstore.exception.DatabaseNotRegisteredException;
import com.lornerex.xstore.exception.InvalidReferenceException;
import com.lornerex.xstore.exception.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PersistenceContext provides a workspace in which the state of persistent objects
 * is defined and maintained through a persistence manager.  Objects generally are
 * accessed and updated within a single transaction -- that is, all changes to
 * persistent objects made using a persistence context within a given time period,
 * are committed to the persistent store as a group.  Changes are only actually committed
 * to the visible persistent store when the commit method of the associated persistence
 * context is called.  Changes may be rolled back (undone) by calling the rollback method
 * associated with the context.
 */


public
class PersistenceContext
{
  /**
   * A persistence context is bound to its owning persistence manager.
   */

  PersistenceContext(PersistenceManager pm, int id)
    {
      _id = id;
      _pm = pm;

      _logger = LogFactory.getLog(PersistenceContext.class);
      _defaultDB = null;

      // Sets, so a statement registered many times runs its batch once at commit.
      _deleteBatchSet = new HashSet();
      _updateBatchSet = new HashSet();

      _threads = new HashSet();
      _connections = new HashMap();
      // Keyed by LOID and ordered by LOID.compareTo, so links are visited in ascending object ID
      // and share an entry when their object IDs match.
      _objectDirectory = new TreeMap();
    }


  /**
   * Assign a thread to this persistence context and bind it
   * to the context in the owning persistence manager.
   */

  public synchronized
  void bind(Thread t)
    {
      if ( _logger.isDebugEnabled() )
        {
          _logger.debug(new StringBuffer("PCTX.bind: adding thread ").append(t.getName()).toString());
        }

      // Recorded here as well as in the manager so that close() can unbind every thread it bound.
      _threads.add(t);
      _pm.bind(t, this);
    }


  /**
   * Close the persistence context and release all of its resources.
   * Any changes that have not been committed will be lost.
   */

  public synchronized
  void close()
    {
      // Connections go back to their databases before the threads are unbound; uncommitted links
      // are discarded with the directory.
      release();
      _defaultDB = null;

      Iterator i = _threads.iterator();

      while ( i.hasNext() )
        {
          Thread t = (Thread) i.next();
          if ( _logger.isDebugEnabled() )
            {
              _logger.debug(new StringBuffer("PCTX.close: removing thread ").append(t.getName()).toString());
            }

          _pm.unbind(t);
        }

      _threads.clear();
      _objectDirectory.clear();
      _pm.releaseContext(this);
    }


  /**
   * Commit all changes to persistent objects within this
   * context to persistent storage.
   */

  public synchronized
  void commit()
    throws PersistenceException
    {
      // -1 forces a lookup for the first link; afterwards the database map is looked up again only
      // when the database ID changes between consecutive links. connect() caches per database, so
      // alternating databases reuse their connections.
      short lastDB = -1;
      Collection c = _objectDirectory.values();
      Connection con = null;
      DatabaseMap dmap = null;
      PObject target = null;

      try
        {
          for ( Iterator i = c.iterator();  i.hasNext(); /* */)
            {
              Link link = (Link) i.next();
              ClassMap cmap = link.classMap();
              target = (PObject) link.target();
              String cname = cmap.name();

              if ( _logger.isDebugEnabled() )
                {
                  _logger.debug(new StringBuffer("commit: {").append(link.loid().toString()).append("} (").
                                append(cname).append(")").toString());
                }

              // Deletion is handled before the target check, so an unloaded object can still be
              // deleted; it is removed from the directory here.
              if ( link.deleted() )
                {
                  cmap.delete(this, link);
                  i.remove();
                }
              else if ( target != null )
                {
                  short databaseID = link.loid().databaseID();

                  if ( lastDB != databaseID )
                    {
                      dmap = _pm.findDatabase(databaseID);
                      lastDB = databaseID;
                      con = this.connect(dmap);
                    }

                  // New objects are inserted whether or not they are dirty; stored objects are
                  // written only when dirty.
                  if ( !link.persisted() )
                    {
                      cmap.insert(this, con, link);
                    }
                  else if ( target.isDirty() )
                    {
                      cmap.update(this, con, link);
                    }
                }

              Thread.yield();
            }

          // Delete batches run before update batches, and both run before any connection commits.
          for ( Iterator i = _deleteBatchSet.iterator(); i.hasNext(); /* */)
            {
              PreparedStatement stmt = (PreparedStatement) i.next();
              stmt.executeBatch();
            }

          for ( Iterator i = _updateBatchSet.iterator(); i.hasNext(); /* */)
            {
              PreparedStatement stmt = (PreparedStatement) i.next();
              stmt.executeBatch();
            }

          Thread.yield();

          // Each database touched in this commit is committed separately, one connection at a
          // time.
          for ( Iterator i = _connections.keySet().iterator(); i.hasNext(); /* */)
            {
              dmap = (DatabaseMap) i.next();
              con = (Connection) _connections.get(dmap);
              con.commit();
            }

          // Runs only after every commit succeeded; all surviving links then count as stored and
          // clean.
          for ( Iterator i = c.iterator(); i.hasNext() ; /* */)
            {
              Link link = (Link) i.next();
              link.reset();
            }
        }
      catch( PersistenceException e )
        {
          // Any failure first resets the in-memory state with rollback() and then reports the
          // error; SQL errors are wrapped.
          rollback();
          throw e;
        }
      catch( SQLException e )
        {
          rollback();
          throw new PersistenceException(_pm, e);
        }
      finally
        {
          // Runs on success and on failure, so batches never carry over to the next commit and all
          // connections are handed back.
          _deleteBatchSet.clear();
          _updateBatchSet.clear();
          release();
        }
    }


  /**
   * Create new search criteria for the specified class.
   */

  public
  Criteria createCriteria(String className)
    throws  ClassNotSupportedException,
            PersistenceException
    {
      Criteria criteria = null;

      if ( _defaultDB != null )
        {
          ClassMap cmap = _pm.findClass(className);
          // Returns null when the manager does not know the class name.
          if ( cmap != null ) criteria = new Criteria(_pm, _defaultDB, cmap);
        }
      else
        {
          throw new PersistenceException(_pm, _msg[0], null);
        }

      return criteria;
    }


  /**
   * Mark the specified object as being deleted, but do not physically
   * delete it until commit is requested.
   */

  public
  void delete(LOID loid)
    throws  ClassNotSupportedException,
            InvalidReferenceException,
            PersistenceException
    {
      // Creates a reference link if the object is not yet in this context; an unknown database or
      // class ID throws.
      Link link = this.addLink(loid);
      link.deleted(true);
      ClassMap cmap = link.classMap();

      // The target is loaded now only when the class has dependents, so that their deletion can
      // reach it; otherwise nothing is read.
      if ( cmap.hasDependents() )
        {
          link.load();
        }
    }


  /**
   * Mark the specified object as being deleted, but do not physically
   * delete it until commit is requested.
   */

  public
  void delete(AbstractProxy proxy)
    {
      Link link = proxy.get$link();
      // Proxies that have no link are ignored.
      if ( link != null ) link.deleted(true);
    }


  /**
   * Mark the objects in the specified collection as being deleted.
   * The objects will not be physically deleted until commit is requested.
   */

  public
  void delete(Collection c)
    {
      for ( Iterator i = c.iterator(); i.hasNext(); /* */ )
        {
          // Every element must be an AbstractProxy, or a ClassCastException is thrown part-way
          // through with the earlier elements already marked.
          AbstractProxy proxy = (AbstractProxy) i.next();
          Link link = proxy.get$link();
          if ( link != null ) link.deleted(true);
        }
    }


  /**
   * Find an object by its logical object ID.
   */

  public
  Object find(LOID loid)
    throws  PersistenceException
    {
      Link link = addLink(loid);
      return link.proxy();
    }


  /**
   * Find and return a Collection of persistent objects that
   * satisfy the specified search criteria.  The object returned
   * is a collection of proxies for the requested objects.
   */

  public
  Collection find(Criteria sc)
    throws  PersistenceException
    {
      Collection result = null;

      // A null or invalid criteria object throws; a criteria object with no class map yields null.
      if ( sc != null && sc.validate() )
        {
          ClassMap cmap = sc.classMap();
          if ( cmap != null ) result = cmap.load(this, sc);
        }
      else
        {
          throw new PersistenceException(_pm, _msg[1], null);
        }

      return result;
    }


  /**
   * Return an arbitrary but unique identifier for this persistence context.
   */

  public
  int id()
    {
      return _id;
    }


  /**
   * Return the manager that owns this context.
   */

  public
  PersistenceManager manager()
    {
      return _pm;
    }


  /**
   * Abort and roll back any changes made to persistent objects
   * in this context.  Objects that were never persisted are dropped,
   * and modified targets are discarded so they will be reloaded.
   */

  public synchronized
  void rollback()
    {
      for ( Iterator i = _objectDirectory.values().iterator(); i.hasNext(); /* */ )
        {
          Link link = (Link) i.next();

          // Objects that were never stored have nothing to return to, so they are dropped from the
          // directory.
          if ( !link.persisted() )
            {
              /* A non-persistent object becomes a free object and
               * can be killed, at least as far as the persistence
               * manager is concerned.
               */
              i.remove();
              continue;
            }

          PObject target = (PObject) link.target();
          // Modified targets are discarded so that the next access() reloads the stored state;
          // clean targets are kept.
          if ( target != null && target.isDirty() )
            {
              link.target(null);
            }

          // Also clears any pending deletion, so deletes requested since the last commit are
          // undone.
          link.reset();
        }
    }


  /**
   * Declare a default database to use for creating Criteria.
   */

  public
  void setDefaultDatabase(String name)
    throws DatabaseNotRegisteredException
    {
      DatabaseMap dmap = _pm.findDatabase(name);

      // An unknown name throws and leaves the previous default in place.
      if ( dmap != null )
        {
          _defaultDB = dmap;
        }
      else
        {
          throw new DatabaseNotRegisteredException(_pm, name);
        }
    }


  /**
   * Dump the complete set of all objects in this context.
   */

  public synchronized
  void showObjects()
    {
      System.out.println("Objects:");

      for ( Iterator i = _objectDirectory.values().iterator(); i.hasNext(); /* */ )
        {
          Link link = (Link) i.next();

          PObject target = (PObject) link.target();
          LOID loid = link.loid();
          String m = (target != null && target.isDirty()) ? "M" : " " ;

          System.out.print(new StringBuffer("  [").append(loid.toString()).append("] ").
                           append(link.persisted() ? "P" : " " ).append(m).
                           append(link.deleted() ? "D" : " ").append(" ").
                           append(link.classMap().name()).toString());

          if ( target != null )
            {
              System.out.print(new StringBuffer(" ").append(target.toString()).toString());
            }

          System.out.println("");
        }
    }


  /**
   * Describe this context in a compact one-line format.
   */

  public synchronized
  String toString()
    {
      StringBuffer s = new StringBuffer("[pctx:");

      int size = _objectDirectory.size();
      s.append(_id).append(":").append(size);

      if ( size > 0 )
        {
          s.append(":");

          for ( Iterator i = _objectDirectory.values().iterator(); i.hasNext(); /* */ )
            {
              Link link = (Link) i.next();

              PObject target = (PObject) link.target();
              LOID loid = link.loid();

              s.append("{");
              if ( link.persisted() ) s.append("P");
              if ( link.deleted() ) s.append("D");
              if ( target != null && target.isDirty() ) s.append("M");

              s.append(":").append(loid.toString()).append("}");
            }
        }

      s.append("]");
      return s.toString();
    }


  //-------------------------------------------------------------------------


  /**
   * Assign a thread to this persistence context.
   */

  synchronized
  void setThread(Thread t)
    {
      if ( _logger.isDebugEnabled() )
        {
          _logger.debug(new StringBuffer("PCTX.setThread: adding thread ").append(t.getName()).toString());
        }

      _threads.add(t);
    }


  /**
   * Register a newly-created persistent object within the context of
   * the default database.
   */

  synchronized
  Link register(AbstractProxy proxy, ClassMap cmap, PObject target)
    throws PersistenceException
    {
      Link link = null;

      // New objects always go to the default database, which must be set and must support the
      // class.
      if ( _defaultDB != null )
        {
          if ( cmap.checkDatabase(_defaultDB) )
            {
              // The object ID comes from the manager, and the link starts unpersisted, so the next
              // commit inserts it.
              long oid = _pm.nextOID();
              link = new Link(_defaultDB, cmap, oid, proxy, target);
              _objectDirectory.put(link.loid(), link);
            }
          else
            {
              throw new ClassNotSupportedException(_pm, cmap, _defaultDB, null);
            }
        }
      else
        {
          throw new PersistenceException(_pm, _msg[0], null);
        }

      return link;
    }


  /**
   * Given an LOID, find the associated link, or if it doesn't exist,
   * create it and add it to the directory.
   */

  synchronized
  Link addLink(LOID loid)
    throws  ClassNotSupportedException,
            InvalidReferenceException,
            PersistenceException
    {
      // An existing link is reused, so each object ID has one link and one proxy in this context.
      Link link = (Link) _objectDirectory.get(loid);

      if ( link == null )
        {
          /*
            A link corresponds to an object that already exists in the
            persistent store.  We verify the validity of the associated
            database and class identifiers, but do not actually load the
            object unless an attempt is made to access it, or cascading deletion
            dependencies exist.
          */

          DatabaseMap dmap = _pm.findDatabase(loid.databaseID());
          ClassMap cmap = _pm.findClass(loid.classID());

          // Both IDs must be registered with the manager or the reference is rejected. The object
          // itself is not read here.
          if ( dmap != null && cmap != null )
            {
              link = cmap.createReference(dmap, loid);

              // createReference may return null; in that case nothing is added and null is
              // returned.
              if ( link != null )
                {
                  this.addLink(link);
                }
            }
          else
            {
              throw new InvalidReferenceException(_pm, loid);
            }
        }

      return link;
    }


  /**
   * Add a link to the table managed by this context.
   */

  synchronized
  void addLink(Link link)
    {
      _objectDirectory.put(link.loid(), link);
    }


  /**
   * Find the specified link in this context without creating it.
   */

  synchronized
  Link findLink(LOID loid)
    {
      return (Link) _objectDirectory.get(loid);
    }


  /**
   * Find an open connection to the corresponding database, or if necessary
   * create one and add it to the collection.
   */

  Connection connect(DatabaseMap dmap)
    throws PersistenceException
    {
      // One connection per database for the life of a commit; release() empties this cache.
      Connection con = (Connection) _connections.get(dmap);

      if ( con == null )
        {
          con = dmap.connect(false);
          // A null connection is not cached, so the next call tries again.
          if ( con != null ) _connections.put(dmap, con);
        }

      return con;
    }


  /**
   * Release all known database connections.
   */

  void release()
    {
      for ( Iterator i = _connections.keySet().iterator(); i.hasNext(); /* */ )
        {
          DatabaseMap dmap = (DatabaseMap) i.next();
          Connection con = (Connection) _connections.get(dmap);
          // Each connection goes back to the DatabaseMap that supplied it.
          dmap.release(con);
        }

      _connections.clear();
    }


  /**
   * Add a delete statement to batch that will be executed at commit time.
   */

  void addDeleteBatch(PreparedStatement stmt)
    {
      _deleteBatchSet.add(stmt);
    }


  /**
   * Add an update statement to batch that will be executed at commit time.
   */

  void addUpdateBatch(PreparedStatement stmt)
    {
      _updateBatchSet.add(stmt);
    }


  //-------------------------------------------------------------------------

  private static final String[] _msg =
    new String[]{
                  "no default database specified.",
                  "missing or incomplete search criteria."
                };

  private int _id;
  private PersistenceManager _pm;
  private Log _logger;
  private DatabaseMap _defaultDB;

  private HashSet _deleteBatchSet;
  private HashSet _updateBatchSet;

  private HashSet _threads;
  private HashMap _connections;
  private TreeMap _objectDirectory;

}
