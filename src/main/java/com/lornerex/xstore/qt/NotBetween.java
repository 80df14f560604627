package com.lornerex.xstore.qt;

/**
  A NotBetween object represents the constraint on a numeric
  column or numeric value or expression required to fall *outside*
  of the values which bound the range.
 */
public class NotBetween extends BinaryOperator {

  public NotBetween( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  @Override public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " not between " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.NOTBETWEEN;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
