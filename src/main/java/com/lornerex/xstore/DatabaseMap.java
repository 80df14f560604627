package com.lornerex.xstore;

import com.lornerex.xstore.exception.PersistenceException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A mapping for a database managed by a persistence manager. Holds the
 * data source for the database and the table maps of its tables.
 */
public class DatabaseMap extends PersistenceMap {

	/**
	 * Lock styles. Types of locking flags and expressions supported by the database, including none.
	 * LK_NONE - Used by databases which don't support locking at all.
	 * LK_MSS - Used by Microsoft SQL Server (MSS).
	 * LK_MYSQL - Used by MySQL.
	 * LK_ORACLE - Used by Oracle databases.
	 */
	public static final short LK_NONE = 0;
	/**
	 * The lock style codes run consecutively from 0 to 3. A code not matched by the constructor
	 * becomes LK_NONE.
	 */
	public static final short LK_MSS = LK_NONE + 1;
	public static final short LK_MYSQL = LK_MSS + 1;
	public static final short LK_ORACLE = LK_MYSQL + 1;

	/**
	 * Construct a new database map.
	 * @param pm the persistence manager that owns this database map.
	 * @param name the user specified name for this database.
	 * @param id the database identification number.
	 * @param url the name under which the data source is looked up in the naming context.
	 * @param lockStyle the locking style of the database: "MSS", "MySQL", "Oracle" or anything else for none.
	 * @throws PersistenceException if the data source cannot be located.
	 */
	DatabaseMap(
		PersistenceManager pm,
		String name,
		short id,
		String url,
		String lockStyle)
		throws PersistenceException {

		super(pm, name);

		_databaseID = id;
		// The id is boxed once so it can be handed out by key().
		_key = new Short(id);
		_url = url;

		try {
			Context ctx = _pm.namingContext();
			// The data source is looked up once, at construction. A failed lookup is rethrown with
			// the lookup name appended to the message.
			_source = (DataSource) ctx.lookup(_url);
		} catch (NamingException e) {
			String s = new StringBuffer(_msg[0]).append(_url).toString();
			throw new PersistenceException(_pm, s, e);
		}

		_tablesByID = new TreeMap();
		_tablesByName = new TreeMap();

		// The match is exact and case-sensitive, so "mysql" or "ORACLE" gives LK_NONE. A null
		// lockStyle throws NullPointerException.
		if (lockStyle.equals("MSS"))
			_lockStyle = LK_MSS;
		else if (lockStyle.equals("MySQL"))
			_lockStyle = LK_MYSQL;
		else if (lockStyle.equals("Oracle"))
			_lockStyle = LK_ORACLE;
		else
			_lockStyle = LK_NONE;
	}

	/**
	 * Obtain a connection from the data source with auto-commit disabled.
	 * @param waitFlag not used.
	 * @return a connection object, or null if the data source returned none.
	 */
	Connection connect(boolean waitFlag) throws PersistenceException {

		Connection con = null;

		try {
			// Auto-commit is turned off, so the caller must commit or roll back on the returned
			// connection. If turning it off fails, the connection is closed before the exception
			// is thrown so it is not left open.
			con = _source.getConnection();

			if (con != null)
				con.setAutoCommit(false);
		} catch (SQLException e) {
			if (con != null)
				try { con.close(); } catch (SQLException x) {}
			throw new PersistenceException(_pm, _msg[1], e);
		}

		return con;
	}

	/**
	 * Release a connection.
	 * @param con the connection to release.
	 */
	void release(Connection con) {
		try {
			// Errors from close are ignored. A null connection throws NullPointerException.
			con.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * Close the data source if it is an xstore data source, then drop it.
	 */
	void close() {
		// Only a data source of the xstore util type is closed. Any other source is just dropped.
		// Afterwards _source is null, so connect throws NullPointerException.
		if (com.lornerex.xstore.util.DataSource.class.isAssignableFrom(_source.getClass()))
			((com.lornerex.xstore.util.DataSource) _source).close();

		_source = null;
	}

	/**
	 * Add a new table mapping to the database map.
	 */
	void add(TableMap table) {
		// Both indexes are updated together. A second table with the same key or the same name
		// replaces the earlier entry in that index.
		_tablesByID.put(table.key(), table);
		_tablesByName.put(table.name(), table);
	}

	/**
	 * Does this database contain a set of tables?
	 * @return true if all tables are in this database. Otherwise, a value of false is returned.
	 */
	public boolean contains(Vector v) {
		// An empty vector yields true. Tables are matched by key, not by name.
		boolean result = true;

		Iterator i = v.iterator();
		while (i.hasNext()) {
			TableMap tmap = (TableMap) i.next();
			if (find(tmap.key()) == null) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Locate a table map by name.
	 * @return The table map or null if it could not be located.
	 */
	public TableMap find(String name) {
		return (TableMap) _tablesByName.get(name);
	}

	/**
	 * Locate a table map by primary key.
	 * @return The table corresponding to the specified table identifier, or null if it is not located.
	 */
	public TableMap find(short id) {
		Short key = new Short(id);
		return (TableMap) _tablesByID.get(key);
	}

	/**
	 * Locate a table map by primary key.
	 * @return The table corresponding to the specified table identifier, or null if it is not located.
	 */
	public TableMap find(Short key) {
		return (TableMap) _tablesByID.get(key);
	}

	public void outputXML(PrintWriter out) {
		out.println("  <database-descriptor>");
		out.println("    <database-name>" + name() + "</database-name>");
		out.println("    <database-id>" + databaseID() + "</database-id>");
		out.println("    <url>" + url() + "</url>");

		// Tables are listed in ascending ID order because the TreeMap is sorted by key.
		Iterator i = _tablesByID.values().iterator();

		while (i.hasNext()) {
			TableMap tmap = (TableMap) i.next();
			out.println("    <table>" + tmap.name() + "</table>");
		}
		out.println("  </database-descriptor>");
	}

	public void show() {
		System.out.println(databaseID() + " " + name() + " {");
		System.out.println("  url= " + _url);

		Iterator i = _tablesByID.values().iterator();

		while (i.hasNext()) {
			TableMap tmap = (TableMap) i.next();
			System.out.println("  " + tmap.tableID() + " " + tmap.name());
		}

		System.out.println("}");
	}

	/**
	 * What is the identifier of this database?
	 */
	public short databaseID() {
		return _databaseID;
	}

	/**
	 * What is the key associated with this database?
	 */
	Short key() {
		return _key;
	}

	/**
	 * What style of locking is used by the database?
	 */
	public short lockStyle() {
		return _lockStyle;
	}

	/**
	 * What is the URL to this database?
	 */
	public String url() {
		return _url;
	}

	/**
	 * Do these two elements match?
	 * @param o the object to compare for equality against this element.
	 * @return true if the object is equal to this one. Otherwise, false is returned.
	 */
	public boolean equals(Object o) {
		// Only the database id is compared. A null argument throws NullPointerException, and an
		// argument of another type throws ClassCastException.
		if (_databaseID == ((DatabaseMap) o)._databaseID)
			return true;

		return false;
	}

	private static final String[] _msg =
		{
			"Could not locate data source: ",
			"Failed to get database connection" };

	private short _databaseID;
	private short _lockStyle;

	/* The database ID as a key. */
	private Short _key;
	/* The name under which the data source is looked up. */
	private String _url;
	/* All tables in the database, sorted by ID. */
	private TreeMap _tablesByID;
	/* All tables in the database, sorted by Name. */
	private TreeMap _tablesByName;
	private DataSource _source;
}
