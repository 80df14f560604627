package com.lornerex.xstore;

import java.util.TreeMap;

/**
 * Maps Java type codes to SQL type codes.
 */
public class JTypeMap {

	/**
	 * Obtain the SQL type corresponding to the specified
	 * Java type.
	 * @param javaType a code that identifies the Java type.
	 * @return a code that indicates the SQL type, or 0 if the Java type is not mapped.
	 */
	public static short sqlType(short javaType) {
		short result = 0;
		// The lookup table is built on the first call from _mappings.
		if (_map == null)
			initialize();

		// Keys are made with makeKey in both lookup and initialize, so they compare equal in the
		// TreeMap.
		Short key = AbstractTypeMap.makeKey(javaType);
		Short value = (Short) _map.get(key);

		// A Java type with no entry gives 0.
		if (value != null)
			result = value.shortValue();

		return result;
	}

	private static void initialize() {
		_map = new TreeMap();

		// Entries are put in table order, so a later entry for the same Java type would replace an
		// earlier one.
		for (short i = 0; i < _mappings.length; ++i) {
			JTypeMapEntry entry = _mappings[i];
			short jtype = entry.javaType();
			short stype = entry.sqlType();

			Short key = AbstractTypeMap.makeKey(jtype);
			// The SQL type is boxed with the same makeKey helper and unboxed again in sqlType.
			Short value = AbstractTypeMap.makeKey(stype);

			_map.put(key, value);
		}
	}

	/**
	 * Table of SQL/Java mappings.
	 */
	static final JTypeMapEntry[] _mappings =
		{
			new JTypeMapEntry(JTypes.BOOLEAN, SQLTypes.BOOLEAN),
			new JTypeMapEntry(JTypes.BYTE, SQLTypes.BYTE),
			new JTypeMapEntry(JTypes.CHAR, SQLTypes.SHORT),
			new JTypeMapEntry(JTypes.SHORT, SQLTypes.SHORT),
			new JTypeMapEntry(JTypes.INT, SQLTypes.INTEGER),
			new JTypeMapEntry(JTypes.LONG, SQLTypes.LONG),
			new JTypeMapEntry(JTypes.FLOAT, SQLTypes.FLOAT),
			new JTypeMapEntry(JTypes.DOUBLE, SQLTypes.DOUBLE),
			new JTypeMapEntry(JTypes.STRING, SQLTypes.VARCHAR),
			new JTypeMapEntry(JTypes.DATE, SQLTypes.DATE),
			new JTypeMapEntry(JTypes.WBOOLEAN, SQLTypes.BOOLEAN),
			new JTypeMapEntry(JTypes.WBYTE, SQLTypes.BYTE),
			new JTypeMapEntry(JTypes.WCHAR, SQLTypes.SHORT),
			new JTypeMapEntry(JTypes.WSHORT, SQLTypes.SHORT),
			new JTypeMapEntry(JTypes.WINT, SQLTypes.INTEGER),
			new JTypeMapEntry(JTypes.WLONG, SQLTypes.LONG),
			new JTypeMapEntry(JTypes.WFLOAT, SQLTypes.FLOAT),
			new JTypeMapEntry(JTypes.WDOUBLE, SQLTypes.DOUBLE),
			new JTypeMapEntry(JTypes.TIMESTAMP, SQLTypes.TIMESTAMP) };

	/**
	 * This map stays null until the first call to sqlType.
	 */
	static TreeMap _map;
}
