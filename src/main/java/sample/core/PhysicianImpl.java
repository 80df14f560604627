/*
 * Adds a vector of patients to a person; adding a patient calls the inherited setDirty, and
 * toString puts "Dr. " before the person text.
 */
package sample.core;

import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

public class PhysicianImpl extends PersonImpl implements Physician {
	private Vector _patients;

	protected PhysicianImpl() {
	}

	public PhysicianImpl(String firstName, String surname, Date birthDate, Address address, Phone phone) {
		super(firstName, surname, birthDate, address, phone);
		_patients = new Vector();
	}

	public Iterator patients() {
		return _patients.iterator();
	}

	/**
	 * Updates only this side; the patient's own physician field keeps its constructed value.
	 */
	public void addPatient(Patient patient) {
		_patients.add(patient);
		setDirty();
	}

	public String toString() {
		return new StringBuffer("Dr. ").append(super.toString()).toString();
	}
}
