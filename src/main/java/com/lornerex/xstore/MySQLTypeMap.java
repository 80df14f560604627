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


  public static
  AbstractTypeMap map()
    {
      if ( _theMap == null ) _theMap = new MySQLTypeMap();
      return _theMap;
    }


  private static final
  TypeMapEntry[] _mappings =
    {
      new TypeMapEntry((short) 1, "boolean", 0),
      new TypeMapEntry((short) 2, "tinyint", 0),
      new TypeMapEntry((short) 3, "char", 1),
      new TypeMapEntry((short) 4, "date", 0),
      new TypeMapEntry((short) 5, "double", 0),
      new TypeMapEntry((short) 6, "float", 0),
      new TypeMapEntry((short) 7, "integer", 0),
      new TypeMapEntry((short) 8, "bigint", 0),
      new TypeMapEntry((short) 9, "longvarchar", 0),
      new TypeMapEntry((short) 10, "null", 0),
      new TypeMapEntry((short) 11, "smallint", 0),
      new TypeMapEntry((short) 12, "time", 0),
      new TypeMapEntry((short) 13, "timestamp", 0),
      new TypeMapEntry((short) 14, "varchar", 0)
  };

  private static MySQLTypeMap _theMap = null;


}
