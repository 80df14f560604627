package sample.core;

import java.util.Iterator;

/**
 * A person who cares for patients.
 */
public interface Physician extends Person {
	public Iterator patients();
	public void addPatient(Patient patient);
}
