package com.lornerex.xstore.qt;

/**
  A Range is an value object that contains two constant values
  of the same type.  The first is the lower value, and the second
  is the upper value.

  The values can be of type int, long, double or String.
 */
public class Range extends Constant {

  protected Node _lower;
  protected Node _upper;

  public Range( final int lower, final int upper ) {
    _lower = new QtInteger( lower );
    _upper = new QtInteger( upper );
  }

  public Range( final long lower, final long upper ) {
    _lower = new QtLong( lower );
    _upper = new QtLong( upper );
  }

  public Range( final double lower, final double upper ) {
    _lower = new QtDouble( lower );
    _upper = new QtDouble( upper );
  }

  public Range( final String lower, final String upper ) {
    _lower = new QtString( lower );
    _upper = new QtString( upper );
  }

  public Node lower() {
    return _lower;
  }

  public Node upper() {
    return _upper;
  }

  public void query( StringBuffer sb ) {
    _lower.query( sb );
    sb.append( " AND " );
    _upper.query( sb );
  }

  public boolean isCompound() {
    return false; // Range is one contiguous value.
  }

  public boolean isConstant() {
    return false; // This is containing two upper and lower, so !constant.
  }

  public int nodeType() {
    return NodeType.RANGE;
  }

  public int valueType() {
    return ValueType.INVALID;
  }
}
