package com.lornerex.xstore.qt;

/**
  A GreaterThanEqual object represents a relational operator, which
  returns True if the left sub-expression is either greater than or
  equal to the right sub-expression.
 */
public class GreaterThanEqual extends BinaryOperator {

  public GreaterThanEqual( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " >= " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.GTEQUAL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
