/*
 * Keeps one shared manager that reads the persistence mapping from a metadata database at startup
 * and hands out pooled contexts bound to the calling thread. Construction looks up a data source
 * by name and loads database, table, column, class, attribute and association rows, in that
 * dependency order, into maps keyed by ID and by name. It then opens a long-lived connection to
 * the database registered as "metadata" and builds the sequencers that issue new IDs from it.
 * Callers allocate a context with getContext and later fetch it again on the same thread with
 * currentContext. The thread map is only touched inside synchronized methods, and shutdown closes
 * the pool, the maps, the connection and the sequencers in turn.
 */
package com.lornerex.xstore;

import com.lornerex.xstore.exception.DatabaseNotRegisteredException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.exception.PersistenceMetadataException;
import com.lornerex.xstore.util.PoolException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The PersistenceManager holds the persistence mapping metadata and the
 * pool of persistence contexts, and binds contexts to threads.
 */

public class PersistenceManager 
{
   /**
    * Returns the context bound to the current thread.
    * @return the context object for the current thread.
    * @exception PersistenceException if no context is bound to the
    *    current thread.
    */
   public synchronized PersistenceContext currentContext()
      throws PersistenceException
   {
      // Contexts are keyed by the Thread object, so a context bound on one thread cannot be seen
      // from any other, and a lookup from an unbound thread throws rather than returning null.
      Thread thread = Thread.currentThread();
      PersistenceContext pctx = 
         (PersistenceContext) _contextMap.get(thread);
      if (pctx == null)
         throw new PersistenceException(this, _msg[10], null);
      return pctx;
   }

   /**
    * Allocates a context from the context pool and binds it to the
    * current thread.
    * @return a persistence context from the context pool.
    * @exception PersistenceException if no context could be allocated.
    */

   public synchronized PersistenceContext 
   getContext()
      throws PersistenceException
   {
      PersistenceContext pctx = null;
      try
      {
         // The pool may hand back null; in that case nothing is bound and null goes back to the
         // caller. Otherwise the context is recorded in the manager's map and is also told its
         // thread through setThread.
         pctx = (PersistenceContext) _contextPool.allocate(true);
         if (pctx!=null)
         {
            Thread t = Thread.currentThread();
            bind(t, pctx);
            pctx.setThread(t);
         }
      }
      catch (PoolException e)
      { 
         // Pool failures are rewrapped so that callers only have to deal with
         // PersistenceException.
         throw new PersistenceException(this, _msg[9], e); 
      }
      return pctx;
   }

   /**
    * On the first call the properties are loaded from the named file, the
    * naming context is created and the manager is constructed. Later calls
    * return the existing manager.
    * 
    * @param filename the name of the properties file.
    * @exception PersistenceException if a problem occurs while constructing
    *    the persistence framework.
    */
   public static synchronized PersistenceManager
   getManager(String filename)
      throws PersistenceException
   {
      // Only the first successful call builds the manager. Later calls ignore the filename, even a
      // different one, and return the existing instance. Both building overloads share the same
      // static field, so whichever runs first decides the configuration.
      if (_manager == null)
      {
         PersistenceProperties props = new PersistenceProperties(filename);
         Hashtable ht = new Hashtable();
         // The two naming settings are read under their raw keys, without the package prefix the
         // constructor uses. This lookup goes straight to the resource bundle, which throws
         // MissingResourceException when a key is absent.
         String s = props.getProperty(Context.INITIAL_CONTEXT_FACTORY);
         ht.put(Context.INITIAL_CONTEXT_FACTORY, s);
         s = props.getProperty(Context.PROVIDER_URL);
         ht.put(Context.PROVIDER_URL, s);
         
         Context ctx = null;
         try { ctx = new InitialContext(ht); }
         catch (NamingException e) 
         {
            // The manager argument is null here because no manager exists yet.
            throw new PersistenceException(null, _msg[2], e);
         }
         _manager = new PersistenceManager(props, ctx);          
      }
      return _manager;
   }
   
   /**
    * On the first call the manager is constructed from the given
    * properties and naming context. Later calls return the existing manager.
    * 
    * @param props the persistence properties.
    * @param ctx the naming context used to locate the data source.
    * @exception PersistenceException if a problem occurs while constructing
    *    the persistence framework.
    */
   public static synchronized PersistenceManager 
   getManager(PersistenceProperties props, Context ctx)
      throws PersistenceException
   {
      // Same first-caller-wins rule as the filename overload: once a manager exists, props and ctx
      // are ignored.
      if (_manager == null)
         _manager = new PersistenceManager(props, ctx);          
      return _manager;
   }

   /**
    * This method returns a reference to the PersistenceManager object used by
    * the framework.
    */
   public static PersistenceManager
   getManager()
   {
      // Not synchronized, and returns null until one of the two building overloads has run.
      return _manager;
   }
   
   
   /**
    * This method constructs a PersistenceManager object.  
    * After the manager is created it can be used to create a context.
    * 
    * @param props the persistence properties.
    * @param ctx the naming context used to locate the data source.
    * @exception PersistenceException if a problem occurs while constructing
    *    the persistence framework.
    */
   private
   PersistenceManager(PersistenceProperties props, Context ctx) 
      throws PersistenceException
   {
      _props = props;
      _context = ctx;
      
      // Load properties and metadata from the database.
      _pkgName = getClass().getPackage().getName();
      _url = props.getProperty(_pkgName, "url");
      _logger = LogFactory.getLog(PersistenceManager.class);
      
      // Integer.decode reads decimal, hex and leading-zero octal, so "16", "0x10" and "020" all
      // give 16, while "010" gives 8. A missing key falls back to "16".
      String s = props.getProperty(_pkgName, "poolSize", _defaultPoolSize);
      int poolSize = Integer.decode(s).intValue();
      _contextMap = new HashMap();
      _contextPool = new ContextPool(this, poolSize);
      // TreeMaps keep their entries sorted by key, so classes(), databases(), tables(), the show
      // methods and outputXML all walk the maps in ascending key order.
      _classesByID = new TreeMap();
      _classesByName = new TreeMap();
      _databasesByID = new TreeMap();
      _databasesByName = new TreeMap();
      _tablesByID = new TreeMap();
      _tablesByName = new TreeMap();
      // Metadata must be loaded before the lookup below, because the "metadata" database map is
      // created from the xDatabases rows read during loading.
      if (loadMetaData())
         _ready = true;
      _dbmap = findDatabase("metadata");
      if (_dbmap == null)
         throw new DatabaseNotRegisteredException(this, "metadata");
      // This connection stays open for the manager's lifetime and is handed back to the same
      // database map in shutdown.
      _connection = _dbmap.connect(true);
      // All four sequencers share the metadata database map and differ only in the name passed.
      // nextOID, nextClassID, nextDatabaseID and nextTableID each draw from one of them.
      _oidSequencer = new Sequencer(this, _dbmap, "OID");
      _classSequencer = new Sequencer(this, _dbmap, "class");
      _databaseSequencer = new Sequencer(this, _dbmap, "database");
      _tableSequencer = new Sequencer(this, _dbmap, "table");
   }
   
   /**
    * Bind the specified persistence context object to the specified 
    * thread. If a different context is already bound to the specified
    * thread it is replaced. 
    * @param t the thread to bind the context. Only one context can be
    * bound to a specified thread a time.
    * @param pctx the persistence context to bind to the thread.
    */
   synchronized void bind(Thread t, PersistenceContext pctx)
   {
      // The message is only built when debug logging is on, so a normal bind does no string work.
      if (_logger.isDebugEnabled())
         _logger.debug(new StringBuffer("PM.bind: binding pctx ").
         append(pctx.id()).append(" to thread ").append(t.getName()).toString());
      // put overwrites any earlier entry for this thread; the replaced context is not returned to
      // the pool here.
      _contextMap.put(t,pctx);
   }
   
   /**
    * Removes the association between the specified thread and its context.
    * @param t the thread to unbind.
    */
   synchronized void unbind(Thread t)
   {
      if (_logger.isDebugEnabled())
         _logger.debug(new StringBuffer("PM.unbind: unbinding thread ")
            .append(t.getName()).toString());
      // Removing a thread that has no binding does nothing. The context itself is not released
      // here; that is done through releaseContext.
      _contextMap.remove(t);
   }
   
   /**
    * This method is used within the persistence framework to release 
    * a persistence context back to the pool.
    * @param pctx the context to release.
    */
   void releaseContext(PersistenceContext pctx)
   {
      // Only returns the context to the pool. The thread binding is left to unbind, and this
      // method does not take the manager's lock.
      _contextPool.release(pctx);
   }
   
   /**
    * Shuts down the persistence manager.
    */
   public void shutdown()
   {
      // The pool is stopped before anything else is closed, and its statistics line is printed to
      // standard output with a "context " prefix.
      _contextPool.stop();
      String s = _contextPool.statistics();
      System.out.println(new StringBuffer("context ").append(s).toString());
      
      Iterator i = classes();
      while (i.hasNext())
      {
         ClassMap cmap = (ClassMap) i.next();
         cmap.close();
      }
      // The metadata connection is handed back to its database map before the database maps are
      // closed in the loop below. The fields are then cleared.
      _dbmap.release(_connection);
      _connection = null;
      _dbmap = null;
      
      i = databases();
      while (i.hasNext())
      {
         DatabaseMap dmap = (DatabaseMap) i.next();
         dmap.close();
      }
      // The sequencers are closed last, after the maps and the metadata connection.
      _oidSequencer.close();
   	_classSequencer.close();
   	_databaseSequencer.close();
   	_tableSequencer.close();
   }

   /**
    * Each call draws the next value from the OID sequencer on the metadata database.
    */
   public long nextOID()
   {
      return _oidSequencer.next();
   }

   long nextClassID()
   {
      return _classSequencer.next();
   }

   long nextDatabaseID()
   {
      return _databaseSequencer.next();
   }

   long nextTableID()
   {
      return _tableSequencer.next();
   }

   void registerClass
   (
      String name,
      String implName,
      String proxyName,
      String parent
   )
      throws PersistenceException
   {
      // Registering a name that is already known does nothing. A parent, if one is given, must
      // already be registered, or the call throws.
      ClassMap cmap = findClass(name);
      if (cmap == null)
      {
         ClassMap pmap = null;
         if (parent != null)
         {
            pmap = findClass(parent);
            if (pmap == null)
               throw new PersistenceException(this, _msg[6] + parent, null);         
         }
         // The next class sequence value is narrowed to short, so values above 32767 wrap; for
         // example, 70000 becomes 4464. The class is created with no table and no key columns.
         short classID = (short) _classSequencer.next();
         cmap = new ClassMap(this, name, implName, proxyName,
            classID, pmap, null, null, null, null);            
         if (cmap != null)
            addClass(cmap);
      }
   }
   
   private void addClass(ClassMap map)
   {
      // Indexes the map both by key and by name, and null maps are ignored. A repeated key or name
      // overwrites the earlier entry in that index only, so the two indexes can then disagree.
      if (map != null)
      {
         _classesByID.put(map.key(), map);
         _classesByName.put(map.name(), map);
      }
   }

   public ClassMap findClass(String name)
   {
      return (ClassMap) _classesByName.get(name);
   }

   public ClassMap findClass(short id)
   {
      // The id is boxed as a Short, the same key type the Short overload below looks up with.
      Short key = new Short(id);
      return (ClassMap) _classesByID.get(key);
   }

   ClassMap findClass (Short key)
   {
      return (ClassMap) _classesByID.get(key);
   }

   public void showClasses()
   {
      System.out.println("Classes:");
      // Prints the heading and then each class in ascending key order through the class's own show
      // method.
      Iterator i = _classesByID.values().iterator();
      while (i.hasNext())
      {
         ClassMap cmap = (ClassMap) i.next();
         cmap.show();
      }
   }
   
   public Iterator classes()
   {
      // The iterator walks the live map values, so registering a class while iterating makes the
      // next step fail with ConcurrentModificationException.
      return _classesByID.values().iterator();
   }
   
   void registerDatabase 
   (
      String name, short id, String url, String lockStyle
   )
      throws PersistenceException
   {
      // Unlike registerClass, no existence check is made, so a database with the same key or name
      // replaces the indexed entry.
      DatabaseMap dmap = new DatabaseMap(this, name, id, url, lockStyle);
      addDatabase(dmap);
   }
   
   private void addDatabase(DatabaseMap map)
   {
      if (map != null)
      {
         _databasesByID.put(map.key(), map);
         _databasesByName.put(map.name(), map);
      }
   }
   
   public DatabaseMap findDatabase(short id)
   {
      Short key = new Short(id);
      return (DatabaseMap) _databasesByID.get(key);
   }
   
   public DatabaseMap findDatabase(String name)
   {
      return (DatabaseMap) _databasesByName.get(name);
   }
   
   public void showDatabases()
   {
      System.out.println("Databases:");
      Iterator i = _databasesByID.values().iterator();
      while (i.hasNext())
      {
         DatabaseMap dmap = (DatabaseMap) i.next();
         dmap.show();
      }
   }
   
   public Iterator databases()
   {
      return _databasesByID.values().iterator();
   }
   
   void registerTable(String name, short id)
   {
      // As with databases, a table with an existing key or name replaces the indexed entry.
      TableMap map = new TableMap(this, name, id);
      addTable(map);
   }
   
   private void addTable(TableMap map)
   {
      if (map != null)
      {
         _tablesByID.put(map.key(), map);
         _tablesByName.put(map.name(), map);
      }
   }

   private TableMap findTable(short id)
   {
      // Used during loading to resolve table IDs read from xDatabaseTables and xColumns.
      Short key = new Short(id);
      return (TableMap) _tablesByID.get(key);
   }
   
   TableMap findTable(Short key)
   {
      return (TableMap) _tablesByID.get(key);
   }

   public TableMap findTable(String name)
   {
      return (TableMap) _tablesByName.get(name);
   }

   public ColumnMap findColumn
   (
      String tblname,
      String colname
   )
   {
      // Returns null when the table is not found, or when the table exists but has no column of
      // that name.
      ColumnMap column = null;
      TableMap tmap = findTable(tblname);
      if (tmap != null)
         column = tmap.find(colname);
      return column;
   }
   
   public void showTables()
   {
      System.out.println("Tables:");
      Iterator i = _tablesByID.values().iterator();
      while (i.hasNext())
      {
         TableMap tmap = (TableMap) i.next();
         tmap.show();
      }
   }

   public Iterator tables()
   {
      return _tablesByID.values().iterator();
   }
   
   /**
    * Loads the named JDBC driver class into the JVM.
    */
   boolean loadDriver(String name) 
      throws PersistenceException
   {
      // Either returns true after the class is loaded, which runs its static initializer, or
      // throws. A null name also throws.
      boolean result = false;
      if (name != null)
      {
         try
         {
            Class.forName(name);
            result = true;
         }
         catch (ClassNotFoundException e)
         {
            String msg = 
               new StringBuffer("unable to load JDBC driver class: ")
               .append(name).toString();
            throw new PersistenceException(msg, e);
         }
      }
      else
      {
         throw new PersistenceException(
            "no JDBC driver property found.", null);
      }
      return result;
   }   
   
   /**
    * This method reads database mapping information from the database and
    * populates the mapping objects, in this order:
    * 
    * Database map
    * Table map
    * Column map
    * Class map
    * Attribute and association map
    */
   private boolean 
   loadMetaData()
      throws PersistenceException
   {
      // Returns true on success; every failure throws instead. The data source name comes from the
      // url property read in the constructor.
      boolean result = false;
      DataSource source = null;
      try
      {
         source = (DataSource) _context.lookup(_url);
      }
      catch(NamingException e)
      {
         String s = new StringBuffer(_msg[11]).append(_url).toString();
         throw new PersistenceException(this, s, e);
      }
      Connection connection = null;
      try
      {
         connection = source.getConnection();
         // Autocommit is switched off before any query runs.
         connection.setAutoCommit(false);
      }
      catch (SQLException e)
      {
         // connection can only be non-null here if setAutoCommit failed. In that case it is closed
         // before the exception is rethrown.
         if (connection != null)
            try { connection.close(); } catch (SQLException ex) {}
         throw new PersistenceException(this, _msg[12], e);
      }
      Statement stmt = null;
      try
      {
         // One statement serves every query, and each loader closes its result set before the next
         // query runs. The order matters: table links need databases, columns need tables, classes
         // need tables and columns for their keys, attributes and associations need classes, and
         // initClasses runs only once all the maps are in place.
         stmt = connection.createStatement();
         loadDatabases(stmt);
         loadTables(stmt);
         loadColumns(stmt);
         loadClasses(stmt);
         loadAttributes(stmt);
         loadAssociations(stmt);
         initClasses();
         result = true;
      }
      catch (SQLException e)
      {
         // The whole chained list of SQL errors is written to the log before the exception is
         // wrapped.
         handleException(e);
         throw new PersistenceException(this, _msg[0], e);
      }
      finally 
      {
         // Runs on success and on any exception, including PersistenceException from the loaders.
         // Errors from closing are ignored.
         cleanup(null,stmt);
         try { connection.close(); }
         catch (SQLException ex) {}
      }
      return result;
   }

   private void
   loadDatabases(Statement stmt)
      throws PersistenceException, SQLException 
   {
      // Rows are read by column position, so this code fixes the xDatabases column order as id,
      // name, url and lock style.
      String query = "select * from xDatabases order by dbID";
      ResultSet rs = stmt.executeQuery(query);

      while (rs.next())
      {
         short id = rs.getShort(1);
         String name = rs.getString(2);
         String url = rs.getString(3);
         String style = rs.getString(4);
         DatabaseMap dmap =
            new DatabaseMap(this, name, id, url, style);
         addDatabase(dmap);
      }
      rs.close();
   }
   
   private void
   loadTables(Statement stmt)
      throws SQLException
   {
      String query = "select * from xTables order by tableID";
      ResultSet rs = stmt.executeQuery(query);

      while (rs.next())
      {
         short tableid = rs.getShort(1);
         String name = rs.getString(2);
         TableMap tmap = new TableMap(this, name, tableid);
         addTable(tmap);
      }
      rs.close();

      // A link is only added when both ends were loaded; a row naming an unknown database or table
      // is skipped without error.
      query = "select * from xDatabaseTables order by dbID, tableID";
      rs = stmt.executeQuery(query);

      while (rs.next())
      {
         short dbid = rs.getShort(1);
         short tableid = rs.getShort(2);
         DatabaseMap dmap = findDatabase(dbid);
         TableMap tmap = findTable(tableid);
         if ( (dmap != null) && (tmap != null) )
            dmap.add(tmap);
      }
      rs.close();
   }


   private void
   loadColumns(Statement stmt)
      throws SQLException
   {
      TableMap tmap = null;
      // Rows come sorted by tableID, so the table is looked up only when the ID changes, and -1
      // forces a lookup on the first row. For IDs 5, 5, 7, the table is fetched twice: once for 5
      // and once for 7. Columns of an unknown table are skipped.
      short last = -1;
      String query = "select * from xColumns order by tableID, columnID";
      ResultSet rs = stmt.executeQuery(query);

      while (rs.next())
      {
         short tableid = rs.getShort(1);
         String name = rs.getString(3);
         short type = rs.getShort(4);
         long width = rs.getLong(5);
         byte precision = rs.getByte(6);
         if (last != tableid)
         {
            tmap = findTable(tableid);
            last = tableid;
         }
         if (tmap != null)
         {
            ColumnMap cmap = new ColumnMap(this, name, type,
               width, precision, tmap);
            tmap.add(cmap);
         }
      }
      rs.close();
   }

   private void 
   loadClasses(Statement stmt) 
      throws PersistenceException, PersistenceMetadataException, SQLException 
   {
      ClassMap cmap = null;
      String query = "select * from xClasses order by classID";
      ResultSet rs = stmt.executeQuery(query);

      while (rs.next())
      {
         short classID = rs.getShort(1);
         short parentID = rs.getShort(2);
         String name = rs.getString(3);
         String impl = rs.getString(4);
         String proxy = rs.getString(5);
         String tname = rs.getString(6);
         String k1name = rs.getString(7);
         String k2name = rs.getString(8);
         String k3name = rs.getString(9);

         ClassMap parent = null;
         // A parentID of 0 means there is no parent. A parent is only found if its row came
         // earlier, so with rows ordered by classID a parent must have a lower ID than its child,
         // or loading throws.
         if (parentID != 0)
         {
            parent = findClass(parentID);
            if (parent == null)
               throw new PersistenceMetadataException(this, name, 
                  "parentID", _msg[6], null);
         }
         TableMap tmap = null;
         ColumnMap k1 = null;
         ColumnMap k2 = null;
         ColumnMap k3 = null;
         // A class with a null or empty table name is mapped without a table or keys. Otherwise
         // the table and all three key columns must exist.
         if ( (tname != null) && (!tname.equals("")) )
         {
            tmap = findTable(tname);
            if (tmap == null)
               throw new PersistenceMetadataException(this, name, "table", _msg[7]);

            k1 = tmap.find(k1name);
            if (k1 == null)
               throw new PersistenceMetadataException(this, name, "kdb", _msg[7]);

            k2 = tmap.find(k2name);
            if (k2 == null)
               throw new PersistenceMetadataException(this, name, "kclass", _msg[7]);

            k3 = tmap.find(k3name);
            if (k3 == null)
               throw new PersistenceMetadataException(this, name, "koid", _msg[7]);
         }         
         cmap = new ClassMap(this, name, impl, proxy,
            classID, parent, tmap, k1, k2, k3);
         addClass(cmap);
      }
      rs.close();
   }
   
   private void 
   loadAttributes(Statement stmt) 
      throws PersistenceMetadataException, SQLException
   {
      short last = -1;
      ClassMap cmap = null;
      ColumnMap column = null;
      AttributeMap amap = null;
      String query = "select * from xAttributes order by classID, attrID";
      ResultSet rs = stmt.executeQuery(query);
      while (rs.next())
      {
         short classID = rs.getShort(1);
         String name = rs.getString(3);
         String colname = rs.getString(4);
         // Uses the same change-of-ID caching as loadColumns. Rows for an unknown class, or for a
         // column not in that class's table, are skipped rather than rejected.
         if (classID != last)
         {
            cmap = findClass(classID);
            last = classID;
         }
         column = (cmap != null) ? cmap.table().find(colname) : null;
         if ( (cmap != null) && (column != null) )
         {
            amap = new AttributeMap(this, name, cmap, column);
            cmap.addAttribute(amap);
         }
      }
      rs.close();
   }

   private void
   loadAssociations(Statement stmt)
      throws PersistenceException, PersistenceMetadataException, SQLException 
   {
      short last = -1;
      ClassMap cmap = null;
      AssociationMap amap = null;
      String query = "select * from xAssociations order by classID, assocID";
      ResultSet rs = stmt.executeQuery(query);
      while (rs.next())
      {
         short classID = rs.getShort(1);
         String name = rs.getString(3);
         boolean dependent = rs.getBoolean(4);
         boolean multiplicity = rs.getBoolean(5);
         String tblname = rs.getString(6);
         String s1name = rs.getString(7);
         String seqname = rs.getString(8);
         String d1name = rs.getString(9);
         String d2name = rs.getString(10);
         String d3name = rs.getString(11);
         if (classID != last)
         {
            cmap = findClass(classID);
            last = classID;
         }
         // Unlike attributes, an unknown class, table or column here aborts the whole load.
         if (cmap == null)
            throw new PersistenceMetadataException(this, 
               Short.toString(classID), name, _msg[1], null);
         TableMap tmap = findTable(tblname);
         if (tmap == null)
            throw new PersistenceMetadataException(this, 
               cmap.name(), name, _msg[3], null);
         
         ColumnMap s1 = null;
         ColumnMap sequence = null;
         // The source and sequence columns are only required for a multi-valued association; the
         // three destination columns are always required.
         if (multiplicity)
         {
            s1 = tmap.find(s1name);
            sequence = tmap.find(seqname);
            if ( (s1 == null) || (sequence == null) )
               throw new PersistenceMetadataException(this, 
                  cmap.name(), name, _msg[4], null);
         }
         ColumnMap d1 = tmap.find(d1name);
         ColumnMap d2 = tmap.find(d2name);
         ColumnMap d3 = tmap.find(d3name);
         if ( (d1 == null) || (d2 == null) || (d3 == null) )
            throw new PersistenceMetadataException(this, 
               cmap.name(), name, _msg[5], null);
         
         amap = new AssociationMap(this, name, dependent,
            multiplicity, cmap, s1, sequence, d1, d2, d3);
         cmap.addAssociation(amap);
      }
      rs.close();
   }

   void initClasses()
   {
      // Runs after every class has its attributes and associations, calling init on each class in
      // ascending key order.
      Iterator i = _classesByID.values().iterator();
      while (i.hasNext())
      {
         ClassMap cmap = (ClassMap) i.next();
         cmap.init();
      }      
   }

   void handleException(SQLException e)
   {
      // The first exception is kept for the log call because e is advanced down the chain. Each
      // entry adds its message, SQL state and vendor error code on separate lines.
      SQLException first = e;
      StringBuffer sb = new StringBuffer("PersistenceManager: SQLException");
      while (e != null)
      {
         sb.append(new StringBuffer("\n  Message:   ")
            .append(e.getMessage()).toString());
         sb.append(new StringBuffer("\n  SQLState:  ")
            .append(e.getSQLState()).toString());
         sb.append(new StringBuffer("\n  ErrorCode: ")
            .append(e.getErrorCode()).toString());
         e = e.getNextException();         
      }
      _logger.error(sb.toString(), first);
   }

   static void cleanup(ResultSet rs, Statement stmt)
   {
      // Either argument may be null, and close failures are ignored. The result set is closed
      // before the statement that produced it.
      if (rs != null)
         try { rs.close(); } catch (SQLException e) {}
      if (stmt != null)
         try { stmt.close(); } catch (SQLException e) {}
   }

   /**
    * @return the internal connection to the metadata database.
    */
   Connection connection()
   {
      return _connection;
   }
   
   public Context namingContext()
   {
      return _context;
   }
   
   PersistenceProperties properties()
   {
      return _props;
   }
   
   /**
    * @return true if the mapping metadata was loaded successfully.
    */
   public boolean ready()
   {
      return _ready;
   }
   
   public void outputXML(PrintWriter out)
   {
      // Writes tables, then databases, then classes, each in ascending key order, inside one root
      // element. Each map writes its own XML.
      out.println("<persistence-mapping>");
      Iterator i = _tablesByID.values().iterator();
      while (i.hasNext())
      {
         TableMap tmap = (TableMap) i.next();
         tmap.outputXML(out);
      }
      i = _databasesByID.values().iterator();
      while (i.hasNext())
      {
         DatabaseMap dmap = (DatabaseMap) i.next();
         dmap.outputXML(out);
      }
      i = _classesByID.values().iterator();
      while (i.hasNext())
      {
         ClassMap cmap = (ClassMap) i.next();
         cmap.outputXML(out);
      }
      out.println("</persistence-mapping>");
   }

   /**
    * Messages are chosen by array index throughout the class, so entries must keep their
    * positions.
    */
   private static final String[] _msg =
   {
      /* 0 */ "SQL error while reading metadata.",
      /* 1 */ "association source class not found.",
      /* 2 */ "could not create initial context.",
      /* 3 */ "association table not found.",
      /* 4 */ "association source mapping missing or not found.",
      /* 5 */ "association destination mappings missing or not found.",
      /* 6 */ "parent class not found.",
      /* 7 */ "invalid column specified for field.",
      /* 8 */ "no default database specified.",
      /* 9 */ "could not allocate a persistence context.",
      /* 10 */ "no persistence context bound to current thread.",
      /* 11 */ "could not locate data source: ",
      /* 12 */ "failed to get database connection",
   };

   /**
    * Set only in the constructor, when loadMetaData returns true.
    */
   private boolean           _ready=false;
   private Log               _logger;
   private String            _pkgName;
   private String            _url;
   private Context           _context;
   /**
    * Maps each Thread to its bound context. An entry stays until unbind is called or the thread is
    * bound again.
    */
   private HashMap           _contextMap;
   private TreeMap           _classesByID;
   private TreeMap           _classesByName;
   private TreeMap           _databasesByID;
   private TreeMap           _databasesByName;
   private TreeMap           _tablesByID;
   private TreeMap           _tablesByName;
   private Sequencer         _classSequencer;
   private Sequencer         _databaseSequencer;
   private Sequencer         _tableSequencer;
   private Sequencer         _oidSequencer;
   /**
    * The metadata connection, opened in the constructor and released in shutdown.
    */
   private Connection        _connection;
   private ContextPool       _contextPool;
   private DatabaseMap       _dbmap;
   private PersistenceProperties _props;
   /**
    * The single shared instance, set by the first successful call to either building getManager
    * overload.
    */
   private static PersistenceManager _manager;
   private static final String     _defaultPoolSize = "16";
}
