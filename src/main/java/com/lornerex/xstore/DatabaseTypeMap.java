package com.lornerex.xstore;

/**
 * A container for types of databases. Defines a set of standard
 * identifiers for various databases and retrieves an appropriate
 * type map.
 */
public class DatabaseTypeMap {

	/**
	 * Define useful constants for the types this class supports.
	 */
	public static final int Invalid = 0;
	/**
	 * These constants index both _typeNames and _maps. They must stay consecutive from 0, with
	 * typeCount equal to Oracle + 1.
	 */
	public static final int MSS = Invalid + 1;
	public static final int MySQL = MSS + 1;
	public static final int Oracle = MySQL + 1;

	/* There are four types: 0 through 3. */
	private static final int typeCount = Oracle + 1;
	private static final String[] _typeNames =
		{ "Invalid", "MSS", "MySQL", "Oracle" };
	private static AbstractTypeMap[] _maps = null;

	/**
	 * Given a type identifier, obtain the type map for these types.
	 * @param type a value between 1 and 3 (inclusive).
	 * @return the type map.
	 */
	public static AbstractTypeMap map(int type) {
		AbstractTypeMap result = null;

		// The cache array is created on the first call.
		if (_maps == null) {
			_maps = new AbstractTypeMap[typeCount];
			for (int i = 0; i < typeCount; ++i)
				_maps[i] = null;
		}

		// A type outside 0 through 3 throws ArrayIndexOutOfBoundsException. Invalid (0) hits no
		// case, so null is returned and the lookup is repeated on every call.
		if ((result = _maps[type]) == null) {
			switch (type) {
				case MSS :
					_maps[MSS] = MSSTypeMap.map();
					break;
				case MySQL :
					_maps[MySQL] = MySQLTypeMap.map();
					break;
				case Oracle :
					_maps[Oracle] = OracleTypeMap.map();
					break;
				default :
			}

			result = _maps[type];
		}

		return result;
	}

	/**
	 * Given a type identifier, obtain the name of the type.
	 * @param n a value between 1 and 3 (inclusive).
	 * @return the name of the type, otherwise null.
	 */
	public static String name(int n) {
		String result = null;

		// Invalid (0) and out-of-range values give null, even though _typeNames holds a name for
		// 0.
		if (n > 0 && n < typeCount)
			result = _typeNames[n];

		return result;
	}

	/**
	 * Given a type name, obtain the identifier for the type.
	 * @param s the name of the type.
	 * @return a value between 1 and 3 or 0 if no such type is found.
	 */
	public static int type(String s) {
		int result = 0;

		// The match is exact and case-sensitive. The search starts at 1, so "Invalid" also gives
		// 0.
		for (int i = 1; i < typeCount; ++i) {
			if (s.equals(_typeNames[i])) {
				result = i;
				break;
			}
		}

		return result;
	}
}
