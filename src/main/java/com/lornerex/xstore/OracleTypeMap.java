/*
 * Supplies one shared table that pairs each SQLTypes code with an Oracle column type name and an
 * integer. The table is handed to AbstractTypeMap when the single instance is built on the first
 * map() call.
 */
package com.lornerex.xstore;

/**
 * Oracle type map.
 */


public
class OracleTypeMap extends AbstractTypeMap
{
  private OracleTypeMap()
    {
      super(_mappings);
    }


  public static
  AbstractTypeMap map()
    {
      if ( _theMap == null ) _theMap = new OracleTypeMap();
      return _theMap;
    }


  /**
   * Seven codes share the name number and differ only in the integer, for example INTEGER 10 and
   * LONG 20, while DOUBLE and FLOAT both carry 0. LONGVARCHAR maps to long.
   */
  private static final
  TypeMapEntry[] _mappings =
    {
      new TypeMapEntry(SQLTypes.BOOLEAN, "number", 1),
      new TypeMapEntry(SQLTypes.BYTE, "number", 3),
      new TypeMapEntry(SQLTypes.CHAR, "char", 1),
      new TypeMapEntry(SQLTypes.DATE, "date", 0),
      new TypeMapEntry(SQLTypes.DOUBLE, "number", 0),
      new TypeMapEntry(SQLTypes.FLOAT, "number", 0),
      new TypeMapEntry(SQLTypes.INTEGER, "number", 10),
      new TypeMapEntry(SQLTypes.LONG, "number", 20),
      new TypeMapEntry(SQLTypes.LONGVARCHAR, "long", 0),
      new TypeMapEntry(SQLTypes.NULL, "null", 0),
      new TypeMapEntry(SQLTypes.SHORT, "number", 5),
      new TypeMapEntry(SQLTypes.TIME, "time", 0),
      new TypeMapEntry(SQLTypes.TIMESTAMP, "timestamp", 0),
      new TypeMapEntry(SQLTypes.VARCHAR, "varchar2", 0)
  };

  /**
   * Stays null until map() first runs, then holds the one instance.
   */
  private static OracleTypeMap _theMap = null;


}
