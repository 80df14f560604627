package com.lornerex.xstore.qt;

/**
  An Equal object represents a relational operation checking for
  equality between the right and left sub-expressions.
 */
public class Equal extends BinaryOperator {

  public Equal( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " = " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.EQUAL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
