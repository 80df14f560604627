/*
 * Holds a fixed int as a constant query node, appended to the query as decimal digits; every
 * numeric accessor widens it without loss.
 */
package com.lornerex.xstore.qt;

/**
  An QtInteger object represents a ValueType node of type
  int.
 */
public class QtInteger extends Constant {

  private int _value;

  public QtInteger( int value ) {
    _value = value;
  }

  public void query( StringBuffer sb ) {
    sb.append( _value );
  }

  public int nodeType() {
    return NodeType.INTEGER;
  }

  public int valueType() {
    return ValueType.INTEGER;
  }

  /**
   * Any nonzero value, including negatives, reads as true; only 0 reads as false.
   */
  public boolean booleanValue() {
    if ( _value != 0 ) return true;
    return false;
  }

  public int integerValue() {
    return _value;
  }

  public long longValue() {
    return _value;
  }

  public double doubleValue() {
    return (double) _value;
  }

  public String stringValue() {
    return Integer.toString( _value );
  }
}
