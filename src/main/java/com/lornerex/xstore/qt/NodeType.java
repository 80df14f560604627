package com.lornerex.xstore.qt;

/**
  This class lists and defines the node types used within
  the query tree of a query.
 */
public class NodeType {

  public static final int INVALID = 0;
  public static final int NODE = 1;
  public static final int CONSTANT = 2;
  public static final int BOOLEAN = 3;
  public static final int INTEGER = 4;
  public static final int LONG = 5;
  public static final int DOUBLE = 6;
  public static final int STRING = 7;
  public static final int LIST = 8;
  public static final int RANGE = 9;
  public static final int ATTRIBUTE = 10;
  public static final int CRITERIA = 11;
  public static final int OPERATOR = 20;
  public static final int UNARYOPERATOR = 21;
  public static final int MINUS = 22;
  public static final int NOT = 23;
  public static final int BINARYOPERATOR = 30;
  public static final int ADD = 31;
  public static final int AND = 32;
  public static final int BETWEEN = 33;
  public static final int DIVIDE = 34;
  public static final int EQUAL = 35;
  public static final int GREATER = 36;
  public static final int GTEQUAL = 37;
  public static final int IN = 38;
  public static final int LESS = 39;
  public static final int LIKE = 40;
  public static final int LTEQUAL = 41;
  public static final int MULTIPLY = 42;
  public static final int NOTBETWEEN = 43;
  public static final int NOTEQUAL = 44;
  public static final int NOTIN = 45;
  public static final int NOTLIKE = 46;
  public static final int OR = 47;
  public static final int SUBTRACT = 48;
  public static final int ISNULL = 49;
  public static final int ISNOTNULL = 50;

  /**
    This convenience method returns true if the type represents
    an operator instead of a scalar.
   */
  public boolean isOperator( int type ) {
    if ( type >= OPERATOR ) {
      return true; // So far its either a unary or a binary operator.
    }
    return false;
  }

  /**
    This convenience method returns true if the type represents
    a number or numeric quantity.
   */
  public boolean isNumeric( int type ) {
    switch ( type ) {
    case BOOLEAN:
    case INTEGER:
    case LONG:
    case DOUBLE:
      return true;
    default:
      break;
    }
    return false;
  }

  /**
    This convenience method returns true if the node represents
    a list of values or criteria
   */
  public boolean isList( int type ) {
    if ( type == LIST ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the node represents
    a range.
   */
  public boolean isRange( int type ) {
    if ( type == RANGE ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method returns true if the node represents
    an entity attribute.
   */
  public boolean isAttribute( int type ) {
    if ( type == ATTRIBUTE ) {
      return true;
    }
    return false;
  }

  /**
    This convenience method return true if the node represents
    criteria.
   */
  public boolean isCriteria( int type ) {
    if ( type == CRITERIA ) {
      return true;
    }
    return false;
  }
}
