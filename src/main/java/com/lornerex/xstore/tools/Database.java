package com.lornerex.xstore.tools;

import com.lornerex.xstore.AbstractTypeMap;
import com.lornerex.xstore.DatabaseTypeMap;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * A database definition.
 */
class Database extends MetadataBase
{
    /**
     * Constructor.
     * 
     * @param mb is the parent MetadataBuilder
     * @param name is the name of the database
     * @param id is the unique id
     * @param url is the database URL
     * @param type is the database type
     * @param incr is true if incremental updating is enabled
     */
    Database( MetadataBuilder mb, String name, short id, String url,
              int type, boolean incr )
    {
        super( mb, name );
        _id = id;
        _type = type;
        _url = url;
        _incr = incr;
        _key = new Short( id );
        // Both maps are sorted by key: ids by numeric Short value, names alphabetically.
        _tablesByID = new TreeMap();
        _tablesByName = new TreeMap();
        // The type map is resolved once from the type and used for every table's schema output.
        _typeMap = DatabaseTypeMap.map( _type );
    }

    /**
     * Add a table.
     * 
     * @param t is the table
     */
    void addTable( Table t )
    {
        // Each table goes into both maps. A later table with the same id or name replaces the
        // earlier one only in that map.
        _tablesByID.put( t.key(), t );
        _tablesByName.put( t.name(), t );
    }

    /**
     * Reset the database schema.
     */
    void resetSchema()
    {
        // Both indexes are cleared together so they keep the same set of tables.
        _tablesByID.clear();
        _tablesByName.clear();
    }

    /**
     * Output this database for a schema.
     * 
     * @param w is a PrintWriter to receive the output
     */
    void outputSchema( PrintWriter w )
    {
        // Schema output follows table-name order, while the catalog rows in outputSQL2() follow
        // table-id order.
        w.println( "use " + name() + ";" );
        Iterator i = _tablesByName.values().iterator();
        while ( i.hasNext() ) {
            Table t = ( Table) i.next();
            t.outputSchema( w, _typeMap );
        }
        w.println();
    }

    /**
     * Output this database in SQL format for the xStore catalog.
     * 
     * @param w is a PrintWriter to receive the output
     */
    void outputSQL1( PrintWriter w )
    {
        w.print( sqlheader1 );
        w.println( _id + ", '" + _name + "', '" + _url + "', '" +
            DatabaseTypeMap.name( _type ) + "');" );
    }

    /**
     * Complete the database SQL output.
     * 
     * @param w is a PrintWriter to receive the output
     */
    void outputSQL2( PrintWriter w )
    {
        // Writes one link row per table currently added, so tables must be added before this call.
        Iterator i = _tablesByID.values().iterator();
        while ( i.hasNext() ) {
            Table t = ( Table) i.next();
            w.print( sqlheader2 );
            w.println( _id + ", " + t.id() + ");" );
        }
    }

    /**
     * Output a database to the console.
     */
    void show()
    {
        System.out.println( "database " + _name + " {" );

        Iterator i = _tablesByID.values().iterator();
        while ( i.hasNext() ) {
            Table c = ( Table) i.next();
            System.out.println( "  " + c.name() );
        }

        System.out.println( "}" );
    }

    /**
     * Get the database id.
     */
    short id()
    {
        return _id;
    }

    /**
     * Returns true if incremental updating is enabled.
     */
    boolean incremental()
    {
        return _incr;
    }

    /**
     * Get the key.
     */
    Short key()
    {
        return _key;
    }

    /**
     * Get the database URL.
     */
    String url()
    {
        return _url;
    }

    /**
     * Get the type.
     * 
     * @return the type
     */
    int type()
    {
        return _type;
    }
    
    private static final String sqlheader1 =
        "insert into xDatabases (dbID, name, url, style)\n  values (";

    private static final String sqlheader2 =
        "insert into xDatabaseTables (dbID, tableID) values (";

    /**
     * Our id.
     */
    private short _id;

    /**
     * Our database type.
     */
    private int _type;

    /**
     * Our URL.
     */
    private String _url;

    /**
     * Incremental update flag.
     */
    private boolean _incr;

    /**
     * Our tables index by id.
     */
    private TreeMap _tablesByID;

    /**
     * Our tables index by name.
     */
    private TreeMap _tablesByName;

    /**
     * Our lookup key.
     */
    private Short _key;

    /**
     * Our database's type map.
     */
    private AbstractTypeMap _typeMap;
}
