package com.lornerex.xstore;

import com.lornerex.xstore.exception.ClassNotSupportedException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.qt.Attribute;
import com.lornerex.xstore.qt.Node;
import com.lornerex.xstore.qt.NodeType;
import com.lornerex.xstore.qt.Not;
import com.lornerex.xstore.qt.QtDouble;
import com.lornerex.xstore.qt.QtInteger;
import com.lornerex.xstore.qt.QtList;
import com.lornerex.xstore.qt.QtLong;
import com.lornerex.xstore.qt.QtString;
import com.lornerex.xstore.qt.Range;
import com.lornerex.xstore.qt.ValueType;

import java.util.Collection;
import java.util.Iterator;

/**
 * A persistence criteria, which can specify one or more elements that
 * collectively determine which objects will be matched by a query. The
 * criteria may also specify whether or not duplicate objects will be
 * returned.
 */
public class Criteria extends com.lornerex.xstore.qt.Operator {

	/**
	 * Construct an empty query criteria.
	 * @param pm the persistence manager that is to be used for accessing the
	 * persistent values in your objects.
	 * @param dmap the database map from which this mapping will pull the underlying database table information. 
	 * @param cmap the class map from which this mapping will pull the underlying class information.
	 * @throws ClassNotSupportedException if the class is not supported by the specified database.
	 */
	Criteria(
		PersistenceManager pm,
		DatabaseMap dmap,
		ClassMap cmap)
		throws ClassNotSupportedException {

		// An empty criteria is represented by a null tree. The class and database maps are stored
		// only after the class is confirmed to be supported by the database.
		_pm = pm;
		_tree = null;

		// Every Criteria keeps the rule that its class map is supported by its database map. The
		// constructor, setClass and database(String) all enforce this check.
		if (cmap.checkDatabase(dmap)) {
			_classMap = cmap;
			_databaseMap = dmap;
		} else {
			throw new ClassNotSupportedException(_pm, cmap, dmap, null);
		}
	}

	/**
	 * Compare an attribute value to null. Returns a value of 'true' if the attribute is null and
	 * otherwise returns a value of 'false'.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria isNull(String lhs) throws PersistenceException {
		// The attribute is resolved before anything is added. An unknown name throws
		// PersistenceException and leaves the tree unchanged.
		Attribute attr = getAttribute(lhs);
		addTerm(new com.lornerex.xstore.qt.IsNull(attr));
		return this;
	}

	/**
	 * Compare an attribute value against null. Matches return a value of true if the attribute is not null 
	 * and otherwise return a value of false.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria isNotNull(String lhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		addTerm(new com.lornerex.xstore.qt.IsNotNull(attr));
		return this;
	}

	//
	// Comparison methods.
	//
	//	equal methods.
	//
	/**
	 * Compare a simple attribute to a integer value and match if they
	 * are equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria equal(String lhs, int rhs) throws PersistenceException {
		// Every comparison method appends its term with AND through addTerm. For example,
		// equal("a", 1).less("b", 5) builds And(Equal(a, 1), LessThan(b, 5)).
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.Equal(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * are equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria equal(String lhs, long rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.Equal(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * are equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria equal(String lhs, double rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.Equal(attr, qs));
		return this;
	}

	/**
	 * Compare a string attribute to a string and matched if they
	 * are equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria equal(String lhs, String rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.Equal(attr, qs));
		return this;
	}

	//
	// Not equal methods
	//

	/**
	 * Compare a simple attribute to an integer value and match if they
	 * are not equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notEqual(String lhs, int rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.NotEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * are not equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notEqual(String lhs, long rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.NotEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * are not equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notEqual(String lhs, double rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.NotEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a string attribute to a string and matched if they
	 * are not equal.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notEqual(String lhs, String rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.NotEqual(attr, qs));
		return this;
	}

	//
	// Greater than methods
	//

	/**
	 * Compare a simple attribute to a integer value and match if they
	 * are the current value is greater than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greater(String lhs, int rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * the current value is greater than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greater(String lhs, long rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * the current value is greater than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greater(String lhs, double rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a string value and match if they
	 * the current value is greater than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greater(String lhs, String rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThan(attr, qs));
		return this;
	}

	//
	// Greater than equal methods
	//

	/**
	 * Compare a simple attribute to a integer value and match if they
	 * the current value is greater than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greaterEqual(String lhs, int rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * the current value is greater than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greaterEqual(String lhs, long rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * the current value is greater than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greaterEqual(String lhs, double rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a string value and match if they
	 * the current value is greater than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria greaterEqual(String lhs, String rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.GreaterThanEqual(attr, qs));
		return this;
	}

	//
	// Less than methods
	//

	/**
	 * Compare a simple attribute to a integer value and match if they
	 * the current value is less than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria less(String lhs, int rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * the current value is less than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria less(String lhs, long rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * the current value is less than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria less(String lhs, double rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThan(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a string value and match if they
	 * the current value is less than the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria less(String lhs, String rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThan(attr, qs));
		return this;
	}

	//
	// Less than equal methods
	//

	/**
	 * Compare a simple attribute to a integer value and match if they
	 * the current value is less than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria lessEqual(String lhs, int rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtInteger qs = new QtInteger(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a long value and match if they
	 * the current value is less than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria lessEqual(String lhs, long rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtLong qs = new QtLong(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a double value and match if they
	 * the current value is less than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria lessEqual(String lhs, double rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtDouble qs = new QtDouble(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThanEqual(attr, qs));
		return this;
	}

	/**
	 * Compare a simple attribute to a string value and match if they
	 * the current value is less than or equal to the specified threshold.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria lessEqual(String lhs, String rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.LessThanEqual(attr, qs));
		return this;
	}

	//
	// Between methods
	//

	/**
	 * Compare a simple attribute to a range of integer values and match if they
	 * the current value is between the specified thresholds.
	 * This is the equivalent of stating that compare_value >= lower_bound and compare_value <= upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria between(String lhs, int lower, int upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		// The bounds go to Range in the order given and are not reordered here.
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.Between(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of long values and match if they
	 * the current value is between the specified thresholds.
	 * This is the equivalent of stating that compare_value >= lower_bound and compare_value <= upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria between(String lhs, long lower, long upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.Between(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of double values and match if they
	 * the current value is between the specified thresholds.
	 * This is the equivalent of stating that compare_value >= lower_bound and compare_value <= upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria between(String lhs, double lower, double upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.Between(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of string values and match if they
	 * the current value is between the specified thresholds.
	 * This is the equivalent of stating that compare_value >= lower_bound and compare_value <= upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria between(String lhs, String lower, String upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.Between(attr, range));
		return this;
	}

	//
	// Not between methods.
	//

	/**
	 * Compare a simple attribute to a range of integer values and match if they
	 * the current value is not between the specified thresholds.
	 * This is the equivalent of stating that compare_value < lower_bound or compare_value > upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notBetween(String lhs, int lower, int upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.NotBetween(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of long values and match if they
	 * the current value is not between the specified thresholds.
	 * This is the equivalent of stating that compare_value < lower_bound or compare_value > upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notBetween(String lhs, long lower, long upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.NotBetween(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of double values and match if they
	 * the current value is not between the specified thresholds.
	 * This is the equivalent of stating that compare_value < lower_bound or compare_value > upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notBetween(String lhs, double lower, double upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.NotBetween(attr, range));
		return this;
	}

	/**
	 * Compare a simple attribute to a range of string values and match if they
	 * the current value is not between the specified thresholds.
	 * This is the equivalent of stating that compare_value < lower_bound or compare_value > upper_bound.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notBetween(String lhs, String lower, String upper)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		Range range = new Range(lower, upper);
		addTerm(new com.lornerex.xstore.qt.NotBetween(attr, range));
		return this;
	}

	//
	// In methods
	//

	/**
	 * Compare a simple attribute to the members of a collection and match if
	 * the current value is found in the specified collection.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria in(String lhs, Collection c) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		// The collection is wrapped in a QtList that is built when this method is called.
		QtList list = new QtList(c);
		addTerm(new com.lornerex.xstore.qt.In(attr, list));
		return this;
	}

	//
	// Not in methods
	//

	/**
	 * Compare a simple attribute to the members of a collection and match if
	 * the current value is not found in the specified collection.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notIn(String lhs, Collection c)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtList list = new QtList(c);
		addTerm(new com.lornerex.xstore.qt.NotIn(attr, list));
		return this;
	}

	//
	// Like methods
	//

	/**
	 * Compare a string attribute to a potential match string and matched if they
	 * a pattern of characters which includes underscores for single character
	 * wild cards as well as percents for multiple character wild cards. By default
	 * the escape character is non-existent, the semantics of the escape character
	 * are database specific. Check the documentation for your database implementation
	 * to learn how the escape character is treated.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria like(String lhs, String rhs) throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.Like(attr, qs));
		return this;
	}

	/**
	 * Compare a string attribute to a potential match string and matched if they
	 * a pattern of characters which includes underscores for single character
	 * wild cards as well as percents for multiple character wild cards. By default
	 * the escape character is non-existent, the semantics of the escape character
	 * are database specific. Check the documentation for your database implementation
	 * to learn how the escape character is treated.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria like(String lhs, String rhs, char escape)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.Like(attr, qs, escape));
		return this;
	}

	/**
	 * Compare a string attribute to a potential match string and, match if they
	 * do NOT match the specified pattern. This is the inverse of the like operator.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notLike(String lhs, String rhs)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.NotLike(attr, qs));
		return this;
	}

	/**
	 * Compare a string attribute to a potential match string and, match if they
	 * do NOT match the specified pattern. This is the inverse of the like operator.
	 * @param lhs the name of the attribute to be matched.
	 * @return this object.
	 * @throws PersistenceException if the attribute is not defined for the class specified
	 * by the criteria.
	 */
	public Criteria notLike(String lhs, String rhs, char escape)
		throws PersistenceException {
		Attribute attr = getAttribute(lhs);
		QtString qs = new QtString(rhs);
		addTerm(new com.lornerex.xstore.qt.NotLike(attr, qs, escape));
		return this;
	}

	/**
	 * Specify whether or not duplicate result elements are allowed or not.
	 * @param flag a value of true states that duplicate elements should be filtered out.
	 * The default value is false.
	 * @return this object.
	 */
	Criteria distinct(boolean flag) {
		// This flag is only stored and read back through distinct(). It does not change the text
		// produced by query() or verboseQuery().
		_distinct = flag;
		return this;
	}

	/**
	 * Query the value associated with distinct.
	 * @return a value of true if duplicates are to be filtered out. The default value is false.
	 */
	boolean distinct() {
		return _distinct;
	}

	/**
	 * Appends a conjunction of the current tree and the criteria
	 * specified.
	 * @param crit the new right hand node in the conjunction.
	 * @return this object.
	 */
	public Criteria and(Criteria crit) {
		// When this tree is not empty, the right node is the crit object itself, so terms added to
		// crit later still show up here. When this tree is empty, the current crit._tree is taken
		// instead. Terms added to crit afterwards replace crit._tree with a new node and are then
		// not seen by this criteria.
		if (_tree != null) {
			Node left = _tree;
			_tree = new com.lornerex.xstore.qt.And(left, crit);
		} else
			_tree = crit._tree;

		return this;
	}

	/**
	 * Creates a new Criteria element, joins it to the current object as a conjunction and returns the new object.
	 * This method is a convenience function that allows one to write code that might read like:
	 * <pre>
	 * <code>crit.and().equal("foo", "bar").and().less("b", 5);</code>
	 * </pre>
	 * Note that if the Creteria is attached to a ClassMap that doesn't have access
	 * to a given database table you may get back null instead of a valid reference.
	 * @return the new right hand element of the conjunction. 
	 */
	public Criteria and() {
		// The new criteria uses the same maps, so the constructor repeats a check those maps
		// already passed. If that check fails, the tree is left unchanged and null is returned.
		Criteria right = null;

		try {
			right = new Criteria(_pm, _databaseMap, _classMap);

			// The returned object itself becomes the right node, so terms added to it later belong
			// to this query. In crit.and().equal("foo", "bar").and().less("b", 5), the second
			// and() is called on the new object. The result nests as And(old, R1), where R1 holds
			// And(Equal, R2) and R2 holds LessThan.
			if (_tree != null) {
				Node left = _tree;
				_tree = new com.lornerex.xstore.qt.And(left, right);
			} else
				_tree = right;
		} catch (ClassNotSupportedException e) {
			/* Nothing to do here. */
		}

		return right;
	}

	/**
	 * Appends a disjunction of the current tree and the criteria
	 * specified.
	 * @param crit the new right hand node in the disjunction.
	 * @return this object.
	 */
	public Criteria or(Criteria crit) {
		// This behaves like and(Criteria) but joins with OR. A non-empty tree links the crit
		// object, and an empty tree takes the current crit._tree.
		if (_tree != null) {
			Node left = _tree;
			_tree = new com.lornerex.xstore.qt.Or(left, crit);
		} else
			_tree = crit._tree;

		return this;
	}

	/**
	 * Creates a new Criteria element, joins it to the current object as a disjunction and returns it.
	 * This method is a convenience function that allows one to write code that might read like:
	 * <pre>
	 * <code>crit.or().equal("foo", "bar").or().less("b", 5);</code>
	 * </pre>
	 * Note that if the Creteria is attached to a ClassMap that doesn't have access
	 * to a given database table you will get back null instead of a valid reference
	 * because an exception will be thrown.
	 */
	public Criteria or() {
		// The constructor check is repeated here. On failure the tree is unchanged and null is
		// returned.
		Criteria right = null;

		try {
			right = new Criteria(_pm, _databaseMap, _classMap);

			// The returned object is the right node of the OR, so terms added to it later land
			// inside the disjunction.
			if (_tree != null) {
				Node left = _tree;
				_tree = new com.lornerex.xstore.qt.Or(left, right);
			} else
				_tree = right;
		} catch (ClassNotSupportedException e) {
			/* Nothing to do here. */
		}

		return right;
	}

	/**
	 * Appends a negative to the current tree.
	 * @param crit the new right hand node in the conjunction, which will be
	 * negated.
	 * @return this object.
	 */
	public Criteria not(Criteria crit) {
		// The negation is joined to the existing tree with AND, so this adds "and not crit". The
		// crit object is wrapped, not its current tree, so later changes to crit are negated too.
		Node right = new Not(crit);

		if (_tree != null) {
			Node left = _tree;
			_tree = new com.lornerex.xstore.qt.And(left, right);
		} else
			_tree = right;

		return this;
	}

	/**
	 * Creates a new Criteria element, joins it to the current object as a negative operator and returns it.
	 * This method is a convenience function that allows one to write code that might read like:
	 * <pre>
	 * <code>crit.not().equal("foo", "bar").not().less("b", 5);</code>
	 * </pre>
	 * Note that if the Creteria is attached to a ClassMap that doesn't have access
	 * to a given database table you will get back null instead of a valid reference
	 * because an exception will be thrown.
	 */
	public Criteria not() {
		Criteria crit = null;

		try {
			// Terms added to the returned object end up inside the Not. In crit.not().equal("foo",
			// "bar").not().less("b", 5), the second Not is nested in the first one's criteria.
			crit = new Criteria(_pm, _databaseMap, _classMap);
			Node right = new Not(crit);

			if (_tree != null) {
				Node left = _tree;
				_tree = new com.lornerex.xstore.qt.And(left, right);
			} else
				_tree = right;
		} catch (ClassNotSupportedException e) {
			/* Nothing to do here. */
		}

		return crit;
	}

	/**
	 * Restricts the criteria to a given class.
	 */
	public Criteria setClass(String name) throws ClassNotSupportedException {
		// The tree is cleared because getAttribute resolved its column references, such as
		// "t2.price", against the old class's tables. After a class change those references could
		// point at the wrong table. If the check fails, both the class and the tree are left
		// unchanged.
		ClassMap cmap = _pm.findClass(name);

		if (cmap.checkDatabase(_databaseMap)) {
			_classMap = cmap;
			_tree = null;
		} else
			throw new ClassNotSupportedException(_pm, cmap, _databaseMap, null);

		return this;
	}

	/**
	 * Returns the database associated with this criteria.
	 */
	DatabaseMap database() {
		return _databaseMap;
	}

	/**
	 * Restricts the criteria to a given database.
	 */
	public Criteria database(String name) throws ClassNotSupportedException {
		// The tree is kept because getAttribute builds column references from the class map alone.
		// Only support for the class in the new database is checked.
		DatabaseMap dmap = _pm.findDatabase(name);

		if (_classMap.checkDatabase(dmap))
			_databaseMap = dmap;
		else
			throw new ClassNotSupportedException(_pm, _classMap, dmap, null);

		return this;
	}

	/**
	 * Reset the criteria to an empty query.
	 */
	public void reset() {
		_tree = null;
	}

	//
	// Implementation of the Node class.
	//

	/**
	 * Return the expression tree for this criteria.
	 * @return The expression tree for this criteria, otherwise null.
	 */
	Node tree() {
		return _tree;
	}

	/**
	 * Return the criteria as a database query.
	 */
	public String query() {
		// An empty criteria yields an empty string.
		StringBuffer sb = new StringBuffer();

		if (_tree != null)
			_tree.query(sb);

		return sb.toString();
	}

	/**
	 * Return the criteria as a verbose database query that lists
	 * the tables of the class explicitly.
	 */
	public String verboseQuery() {
		StringBuffer sb = new StringBuffer();

		// The aliases t1, t2 and so on follow the order of _classMap.tables(). They must line up
		// with the t<index> prefixes that getAttribute builds from tableIndex(). For two tables A
		// and B with one term, the result is "select * from A t1, B t2 where ...".
		sb.append("select * from ");

		/*
		 * List the tables used by the class, separated by
		 * commas, each with an alias t1, t2, ...
		 */
		int i = 1;
		Iterator it = _classMap.tables();
		while (it.hasNext()) {
			if (i > 1)
				sb.append(", ");

			TableMap tmap = (TableMap) it.next();
			String name = tmap.name();

			sb.append(name).append(" t").append(i);

			++i;
		}

		String qs = query();
		// An empty criteria produces no where clause, so every row of the listed tables is
		// selected.
		if (qs.length() > 0)
			sb.append(" where ").append(qs);

		return sb.toString();
	}

	/**
	 * Append the criteria to a string buffer as a database query.
	 * @param sb the string buffer onto which the query is to be appended.
	 */
	public void query(StringBuffer sb) {
		if (_tree != null)
			_tree.query(sb);
	}

	/**
	 * Tests whether a node is compound or not. Compound means it may have one
	 * or more of the following: a) an expression which involves non-constant
	 * database columns; b) ranges of values instead of discrete values.
	 * @return A value of true if the expression tree is compound. A value of
	 * false if it is not compound or the criteria is empty.
	 */
	public boolean isCompound() {
		// An empty criteria is not compound.
		return _tree != null ? _tree.isCompound() : false;
	}

	/**
	 * Tests whether a node is constant or not.
	 * @return A value of false if the node is not constant. A value of
	 * true if the node is a constant literal value.
	 */
	public boolean isConstant() {
		// An empty criteria is not constant.
		return _tree != null ? _tree.isConstant() : false;
	}

	/**
	 * Ensure that the expression tree is valid.
	 * @return A value of true if the tree is valid. Otherwise, including
	 * when the criteria is empty, a value of false is returned.
	 */
	public boolean validate() {
		// An empty criteria is treated as invalid, not as matching everything.
		if (_tree != null && _tree.validate())
			return true;

		return false;
	}

	/**
	 * Returns the integer code for this type of node.
	 * @return a code that indicates the type of this node.
	 */
	public int nodeType() {
		return NodeType.CRITERIA;
	}

	/**
	 * Returns the type of value returned by this node.
	 * A criteria node generates a boolean value.
	 */
	public int valueType() {
		return ValueType.BOOLEAN;
	}

	//
	// Miscellaneous
	//

	/**
	 * Return the class map associated with this criteria.
	 */
	ClassMap classMap() {
		return _classMap;
	}

	/**
	 * Add a new term to the criteria.
	 */
	private void addTerm(Node node) {
		// Terms build a left-deep conjunction. Adding a, then b, then c gives And(And(a, b), c).
		if (_tree != null) {
			Node left = _tree;
			_tree = new com.lornerex.xstore.qt.And(left, node);
		} else
			_tree = node;
	}

	/**
	 * Return the query string appopriate for referencing a database column from any given db table.
	 */
	private Attribute getAttribute(String name) throws PersistenceException {
		// This returns the attribute as a table-alias-qualified column reference. The alias
		// numbers must agree with those listed in verboseQuery.
		Attribute attr = null;
		ClassMap cmap = _classMap;
		String s = null;

		// A null name throws NullPointerException here. The name "oid" is always resolved to the
		// key column of the top class, even if some class defines an attribute of that name.
		if (!name.equals("oid")) {
			while (cmap != null) {
				// The search starts at this class and walks up through its parents. The first
				// match wins, so an attribute in a subclass hides a parent attribute with the same
				// name.
				AttributeMap amap = cmap.findAttribute(name);

				if (amap != null) {
					// For an attribute with tableIndex() 2 and column "price", this gives
					// "t2.price".
					s =
						new StringBuffer("t").append(amap
							.tableIndex()).append(
							".").append(
							amap.column().name()).toString();

					break;
				}

				cmap = cmap.parent();
			}
		} else {
			// The object id always lives in the top class's table, and that table is referenced as
			// alias t1.
			ClassMap top = cmap.top();
			ColumnMap column = top.keyOID();
			s = new StringBuffer("t1.").append(column.name()).toString();
		}

		if (s != null) {
			attr = new Attribute(s);
		} else {
			// The message names this criteria's class, not the ancestor where the search ended.
			String msg =
				new StringBuffer(name).append(" is not an attribute of ").append(
					_classMap.basename()).toString();
			throw new PersistenceException(_pm, msg, null);
		}

		return attr;
	}

	/**
	 * These two maps always satisfy checkDatabase with respect to each other.
	 */
	private ClassMap _classMap;
	private DatabaseMap _databaseMap;

	/**
	 * A null tree means the criteria has no terms.
	 */
	private Node _tree;
	private boolean _distinct;
	private PersistenceManager _pm;
}
