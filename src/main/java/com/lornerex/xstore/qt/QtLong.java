/*
 * Holds a fixed long as a constant query node, appended to the query as decimal digits.
 */
package com.lornerex.xstore.qt;

/**
  A QtLong object represents a ValueType node of type
  long.
 */
public class QtLong extends Constant {

  private long _value;

  public QtLong( long value ) {
    _value = value;
  }

  public void query( StringBuffer sb ) {
    sb.append( _value );
  }

  public int nodeType() {
    return NodeType.LONG;
  }

  public int valueType() {
    return ValueType.LONG;
  }

  public boolean booleanValue() {
    if ( _value != 0 ) return true;
    return false;
  }

  /**
   * The cast keeps only the low 32 bits, so 4294967297 becomes 1.
   */
  public int integerValue() {
    return (int) _value;
  }

  public long longValue() {
    return _value;
  }

  /**
   * Above 2^53 the double may round to the nearest representable value.
   */
  public double doubleValue() {
    return (double) _value;
  }

  public String stringValue() {
    return Long.toString( _value );
  }
}
