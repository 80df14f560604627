/*
 * Adds an ailment and a physician, both fixed at construction, to a person.
 */
package sample.core;

import java.sql.Date;

public class PatientImpl extends PersonImpl implements Patient {
	private String _ailment;
	private Physician _physician;

	protected PatientImpl() {
	}

	public PatientImpl(String firstName, String surname, Date birthDate, Address address, Phone phone, String ailment, Physician physician) {
		super(firstName, surname, birthDate, address, phone);
		_ailment = ailment;
		_physician = physician;
	}

	public Physician getPhysician() {
		return _physician;
	}

	/**
	 * Appends the ailment in parentheses to the person text, e.g. "first last 1970-01-02 (flu)".
	 */
	public String toString() {
		return new StringBuffer(super.toString()).append(" (").append(_ailment).append(")").toString();
	}
}
