package com.lornerex.xstore.util;

import java.util.HashMap;

/**
 * A reversible dictionary of named values: it finds the name of a value
 * and the value of a name.
 */
public class RDictionary {

    /**
     * Construct a dictionary of the given named values.
     *
     * @param values the named values.
     */
    public RDictionary(NamedValue[] values) {
        _names = new HashMap();
        _values = new HashMap();
        for (int i = 0; i < values.length; i++) {
            Integer value = new Integer(values[i].value());
            _names.put(value, values[i].name());
            _values.put(values[i].name(), value);
        }
    }

    /**
     * Retrieves the name of a value.
     *
     * @param value the value.
     * @return the name, or null for an unknown value.
     */
    public String name(int value) {
        return (String)_names.get(new Integer(value));
    }

    /**
     * Retrieves the value of a name.
     *
     * @param name the name.
     * @return the value, or 0 for an unknown name.
     */
    public int intValue(String name) {
        Integer value = (Integer)_values.get(name);
        return (value != null) ? value.intValue() : 0;
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Names by value. */
    private HashMap _names;

    /** Values by name. */
    private HashMap _values;
}
