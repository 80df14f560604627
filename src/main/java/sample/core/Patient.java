package sample.core;

/**
 * A person in the care of a physician.
 */
public interface Patient extends Person {
	public Physician getPhysician();
}
