package com.lornerex.xstore;

/**
 * LOID combines identifiers of the form <databaseID : classID : objectID>
 * into a single reference.  The LOID class is used internally by the persistence
 * manager and should not generally be referenced by applications.
 */


public
class LOID implements Comparable
{
  /**
   * The three parts are only combined for display; see compareTo for what identifies a LOID.
   */
  public LOID(short databaseID, short classID, long objectID)
    {
      _databaseID = databaseID;
      _classID = classID;
      _oid = objectID;
    }

  /**
   * Ordering uses only the object ID, so the database and class IDs play no part. A TreeMap keyed
   * by LOID therefore holds one entry per object ID, and it iterates in ascending object ID.
   */
  public int compareTo(Object loid)
    throws NullPointerException
    {
      int result;

      if ( loid != null )
        {
          LOID r = (LOID) loid;
          if ( _oid == r._oid ) result = 0;
          else if ( _oid < r._oid ) result = -1;
          else result = 1;
        }
      else throw new NullPointerException("LOID.compareTo: null pointer");

      return result;
    }


  /**
   * Like compareTo, this compares object IDs only. A null argument throws NullPointerException.
   */
  public boolean equals(LOID loid)
    {
      if ( _oid == loid._oid ) return true;
      else return false;
    }


  public short databaseID()
    {
      return _databaseID;
    }


  public short classID()
    {
      return _classID;
    }


  public long oid()
    {
      return _oid;
    }


  public String toString()
    {
      // Formats as database:class:object, e.g. "1:7:1042".
      return new StringBuffer(String.valueOf(_databaseID)).append(":").append(_classID).append(":").append(_oid).toString();
    }


  private short _databaseID;
  private short _classID;
  private long _oid;

}
