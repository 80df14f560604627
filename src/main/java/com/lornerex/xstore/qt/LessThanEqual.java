package com.lornerex.xstore.qt;

/**
  A LessThanEqual object represents a constraint on its sub-
  expressions.  The constraint is true if the sub-expression
  in left is less than or equal to the the expression in right.

  This object represents a BinaryOperator.
 */
public class LessThanEqual extends BinaryOperator {

  public LessThanEqual( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " <= " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.LTEQUAL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
