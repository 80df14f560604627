package sample.core;

import java.util.Iterator;

/**
 * A company, with a manager and a staff of persons.
 */
public interface Company {
	public String name();
	public Person manager();
	public void setManager(Person manager);
	public Iterator iterator();
	public int size();
	public void clear();
	public void add(Person person);
}
