package com.lornerex.xstore;

/**
 * A TypeMapEntry associates an SQL type with its type name and width.
 */

public class TypeMapEntry {
  
  //------------------------------------------------------------------
  // Private fields
  //------------------------------------------------------------------
  
  /**
   * The numeric SQL type value.
   */
  
  private short _type;
  
  
  /**
   * The name of the SQL type or descriptor to be used in a
   * column constraint.
   */
  
  private String _typename;
  
  
  /**
   * The width of a field of this type.
   */
  
  private int _width;

  
  //------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------
  
  /**
   * Construct a type map entry.
   * 
   * @param type the numeric type from the SQLTypes class.
   * @param typename the SQL type name.
   * @param width the width of a field of this type.
   */
  
  public TypeMapEntry(short type, String typename, int width) {
    // Values are stored as given, without validation, and there are no setters, so an entry never
    // changes after construction. type is expected to be one of the SQLTypes constants.
    _type = type;
    _typename = typename;
    _width = width;
  }
  
  
  //------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------
  
  /**
   * Return the numeric SQL type identifier.
   * 
   * @return the numeric SQL type identifier.
   */
  
  public short type() {
    return _type;
  }
  
  
  /**
   * Return the name of the SQL type or descriptor to be used in a
   * column constraint.
   * 
   * @return the SQL type name.
   */
  
  public String typename() {
    return _typename;
  }
  
  
  /**
   * Return the width of a field of this type.
   * 
   * @return the width of a field of this type.
   */
  
  public int width() {
    return _width;
  }

}
