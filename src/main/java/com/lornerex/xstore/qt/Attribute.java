package com.lornerex.xstore.qt;

/**
  An Attribute represents an object attribute, sometimes called a
  property.  These are typically the names of fields or columns in
  a table.

  An attribute cannot be a constant and has no value types.

  The query() method simply appends the name of the attribute.
 */
public class Attribute implements Node {

  private String _attr;

  public Attribute( String attr ) {
    _attr = attr;
  }

  public void query( StringBuffer sb ) {
    sb.append( _attr );
  }

  public boolean isCompound() {
    return false;
  }

  public boolean validate() {
    return true;
  }

  public boolean isConstant() {
    return false;
  }

  public int nodeType() {
    return NodeType.ATTRIBUTE;
  }

  public int valueType() {
    return ValueType.INVALID;
  }

  public boolean booleanValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.BOOLEAN );
  }

  public int integerValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.INTEGER );
  }

  public long longValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.LONG );
  }

  public double doubleValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.DOUBLE );
  }

  public String stringValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.STRING );
  }
}
