package com.lornerex.xstore;

import java.io.PrintWriter;

/**
 * A column map describes the mapping of a single column in a persisted
 * TableMap to storage.
 *
 * This class should not be instantiated directly by application programs.
 */
public class ColumnMap extends PersistenceMap {

    /**
     * Construct a column map.
     *
     * @param pm the persistence manager owning this map.
     * @param name the name of the attribute.
     * @param type the SQL type for the attribute.
     * @param width the field width.
     * @param precision the precision (if a floating point value).
     * @param table the associated table map.
     */
    ColumnMap (
        PersistenceManager pm, 
        String name, 
        short  type,
        long   width,
        byte   precision,
        TableMap table) {

        //= Initialize superclass.
        super(pm, name);
        
        _type       = type;
        _width      = width;
        _precision  = precision;
        _table      = table;
    }
    
	/**
     * Display a schema description for the persistence map.
     */
    public void show () {
		// The type code is printed through SQLTypes.name; for example, width 10 and precision 2
		// add "(10,2)" after the type name.
		System.out.print(new StringBuffer(32).append("    ").append(name()).append(" ").append(SQLTypes.name(_type)).toString());
		// A width of 0 means the default and prints no parentheses. Precision is printed only
		// inside a width, so a precision with width 0 is dropped.
		if (_width > 0) {
			System.out.print(new StringBuffer(32).append("(").append(_width).toString());
			if (_precision > 0) {
				System.out.print(new StringBuffer(4).append(",").append(_precision).toString());
			}
			System.out.print(")");
		}
		System.out.println("");
    }

	/**
	 * Writes one column-descriptor element. Width and precision follow the same rules as show, so
	 * a precision without a width is omitted.
	 */
	public void outputXML (PrintWriter out) {
		out.println("    <column-descriptor>");
		out.println(new StringBuffer(32).append("      <column-name>").append(name()).append("</column-name>").toString());
		out.println(new StringBuffer(32).append("      <type>").append(SQLTypes.name(_type)).append("</type>").toString());
		if (_width > 0) {
			out.println(new StringBuffer(32).append("      <width>").append(_width).append("</width>").toString());
			if (_precision > 0) {
				out.println(new StringBuffer(32).append("      <precision>").append(_precision).append("</precision>").toString());
			}
		}
		out.println("    </column-descriptor>");
	}
    
    /**
     * Retrieves the associated table map.
     *
     * @return table map for this column.
     */
    public TableMap table () {
        return _table;
    }
    
    /**
     * Retrieves the SQL type for the column.
     *
     * @return column type.
     */
    public short type () {
        return _type;
    }
    
    /**
     * Retrieves the column width.
     *
     * @return width of the column.
     */
    public long width () {
        return _width;
    }
    
    /**
     * Retrieves the floating point precision (if any) of the column.
     *
     * @return precision of the column.
     */
    public byte precision () {
        return _precision;
    }
    
    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Type of the attribute. */
    private short _type;
    
    /** Width of the field (0 if default). */
    private long _width;
    
    /** Precision for floating point fields (0 if default). */
    private byte _precision;
    
    /** The associated table map. */
    private TableMap _table;
}
