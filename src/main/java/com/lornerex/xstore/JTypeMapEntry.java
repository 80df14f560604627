package com.lornerex.xstore;

/**
 * Class representing a mapping from a Java type to an SQL type.
 */

class JTypeMapEntry
{

  /**
   * Map a Java type to an SQL type.
   * @param jType The Java type identifier.
   * @param sType The SQL type constant.
   */
  JTypeMapEntry(short jType, short sType)
    {
      _javaType = jType;
      _sqlType = sType;
    }

  short javaType()
    {
      return _javaType;
    }

  short sqlType()
    {
      return _sqlType;
    }

  
  private short _javaType;
  private short _sqlType;

}
