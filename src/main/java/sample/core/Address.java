package sample.core;

/**
 * A postal address.
 */
public interface Address {
	public void setStreet(String street);
}
