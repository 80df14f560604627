package com.lornerex.xstore.qt;

/**
  An Operator is an abstract class that causes something to happen
  on one or more nodes.  It's the top of the class tree from which
  binary and unary operators extend.

  The Operator does not contain any fields that are universal to all
  operators, however its subclasses, the UnaryOperator and the 
  BinaryOperator as well as their descendants, do.

  Because an operator is not a node that contains a specific value
  it typically does not fill all the methods of the Node interface.
  Some of the inherited methods are concrete operations, such as
  query, valueType, or nodeType, and these methods *are* implemented
  in the operator object itself.  Others do not apply to an operator
  and these methods are overwritten, instead throwing InvalidConversion.
  These include booleanValue(), integerValue(), longValue(),
  doubleValue(), and stringValue().

  The nodes themselves may be of another (validate()-able) type, or may
  be constants.  As with any object throughout the Query object tree,
  the node type is determined by the nodeType() method.
 */
public abstract class Operator implements Node {

  /**
    By default appends nothing.  Overridden by the subclasses to
    provide the query syntax for each of the operator types.
  */
  public void query( StringBuffer query ) {
  }

  public boolean isCompound() {
    return false;
  }

  public boolean validate() {
    return true;
  }

  public int nodeType() {
    return NodeType.OPERATOR;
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
