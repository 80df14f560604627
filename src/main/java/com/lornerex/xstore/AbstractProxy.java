package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

/**
 * This class is the abstract base class for all persistence capable classes.
 * It is extended by all proxy clases and may not be used directly in client
 * code.
 *
 * @see PersistenceManager
 */
public abstract class AbstractProxy {

	/**
	 * Force application developers to use the default constructor.
	 */
	public AbstractProxy (AccessKey key) { }

    /**
     * Construct a proxy object for an unpersisted object.
     *
	 * @param target the associated PObject.
	 * @throws PersistenceException if there is a problem initializing the association map.
     */
    public AbstractProxy (PObject target) throws PersistenceException {
		// This virtual call runs before the subclass constructor body, so a get$class override
		// must not depend on subclass instance fields.
		ClassMap cmap = (ClassMap)get$class();
		PersistenceManager pm = PersistenceManager.getManager();
		PersistenceContext pctx = pm.currentContext();
		// $link stays null until register returns; equals and get$link are meaningful only after
		// this.
		$link = pctx.register(this, cmap, target);
    }

    /**
     * This method is overriden in each dervied subclass to identify the
     * a persistence capable class.
     *
     * @return the class instance;
     */
    public Object get$class () {
        //= Overriden by dervived Proxy classes.
        return null;
    }

    /**
     * This method returns the link for the current proxy object.
     *
     * @return Link for this instance.
     */
    final Link get$link () {
        return $link;
    }
    
    /**
     * This method sets the link for the current object.
     */
    final void set$link (Link link) {
        $link = link;
    }

    /**
     * Retrieve a class for the current persistence manager context, loading
     * it if necessary.
     * 
     * @param className - fully qualifed name of the class.
     * @return the class (either loaded or previously loaded)
     */
    protected final Object findClass(String className) {
        PersistenceManager pm = PersistenceManager.getManager();
        return pm.findClass(className);
    }

	/**
	 * Overide standard equals method.
	 *
	 * @param obj object to compare.
	 */
	public final boolean equals (Object obj) {
		boolean equals = false;

		if (this == obj) {
			equals = true;
		} else if (obj != null) {
			// This requires $link to be set; proxies built with the AccessKey constructor get a
			// link only through set$link.
			Object p0 = $link.access();

			if (obj instanceof AbstractProxy) {
				Object p1 = ((AbstractProxy)obj).$link.access();

				// If both links resolve to the same object, this skips the call to its equals
				// method.
				if (p0 == p1) {
					equals = true;
				} else {
					equals = p0.equals(p1);
				}
			} else {
				// A non-proxy argument is compared with the target object itself, so a proxy can
				// compare equal to its own target.
				equals = p0.equals(obj);
			}
		}
		return equals;
	}

    /*===========================================================================*/
    /* Private Data Members and Methods 									     */
    /*===========================================================================*/

    /** Link to persistent state. */
    protected Link $link;
}
