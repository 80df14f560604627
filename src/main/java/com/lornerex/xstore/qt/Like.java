package com.lornerex.xstore.qt;

/**
  A Like object represents a constraint which tests for a
  specific value or expression to match a pattern.  This
  pattern may contain wildcards, and the test represented
  by a Like object is generally a non-exact (fuzzy) match.

  If an escape character is given, an ESCAPE clause is added
  to the query.
 */
public class Like extends BinaryOperator {

  private char _escape;

  public Like( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
    _escape = '\0';
  }

  public Like( final Node lhs, final Node rhs, char escape ) {
    super( lhs, rhs );
    _escape = escape;
  }

  public void query( StringBuffer sb ) {
    _left.query( sb );
    sb.append( " like " );
    _right.query( sb );
    if ( _escape != '\0' ) {
      sb.append( new StringBuffer( " ESCAPE '" )
        .append( _escape )
        .append( "'" )
        .toString() );
    }
  }

  public int nodeType() {
    return NodeType.LIKE;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
