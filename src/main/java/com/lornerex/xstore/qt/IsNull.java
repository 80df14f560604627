package com.lornerex.xstore.qt;

/**
  An IsNull object represents a check for null on another sub-
  expression.

  If the left sub-expression is in fact null, the expression is
  true. If not, it is false.
 */
public class IsNull extends UnaryOperator {

  public IsNull( final Node lhs ) {
    super( lhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " is null" );
  }

  public int nodeType() {
    return NodeType.ISNULL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
