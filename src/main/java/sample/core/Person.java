package sample.core;

/**
 * A person, with an address and a phone.
 */
public interface Person {
	public String fullName();
	public String getFirstName();
}
