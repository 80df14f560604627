/*
 * Holds a fixed boolean as a constant query node, appended to the query as the text true or false.
 */
package com.lornerex.xstore.qt;

/**
  A QtBoolean object represents a ValueType node of type
  boolean.
 */
public class QtBoolean extends Constant {

  private boolean _value;

  public QtBoolean( boolean value ) {
    _value = value;
  }

  public void query( StringBuffer sb ) {
    sb.append( _value );
  }

  public int nodeType() {
    return NodeType.BOOLEAN;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }

  public boolean booleanValue() {
    return _value;
  }

  public int integerValue() {
    return ( _value ? 1 : 0 );
  }

  public long longValue() {
    return ( _value ? 1 : 0 );
  }

  /**
   * Integer and long give true as 1 and false as 0, but a double is refused, naming BOOLEAN as the
   * source type.
   */
  public double doubleValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.BOOLEAN, ValueType.DOUBLE );
  }

  public String stringValue() {
    return ( _value ? "true" : "false" );
  }
}
