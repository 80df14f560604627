package com.lornerex.xstore.qt;

import java.util.Iterator;
import java.util.Vector;

/**
  A List is an ordered sequence of values.  String elements are
  quoted in the query.
 */
public class List extends Constant {

  Vector _v;

  public List( Vector values ) {
    _v = values;
  }

  public void query( StringBuffer sb ) {
    Iterator iterator = _v.iterator();
    sb.append( "(" );
    while ( iterator.hasNext() ) {
      Object obj = iterator.next();
      if ( obj instanceof String ) {
        // Quotes inside the literal are doubled.
        sb.append( "'" ).append( obj.toString().replace( "'", "''" ) ).append( "'" );
      } else sb.append( obj.toString() );
    }
    sb.append( ")" );
  }

  public boolean isConstant() {
    return false; // Not like the other constants.
  }

  public int nodeType() {
    return NodeType.LIST;
  }

  public int valueType() {
    return ValueType.INVALID;
  }
}
