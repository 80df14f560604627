package com.lornerex.xstore;

import com.lornerex.xstore.util.AbstractPool;
import com.lornerex.xstore.util.Pool;

/**
 * This class is used by the PersistenceManager to pool persistence contexts.
 */
class ContextPool extends AbstractPool implements Pool {
            
    /**
     * Construct a context pool.
     * 
     * @param pm the owning persistence manager.
     * @param maxSize the size of the pool.
     */
	ContextPool (PersistenceManager pm, int maxSize) {
		// maxSize bounds how many contexts the pool keeps.
		super(maxSize);

		_pm = pm;
	}
	
	/**
	 * Create a new persistence context
	 */
	protected Object createResource() {
		// IDs start at 1 and grow by one for each context created, not for each one handed out
		// from the pool.
		return new PersistenceContext(_pm, _nextID++);
	}

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** ID assigned to the next persistence context created. */
    int _nextID = 1;

	/** The owning persistence manager. */
	private PersistenceManager _pm;
}
