/*
 * Keeps a company name fixed at construction, plus a manager and a staff vector; each mutator
 * changes the field and then calls the inherited setDirty.
 */
package sample.core;

import com.lornerex.xstore.AbstractPObject;

import java.util.Iterator;
import java.util.Vector;

public class CompanyImpl extends AbstractPObject implements Company {
	private String _name;
	private Person _manager;
	private Vector _staff;

	protected CompanyImpl() {
	}

	public CompanyImpl(String name) {
		_name = name;
		_staff = new Vector();
	}

	public String name() {
		return _name;
	}

	public Person manager() {
		return _manager;
	}

	public void setManager(Person manager) {
		_manager = manager;
		setDirty();
	}

	/**
	 * Iterates the live staff vector, so adding staff during iteration makes the iterator fail
	 * fast.
	 */
	public Iterator iterator() {
		return _staff.iterator();
	}

	public int size() {
		return _staff.size();
	}

	public void clear() {
		_staff.clear();
		setDirty();
	}

	public void add(Person person) {
		_staff.add(person);
		setDirty();
	}

	public String toString() {
		return String.valueOf(_name);
	}
}
