package com.lornerex.xstore.qt;

/**
  This class lists and defines the types of values held
  within the nodes of a query tree.
 */
public class ValueType {

  public static final int INVALID = 0;
  public static final int BOOLEAN = 1;
  public static final int INTEGER = 2;
  public static final int LONG = 3;
  public static final int DOUBLE = 4;
  public static final int STRING = 5;

  /**
    This convenience method returns true if the requested type is
    a Boolean.
   */
  public boolean isBoolean( int type ) {
    if ( type == BOOLEAN ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the requested type is
    an Integer.
   */
  public boolean isInteger( int type ) {
    if ( type == INTEGER ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the requested type is
    a long.
   */
  public boolean isLong( long type ) {
    if ( type == LONG ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the requested type is
    a Double.
   */
  public boolean isDouble( int type ) {
    if ( type == DOUBLE ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the requested type is
    a String.
   */
  public boolean isString( int type ) {
    if ( type == STRING ) {
      return true;
    }
    return false;
  }
}
