package com.lornerex.xstore.qt;

/**
  A NotLike object represents a constraint which is true if the
  left sub-expression does not match the pattern in the right
  sub-expression.

  If an escape character is given, an ESCAPE clause is added
  to the query.
 */
public class NotLike extends BinaryOperator {

  private char _escape;

  public NotLike( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
    _escape = '\0';
  }

  public NotLike( final Node lhs, final Node rhs, char escape ) {
    super( lhs, rhs );
    _escape = escape;
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " not like " );
    _right.query( sb );
    if ( _escape != '\0' ) {
      sb.append( new StringBuffer( " ESCAPE '" )
        .append( _escape )
        .append( "'" )
        .toString() );
    }
  }

  public int nodeType() {
    return NodeType.NOTLIKE;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
