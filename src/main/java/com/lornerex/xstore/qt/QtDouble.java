/*
 * Holds a fixed double as a constant query node, appended to the query in Double.toString form.
 */
package com.lornerex.xstore.qt;

/**
  A QtDouble object represents a ValueType node of type
  double.
 */
public class QtDouble extends Constant {

  private double _value;

  public QtDouble( double value ) {
    _value = value;
  }

  public void query( StringBuffer sb ) {
    sb.append( _value );
  }

  public int nodeType() {
    return NodeType.DOUBLE;
  }

  public int valueType() {
    return ValueType.DOUBLE;
  }

  public boolean booleanValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.DOUBLE, ValueType.BOOLEAN );
  }

  /**
   * The cast drops the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond the
   * int range clamp to its limits.
   */
  public int integerValue() {
    return (int) _value;
  }

  public long longValue() {
    return (long) _value;
  }

  public double doubleValue() {
    return _value;
  }

  public String stringValue() {
    return Double.toString( _value );
  }
}
