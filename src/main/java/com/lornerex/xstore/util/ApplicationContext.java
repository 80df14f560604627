package com.lornerex.xstore.util;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The ApplicationContext publishes an application's settings as system
 * properties, so that the libraries which read system properties (the
 * logging and naming configuration) see them.
 */
public class ApplicationContext {

    /**
     * Read the named properties resource bundle and set each of its
     * entries as a system property.
     *
     * @param bundle the base name of the resource bundle.
     */
    public static void setProperties(String bundle) {
        ResourceBundle rb = ResourceBundle.getBundle(bundle);
        Enumeration keys = rb.getKeys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            System.setProperty(key, rb.getString(key));
        }
    }
}
