package com.lornerex.xstore;

import com.lornerex.xstore.exception.FieldAccessException;
import com.lornerex.xstore.exception.ObjectNotFoundException;
import com.lornerex.xstore.exception.PersistenceException;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class map describes the mapping of a persistent class (its interface,
 * implementation and proxy) to the tables of its class hierarchy.  An object
 * of the class has a row in the table of every class of the hierarchy that
 * has a table, all with the object's oid.
 *
 * This class should not be instantiated directly by application programs.
 */
public class ClassMap extends PersistenceMap {

    /**
     * Construct a class map for saved data.
     *
     * @param pm the persistence manager owning this map.
     * @param name the name of the class (i.e. its interface).
     * @param implName the name of the implementation class.
     * @param proxyName the name of the proxy class.
     * @param classID the class ID.
     * @param parent the class map of the parent class, or null.
     * @param table the table of this class, or null if it has none.
     * @param kdb the database ID column of the table.
     * @param kclass the class ID column of the table.
     * @param koid the oid column of the table.
     * @throws PersistenceException if the implementation or proxy class
     *         cannot be loaded.
     */
    ClassMap (
        PersistenceManager pm,
        String name,
        String implName,
        String proxyName,
        short classID,
        ClassMap parent,
        TableMap table,
        ColumnMap kdb,
        ColumnMap kclass,
        ColumnMap koid) throws PersistenceException {

        //= Initialize superclass.
        super(pm, name);

        _classID      = classID;
        _key          = new Short(classID);
        _proxyName    = proxyName;
        _parent       = parent;
        _table        = table;
        _kdb          = kdb;
        _kclass       = kclass;
        _koid         = koid;
        _attributes   = new Vector();
        _associations = new Vector();
        _tables       = new Vector();
        _keys         = new Vector();
        _smgr         = new StatementManager();
        _logger       = LogFactory.getLog(ClassMap.class);

        //= Load the implementation and its no-argument constructor.
        try {
            _implementation = Class.forName(implName);
            _constructor = _implementation.getDeclaredConstructor(_cparams);
            _constructor.setAccessible(true);
        } catch (ClassNotFoundException e) {
            throw new PersistenceException(pm, _msg[0], e);
        } catch (NoSuchMethodException e) {
            throw new PersistenceException(pm, _msg[1], e);
        }
        _factory = new ProxyFactory(pm, proxyName);
    }

    /**
     * Complete the map once all maps are loaded: fix the tables of the
     * hierarchy and the positions of the attributes and associations in the
     * select list, and build the SQL statements.  The parent class must be
     * initialized first.
     */
    void init () {
        //= The select list starts with the oid, then the columns of the
        //= parent class, in the same positions as in the parent's select.
        int count = 1;
        StringBuffer columns = new StringBuffer("t1.").append(top()._koid.name());
        if (_parent != null) {
            _tables.addAll(_parent._tables);
            _keys.addAll(_parent._keys);
            count = _parent._columnCount;
            columns = new StringBuffer(_parent._columns);
        }
        if (_table != null) {
            _tables.add(_table);
            _keys.add(_koid);
        }

        StringBuffer names = new StringBuffer();
        StringBuffer sets = new StringBuffer();
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            AttributeMap amap = (AttributeMap)i.next();
            int t = _tables.indexOf(amap.column().table()) + 1;
            amap.tableIndex(t);
            amap.position(++count);
            appendColumn(columns, names, sets, t, amap.column());
        }
        for (Iterator i = _associations.iterator(); i.hasNext(); ) {
            AssociationMap amap = (AssociationMap)i.next();
            if (!amap.multiplicity()) {
                int t = _tables.indexOf(amap.table()) + 1;
                amap.position(count + 1);
                count += 3;
                appendColumn(columns, names, sets, t, amap.destinationDB());
                appendColumn(columns, names, sets, t, amap.destinationClass());
                appendColumn(columns, names, sets, t, amap.destinationOID());
            }
        }
        _ownCount = count - ((_parent != null) ? _parent._columnCount : 1);
        _columnCount = count;
        _columns = columns.toString();

        //= The tables with their aliases t1, t2, ..., joined on the oid.
        StringBuffer from = new StringBuffer(" from ");
        StringBuffer where = new StringBuffer(" where ");
        for (int i = 0; i < _tables.size(); i++) {
            TableMap tmap = (TableMap)_tables.elementAt(i);
            ColumnMap key = (ColumnMap)_keys.elementAt(i);
            if (i > 0) {
                from.append(", ");
                where.append("t").append(i + 1).append(".").append(key.name())
                    .append(" = t1.").append(top()._koid.name()).append(" and ");
            }
            from.append(tmap.name()).append(" t").append(i + 1);
        }
        _from = from.append(where).toString();
        _smgr.selectStatement(logged(new StringBuffer("select ").append(_columns).append(_from)
            .append("t1.").append(top()._koid.name()).append(" = ?").toString()));

        //= Insert, update and delete of the row in the table of this class.
        if (_table != null) {
            StringBuffer params = new StringBuffer();
            for (int i = 0; i < 3 + _ownCount; i++) {
                params.append((i > 0) ? ",?" : "?");
            }
            _smgr.insertStatement(logged(new StringBuffer("insert into ").append(_table.name()).append(" (")
                .append(_kdb.name()).append(", ").append(_kclass.name()).append(", ")
                .append(_koid.name()).append(names).append(") values (").append(params)
                .append(")").toString()));
            if (_ownCount > 0) {
                _smgr.updateStatement(logged(new StringBuffer("update ").append(_table.name()).append(" set ")
                    .append(sets.substring(2)).append(" where ").append(_koid.name())
                    .append(" = ?").toString()));
            }
            _smgr.deleteStatement(logged(new StringBuffer("delete from ").append(_table.name()).append(" where ")
                .append(_koid.name()).append(" = ?").toString()));
        }
    }

    /**
     * Create a reference to an object that is already stored.  Nothing is
     * loaded until the object is used.
     *
     * @param dmap the database of the object.
     * @param loid the LOID of the object.
     * @return a link joined to a new proxy.
     * @throws PersistenceException if the proxy cannot be created.
     */
    Link createReference (DatabaseMap dmap, LOID loid) throws PersistenceException {
        Link link = new Link(dmap, this, loid);
        AbstractProxy proxy = _factory.create();
        proxy.set$link(link);
        link.proxy(proxy);
        return link;
    }

    /**
     * Load an object through the context bound to the current thread.
     *
     * @param loid the LOID of the object.
     * @return the loaded object.
     * @throws ObjectNotFoundException if no row has the oid.
     * @throws PersistenceException if the object cannot be loaded.
     */
    PObject load (LOID loid) throws PersistenceException {
        PersistenceContext pctx = _pm.currentContext();
        Connection con = pctx.connect(_pm.findDatabase(loid.databaseID()));
        PObject target = null;
        ResultSet rs = null;

        try {
            PreparedStatement stmt = _smgr.selectStatement(con);
            stmt.setLong(1, loid.oid());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ObjectNotFoundException(_pm, loid, null);
            }
            target = (PObject)_constructor.newInstance(new Object[0]);
            fill(pctx, rs, target);
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[3], e);
        } catch (InstantiationException e) {
            throw new PersistenceException(_pm, _msg[2], e);
        } catch (IllegalAccessException e) {
            throw new PersistenceException(_pm, _msg[2], e);
        } catch (InvocationTargetException e) {
            throw new PersistenceException(_pm, _msg[2], e);
        } finally {
            PersistenceManager.cleanup(rs, null);
        }

        for (ClassMap cmap = this; cmap != null; cmap = cmap._parent) {
            for (Iterator i = cmap._associations.iterator(); i.hasNext(); ) {
                AssociationMap amap = (AssociationMap)i.next();
                if (amap.multiplicity()) {
                    amap.load(pctx, con, loid, target);
                }
            }
        }
        target.post$load();
        target.clearDirty();
        return target;
    }

    /**
     * Find the objects of this class, and of its subclasses, that satisfy
     * a criteria.
     *
     * @param pctx persistence context which is coordinating the load.
     * @param crit the search criteria.
     * @return a collection of proxies for the objects found.
     * @throws PersistenceException if the query fails.
     */
    Collection load (PersistenceContext pctx, Criteria crit) throws PersistenceException {
        ClassMap top = top();
        String sql = new StringBuffer("select ").append(crit.distinct() ? "distinct " : "")
            .append("t1.").append(top._kdb.name()).append(", t1.").append(top._kclass.name())
            .append(", t1.").append(top._koid.name()).append(_from).append("(")
            .append(crit.query()).append(")").toString();
        logged(sql);

        Vector result = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = pctx.connect(crit.database());
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                LOID loid = new LOID(rs.getShort(1), rs.getShort(2), rs.getLong(3));
                Link link = pctx.findLink(loid);
                if (link == null) {
                    link = pctx.addLink(loid);
                }
                result.add(link.proxy());
            }
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[3], e);
        } finally {
            PersistenceManager.cleanup(rs, stmt);
        }
        return result;
    }

    /**
     * Add the rows of a new object to the insert batches: one row in the
     * table of every class of the hierarchy, and the rows of its collections.
     *
     * @param pctx persistence context coordinating the save.
     * @param con database connection.
     * @param link link of the object being persisted.
     * @throws PersistenceException if the rows cannot be prepared.
     */
    void insert (PersistenceContext pctx, Connection con, Link link) throws PersistenceException {
        LOID loid = link.loid();
        Object target = link.target();
        try {
            for (ClassMap cmap = this; cmap != null; cmap = cmap._parent) {
                if (cmap._table != null) {
                    PreparedStatement stmt = cmap._smgr.insertStatement(con);
                    stmt.setShort(1, loid.databaseID());
                    stmt.setShort(2, loid.classID());
                    stmt.setLong(3, loid.oid());
                    cmap.storeRow(stmt, 4, target);
                    stmt.addBatch();
                    pctx.addUpdateBatch(stmt);
                }
                for (Iterator i = cmap._associations.iterator(); i.hasNext(); ) {
                    AssociationMap amap = (AssociationMap)i.next();
                    if (amap.multiplicity()) {
                        amap.store(pctx, con, loid, target);
                    }
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[3], e);
        }
    }

    /**
     * Add the rows of a changed object to the update batches, and rewrite
     * the rows of its collections.
     *
     * @param pctx persistence context coordinating the save.
     * @param con database connection.
     * @param link link of the object being persisted.
     * @throws PersistenceException if the rows cannot be prepared.
     */
    void update (PersistenceContext pctx, Connection con, Link link) throws PersistenceException {
        LOID loid = link.loid();
        Object target = link.target();
        try {
            for (ClassMap cmap = this; cmap != null; cmap = cmap._parent) {
                if (cmap._table != null && cmap._ownCount > 0) {
                    PreparedStatement stmt = cmap._smgr.updateStatement(con);
                    int index = cmap.storeRow(stmt, 1, target);
                    stmt.setLong(index, loid.oid());
                    stmt.addBatch();
                    pctx.addUpdateBatch(stmt);
                }
                for (Iterator i = cmap._associations.iterator(); i.hasNext(); ) {
                    AssociationMap amap = (AssociationMap)i.next();
                    if (amap.multiplicity()) {
                        amap.delete(pctx, con, loid.oid());
                        amap.store(pctx, con, loid, target);
                    }
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[3], e);
        }
    }

    /**
     * Add the rows of a deleted object, and of its collections, to the
     * delete batches.  The objects held by a dependent association are
     * deleted with it.
     *
     * @param pctx persistence context coordinating the delete.
     * @param link link of the object being deleted.
     * @throws PersistenceException if the rows cannot be prepared.
     */
    void delete (PersistenceContext pctx, Link link) throws PersistenceException {
        LOID loid = link.loid();
        Connection con = pctx.connect(_pm.findDatabase(loid.databaseID()));
        try {
            for (ClassMap cmap = this; cmap != null; cmap = cmap._parent) {
                if (cmap._table != null) {
                    PreparedStatement stmt = cmap._smgr.deleteStatement(con);
                    stmt.setLong(1, loid.oid());
                    stmt.addBatch();
                    pctx.addDeleteBatch(stmt);
                }
                for (Iterator i = cmap._associations.iterator(); i.hasNext(); ) {
                    AssociationMap amap = (AssociationMap)i.next();
                    if (amap.multiplicity()) {
                        amap.delete(pctx, con, loid.oid());
                    }
                    if (amap.dependent()) {
                        cmap.deleteDependents(pctx, amap, link.access());
                    }
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[3], e);
        }
    }

    /**
     * Display a schema description for the persistence map.
     */
    public void show () {
        System.out.println(new StringBuffer(32).append(_classID).append(" ").append(name()).append(" {").toString());
        System.out.println(new StringBuffer(32).append("  implementation= ").append(_implementation.getName()).toString());
        System.out.println(new StringBuffer(32).append("  proxy= ").append(_proxyName).toString());
        if (_parent != null) {
            System.out.println(new StringBuffer(32).append("  parent= ").append(_parent.name()).toString());
        }
        if (_table != null) {
            System.out.println(new StringBuffer(32).append("  table= ").append(_table.name()).toString());
        }
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            ((AttributeMap)i.next()).show();
        }
        for (Iterator i = _associations.iterator(); i.hasNext(); ) {
            ((AssociationMap)i.next()).show();
        }
        System.out.println("}");
    }

    /**
     * Write an XML output description for the persistence map.
     *
     * @param out the output writer.
     */
    public void outputXML (PrintWriter out) {
        out.println("  <class-descriptor>");
        out.println(new StringBuffer(32).append("    <class-name>").append(name()).append("</class-name>").toString());
        out.println(new StringBuffer(32).append("    <class-id>").append(_classID).append("</class-id>").toString());
        out.println(new StringBuffer(32).append("    <implementation>").append(_implementation.getName()).append("</implementation>").toString());
        out.println(new StringBuffer(32).append("    <proxy>").append(_proxyName).append("</proxy>").toString());
        if (_parent != null) {
            out.println(new StringBuffer(32).append("    <parent>").append(_parent.name()).append("</parent>").toString());
        }
        if (_table != null) {
            out.println(new StringBuffer(32).append("    <table>").append(_table.name()).append("</table>").toString());
        }
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            ((AttributeMap)i.next()).outputXML(out);
        }
        for (Iterator i = _associations.iterator(); i.hasNext(); ) {
            ((AssociationMap)i.next()).outputXML(out);
        }
        out.println("  </class-descriptor>");
    }

    /**
     * Add an attribute map of this class.
     *
     * @param amap the attribute map.
     */
    void addAttribute (AttributeMap amap) {
        _attributes.add(amap);
    }

    /**
     * Add an association map of this class.
     *
     * @param amap the association map.
     */
    void addAssociation (AssociationMap amap) {
        _associations.add(amap);
    }

    /**
     * Find an attribute declared by this class (not by its parents).
     *
     * @param name the name of the attribute.
     * @return the attribute map, or null if there is no such attribute.
     */
    AttributeMap findAttribute (String name) {
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            AttributeMap amap = (AttributeMap)i.next();
            if (amap.name().equals(name)) {
                return amap;
            }
        }
        return null;
    }

    /**
     * Does an association of the class hierarchy hold dependent objects?
     *
     * @return true if an association is dependent.
     */
    boolean hasDependents () {
        for (ClassMap cmap = this; cmap != null; cmap = cmap._parent) {
            for (Iterator i = cmap._associations.iterator(); i.hasNext(); ) {
                if (((AssociationMap)i.next()).dependent()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does a database hold all of the tables of the class?
     *
     * @param dmap the database map.
     * @return true if the class can be stored in the database.
     */
    public boolean checkDatabase (DatabaseMap dmap) {
        return dmap.contains(_tables);
    }

    /**
     * Close the prepared statements of this class.
     */
    void close () {
        _smgr.close();
    }

    /**
     * Retrieves the key of this class map.
     *
     * @return the class ID as a key.
     */
    Short key () {
        return _key;
    }

    /**
     * Retrieves the class ID.
     *
     * @return the class ID.
     */
    public short classID () {
        return _classID;
    }

    /**
     * Retrieves the name of the class without its package.
     *
     * @return the base name of the class.
     */
    public String basename () {
        return name().substring(name().lastIndexOf('.') + 1);
    }

    /**
     * Retrieves the implementation class.
     *
     * @return the implementation class.
     */
    public Class implementation () {
        return _implementation;
    }

    /**
     * Retrieves the class map of the parent class.
     *
     * @return the parent class map, or null.
     */
    public ClassMap parent () {
        return _parent;
    }

    /**
     * Retrieves the class map of the root of the class hierarchy.
     *
     * @return the top class map.
     */
    public ClassMap top () {
        return (_parent != null) ? _parent.top() : this;
    }

    /**
     * Retrieves the table of this class.
     *
     * @return the table map, or null if the class has no table of its own.
     */
    public TableMap table () {
        return _table;
    }

    /**
     * Retrieves the oid column of the table of this class.
     *
     * @return the oid column map.
     */
    public ColumnMap keyOID () {
        return _koid;
    }

    /**
     * Retrieves the tables of the class hierarchy, from the top class down.
     *
     * @return an iterator over the table maps.
     */
    public Iterator tables () {
        return _tables.iterator();
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /**
     * Append a column to the select list and to the column lists of the
     * insert and update of this class's table.
     */
    private void appendColumn (StringBuffer columns, StringBuffer names, StringBuffer sets, int t, ColumnMap column) {
        columns.append(", t").append(t).append(".").append(column.name());
        names.append(", ").append(column.name());
        sets.append(", ").append(column.name()).append(" = ?");
    }

    /**
     * Log the SQL text of a statement.
     *
     * @return the SQL text.
     */
    private String logged (String sql) {
        if (_logger.isDebugEnabled()) {
            _logger.debug(new StringBuffer(16).append(name()).append(": ").append(sql).toString());
        }
        return sql;
    }

    /**
     * Set the attributes and single-valued associations of this class,
     * after those of its parents, from a result set.
     */
    private void fill (PersistenceContext pctx, ResultSet rs, Object target) throws PersistenceException {
        if (_parent != null) {
            _parent.fill(pctx, rs, target);
        }
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            ((AttributeMap)i.next()).load(rs, target);
        }
        for (Iterator i = _associations.iterator(); i.hasNext(); ) {
            AssociationMap amap = (AssociationMap)i.next();
            if (!amap.multiplicity()) {
                amap.setField(pctx, rs, target);
            }
        }
    }

    /**
     * Set the parameters of this class's columns, from index on, to the
     * attributes and single-valued associations of an object.
     *
     * @return the index of the next parameter.
     */
    private int storeRow (PreparedStatement stmt, int index, Object target) throws PersistenceException, SQLException {
        for (Iterator i = _attributes.iterator(); i.hasNext(); ) {
            ((AttributeMap)i.next()).store(stmt, index++, target);
        }
        for (Iterator i = _associations.iterator(); i.hasNext(); ) {
            AssociationMap amap = (AssociationMap)i.next();
            if (!amap.multiplicity()) {
                //= A null field is stored as 0, 0, 0.
                Link dlink = amap.getField(target);
                LOID dloid = (dlink != null) ? dlink.loid() : null;
                stmt.setShort(index++, (dloid != null) ? dloid.databaseID() : 0);
                stmt.setShort(index++, (dloid != null) ? dloid.classID() : 0);
                stmt.setLong(index++, (dloid != null) ? dloid.oid() : 0);
            }
        }
        return index;
    }

    /**
     * Delete the objects held by a dependent association of an object.
     */
    private void deleteDependents (PersistenceContext pctx, AssociationMap amap, Object target) throws PersistenceException {
        Object value = null;
        try {
            Field field = _implementation.getDeclaredField(amap.name());
            field.setAccessible(true);
            value = field.get(target);
        } catch (Exception e) {
            throw new FieldAccessException(_pm, this, amap.name(), e);
        }
        Collection c = (value instanceof Collection) ? (Collection)value : new Vector();
        if (value instanceof AbstractProxy) {
            c.add(value);
        }
        for (Iterator i = c.iterator(); i.hasNext(); ) {
            Link dlink = ((AbstractProxy)i.next()).get$link();
            if (!dlink.deleted()) {
                dlink.deleted(true);
                dlink.classMap().delete(pctx, dlink);
            }
        }
    }

    /** Error message. */
    private static String[] _msg = {
        /* 0 */ "implementation class not found.",
        /* 1 */ "missing no-argument constructor for implementation class.",
        /* 2 */ "implementation object could not be instantiated.",
        /* 3 */ "unexpected SQL exception."
    };

    /** Implementation constructor parameter list (empty). */
    private static Class[] _cparams = {
    };

    /** The class ID. */
    private short _classID;

    /** The class ID as a key. */
    private Short _key;

    /** Name of the proxy class. */
    private String _proxyName;

    /** The implementation class. */
    private Class _implementation;

    /** No-argument constructor of the implementation class. */
    private Constructor _constructor;

    /** Factory of proxies. */
    private ProxyFactory _factory;

    /** Class map of the parent class (if any). */
    private ClassMap _parent;

    /** Table of this class (if any). */
    private TableMap _table;

    /** Database ID, class ID and oid columns of the table. */
    private ColumnMap _kdb;
    private ColumnMap _kclass;
    private ColumnMap _koid;

    /** Attribute maps of this class. */
    private Vector _attributes;

    /** Association maps of this class. */
    private Vector _associations;

    /** Tables of the class hierarchy, from the top class down. */
    private Vector _tables;

    /** Oid columns of the tables. */
    private Vector _keys;

    /** Number of columns in the select list. */
    private int _columnCount;

    /** Number of columns of this class's own attributes and associations. */
    private int _ownCount;

    /** The select list. */
    private String _columns;

    /** The from clause and the start of the where clause. */
    private String _from;

    /** A statement manager for this class. */
    private StatementManager _smgr;

    /** Commons logging. */
    private Log _logger;
}
