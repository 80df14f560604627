package com.lornerex.xstore.util;

/**
 * A NamedValue pairs a name with an integer value.
 */
public class NamedValue {

    /**
     * Construct a named value.
     *
     * @param name the name.
     * @param value the value.
     */
    public NamedValue(String name, int value) {
        _name = name;
        _value = value;
    }

    /**
     * Retrieves the name.
     *
     * @return the name.
     */
    public String name() {
        return _name;
    }

    /**
     * Retrieves the value.
     *
     * @return the value.
     */
    public int value() {
        return _value;
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** The name. */
    private String _name;

    /** The value. */
    private int _value;
}
