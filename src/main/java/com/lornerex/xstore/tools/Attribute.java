package com.lornerex.xstore.tools;

import com.lornerex.xstore.JTypeMap;
import com.lornerex.xstore.JTypes;

import java.io.PrintWriter;

/**
 * An attribute definition.
 */
class Attribute extends MetadataBase
{
    /**
     * Constructor used for XDL parsing.
     * 
     * @param mb is the parent MetadataBuilder
     * @param pc is the parent class.
     * @param name is the name of the attribute
     * @param id is the number of the attribute
     * @param type is the type of the attribute
     * @param column is our Column
     */
    Attribute( MetadataBuilder mb, PClass pc, String name, short id,
               short type, Column column )
    {
        super( mb, name );
        _pc = pc;
        _id = id;
        _key = new Short( id );
        _type = type;
        _column = column;
    }

    /**
     * Build database schema metadata.
     * 
     * @param t is the current table
     */
    void buildSchema( Table t )
    {
        // A column passed to the constructor is kept as is. Otherwise one is made from the name
        // without a leading underscore, so "_age" becomes column "age".
        if ( _column == null ) {
            String s = _name;
            if ( s.startsWith( "_" ) ) {
                s = s.substring( 1 );
            }
            short sqlType = JTypeMap.sqlType( _type );
            _column = t.createColumn( s, sqlType );
        }
    }

    /**
     * Clear the database metadata, e.g. after treewalking.
     */
    void resetSchema()
    {
        // After this call, outputSQL() fails until buildSchema() creates a column again.
        _column = null;
    }

    /**
     * Output an Attribute in SQL format for the xStore schema.
     * 
     * @param w is a PrintWriter to receive the output.
     */
    void outputSQL( PrintWriter w )
    {
        // Needs a non-null column, so buildSchema() or a constructor column must come first.
        w.print( sqlheader );
        w.println( _pc.id() + ", " + _id + ", '" + _name + "', '" + _column.name()
            + "');" );
    }

    private static final String sqlheader =
        "insert into xAttributes (classID, attrID, name, columnName)\n" +
        "  values (";

    /**
     * Output an Attribute to the console.
     */
    void show()
    {
        StringBuffer sb = new StringBuffer( "  " );
        String s = JTypes.name( _type );
        // A type with no name shows as "(unknown)"; known names are shown without their package.
        s = (s != null) ? _mb.stripPkg( s ) : "(unknown)";
        sb.append( s ).append( " " ).append( _name ).append( " -> " );
        if ( _column != null ) {
            s = _column.name();
            String tname = _column.table().name();
            sb.append( tname ).append( ":" ).append( s );
        }
        else {
            sb.append( unknown );
        }
        System.out.println( sb );
    }

    /**
     * Get the column of this attribute.
     * 
     * @return the Column
     */
    Column column()
    {
        return _column;
    }

    /**
     * Get the id of this attribute.
     */
    short id()
    {
        return _id;
    }

    /**
     * Get the lookup key of this attribute.
     */
    Short key()
    {
        return _key;
    }

    /**
     * Get the type of this attribute.
     */
    short type()
    {
        return _type;
    }

    private static final String unknown = "(unknown)";

    /**
     * The ordinal number of this attribute.
     */
    private short _id;

    /**
     * The type of this attribute.
     */
    private short _type;

    /**
     * Our lookup key.
     */
    private Short _key;

    /**
     * Our Column.
     */
    private Column _column;

    /**
     * Our parent Pclass.
     */
    private PClass _pc;
}
