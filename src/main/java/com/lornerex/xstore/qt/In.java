package com.lornerex.xstore.qt;

/**
  An In object represents the constraint that the right list
  must contain the value or sub-expression in the left.
 */
public class In extends BinaryOperator {

  public In( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " in " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.IN;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
