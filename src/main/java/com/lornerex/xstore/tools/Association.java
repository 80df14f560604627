package com.lornerex.xstore.tools;

import com.lornerex.xstore.JTypes;
import com.lornerex.xstore.SQLTypes;

import java.io.PrintWriter;

/**
 * An association definition.
 */
class Association extends MetadataBase
{
    /**
     * Constructor used for XDL parsing.
     * 
     * @param mb is the parent MetadataBuilder
     * @param pc is the parent PClass
     * @param name is the name of the association
     * @param id is the assocation id
     * @param type is the association type
     */
    Association( MetadataBuilder mb, PClass pc, String name, short id,
                 int type )
    {
        // Name, builder and key are fixed here; the schema columns stay null until buildSchema
        // fills them.
        super( mb, name );
        _basename = basename( name );
        // _pc must be set before the switch below, because guess() reads the class name from it.
        _pc = pc;
        _id = id;
        _key = new Short( id );
        _type = type;

        _table = null;
        _srcOID = null;
        _sequence = null;
        _destDB = null;
        _destClass = null;
        _destOID = null;

        // Only COLLECTION associations get their own table. Every other type stores its
        // destination columns in the owner's table, so no table name is guessed.
        switch ( _type ) {
        case JTypes.COLLECTION: // multiplicity association
            _multiplicity = true;
            _tableName = guess( _basename );
            break;

        default:
            _multiplicity = false;
            _tableName = null;
            break;
        }
    }

    /**
     * Constructor used for database metadata.
     * 
     * @param mb is the parent MetadataBuilder
     * @param pc is the parent PClass
     * @param name is the name of the association
     * @param id is the assocation id
     * @param dependent is true if the association is a dependent association
     * @param multiplicity is true if the association is a multiplicity
     * @param table is the table
     * @param srcOID is the source OID column
     * @param sequence is the sequence column
     * @param destDB is the destination database column
     * @param destClass is the destination class column
     * @param destOID is the destination OID column
     */
    Association( MetadataBuilder mb, PClass pc, String name, short id,
                 boolean dependent, boolean multiplicity, Table table,
                 Column srcOID, Column sequence, Column destDB,
                 Column destClass, Column destOID )
    {
        super( mb, name );
        _basename = basename( name );
        _pc = pc;
        _id = id;
        _key = new Short( id );
        _table = table;
        _srcOID = srcOID;
        _sequence = sequence;
        _destDB = destDB;
        _destClass = destClass;
        _destOID = destOID;
        _dependent = dependent;
        _multiplicity = multiplicity;
        // The original type is not stored in the database, so it is rebuilt from the flag. Any
        // single-valued association comes back as OBJECT.
        _type = _multiplicity ? JTypes.COLLECTION : JTypes.OBJECT;
    }

    /**
     * Guess a possible multiplicity table name.
     * 
     * @param name is the association name
     * @return a table name
     */
    String guess( String name )
    {
        String s = name;
        // Throws on an empty name. For class "Person" and field "_addresses", the basename
        // "addresses" becomes "PersonAddresses".
        char c = s.charAt( 0 );
        if ( Character.isLowerCase( c ) ) {
            c = Character.toUpperCase( c );
            s = c + s.substring( 1 );
        }
        s = _pc.name() + s;
        System.out.println( "guess: " + name + " -> " + s );
        return s;
    }

    /**
     * Resolve multiplicity types.
     */
    void resolve()
    {
        // no op
    }

    /**
     * Build database schema metadata.
     * 
     * @param t is the current table
     */
    void buildSchema( Table t )
    {
        // Columns are created only when none exist yet. Associations loaded from database metadata
        // keep their given columns, and resetSchema() forces a rebuild on the next call.
        if ( _table == null ) {
            String dname;
            if ( _multiplicity ) {
                // A multiplicity table holds one row per element: the owner's OID, the element's
                // position, then the destination columns prefixed "dest".
                _table = _mb.createTable( _tableName, true );
                _srcOID = _table.createColumn( "srcOID", SQLTypes.LONG );
                _sequence = _table.createColumn( "sequence", SQLTypes.SHORT );
                dname = "dest";
            }
            else {
                // A single-valued reference lives in the owner's table, with its columns prefixed
                // by the basename; "owner" gives ownerDB, ownerClass and ownerOID.
                _table = t;
                dname = _basename;
            }

            _destDB = _table.createColumn( dname + "DB", SQLTypes.SHORT );
            _destClass = _table.createColumn( dname + "Class", SQLTypes.SHORT );
            _destOID = _table.createColumn( dname + "OID", SQLTypes.LONG );
        }
    }

    /**
     * Clear the database metadata, e.g. after treewalking.
     */
    void resetSchema()
    {
        // _tableName is kept, so a later buildSchema() recreates the table under the same guessed
        // name.
        _table = null;
        _srcOID = null;
        _sequence = null;
        _destDB = null;
        _destClass = null;
        _destOID = null;
    }

    /**
     * Output this Association in SQL format for the xStore catalog.
     * 
     * @param w is a PrintWriter
     */
    void outputSQL( PrintWriter w )
    {
        String d = _dependent ? "1" : "0";
        String m = _multiplicity ? "1" : "0";

        // Requires a built schema: _table and the three destination columns must be non-null, and
        // for multiplicities also _srcOID and _sequence.
        StringBuffer sb = new StringBuffer( sqlheader );
        sb.append( _pc.id() ).append( ", " ).append( _id ).append( ", '" );
        sb.append( _name ).append( "', " ).append( d ).append( ", " );
        sb.append( m ).append( ", '" ).append( _table.name() ).append( "',\n  " );

        String srcOID;
        String sequence;
        
        // Single-valued associations have no source or sequence column and write empty strings in
        // their place.
        if ( _multiplicity ) {
            srcOID = _srcOID.name();
            sequence = _sequence.name();
        }
        else {
            srcOID = "";
            sequence = "";
        }

        sb.append( "'" ).append( srcOID ).append( "', '" ).append( sequence ).append( "', " );
        sb.append( "'" ).append( _destDB.name() ).append( "', '" );
        sb.append( _destClass.name() ).append( "', '" );
        sb.append( _destOID.name() ).append( "');" );
        w.println( sb.toString() );
    }

    /**
     * Output this Association to the console.
     */
    void show()
    {
        StringBuffer sb = new StringBuffer( "  " );
        sb.append( _name );
        if ( _multiplicity ) {
            sb.append( " -> " );
            if ( _table != null ) {
                sb.append( _table.name() );
            }
            else {
                sb.append( "(unknown)" );
            }
        }

        System.out.println( sb.toString() );
    }

    /**
     * Returns true if this is a dependent association.
     */
    boolean dependent()
    {
        return _dependent;
    }

    /**
     * Returns true if this is a multiplicity association.
     */
    boolean multiplicity()
    {
        return _multiplicity;
    }

    /**
     * Get the id of this association.
     */
    short id()
    {
        return _id;
    }

    /**
     * Get the lookup key of this association.
     */
    Short key()
    {
        return _key;
    }

    /**
     * The column list must match the order of the values appended in outputSQL().
     */
    private static final String sqlheader =
        "insert into xAssociations (classID, assocID, name, dependant, " +
        "multiplicity,\n  tableName, sourceOID, sequence, destDB, " +
        "destClass, destOID)\n  values (";

    /**
     * True if this association is dependent.
     */
    private boolean _dependent;

    /**
     * True if this association is a multiplicity.
     */
    private boolean _multiplicity;

    /**
     * The ordinal number of this association.
     */
    private short _id;

    /**
     * Our association type.
     */
    private int _type;

    /**
     * Our lookup key.
     */
    private Short _key;

    /**
     * If multiplicity, the srcOID.
     */
    private Column _srcOID;

    /**
     * If multiplicity, the sequence number.
     */
    private Column _sequence;

    /**
     * Our destDB, destClass, and destOID.
     */
    private Column _destDB, _destClass, _destOID;

    /**
     * Our basename.
     */
    private String _basename;

    /**
     * Our multiplicty table name.
     */
    private String _tableName;

    /**
     * Our multiplicty table.
     */
    private Table _table;

    /**
     * Our PClass.
     */
    private PClass _pc;
}
