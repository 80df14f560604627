package com.lornerex.xstore.qt;

/**
  A LessThan represents an inequality in which the left sub-
  expression is less than the right sub-expression.  The result
  of this comparison is always true or false.
 */
public class LessThan extends BinaryOperator {

  public LessThan( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " < " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.LESS;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
