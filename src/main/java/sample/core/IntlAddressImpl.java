/*
 * Extends an address with a country, which toString appends after the inherited text, giving
 * "street, city, state zip, country".
 */
package sample.core;

public class IntlAddressImpl extends AddressImpl implements IntlAddress {
	private String _country;

	protected IntlAddressImpl() {
	}

	public IntlAddressImpl(String street, String city, String state, String zip, String country) {
		super(street, city, state, zip);
		_country = country;
	}

	public String toString() {
		return new StringBuffer(super.toString()).append(", ").append(_country).toString();
	}
}
