package com.lornerex.xstore.qt;

/**
  A GreaterThan object represents a relational operator, which
  returns True if the left sub-expression is greater than the
  right sub-expression.
 */
public class GreaterThan extends BinaryOperator {

  public GreaterThan( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " > " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.GREATER;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
