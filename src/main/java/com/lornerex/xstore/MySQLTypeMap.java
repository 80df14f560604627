/*
 * Supplies one shared table that pairs each SQLTypes code with a MySQL column type name and an
 * integer. The table is handed to AbstractTypeMap when the single instance is built on the first
 * map() call.
 */
package com.lornerex.xstore;

/**
 * MySQL type map.
 */


public
class MySQLTypeMap extends AbstractTypeMap
{
  private MySQLTypeMap()
    {
      super(_mappings);
    }


  /**
   * Creates the instance on the first call and returns that same object afterwards. Class
   * initialization has already set _mappings by then.
   */
  public static
  AbstractTypeMap map()
    {
      if ( _theMap == null ) _theMap = new MySQLTypeMap();
      return _theMap;
    }


  /**
   * Each SQLTypes code here gets its own distinct type name; CHAR alone carries 1 rather than 0.
   */
  private static final
  TypeMapEntry[] _mappings =
    {
      new TypeMapEntry(SQLTypes.BOOLEAN, "boolean", 0),
      new TypeMapEntry(SQLTypes.BYTE, "tinyint", 0),
      new TypeMapEntry(SQLTypes.CHAR, "char", 1),
      new TypeMapEntry(SQLTypes.DATE, "date", 0),
      new TypeMapEntry(SQLTypes.DOUBLE, "double", 0),
      new TypeMapEntry(SQLTypes.FLOAT, "float", 0),
      new TypeMapEntry(SQLTypes.INTEGER, "integer", 0),
      new TypeMapEntry(SQLTypes.LONG, "bigint", 0),
      new TypeMapEntry(SQLTypes.LONGVARCHAR, "longvarchar", 0),
      new TypeMapEntry(SQLTypes.NULL, "null", 0),
      new TypeMapEntry(SQLTypes.SHORT, "smallint", 0),
      new TypeMapEntry(SQLTypes.TIME, "time", 0),
      new TypeMapEntry(SQLTypes.TIMESTAMP, "timestamp", 0),
      new TypeMapEntry(SQLTypes.VARCHAR, "varchar", 0)
  };

  private static MySQLTypeMap _theMap = null;


}
