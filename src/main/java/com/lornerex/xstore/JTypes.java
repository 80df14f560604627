package com.lornerex.xstore;

import com.lornerex.xstore.util.NamedValue;

import java.util.TreeMap;

/**
 * JTypes defines type codes used to identify and describe java
 * types for use by the persistence manager.  
 * <p> The following java.lang.types are supported directly:
 * <pre>
 *    boolean     java.lang.Boolean
 *    byte        java.lang.Byte
 *    char        java.lang.Character
 *    short       java.lang.Short
 *    int         java.lang.Integer
 *    long        java.lang.Long
 *    float       java.lang.Float
 *    double      java.lang.Double
 *    java.lang.String
 *    java.lang.Object
 *    java.util.Collection
 *    java.sql.Date
 *    java.sql.Timestamp
 * </pre>
 * The JTypes.name and JTypes.value methods provide translations between the constant values and a
 * string representation of the types.
 */


public
class JTypes
{
  /**
   * Codes 1 to 21 each name one base type; 0 is never assigned, so value() can return 0 to mean
   * "unknown name".
   */
  public static final short BOOLEAN = 1;
  public static final short BYTE = 2;
  public static final short CHAR = 3;
  public static final short SHORT = 4;
  public static final short INT = 5;
  public static final short LONG = 6;
  public static final short FLOAT = 7;
  public static final short DOUBLE = 8;
  public static final short STRING = 9;
  public static final short OBJECT = 10;
  public static final short COLLECTION = 11;
  public static final short DATE = 12;
  public static final short WBOOLEAN = 13;
  public static final short WBYTE = 14;
  public static final short WCHAR = 15;
  public static final short WSHORT = 16;
  public static final short WINT = 17;
  public static final short WLONG = 18;
  public static final short WFLOAT = 19;
  public static final short WDOUBLE = 20;
  public static final short TIMESTAMP = 21;

  /**
   * Both are single bits above the highest base code 21, so either can be combined with a base
   * code without overlap, e.g. INT | ARRAY is 37. Neither is listed in _values, so name() and
   * value() do not recognize them.
   */
  static final short ARRAY = 32;
  static final short UNSIGNED = 64;

  /**
   * Returns the name associated with the specified type code.
   */

  public static
  String name(short i)
    {
      // The tables are built on first use by either lookup; init() fills both maps together.
      if ( _typesByValue == null ) init();
      Integer key = new Integer(i);
      // Returns null for a code that is not in _values.
      return (String) _typesByValue.get(key);
    }


  /**
   * Returns the type code associated with the specified type name.
   */

  public static
  short value(String name)
    {
      if ( _typesByName == null ) init();
      Integer v = (Integer) _typesByName.get(name);
      // An unregistered or misspelled name gives 0, which matches no constant.
      return((v != null) ? v.shortValue() : 0);
    }


  //--------------------------------------------------------------------------


  private static
  void init()
    {
      // Each entry is entered in both directions, so every name and every code in _values must be
      // unique or a later entry replaces an earlier one.
      _typesByName = new TreeMap();
      _typesByValue = new TreeMap();

      for ( int i = 0; i < _values.length; i++ )
        {
          NamedValue nv = _values[i];
          _typesByName.put(nv.name(), nv.value());
          _typesByValue.put(nv.value(), nv.name());
        }
    }

  private static TreeMap _typesByName = null;
  private static TreeMap _typesByValue = null;

  private static NamedValue _values[] =
    {
      new NamedValue("boolean", BOOLEAN),
      new NamedValue("byte", BYTE),
      new NamedValue("char", CHAR),
      new NamedValue("short", SHORT),
      new NamedValue("int", INT),
      new NamedValue("long", LONG),
      new NamedValue("float", FLOAT),
      new NamedValue("double", DOUBLE),
      new NamedValue("java.lang.String", STRING),
      new NamedValue("java.lang.Object", OBJECT),
      new NamedValue("java.util.Collection", COLLECTION),
      new NamedValue("java.sql.Date", DATE),
      new NamedValue("java.lang.Boolean", WBOOLEAN),
      new NamedValue("java.lang.Byte", WBYTE),
      new NamedValue("java.lang.Character", WCHAR),
      new NamedValue("java.lang.Short", WSHORT),
      new NamedValue("java.lang.Integer", WINT),
      new NamedValue("java.lang.Long", WLONG),
      new NamedValue("java.lang.Float", WFLOAT),
      new NamedValue("java.lang.Double", WDOUBLE),
      new NamedValue("java.sql.Timestamp", TIMESTAMP)
    };


}
