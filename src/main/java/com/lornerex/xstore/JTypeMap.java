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
		if (_map == null)
			initialize();

		Short key = AbstractTypeMap.makeKey(javaType);
		Short value = (Short) _map.get(key);

		if (value != null)
			result = value.shortValue();

		return result;
	}

	private static void initialize() {
		_map = new TreeMap();

		for (short i = 0; i < _mappings.length; ++i) {
			JTypeMapEntry entry = _mappings[i];
			short jtype = entry.javaType();
			short stype = entry.sqlType();

			Short key = AbstractTypeMap.makeKey(jtype);
			Short value = AbstractTypeMap.makeKey(stype);

			_map.put(key, value);
		}
	}

	/**
	 * Table of SQL/Java mappings.
	 */
	static final JTypeMapEntry[] _mappings =
		{
			new JTypeMapEntry((short) 1, (short) 1),
			new JTypeMapEntry((short) 2, (short) 2),
			new JTypeMapEntry((short) 3, (short) 11),
			new JTypeMapEntry((short) 4, (short) 11),
			new JTypeMapEntry((short) 5, (short) 7),
			new JTypeMapEntry((short) 6, (short) 8),
			new JTypeMapEntry((short) 7, (short) 6),
			new JTypeMapEntry((short) 8, (short) 5),
			new JTypeMapEntry((short) 9, (short) 14),
			new JTypeMapEntry((short) 12, (short) 4),
			new JTypeMapEntry((short) 13, (short) 1),
			new JTypeMapEntry((short) 14, (short) 2),
			new JTypeMapEntry((short) 15, (short) 11),
			new JTypeMapEntry((short) 16, (short) 11),
			new JTypeMapEntry((short) 17, (short) 7),
			new JTypeMapEntry((short) 18, (short) 8),
			new JTypeMapEntry((short) 19, (short) 6),
			new JTypeMapEntry((short) 20, (short) 5),
			new JTypeMapEntry((short) 21, (short) 13) };

	static TreeMap _map;
}
