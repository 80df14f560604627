/*
 * Holds a phone number string set at construction; toString prints it, or "null" if unset.
 */
package sample.core;

import com.lornerex.xstore.AbstractPObject;

public class PhoneImpl extends AbstractPObject implements Phone {
	private String _number;

	protected PhoneImpl() {
	}

	public PhoneImpl(String number) {
		_number = number;
	}

	public String toString() {
		return String.valueOf(_number);
	}
}
