package sample.core;

/**
 * A postal address with its country.
 */
public interface IntlAddress extends Address {
}
