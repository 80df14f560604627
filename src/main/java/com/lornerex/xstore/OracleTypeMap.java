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


  private static final
  TypeMapEntry[] _mappings =
    {
      new TypeMapEntry((short) 1, "number", 1),
      new TypeMapEntry((short) 2, "number", 3),
      new TypeMapEntry((short) 3, "char", 1),
      new TypeMapEntry((short) 4, "date", 0),
      new TypeMapEntry((short) 5, "number", 0),
      new TypeMapEntry((short) 6, "number", 0),
      new TypeMapEntry((short) 7, "number", 10),
      new TypeMapEntry((short) 8, "number", 20),
      new TypeMapEntry((short) 9, "long", 0),
      new TypeMapEntry((short) 10, "null", 0),
      new TypeMapEntry((short) 11, "number", 5),
      new TypeMapEntry((short) 12, "time", 0),
      new TypeMapEntry((short) 13, "timestamp", 0),
      new TypeMapEntry((short) 14, "varchar2", 0)
  };

  private static OracleTypeMap _theMap = null;


}
