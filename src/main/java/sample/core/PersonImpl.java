/*
 * Holds a name, birth date, address and phone, all set only by the constructor; subclasses build
 * their text on fullName and toString here.
 */
package sample.core;

import com.lornerex.xstore.AbstractPObject;

import java.sql.Date;

public class PersonImpl extends AbstractPObject implements Person {
	private String _firstName;
	private String _surname;
	private Date _birthDate;
	private Address _address;
	private Phone _phone;

	protected PersonImpl() {
	}

	public PersonImpl(String firstName, String surname, Date birthDate, Address address, Phone phone) {
		_firstName = firstName;
		_surname = surname;
		_birthDate = birthDate;
		_address = address;
		_phone = phone;
	}

	public String fullName() {
		return new StringBuffer(String.valueOf(_firstName)).append(" ").append(_surname).toString();
	}

	public String getFirstName() {
		return _firstName;
	}

	/**
	 * The birth date is a java.sql.Date, which prints as yyyy-mm-dd, so a person prints like
	 * "first last 1970-01-02".
	 */
	public String toString() {
		return new StringBuffer(fullName()).append(" ").append(_birthDate).toString();
	}
}
