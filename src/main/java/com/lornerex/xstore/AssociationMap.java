package com.lornerex.xstore;

import com.lornerex.xstore.exception.FieldAccessException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.exception.PersistenceMetadataException;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An association map describes the mapping of a single field in a PObject 
 * subclass to an associated class and field in a different PObject subclass.
 * An association may represent a single target or a collection of 
 * associated objects.
 *
 * This class should not be instantiated directly by application programs.
 */
public class AssociationMap extends PersistenceMap {

    /**
     * Construct an association map for saved data.
     *
     * @param pm the persistence manager owning this map.
     * @param name the name of the association (i.e. the field name).
     * @param dependent true if this is a dependent association.
     * @param mv true if this is a multi-valued association.
     * @param classMap the associated class map.
     * @param srcOID the source OID column map.
     * @param sequence the sequence column map.
     * @param destDB the target database column map.
     * @param destClass the target class column map.
     * @param destOID the target OID column map.
     * @throws PersistenceMetadataException if the association map specifies
     *         a non-existant field in the persistent class implementation.
     */
    AssociationMap (
        PersistenceManager pm, 
        String name, 
        boolean dependent,
        boolean mv,
        ClassMap classMap,
        ColumnMap srcOID,
        ColumnMap sequence,
        ColumnMap destDB,
        ColumnMap destClass,
        ColumnMap destOID) throws PersistenceException, PersistenceMetadataException {

        //= Initialize superclass.
        super(pm, name);
        
        _dependent   = dependent;
        _multiplicity= mv;
        _position    = 0;
        _field       = null;
        _ftype       = null;
        _fconstructor= null;
        _classMap    = classMap;
        _destDB      = destDB;
        _destClass   = destClass;
        _destOID     = destOID;
        _sequence    = sequence;
        _srcOID      = srcOID;
        // The table comes from the destination OID column, while the SQL below names destDB's
        // table, so all association columns are expected in one table.
        _table       = destOID.table();

		_logger = LogFactory.getLog(AssociationMap.class);

        //= Get access to the associated field (if any)
        try {
            // Only fields declared directly on the implementation class are found; an inherited
            // field raises NoSuchFieldException, reported as a metadata error.
            _field = classMap.implementation().getDeclaredField(name);
            // This lets the reflective get and set calls below reach non-public fields without
            // IllegalAccessException.
            _field.setAccessible(true);
			if (mv) {
				//= Get the class of the field and a constructor (used to
				//= instantiate a collection).
				try {
					_ftype = _field.getType();
					// The field's declared type needs a no-argument constructor, so it must be a
					// concrete collection class; an interface type fails here.
					_fconstructor = _ftype.getDeclaredConstructor(_fparams);
				} catch (NoSuchMethodException e) {
					throw new PersistenceException(_pm, _msg[1], e);
				}            
			}
        } catch (NoSuchFieldException e) {
            throw new PersistenceMetadataException(classMap.manager(), classMap.name(), name, _msg[0], e);
        }
        
        // Only multi-valued associations get statements. A single-valued one is read from the
        // owner's select list by setField, and its _smgr stays null.
        if (mv) {
			_smgr = new StatementManager();

			TableMap tmap = destDB.table();
			// Column order database, class, OID matches the reads at indexes 1, 2 and 3 in load.
			// Ordering by the sequence column restores the order in which store numbered the
			// elements.
			String sqlStr = new StringBuffer()
				.append("select ")			    // 0
				.append(destDB.name())		    // 1
				.append(", ")				    // 2
				.append(destClass.name())	    // 3
				.append(", ")				    // 4
				.append(destOID.name())		    // 5
				.append(" from ")			    // 6
				.append(tmap.name())		    // 7
				.append(" where " )			    // 8
				.append(srcOID.name())		    // 9
				.append(" = ?")		        	// 10
				.append(" order by ")		    // 11
				.append(sequence.name())	    // 12
				.toString();
			_smgr.selectStatement(sqlStr);
			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuffer(16).append(name()).append(": ").append(sqlStr).toString());
			}
			
			// Removes every association row of one owner. store only inserts, so rewriting a
			// collection needs this delete first or the old rows remain.
			sqlStr = new StringBuffer()
				.append("delete from ")		    // 0
				.append(tmap.name())		    // 1
				.append(" where " )			    // 2
				.append(srcOID.name())			// 3
				.append(" = ?")	    	 		// 4
				.toString();
			_smgr.deleteStatement(sqlStr);
			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuffer(16).append(name()).append(": ").append(sqlStr).toString());
			}

			// Parameters: 1 source OID, 2 sequence, 3 destination database, 4 destination class, 5
			// destination OID, matching the set calls in store.
			sqlStr = new StringBuffer(128)
				.append("insert into ")         // 0 
				.append(tmap.name())            // 1
				.append(" (")                   // 2
				.append(srcOID.name())          // 3
				.append(", ")                   // 4
				.append(sequence.name())        // 5
				.append(", ")                   // 6
				.append(destDB.name())          // 7
				.append(", ")                   // 8
				.append(destClass.name())       // 9
				.append(", ")                   // 10
				.append(destOID.name())         // 11
				.append(") values (?,?,?,?,?)") // 12
				.toString();
			_smgr.insertStatement(sqlStr);
			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuffer(16).append(name()).append(": ").append(sqlStr).toString());
			}
        } else {
            _smgr = null;
        }
    }

    /**
     * Retrived the link referred to by this association.
     *
     * @param target instance from which the link is retrieved.
     * @return link corresponding to the instance's association field.
     *         (null if the field is null).
     * @throws PersistenceException if the field cannot be loaded from
     *         the persistent target.
     */
    Link getField (Object target) throws PersistenceException {
        Link link = null;
        
        if (_field != null) {
            try {
                // The field must hold an AbstractProxy or null; any other value fails this cast.
                AbstractProxy proxy = (AbstractProxy)_field.get(target);
                if (proxy != null) {
                    link = proxy.get$link();
                }
            } catch (IllegalAccessException e) {
                throw new FieldAccessException(_pm, _classMap, name(), e);
            }
        }
        return link;
    }
    
    /**
     * Set the associated field in the instance to the given link.
     * 
     * @param pctx persistence context containing the objects being reloaded.
     * @param rs result set containing the data being reloaded.
     * @param target object to be initialized.
     * @throws PersistenceException if there is a problem reading the
     *         result set or setting the object field.
     */
    void setField (PersistenceContext pctx, ResultSet rs, Object target) throws PersistenceException {
        if (_field != null) {
            try {
                // This reads three consecutive columns starting at _position: database ID, class
                // ID, then OID. position must be set before any load.
                short   databaseID  = rs.getShort(_position);
                short   classID     = rs.getShort(_position + 1);
                long    oid         = rs.getLong(_position + 2);
                Link    link        = null;
            
                //= A class ID of 0 leaves the field null.
                if (classID != 0) {
                    LOID loid = new LOID(databaseID, classID, oid);
                    // An existing link is reused, so every reference to the same LOID in this
                    // context shares one proxy.
                    link = pctx.findLink(loid);
                    if (link == null) {
                        link = pctx.addLink(loid);
                    }
                }
                // A class ID of 0 stores null, overwriting any previous value of the field.
                _field.set(target,(link != null) ? link.proxy() : null);
            } catch (IllegalAccessException e) {
                throw new FieldAccessException(_pm, _classMap, name(), e);
            } catch (SQLException e) {
                throw new PersistenceException(_pm, _msg[2], e);
            }
        }
    }
    
	/**
	 * Load a collection associated with a persistent class.
	 *
     * @param pctx persistence context which is coordinating the load.
	 * @param con database connection.
	 * @param loid persistent OID.
	 * @param target in memory object which is being reloaded.
	 * @throws PersistenceException if the collection cannot be loaded.
	 */
	void load (PersistenceContext pctx, Connection con, LOID loid, Object target) throws PersistenceException {
		if (_field != null) {
			Collection c = null;
			
			try {
				// An existing collection is cleared and refilled in place, so other references to
				// it see the reloaded contents.
				c = (Collection)_field.get(target);
			
				if (c != null) {
					c.clear();
				} else {
					// A null argument array invokes the no-argument constructor looked up in the
					// constructor.
					c = (Collection)_fconstructor.newInstance(null);
					_field.set(target, c);
				}
			} catch (IllegalAccessException e) {
				throw new FieldAccessException(_pm, _classMap, name(), e);
			} catch (InstantiationException e) {
				throw new PersistenceException(_pm, _msg[3], e);
			} catch (InvocationTargetException e) {
				throw new PersistenceException(_pm, _msg[4], e);
			}
        
            ResultSet rs = null;
            
            //= Read the values for this mapping and link to other objects.
            try {
                PreparedStatement stmt = _smgr.selectStatement(con);
                // Only the OID part of the owner's LOID is bound; the database and class IDs are
                // not part of the where clause.
                stmt.setLong(1, loid.oid());
                rs = stmt.executeQuery();
			
                while (rs.next()) {
                    short   databaseID  = rs.getShort(1);
                    short   classID     = rs.getShort(2);
                    long    oid         = rs.getLong(3);
                    LOID    dloid       = new LOID(databaseID, classID, oid);
                    Link    dlink       = pctx.findLink(dloid);
                    if (dlink == null) {
                        dlink = pctx.addLink(dloid);
                    }
                    if (dlink != null) {
                        c.add(dlink.proxy());
                    }
                }
            } catch (SQLException e) {
                throw new PersistenceException(_pm, _msg[2], e);
            } finally {
                // This runs on every exit, including a SQLException while reading rows.
                PersistenceManager.cleanup(rs, null);
            }
		}
	}
	
	/**
	 * Store association for the given loid.
	 *
     * @param pctx persistence context coordinating the save.
	 * @param con database connection.
	 * @param loid persistent loid that is being persisted.
	 * @param target in memory object being persisted.
	 * @throws PersistenceException if the collection cannot be stored.
	 */
	void store (PersistenceContext pctx, Connection con, LOID loid, Object target) throws PersistenceException {
		if (_field != null) {
            try {
                Collection c = (Collection)_field.get(target);
            
                if (c != null) {
                    // Rows are only added to a batch here, and the batch is handed to the context
                    // rather than executed.
                    PreparedStatement stmt = _smgr.insertStatement(con);
                    stmt.setLong(1, loid.oid());
                    // n is the zero-based sequence value and is incremented after each element, so
                    // three elements get 0, 1 and 2.
                    int n = 0;
                    for (Iterator i = c.iterator(); i.hasNext(); ++n) {
						AbstractProxy proxy = (AbstractProxy)i.next();
						// Every element must be an AbstractProxy with a link; any other element
						// fails the cast.
						Link link = proxy.get$link();
                        LOID destLoid = link.loid();
                        stmt.setInt(2, n);
                        stmt.setShort(3, destLoid.databaseID());
                        stmt.setShort(4, destLoid.classID());
                        stmt.setLong(5, destLoid.oid());
                        stmt.addBatch();
                    }
                    // An empty collection adds no batch, so no association rows are written for
                    // it.
                    if (!c.isEmpty()) {
						pctx.addUpdateBatch(stmt);
                    }
                }
			} catch (IllegalAccessException e) {
				throw new FieldAccessException(_pm, _classMap, name(), e);
			} catch (SQLException e) {
				throw new PersistenceException(_pm, _msg[2], e);
			}
		}
	}

	/**
     * Delete the rows associated with loid for this association.
     *
     * @param pctx persistence context coordinating the save.
	 * @param con database connection.
	 * @param oid oid that is being deleted.
	 * @throws PersistenceException if the delete cannot be prepared.
	 */
	void delete (PersistenceContext pctx, Connection con, long oid) throws PersistenceException {

		try {
			// The delete is queued in the context's delete batch rather than executed here.
			PreparedStatement stmt = _smgr.deleteStatement(con);
			stmt.setLong(1, oid);
            stmt.addBatch();
			pctx.addDeleteBatch(stmt);
		} catch (SQLException e) {
			throw new PersistenceException(_pm, _msg[2], e);
		}
	}
	
	/**
	 * Display a schema description for the persistence map.
	 */
	public void show () {
		ColumnMap column = _destDB;
		TableMap table = column.table();
		// Shows the destination database column as the target of the association.
		System.out.println(new StringBuffer(16).append("    ").append(name()).append(" -> ").append(table.name()).append(".").append(column.name()).toString());
	}

    /**
     * Write an XML output description for the persistence map.
     *
     * @param out the output writer.
     */
    public void outputXML (PrintWriter out) {
        out.println("    <association-descriptor>");
        out.println(new StringBuffer(32).append("      <association-name>").append(name()).append("</association-name>").toString());
        out.println(new StringBuffer(32).append("      <dependent>").append(_dependent).append("</dependent>").toString());
        out.println(new StringBuffer(32).append("      <multiplicity>").append(_multiplicity).append("</multiplicity>").toString());
        TableMap table = _destOID.table();
        out.println(new StringBuffer(32).append("      <table>").append(table.name()).append("</table>").toString());
        // Source OID and sequence columns are written only when present; the three destination
        // columns are always written.
        if (_srcOID != null){
            out.println(new StringBuffer(32).append("      <source-oid-column>").append(_srcOID.name()).append("</source-oid-column>").toString());
        }
        if (_sequence != null) {
            out.println(new StringBuffer(32).append("      <sequence-column>").append(_sequence.name()).append("</sequence-column>").toString());
        }
        out.println(new StringBuffer(32).append("      <destination-database-column>").append(_destDB.name()).append("</destination-database-column>").toString());
        out.println(new StringBuffer(32).append("      <destination-class-column>").append(_destClass.name()).append("</destination-class-column>").toString());
        out.println(new StringBuffer(32).append("      <destination-oid-column>").append(_destOID.name()).append("</destination-oid-column>").toString());
        out.println("    </association-descriptor>");
    }
    
    /**
     * Sets the ordinal position of the corresponding field in a select
     * clause list.
     * 
     * @param i position to be set.
     */
    void position (int i) {
        // Set before setField runs. It is the index of the database ID column, and the class ID
        // and OID follow at the next two positions.
        _position = i;
    }
    
    /**
     * Retrieves the ordinal position of the corresponding field in a
     * select clause list.
     * 
     * @return position of the field.
     */
    int position () {
        return _position;
    }

	/**
	 * Retrieves the dependent property value for this association.
	 *
	 * @return true if this is a dependent association.
	 */
	public boolean dependent () {
		return _dependent;
	}

    /**
     * Retrieves the multiplicity property value for this association.
     *
     * @return true if this is a multi-valued association.
     */
    public boolean multiplicity () {
        return _multiplicity;
    }

	/**
	 * Retrieves the associated class for this association.
	 *
	 * @return target class map for the association.
	 */
	public ClassMap classMap () {
		return _classMap;
	}

	/**
	 * Retrieves the table map corresponding to this association.
	 *
	 * @return table map for this association.
	 */
	public TableMap table () {
		return _table;
	}

	/**
	 * Retrieves the destination database column map.
	 *
	 * @return column map for the destination database.
	 */
	public ColumnMap destinationDB () {
		return _destDB;
	}

	/**
	 * Retrieves the destination class column map.
	 *
	 * @return column map for the destination class.
	 */
	public ColumnMap destinationClass () {
		return _destClass;
	}

	/**
	 * Retrieves the destination OID column map.
	 *
	 * @return column map for the destination OID.
	 */
	public ColumnMap destinationOID () {
		return _destOID;
	}

	/**
	 * Retrieves the source OID column map.
	 *
	 * @return source OID column map.
	 */
	public ColumnMap sourceOID () {
		return _srcOID;
	}

	/**
	 * Retrieves the sequence column map for this association map (if any).
	 *
	 * @return sequence column map.
	 */
	public ColumnMap sequence () {
		return _sequence;
	}

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Error message. */
    private static String[] _msg = {
        /* 0 */ "association map specifies non-existant field",
        /* 1 */ "missing constructor for collection class.",
        /* 2 */ "unexpected SQL exception.",
        /* 3 */ "collection could not be instantiated.",
        /* 4 */ "exception thrown by collection constructor."
    };
    
    /** Collection constructor parameter list (empty). */
    private static Class[] _fparams = {
    };

    /** Position of the first association column in a select clause list. */
    private int _position;
    
    /** Lifecycle dependent relationship. */
    private boolean _dependent;
    
    /** Multi-valued or single valued association. */
    private boolean _multiplicity;
        
    /** Column map for the destination database column. */
    private ColumnMap _destDB;
    
    /** Column map for the destination class column. */
    private ColumnMap _destClass;
    
    /** Column map for the destination OID column (foreign key). */
    private ColumnMap _destOID;
    
    /** Column map for the sequence column (if any). */
    private ColumnMap _sequence;
    
    /** Column map for the source OID column. */
    private ColumnMap _srcOID;
    
    /** The class for the association field. */
    private Class _ftype;
    
    /** The associated class map. */
    private ClassMap _classMap;
    
    /** Constructor for the collection class (if any). */
    private Constructor _fconstructor;
    
    /** Field to be initialized. */
    private Field _field;
    
    /** Commons logging. */
    private Log _logger;
    
    /** The table for this association map. */
    private TableMap _table;
    
    /** A statement manager for this association. */
    private StatementManager _smgr;
}
