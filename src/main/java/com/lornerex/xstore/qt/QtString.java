package com.lornerex.xstore.qt;

/**
  A QtString object represents a ValueType node of type
  string.  The query() method places single quotes around the
  string in the query display.
 */
public class QtString extends Constant {

  private String _s;

  public QtString( String s ) {
    _s = s;
  }

  public void query( StringBuffer sb ) {
    // Quotes inside the literal are doubled.
    String escaped = ( _s == null ) ? null : _s.replace( "'", "''" );
    sb.append( new StringBuffer( "'" )
      .append( escaped )
      .append( "'" )
      .toString() );
  }

  public int nodeType() {
    return NodeType.STRING;
  }

  public int valueType() {
    return ValueType.STRING;
  }

  public boolean booleanValue() {
    return Boolean.valueOf( _s ).booleanValue();
  }

  public int integerValue() throws InvalidConversion {
    try {
      return Integer.parseInt( _s );
    } catch ( NumberFormatException nfe ) {
      throw new InvalidConversion( ValueType.STRING, ValueType.INTEGER );
    }
  }

  public long longValue() throws InvalidConversion {
    try {
      return Long.parseLong( _s );
    } catch ( NumberFormatException nfe ) {
      throw new InvalidConversion( ValueType.STRING, ValueType.LONG );
    }
  }

  public double doubleValue() throws InvalidConversion {
    try {
      return Double.parseDouble( _s );
    } catch ( NumberFormatException nfe ) {
      throw new InvalidConversion( ValueType.STRING, ValueType.DOUBLE );
    }
  }

  public String stringValue() {
    return _s;
  }
}
