package com.lornerex.xstore.qt;

/**
  A NotEqual object represents a relational qualifier

        lhs <> rhs

  in which the result of the expression (query) is true if 
  the left hand side (lhs) and the right hand side (rhs)
  of the query are not equal.
 */
public class NotEqual extends BinaryOperator {

  public NotEqual( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " <> " );
    _right.query( sb );
  }

  public int nodeType() {
    return NodeType.NOTEQUAL;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
