package com.lornerex.xstore.qt;

/**
  A Node defines one leaf or branch of a query tree used to
  represent a simple, compound, or complex query.
*/
public interface Node {

  /**
    This method appends the syntax of the query to the given
    StringBuffer.
  */
  public void query( StringBuffer query );

  /**
    This method returns true if this query is a compound SQL
    query, and false if it is simple.
  */
  public boolean isCompound();

  /**
    This method returns true if the node is a constant.
  */
  public boolean isConstant();

  /**
    This method should be implemented to do the node-specific
    validation required.  Typically this involves verifying
    that one or two sub nodes have been attached.
  */
  public boolean validate();

  /**
    This method returns the type code describing the node.
    This type code is defined by the constants in the file
    NodeType.
  */
  public int nodeType();

  /**
    This method returns the type of value held in the object.
    Please see ValueType for a list of possible types.
  */
  public int valueType();

  /**
    This method returns the object's value when returned as a
    boolean value.
  */
  public boolean booleanValue() throws InvalidConversion;

  /**
    This method returns the object's value when converted to
    a primitive integer.
  */
  public int integerValue() throws InvalidConversion;

  /**
    This method returns the object's value when converted to
    a primitive long value.
  */
  public long longValue() throws InvalidConversion;

  /**
    This method returns the object's value when converted to
    a primitive double value.
  */
  public double doubleValue() throws InvalidConversion;

  /**
    This method returns the object's value as a String object.
  */
  public String stringValue() throws InvalidConversion;
}
