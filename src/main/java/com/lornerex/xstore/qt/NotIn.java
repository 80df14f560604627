package com.lornerex.xstore.qt;

/**
  An NotIn object represents the constraint that the right list
  must *not* contain the value or sub-expression in the left.
 */
public class NotIn extends BinaryOperator {

  public NotIn( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " not in " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.NOTIN;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
