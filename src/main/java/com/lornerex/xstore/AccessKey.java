package com.lornerex.xstore;

/**
 * This class is used by the PersistenceManager to control access to the
 * PersistenceContext.
 *
 * @see PersistenceManager
 */
public final class AccessKey {

	/**
	 * Construct an access key.
	 */
	AccessKey () {
		// The constructor is package-private, so only this package can create keys, and every key
		// starts out holding the master value.
		_key = _master;
	}

	/**
	 * Determine if the current AccessKey is valid.
	 */
	public boolean isValid () {
		if (_key == _master) {
			return true;
		} else {
			return false;
		}
	}

	/*==========================================================================*/
	/* Private Data Members and Methods										    */
	/*==========================================================================*/

	/** Private session key set to a fixed value. */
	private int _key;
	
	/** Master key. */
	private static int _master = 0xdeadbeef;
}
