package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

/**
 * Link stores information about an object being managed by a persistence context.
 */


public
class Link
{
  /**
   * Construct a link in support of a new object.
   */

  Link(DatabaseMap dmap, ClassMap cmap, long oid, AbstractProxy proxy, PObject target)
    {
      // Starts unpersisted and not deleted, so the next commit inserts it. The target is already
      // in memory, so it is never loaded.
      _classMap = cmap;
      _target = target;
      _persisted = false;
      _deleted = false;
      _proxy = proxy;
      _loid = new LOID(dmap.databaseID(), cmap.classID(), oid);
    }


  /**
   * Construct a link for an existing persistent object.
   */

  Link(DatabaseMap dmap, ClassMap cmap, LOID loid)
    {
      // The target is left null and is loaded on first access() or load(); the object is marked
      // persisted because it already exists in the store.
      _classMap = cmap;
      _target = null;
      _persisted = true;
      _proxy = null;
      _loid = loid;
    }

  /**
   * If necessary, fetch the persisted object and return its target.
   */

  public PObject access()
    {
      // Loads at most once; after a successful load the cached target is returned.
      if ( _target == null )
        {
          try
            {
              _target = _classMap.load(_loid);
            }
          catch( PersistenceException e )
            {
              // The failure is handled here rather than thrown, so the result can still be null
              // afterwards. Use load() when the caller must see the exception.
              e.handle();
            }
        }

      return _target;
    }


  /**
   * Load the actual target of this link.
   */

  void load()
    throws PersistenceException
    {
      if ( _target == null )
        {
          _target = _classMap.load(_loid);
        }
    }

  /**
   * Reset the persistence status of this link.
   */

  void reset()
    {
      // Called after a commit or a rollback: the object now counts as stored and unmodified. An
      // unloaded target has no dirty flag to clear.
      _deleted = false;
      _persisted = true;
      if ( _target != null ) _target.clearDirty();
    }

  /**
   * Return the class map associated with this link.
   */

  ClassMap classMap()
    {
      return _classMap;
    }


  /**
   * Return the LOID of this link.
   */

  public LOID loid()
    {
      return _loid;
    }


  /**
   * Indicate whether the deletion of this link had been requested.
   */

  public boolean deleted()
    {
      return _deleted;
    }

  /**
   * Mark this link as being deleted or not.
   */

  void deleted(boolean flag)
    {
      _deleted = flag;
    }


  /**
   * Indicate whether the corresponding object is persisted.
   */

  public boolean persisted()
    {
      return _persisted;
    }


  /**
   * Set the persistence status of the target.
   */

  void persisted(boolean flag)
    {
      _persisted = flag;
    }


  /**
   * Return the proxy for this object.
   */

  public AbstractProxy proxy()
    {
      return _proxy;
    }


  /**
   * Set the proxy for this object.
   */

  void proxy(AbstractProxy proxy)
    {
      _proxy = proxy;
    }

  /**
   * Return the target itself -- but does not cause the target to be loaded.
   */

  public PObject target()
    {
      return _target;
    }


  /**
   * Set the target of this link.
   */

  void target(PObject target)
    {
      _target = target;
    }

  /**
   * Describe this link.
   */

  public String toString()
    {
      StringBuffer sb = new StringBuffer("[");

      sb.append(_persisted ? "P" : ".");
      sb.append(_deleted ? "D" : ".");
      // Flags read P = persisted, D = deleted, M = modified, and "?" means the target is not
      // loaded, e.g. "[P.?1:7:1042]".
      sb.append(_target != null ? (_target.isDirty() ? "M" : ".") : "?");
      sb.append(_loid.toString());
      sb.append("]");

      return sb.toString();
    }

  //--------------------------------------------------------------------------

  private ClassMap _classMap;
  private LOID _loid;
  private boolean _deleted;
  private boolean _persisted;
  private PObject _target;
  private AbstractProxy _proxy;

}
