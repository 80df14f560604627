package com.lornerex.xstore.qt;

/**
  A Not object is an operator connected to a node, and returns
  true if the node evaluates to be false, and returns false if
  the node evaluates to be true.
 */
public class Not extends UnaryOperator {

  public Not( final Node lhs ) {
    super( lhs );
  }

  public boolean validate() {
    if ( ( _left == null ) || ( ! _left.validate() ) ) {
      return false;
    }
    return true;
  }

  public void query( StringBuffer sb ) {
    sb.append( " not (" );
    if ( _left != null ) _left.query( sb );
    else sb.append( "null" );
    sb.append( ")" );
  }

  public int nodeType() {
    return NodeType.NOT;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
