package sample.core;

/**
 * A telephone number.
 */
public interface Phone {
}
