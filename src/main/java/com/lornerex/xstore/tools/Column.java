package com.lornerex.xstore.tools;

import com.lornerex.xstore.AbstractTypeMap;
import com.lornerex.xstore.SQLTypes;
import com.lornerex.xstore.TypeMapEntry;

import java.io.PrintWriter;

/**
 * A database column.
 */
class Column extends MetadataBase
{
    /**
     * Constructor used for XDL parsing.
     * 
     * @param mb is the parent MetadataBuilder
     * @param table is a PC class table.
     * @param id is the unique column id number.
     * @param name is the column name.
     * @param type is the column type.
     */
    Column( MetadataBuilder mb, Table table, short id, String name,
            short type )
    {
        super( mb, name );
        _table = table;
        _id = id;
        _type = type;
        // VARCHAR columns default to width 255. Zero means no own width, so the database type
        // map's width applies.
        _width = ( short )( ( type == SQLTypes.VARCHAR ) ? 255 : 0 );
        _precision = 0;
        _key = new Short( id );
    }

    /**
     * Constructor used for database metadata.
     * 
     * @param mb is the parent MetadataBuilder
     * @param table is a PC class table.
     * @param id is the unique column id number.
     * @param name is the column name.
     * @param type is the column type.
     * @param width is the column width.
     * @param precision is the column precision.
     */
    Column( MetadataBuilder mb, Table table, short id, String name,
            short type, short width, short precision )
    {
        super( mb, name );
        _table = table;
        _id = id;
        _type = type;
        _width = width;
        _precision = precision;
        _key = new Short( id );
    }

    /**
     * Output this column in SQL table schema format.
     * 
     * @param w is a PrintWriter.
     * @param typeMap is the AbstractTypeMap for this database
     */
    void outputSchema( PrintWriter w, AbstractTypeMap typeMap )
    {
        TypeMapEntry entry = typeMap.mapEntry( _type );
        StringBuffer sb = new StringBuffer( "  " );
        sb.append( _name ).append( " " ).append( entry.typename() );
        int width = entry.width();
        // A non-zero column width overrides the type map's width. If both are zero, no parentheses
        // are written: VARCHAR gives "(255)", a type with no width gives none.
        if ( _width != 0 ) {
            width = _width;
        }
        if ( width != 0 ) {
            sb.append( "(" ).append( width ).append( ")" );
        }
        // Every column line ends with a comma, including the last one written.
        sb.append( "," );
        w.println( sb.toString() );
    }

    /**
     * Output this column in SQL format for the xStore catalog.
     * 
     * @param w is a PrintWriter.
     */
    void outputSQL( PrintWriter w )
    {
        StringBuffer sb = new StringBuffer( sqlheader );
        sb.append( _table.id() ).append( ", " ).append( _id ).append( ", '" );
        sb.append( _name ).append( "', " ).append( _type ).append( ", " );
        // Width and precision are stored raw; a zero width stays zero here and is not replaced by
        // the type map's value.
        sb.append( _width ).append( ", " ).append( _precision ).append( ");" );
        w.println( sb.toString() );
    }

    /**
     * Output this column to the console.
     * 
     * @param typeMap is the AbstractTypeMap for this database
     */
    void show( AbstractTypeMap typeMap )
    {
        TypeMapEntry entry = typeMap.mapEntry( _type );
        StringBuffer sb = new StringBuffer( "  " );
        sb.append( _name ).append( " " ).append( entry.typename() );
        int width = entry.width();
        if ( _width != 0 ) {
            width = _width;
        }
        if ( width != 0 ) {
            sb.append( "(" ).append( width );
            // Precision is shown only when a width is printed. outputSchema() never writes it.
            if ( _precision != 0 ) {
                sb.append( "," ).append( _precision );
            }
            sb.append( ")" );
        }
        System.out.println( sb.toString() );
    }

    /**
     * Get the column id.
     */
    short id()
    {
        return _id;
    }

    /**
     * Get the precision.
     * 
     * @return the precision
     */
    short precision()
    {
        return _precision;
    }
    
    /**
     * Get the column type.
     */
    int type()
    {
        return _type;
    }

    /**
     * Get the parent table.
     */
    Table table()
    {
        return _table;
    }

    /**
     * Get the column width.
     */
    long width()
    {
        return _width;
    }

    /**
     * Get the column's key.
     */
    Short key()
    {
        return _key;
    }

    /**
     * The column sequence number.
     */
    private short _id;

    /**
     * The column SQL type.
     */
    private short _type;

    /**
     * The column width.
     */
    private short _width;

    /**
     * The column precision.
     */
    private short _precision;

    /**
     * The column's key.
     */
    private Short _key;

    /**
     * The parent Table.
     */
    private Table _table;

    /**
     * The column list must match the order of the values appended in outputSQL().
     */
    private static final String sqlheader = "insert into xColumns " +
    "(tableID, columnID, name, type, width, xprecision)\n  values (";
}
