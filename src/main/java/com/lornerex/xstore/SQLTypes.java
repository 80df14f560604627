package com.lornerex.xstore;

import com.lornerex.xstore.util.NamedValue;
import com.lornerex.xstore.util.RDictionary;

/**
 * SQLTypes define the various SQL types recognized by a database.
 */

public class SQLTypes  {

  //------------------------------------------------------------------------
  // Constants
  //------------------------------------------------------------------------

  /**
   * A boolean SQL type.
   */

  public static final short BOOLEAN = 1;


  /**
   * A byte SQL type.
   */

  public static final short BYTE = 2;


  /**
   * A char SQL type.
   */

  public static final short CHAR = 3;


  /**
   * A date SQL type.
   */

  public static final short DATE = 4;


  /**
   * A double SQL type.
   */

  public static final short DOUBLE = 5;


  /**
   * A float SQL type.
   */

  public static final short FLOAT = 6;


  /**
   * An integer SQL type.
   */

  public static final short INTEGER = 7;


  /**
   * A long SQL type.
   */

  public static final short LONG = 8;


  /**
   * A longvarchar SQL type.
   */

  public static final short LONGVARCHAR = 9;


  /**
   * A NULL SQL type.
   */

  public static final short NULL = 10;


  /**
   * A short SQL type.
   */

  public static final short SHORT = 11;


  /**
   * A time SQL type.
   */

  public static final short TIME = 12;


  /**
   * A timestamp SQL type.
   */

  public static final short TIMESTAMP = 13;


  /**
   * A character string SQL type.
   */

  public static final short VARCHAR = 14;


  //------------------------------------------------------------------------
  // Static methods
  //------------------------------------------------------------------------

  /**
   * Return the declared name of the specified type.
   *
   * @param sqlType a numeric SQL type identifier.
   * @return the declared name of the specified SQL type.
   */

  public static String name(short sqlType) {
    // The dictionary is built on first use rather than at class load, so both lookups check for it
    // before using it.
    if (_dictionary == null) {
      initialize();
    }

    // The lookup goes through the dictionary built from _values, so a constant only has a name
    // here if it has an entry in that table.
    return _dictionary.name(sqlType);
  }


  /**
   * Return the value associated with the specified name.
   *
   * @param name a SQL type name.
   * @return the value associated with the name.
   */

  public static short value(String name) {
    if (_dictionary == null) {
      initialize();
    }

    // The dictionary yields an int, and the cast narrows it to short. Every value in this class
    // survives the cast, since the constants run from 1 to 14.
    return (short)_dictionary.intValue(name);
  }


  /**
   * Initialize the value dictionary.
   */

  private static void initialize() {
    // The dictionary is built from the _values table. Adding a type constant needs a matching
    // NamedValue entry there as well.
    _dictionary = new RDictionary(_values);
  }


  //------------------------------------------------------------------------
  // Private fields
  //------------------------------------------------------------------------

  /**
   * The name dictionary.
   */

  private static RDictionary _dictionary = null;


  /**
   * The SQL type names and values.
   */

  private static NamedValue _values[] = {
    new NamedValue("BOOLEAN", BOOLEAN),
    new NamedValue("BYTE", BYTE),
    new NamedValue("CHAR", CHAR),
    new NamedValue("DATE", DATE),
    new NamedValue("DOUBLE", DOUBLE),
    new NamedValue("FLOAT", FLOAT),
    new NamedValue("INTEGER", INTEGER),
    new NamedValue("LONG", LONG),
    new NamedValue("LONGVARCHAR", LONGVARCHAR),
    new NamedValue("NULL", NULL),
    new NamedValue("SHORT", SHORT),
    new NamedValue("TIME", TIME),
    new NamedValue("TIMESTAMP", TIMESTAMP),
    new NamedValue("VARCHAR", VARCHAR)
  };

}
