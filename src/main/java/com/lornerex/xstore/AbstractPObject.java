package com.lornerex.xstore;

/**
 * This class provides the default implementation of the core methods
 * required to implement the PObject interface.
 *
 * @see PersistenceManager
 */
public abstract class AbstractPObject implements PObject {

    /**
     * Determines whether the object is dirty (has been changed and not written back
     * to the database).
     *
     * @return The current state of the dirty flag.
     */
    public boolean isDirty() {
        // The flag is transient, so a deserialized instance always reports clean until setDirty is
        // called again.
        return _dirty;
    }

    /**
     * Clear the dirty flag (this method is called during an object's state
     * transition to the clean state).
     */
    public void clearDirty() {
        // Clearing without writing the object back means its pending changes are no longer
        // reported by isDirty.
        _dirty = false;
    }

    /**
     * Set the dirty flag for this object.
     */
    public void setDirty() {
        // This only sets the flag; nothing here writes the object or notifies a context.
        _dirty = true;
    }

    /**
     * Perform any post loading optimization.
     */
    public void post$load() {
        //= Implemented by concrete classes if needed
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Dirty flag (set if object is dirty, but may not be transactional). */
    private transient boolean _dirty;
}
