package com.lornerex.xstore.qt;

import java.util.Collection;
import java.util.Iterator;

/**
  A QtList is an ordered sequence of values, written to the query
  separated by commas.  String elements are quoted.
 */
public class QtList extends Constant {

  Collection _collection;

  public QtList( Collection collection ) {
    _collection = collection;
  }

  public void query( StringBuffer sb ) {
    Iterator iterator = _collection.iterator();
    sb.append( "(" );
    boolean flag = false;
    while ( iterator.hasNext() ) {
      if ( flag ) sb.append( ", " );
      else flag = true;
      Object obj = iterator.next();
      if ( obj instanceof String ) {
        // Quotes inside the literal are doubled.
        sb.append( "'" ).append( obj.toString().replace( "'", "''" ) ).append( "'" );
      } else sb.append( obj.toString() );
    }
    sb.append( ")" );
  }

  public int nodeType() {
    return NodeType.LIST;
  }

  public int valueType() {
    return ValueType.INVALID;
  }
}
