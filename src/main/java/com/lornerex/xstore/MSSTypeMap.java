package com.lornerex.xstore;

/**
 * MS SQL Server type map.
 */


public
class MSSTypeMap extends AbstractTypeMap
{
  private MSSTypeMap()
    {
      super(_mappings);
    }


  public static
  AbstractTypeMap map()
    {
      if ( _theMap == null ) _theMap = new MSSTypeMap();
      return _theMap;
    }


  private static final
  TypeMapEntry[] _mappings =
    {
      new TypeMapEntry((short) 1, "tinyint", 0),
      new TypeMapEntry((short) 2, "tinyint", 0),
      new TypeMapEntry((short) 3, "char", 1),
      new TypeMapEntry((short) 4, "datetime", 0),
      new TypeMapEntry((short) 5, "double", 0),
      new TypeMapEntry((short) 6, "float", 0),
      new TypeMapEntry((short) 7, "integer", 0),
      new TypeMapEntry((short) 8, "bigint", 0),
      new TypeMapEntry((short) 9, "longvarchar", 0),
      new TypeMapEntry((short) 10, "null", 0),
      new TypeMapEntry((short) 11, "smallint", 0),
      new TypeMapEntry((short) 12, "time", 0),
      new TypeMapEntry((short) 13, "datetime", 0),
      new TypeMapEntry((short) 14, "varchar", 0)
  };

  private static MSSTypeMap _theMap = null;


}
