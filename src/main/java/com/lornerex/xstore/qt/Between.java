package com.lornerex.xstore.qt;

/**
  A Between object represents the constraint on a numeric column
  or numeric value or expression to fall on or between the values
  which bound the range.
 */
public class Between extends BinaryOperator {

  public Between( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  @Override public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " between " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.BETWEEN;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
