package com.lornerex.xstore.qt;

/**
  A UnaryOperator is an operator bound to a single subexpression.
  These operators include operators such as not and the null
  checks.

  This class provides the concrete methods to manipulate the
  single subexpression that this operator acts on.  These are
  the constructor and the left() method.
 */
public class UnaryOperator extends Operator {

  protected Node _left;

  /**
    This constructor applies the unary operator to the node.
    Because this is a unary operator and only applies to a
    single subexpression, a constructor with two arguments
    does not exist.
  */
  public UnaryOperator( final Node ln ) {
    _left = ln; // Applies only to left hand side.
  }

  public Node left() {
    return _left;
  }

  public boolean isConstant() {
    return _left.isConstant();
  }
}
