package com.lornerex.xstore.qt;

/**
  A BinaryOperator is an operator that applies to two other nodes
  (sub-expressions).  Examples are the arithmetic operators
  (add, subtraction) and the relational operators such as
  greater, less, and equals.

  The binary operator does not define what it does.  That is left
  to the subclass that it is extended to.

  Two useful methods are provided by this class to get the sub-
  expressions that the binary operator operates on.  They are
  the methods named left() and right().
 */
public class BinaryOperator extends Operator {

  protected Node _left;
  protected Node _right;

  /**
    This constructor defines a BinaryOperator by providing the left
    and right sides of the binary subexpression.
  */
  public BinaryOperator( final Node ln, final Node rn ) {
    _left = ln;
    _right = rn;
  }

  /**
    This method returns the left side (or node) of the subexpression.
  */
  public Node left() {
    return _left;
  }

  /**
    This method returns the right side (or node) of the subexpression.
  */
  public Node right() {
    return _right;
  }

  public boolean isConstant() {
    if ( _left.isConstant() && _right.isConstant() ) {
      return true;
    }
    return false;
  }

  public int nodeType() {
    return NodeType.BINARYOPERATOR;
  }
}
