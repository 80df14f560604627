package com.lornerex.xstore.qt;

/**
  An Or object represents a logical Or operation
  between two sub-expressions which evaluate to boolean objects.
  It is a logical Or, not a binary Or.

  The class overrides the validate method which checks that both
  of the sub-expressions are valid and the query method which
  generates the SQL query syntax for the Or expression.
 */
public class Or extends BinaryOperator {

  public Or( final Node lhs, final Node rhs ) {
    super( lhs, rhs );
  }

  public boolean isCompound() {
    return true;
  }

  public boolean validate() {
    if ( ( _left == null ) || ( !_left.validate() ) 
       || ( _right == null ) || ( ! _right.validate() ) ) {
      return false;
    }
    return true;
  }

  public void query( StringBuffer sb ) {
    if ( _left != null ) {
      boolean lflag = _left.isCompound();
      if ( lflag ) sb.append( "(" );
      _left.query( sb );
      if ( lflag ) sb.append( ")" );
    } else sb.append( "(null)" );
    sb.append( " or " );
    if ( _right != null ) {
      boolean rflag = _right.isCompound();
      if ( rflag ) sb.append( "(" );
      _right.query( sb );
      if ( rflag ) sb.append( ")" );
    } else sb.append( "(null)" );
  }

  public int nodeType() {
    return NodeType.OR;
  }

  public int valueType() {
    return ValueType.BOOLEAN;
  }
}
