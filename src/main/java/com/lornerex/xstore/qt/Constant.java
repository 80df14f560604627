package com.lornerex.xstore.qt;

/**
  This abstract base class defines behavior common to all constant
  value objects.

  Constants are Nodes that return their value as one of the
  primitive types when one of the value methods is called.

  This class also serves as an abstract base for the more
  specialized constant nodes, which include QtInteger,
  QtLong, QtBoolean, QtDouble, and QtString.
 */
public abstract class Constant implements Node {

  /**
    By default throws InvalidConversion; overridden by constants
    that can return a boolean value.
  */
  public boolean booleanValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.BOOLEAN );
  }

  /**
    By default throws InvalidConversion; overridden by constants
    that can return an int value.
  */
  public int integerValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.INTEGER );
  }

  /**
    By default throws InvalidConversion; overridden by constants
    that can return a long value.
  */
  public long longValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.LONG );
  }

  /**
    By default throws InvalidConversion; overridden by constants
    that can return a double value.
  */
  public double doubleValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.DOUBLE );
  }

  /**
    By default throws InvalidConversion; overridden by constants
    that can return their value as a string object.
  */
  public String stringValue() throws InvalidConversion {
    throw new InvalidConversion( ValueType.INVALID, ValueType.STRING );
  }

  /**
    The query syntax of a constant is defined in the specific
    node types.
  */

  public boolean isCompound() {
    return false;
  }

  public boolean isConstant() {
    return true;
  }

  public boolean validate() {
    return true;
  }

  public int nodeType() {
    return NodeType.CONSTANT;
  }

  public int valueType() {
    return ValueType.INVALID;
  }
}
