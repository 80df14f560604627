package com.lornerex.xstore;

import java.util.TreeMap;

/**
 * This class is the abstract base class for all type maps. A type map provides
 * a mapping from the bootstrap type definitions to the vendor specific type
 * definitions.
 */
public abstract class AbstractTypeMap {

	/**
	 * Construct an empty type map.
	 */
	protected AbstractTypeMap () {
		//= Nothing to do here.
	}

	/**
	 * Construct an type map using an array of type map entries.
	 *
	 * @param mapping the type map entries.
	 */
	protected AbstractTypeMap (TypeMapEntry[] mapping) {
		// Entries with the same type code replace earlier ones, so the last one in the array wins.
		add(mapping);
	}
	
	/**
	 * Add a type mapping entry to the map.
	 *
	 * @param type SQL type.
	 * @param typename Type name associated with SQL type.
	 * @param width width attribute.
	 */
	protected void add (short type, String typename, int width) {
		// A null type name adds nothing and leaves any existing entry for that type in place.
		if (typename != null) {
			TypeMapEntry entry = new TypeMapEntry(type, typename, width);
            Short key = makeKey(type);
			_map.put(key, entry);
		}
	}
	
	/**
	 * Add a type mapping entry to the map.
	 *
	 * @param entry the map entry.
	 */
	protected void add (TypeMapEntry entry) {
		if (entry != null) {
			short type = entry.type();
            Short key = makeKey(type);
			_map.put(key, entry);
		}
	}

	/**
	 * Add a set of type mapping entries to the map.
	 *
	 * @param mapping the type map entries.
	 */
	protected void add (TypeMapEntry[] mapping) {
		TypeMapEntry entry;

		if (mapping != null) {
			// Duplicate type codes overwrite earlier entries in the TreeMap.
			for (int i = 0; i < mapping.length; i++) {
				entry = mapping[i];
				short type = entry.type();
				Short key = makeKey(type);
				_map.put(key, entry);
			}
		}
	}

	/**
	 * Clear the type map.
	 */
	public void clear () {
		_map.clear();
	}
	
    /**
     * Create a Short key that corresponds to the given SQL type.
     * 
     * @param type the SQL TYPE code.
     * @return the Short object corresponding to the SQL TYPE.
     */
    static synchronized Short makeKey (short type) {
        Short key = null;
        
        // The cache is built on first use; the method is synchronized so only one thread builds
        // and publishes it.
        if (_keys == null) {   
            _keys = new Short[_maxKeys];
            for (short i = 0; i < _maxKeys; i++) {
                _keys[i] = new Short(i);
            }
        }

        // Codes 0 to 20 reuse a cached Short, and other codes get a new Short on each call. The
        // TreeMap compares keys by value, so both kinds of key find the same entry.
        if ((type >= 0) && (type < _maxKeys)) {
            key = _keys[type];
        } else {
            key = new Short(type);
        }
        
        return key;
    }
    
    /**
     * Retrieve a type map entry for the given type.
     *
     * @param type type identifier.
     */
    public TypeMapEntry mapEntry (short type) {
        Short key = makeKey(type);
        // Returns null when no entry exists for the type.
        return (TypeMapEntry)_map.get(key);
    }
    
	/**
	 * Retrieve the vendor type name for the given SQL type.
	 *
	 * @param type bootstrap type code.
	 * @return the SQL type name corresponding to the bootstrap type code.
	 */
	public String name (short type) {
		String name = null;
        Short key = makeKey(type);
		TypeMapEntry entry = (TypeMapEntry)_map.get(key);
		
		if (entry != null) {
			name = entry.typename();
		}
		return name;
	}
	
	/*==========================================================================*/
	/* Private Methods and Data Members	   										*/
	/*==========================================================================*/

	/** Maximum number of keys to allocate. */
	private static final int _maxKeys = 21;

	/** Map type specifications to corresponding type names in vendor SQL. */
	protected TreeMap _map = new TreeMap();
	
	/** Map type specifications to corresponding key objects (for efficiency). */
	private static Short[] _keys = null;
}
