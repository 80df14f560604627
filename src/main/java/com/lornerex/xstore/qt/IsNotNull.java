package com.lornerex.xstore.qt;

/**
  An IsNotNull object represents a null check on another sub-expression.

  This is the opposite boolean state of null check.
 */
public class IsNotNull extends UnaryOperator {

  public IsNotNull( final Node lhs ) {
    super( lhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " is not null" );
  }

  public int nodeType() {
    return NodeType.ISNOTNULL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
