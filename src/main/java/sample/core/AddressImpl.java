/*
 * Holds a street, city, state and zip as a persistent object; only the street can change after
 * construction, and that change calls the inherited setDirty.
 */
package sample.core;

import com.lornerex.xstore.AbstractPObject;

public class AddressImpl extends AbstractPObject implements Address {
	private String _street;
	private String _city;
	private String _state;
	private String _zip;

	protected AddressImpl() {
	}

	public AddressImpl(String street, String city, String state, String zip) {
		_street = street;
		_city = city;
		_state = state;
		_zip = zip;
	}

	public void setStreet(String street) {
		_street = street;
		setDirty();
	}

	/**
	 * Renders "street, city, state zip", and any null field prints as "null".
	 */
	public String toString() {
		return new StringBuffer(String.valueOf(_street)).append(", ").append(_city).append(", ").append(_state).append(" ").append(_zip).toString();
	}
}
