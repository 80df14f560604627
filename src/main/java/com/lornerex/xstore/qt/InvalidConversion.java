package com.lornerex.xstore.qt;

/**
  An InvalidConversion exception is thrown when an external caller
  tries to access a constant value object and requests a value of
  a type that the object does not support.

  For example, integerValue() throws an InvalidConversion if the
  value object holds a String that is not a number.
 */
public class InvalidConversion extends Exception {

  private int _type;
  private int _requested;

  public InvalidConversion( int type, int requested ) {
    _type = type;
    _requested = requested;
  }

  public int requestedType() {
    return _requested;
  }

  public int type() {
    return _type;
  }
}
