package com.lornerex.xstore.tools;

import com.lornerex.xstore.AbstractTypeMap;
import com.lornerex.xstore.DatabaseTypeMap;
import com.lornerex.xstore.PersistenceProperties;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**************************************************************************************************
* MetadataBuilder is a utility application that creates the persistence metadata required by
* XStore from an input specification file.  It populates the metadata database with the required
* tables, classes and columns.  The schemas for the databases are then created for each of the
* databases.  The persistence metadata describing the schemas of the target databases is also
* populated in the metadata database.  The input file contains lines of the form:
* <p>
*<pre>
* [packageName] [className] [implName] [proxyName]  - define a persistable class
*
* database [name] [type] [jndi-url]                 - define a database using name, jndi url
* </pre>
* <p>
* In addition, any line whose first token is a # is considered to be a comment line and is
* treated by the parser as if it were a blank line.
**************************************************************************************************
*/

public class MetadataBuilder
    {
    private static final int            MSG_Usage               =  1;
    private static final int            MSG_InvalidParameter    =  2;
    private static final int            MSG_InputOpenError      =  3;
    private static final int            MSG_OutputOpenError     =  4;
    private static final int            MSG_IOError             =  5;
    private static final int            MSG_ClassNotFound       =  6;
    private static final int            MSG_InputFileError      =  7;
    private static final int            MSG_ExpectClass         =  8;
    private static final int            MSG_ExpectDatabase      =  9;
    private static final int            MSG_UnsupportedDatabase = 12;
    public  static final int            MSG_FieldNotPersistable = 13;
    public  static final int            MSG_LoadMetadataFailed  = 14;

    /**********************************************************************************************
    * Main entry point for the application.
    **********************************************************************************************
    */

    public static void main(
        String[] args)
        {
        MetadataBuilder builder = new MetadataBuilder();
        builder.build(args);
        }

    /**********************************************************************************************
    * Constructs a new MetadataBuilder instance.
    **********************************************************************************************
    */

    MetadataBuilder()
        {
	    // Every counter starts at 1. Database ID 0 is kept for the metadata database.
	    _nextClass    = 1;
	    _nextTable    = 1;
	    _nextDatabase = 1;

        _tablesByID      = new TreeMap();
        _tablesByName    = new TreeMap();
        _classesByID     = new TreeMap();
        _classesByName   = new TreeMap();
        _classesByImpl   = new TreeMap();
        _databasesByID   = new TreeMap();
        _databasesByName = new TreeMap();
        }

    /**********************************************************************************************
    * Processes the command line arguments, opens the input file and output file, if any, and
    * dispatches the processing.  This function sequences execution of the major functions: reading
    * the input file and metadata catalog, followed by validation and writing the output schema
    * (SQL) file.
    *
    * @param args String[]
    *          The command line parameters in a String array.
    **********************************************************************************************
    */

    void build(
        String[] args)
        {
        boolean status         = true;
        String  inputFilename  = null;
        String  outputFilename = null;

        // Process command line parameters.

        for (int i = 0; i < args.length; i++)
            {
            String s = args[i];

            // Flags are matched exactly and are case-sensitive.
            if (s.equals("-incr"))
                {
                _incremental = true;
                }
            else if (s.equals("-input"))
                {
                // If -input or -output is the last argument, its filename stays null and the usage
                // message is shown.
                i++;

                if (i < args.length)
                    {
                    inputFilename = args[i];
                    }
                }
            else if (s.equals("-output"))
                {
                i++;

                if (i < args.length)
                    {
                    outputFilename = args[i];
                    }
                }
            else
                {
                // Parsing stops at the first unknown argument, and nothing is opened.
                message(MSG_InvalidParameter, s);
                message(MSG_Usage);
                status = false;
                break;
                }
            }

        // Continue only if the command line was valid.

        if (status)
            {
            // The input and output files must be specified on the command line.

            if ((inputFilename != null) && (outputFilename != null))
                {
                // Open the input file

                try
                    {
                    _reader = new LineNumberReader(new FileReader(inputFilename));
                    }
                catch (FileNotFoundException e)
                    {
                    message(MSG_InputOpenError, inputFilename);
                    status = false;
                    }

                // Open the output file

                if (status)
                    {
                    try
                        {
                        // Auto-flush is on, so each println reaches the file.
                        _writer = new PrintWriter(new FileOutputStream(outputFilename), true);
                        }
                    catch (FileNotFoundException e)
                        {
                        message(MSG_OutputOpenError, outputFilename);
                        status = false;
                        }
                    }

                // If both files are opened successfully, process the input file and generate the
                // output file.

                if (status)
                    {
                    // In incremental mode the loaded model is shown even when loading failed,
                    // before status is checked.
                    if (_incremental)
                        {
                        boolean result = loadMetadata();
                        showAll();
                        status = result;
                        }

                    // In non-incremental mode status is always true here, so the input file is
                    // processed.
                    if (status == false)
                        {
                        message(MSG_LoadMetadataFailed);
                        }
                    else
                        {
                        // Read and process input file.

                        try
                            {
                            String line;

                            while ((line = _reader.readLine()) != null)
                                {
                                StringTokenizer st = new StringTokenizer(line);

                                // Skip blank lines.

                                if (!st.hasMoreTokens())
                                    {
                                    continue;
                                    }

                                String          s  = st.nextToken();

                                // The first token on the line may be either 'database', a # or the
                                // package name on an input file.

                                if (s.equals("database"))
                                    {
                                    createDatabase(st);
                                    }
                                else if (!s.equals("#"))
                                    {
                                    createClass(st, s);
                                    }
                                }

                            // The input file has been processed.  Complete resolution of
                            // persistance information, generate the complete SQL schema for the
                            // databases, and write the SQL into the output file.

                            resolve();
                            // resolve walks every class by name, while buildSchema and outputSQL
                            // walk only classes in the ID map, in ascending ID order.
                            buildSchema();
                            showAll();
                            outputSQL();

                            _writer.flush();
                            }
                        catch (IOException e)
                            {
                            message(MSG_IOError);
                            }
                        }
                    }
                }
            else
                {
                message(MSG_Usage);
                }
            }

        // Close the input and output files.

        if (_writer != null)
            {
            // Closing the writer happens whether or not processing succeeded.
            _writer.close();

            }
        if (_reader != null)
            {
            // Errors while closing the reader are ignored.
            try {_reader.close();} catch (IOException e) {}
            }
        }

    /**********************************************************************************************
    * Processes a single input file line which defines a persistable class by adding an entry to
    * the class map.  A line describing a persistable class has the form:
    * <p>
    *<pre>
    * [packageName] [interfaceName] [implementationName] [proxyName]
    *</pre>
    * The full name for a class is the package name concatenated with the interface name.
    *
    * @param st StringTokenizer
    *           The StringTokenizer instance used to parse the input file line.
    * @param pkgName String
    *           The package name for the class defined in this line.
    **********************************************************************************************
    */

    void createClass(
        StringTokenizer st,
        String          pkgName)
        {
        // The input line must define a total of 4 items (package and 3 class names).

        if (st.countTokens() == 3)
            {
            String intfName = st.nextToken();
            String implName = st.nextToken();
            String proxName = st.nextToken();
            String intName  = fullName(pkgName, intfName);
            String implNm   = fullName(pkgName, implName);
            String proxyNm  = fullName(pkgName, proxName);
            Class  implClass = null;
            PClass pc;

            // The class name key must be unique.  A line naming a class that is already known is
            // ignored.

            pc = findClass(intName);

            // When a class is already known, the first definition stands. In incremental mode this
            // means classes loaded from the metadata database win over input lines.
            if (pc == null)
                {
                // Attempt to look up the java.lang.Class instance corresponding to the
                // implementation class name.

                try {implClass = Class.forName(implNm);} catch (ClassNotFoundException e)
                    {
                    message(MSG_ClassNotFound, intName);
                    }
                catch (Exception e)
                    {
                    message(MSG_ClassNotFound, intName);
                    }

                // Create the new PClass instance.

                pc = new PClass(
                    this, (short) 0, (short) 0, pkgName, intfName, intName,
                    implNm, proxyNm, implClass, null, null, null, null);

                addClass(pc);
                }
            }
        else
            {
            inputError(MSG_ExpectClass);
            }
        }

    /**********************************************************************************************
    * Adds the specified persistable class instance to the collection of classes.  The class
    * instance is added to the class name collection using the intName() value as the name.
    *
    * @param pc PClass
    *        The class instance to add to the collection of persistable classes..
    **********************************************************************************************
    */

    void addClass(
        PClass pc)
        {
        // put replaces any class already stored under the same interface name or implementation
        // name. createClass checks only the interface name for duplicates.
        _classesByName.put(pc.intName(), pc);   // Add the class name to the class name collection.
        _classesByImpl.put(pc.implName(), pc);  // Add the implementation name to the implementation name collection.

        Short k = pc.key();

        // Classes without a key are reachable by name and implementation name but not by ID. They
        // are therefore skipped by buildSchema, resetSchema and outputSQL.
        if (k != null)
            {
            _classesByID.put(k, pc);
            }
        }

    /**********************************************************************************************
    * Assigns a new (or replacement) persitable class ID for the supplied class instance.
    *
    * @param pc PClass
    *        The class instance to add to the collection of persistable classes.
    **********************************************************************************************
    */

    void assignClass(
        PClass pc)
        {
        _classesByID.put(pc.key(), pc);
        }

    /**********************************************************************************************
    * Returns the persistable class instance corresponding to the specified class ID.
    *
    * @param classID short
    *        The ID of the persistable class instance.
    *
    * @return PClass
    *         The found class instance.
    **********************************************************************************************
    */

    PClass findClass(
        short classID)
        {
        Short k = new Short(classID);
        return (PClass)_classesByID.get(k);
        }

    /**********************************************************************************************
    * Finds the persistable class instance with the specified name, if any.
    *
    * @param name String
    *        The name of the instance to find.
    *
    * @return PClass
    *         The found class instance.
    **********************************************************************************************
    */

    PClass findClass(
        String name)
        {
        return (PClass)_classesByName.get(name);
        }

    /**********************************************************************************************
    * Finds the persistable class instance having the specified implementation name.
    *
    * @param name String
    *        The implementation name of the instance to find.
    *
    * @return PClass
    *         The found class instance.
    **********************************************************************************************
    */

    PClass findImpl(
        String name)
        {
        return (PClass)_classesByImpl.get(name);
        }

    /**********************************************************************************************
    * Returns the next available persistable class ID for assignment to a new instance.
    *
    * @return short
    *         The ID (as a short value) to assign to a new instance.
    **********************************************************************************************
    */

    short nextClass()
        {
        // Post-increment returns the current value and then advances it, so the first call after
        // construction returns 1. Past 32767 the short wraps to -32768.
        return _nextClass++;
        }

    /**********************************************************************************************
    * Writes a representation of the class metadata collection to System.out.
    **********************************************************************************************
    */

    void showClasses()
        {
        Iterator i = _classesByName.values().iterator();

        while (i.hasNext())
            {
            PClass pc = (PClass)i.next();
            pc.show();
            }
        }

    /**********************************************************************************************
    * Constructs the full package name and class name by concatenating the package name with the
    * class name.
    *
    * @param pkgName String
    *         The package name for the class
    * @param cls String
    *         The class name
    *
    * @return String
    *         The full class name.
    **********************************************************************************************
    */

    String fullName(
        String pkgName,
        String cls)
        {
        // For "com.x" and "Foo" the result is "com.x.Foo".
        return pkgName + "." + cls;
        }

    /**********************************************************************************************
    * Processes a single input file line which defines a database by adding an entry to the
    * database map.  A line describing a datanase has the form:
    * <p>
    *<pre>
    * database [name] [type] [url]
    *</pre>
    *
    * @param st StringTokenizer
    *           The StringTokenizer instance used to parse the input file line.
    **********************************************************************************************
    */

    void createDatabase(
        StringTokenizer st)
        {
        //
        // The databases line must consist of the word database followed by:
        //
        //      1. database name
        //      2. database type
        //      3. JNDI connection URL
        //

        if (st.countTokens() == 3)
            {
            String    name    = st.nextToken();
            String    type    = st.nextToken();
            String    url     = st.nextToken();
            // Type names not recognised by DatabaseTypeMap yield Invalid and are reported as
            // unsupported.
            int       dbType  = DatabaseTypeMap.type(type);

            if (dbType != DatabaseTypeMap.Invalid)
                {
                Database db = findDatabase(name);

                // A database name that is already known, whether from the input file or loaded in
                // incremental mode, keeps its first definition. The new line is ignored without a
                // message.
                if (db == null)
                    {
                    // The metadata database always has ID 0.

                    short dbID = name.equals("metadata") ?
                        (short) 0 : nextDatabase();

                    db = new Database(this, name, dbID, url, dbType, true);

                    if (db != null)
                        {
                        addDatabase(db, dbID);
                        }
                    }
                }
            else
                {
                inputError(MSG_UnsupportedDatabase);
                }
            }
        else
            {
            inputError(MSG_ExpectDatabase);
            }
        }

    /**********************************************************************************************
    * Adds the specified database instance to the collection of databases.
    *
    * @param db Database
    *        The database instance to add to the collection of databases.
    **********************************************************************************************
    */

    void addDatabase(
        Database db,
        short    dbID)
        {
        Short k = new Short(dbID);
        _databasesByID.put(k, db);
        _databasesByName.put(db.name(), db);
        }

    /**********************************************************************************************
    * Returns the database instance corresponding to the specified database ID.
    *
    * @param id short
    *        The ID of the database instance.
    *
    * @return Database
    *         The found database instance.
    **********************************************************************************************
    */

    Database findDatabase(
        short id)
        {
        Short    k = new Short(id);
        return (Database)_databasesByID.get(k);
        }

    /**********************************************************************************************
    * Returns the database instance corresponding to the specified database name.
    *
    * @param name String
    *        The name of the database instance.
    *
    * @return Database
    *         The found database instance.
    **********************************************************************************************
    */

    Database findDatabase(
        String name)
        {
        return (Database)_databasesByName.get(name);
        }

    /**********************************************************************************************
    * Returns the next available database ID for assignment to a new database instance.
    *
    * @return short
    *         The ID (as a short value) to assign to a new instance.
    **********************************************************************************************
    */

    short nextDatabase()
        {
        // The first call returns 1 unless the value was loaded or reset.
        return _nextDatabase++;
        }

    /**********************************************************************************************
    * Writes a representation of the database metadata collection to System.out.
    **********************************************************************************************
    */

    void showDatabases()
        {
        Iterator i = _databasesByID.values().iterator();

        while (i.hasNext())
            {
            Database db = (Database)i.next();
            db.show();
            }
        }

    /**********************************************************************************************
    * Constructs the new table instance, adds it to the collection of tables and adds it to every
    * database other than the metadata database.
    *
    * @param name String
    *        The table name.
    *
    * @param isAssocTable boolean
    *        True if the table holds a multi-valued association, false otherwise
    *
    *
    * @return Table
    *         The newly created table instance.
    **********************************************************************************************
    */

    Table createTable(
        String  name,
        boolean isAssocTable)
        {
		// The table ID is drawn before the table is built and is never reused.
		short tableID = nextTable();
        Table t       = new Table(this, name, tableID, isAssocTable);

        if (t != null)
            {
            // Add the new table to the global table namespace (by name and by ID).

            addTable(t, tableID);

            // Walk the global list of databases and add the table to each one except the
            // metadata database (ID 0).

            Iterator i = _databasesByID.values().iterator();

            while (i.hasNext())
                {
                Database db = (Database)i.next();

                // Only databases registered at the time of the call receive the table. A database
                // added later does not get it. The metadata database is excluded here by its ID,
                // 0.
                if (db.id() != 0)
                    db.addTable(t);
              }
            }

        return t;
        }

    /**********************************************************************************************
    * Adds the specified table instance to the collection of tables.
    *
    * @param tbl Table
    *        The table instance to add to the collection of tables.
    **********************************************************************************************
    */

    void addTable(
        Table tbl,
        short tableID)
        {
        Short k = new Short(tableID);
        _tablesByID.put(k, tbl);
        _tablesByName.put(tbl.name(), tbl);
        }

    /**********************************************************************************************
    * Returns the (design) Table instance corresponding to the specified Table ID.
    *
    * @param id short
    *        The ID of the Table instance to find.
    *
    * @return Table
    *         The found Table instance.
    **********************************************************************************************
    */

    Table findTable(
        short id)
        {
        Short k = new Short(id);
        return (Table)_tablesByID.get(k);
        }

    /**********************************************************************************************
    * Returns the (design) table instance corresponding to the specified name.
    *
    * @param name String
    *        The name of the table.
    *
    * @return Table
    *         The found table instance.
    **********************************************************************************************
    */

    Table findTable(
        String name)
        {
        return (Table)_tablesByName.get(name);
        }

    /**********************************************************************************************
    * Returns the next available table ID for assignment to a new table instance.
    *
    * @return short
    *         The ID (as a short value) to assign to a new instance.
    **********************************************************************************************
    */

    short nextTable()
        {
        // Table IDs start at 1 and are also reset to 1 by resetSchema.
        return _nextTable++;
        }

    /**********************************************************************************************
    * Writes a representation of the table metadata collection to System.out.
    **********************************************************************************************
    */

    void showTables()
        {
        // Tables are always shown with the MySQL type map, whatever database they belong to.
        AbstractTypeMap tmap = DatabaseTypeMap.map(DatabaseTypeMap.MySQL);
        Iterator        i    = _tablesByID.values().iterator();

        while (i.hasNext())
            {
            Table tbl = (Table)i.next();
            tbl.show(tmap);
            }
        }

    /**********************************************************************************************
    * Sequences calls to each PClass instance's resolve() function, thus completing the association
    * between unstructured class definitions (e.g. names of classes, tables and columns)
    * to the component objects.
    **********************************************************************************************
    */

    void resolve()
        {
        Iterator i = _classesByName.values().iterator();

        while (i.hasNext())
            {
            PClass pc = (PClass)i.next();
            pc.resolve();
            }
        }

    /**********************************************************************************************
    * Load database metadata from the current persistence model in order to perform an
    * incremental build of the metadata database.  This allows addition of additional classes to
    * the metadata model without rebuilding the entire database.
    *
    * @return boolean
    *         True if the database was loaded successfully, false otherwise.
    **********************************************************************************************
    */

    boolean loadMetadata()
        {
        boolean              result = false;
        PersistenceProperties props  = new PersistenceProperties("builder");
        Hashtable            ht      = new Hashtable();
        String               s;

        //
        // Copy the two JNDI properties from PersistenceProperties to a hash table which is used
        // to create the InitialContext.
        //

        s = props.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        // Hashtable rejects null values, so both JNDI properties must be set in the builder
        // properties.
        ht.put(Context.INITIAL_CONTEXT_FACTORY, s);
        s = props.getProperty(Context.PROVIDER_URL);
        ht.put(Context.PROVIDER_URL, s);

        Context ctx = null;

        try
            {
            ctx = new InitialContext(ht);
            }
        catch (NamingException e)
            {
            // A naming failure returns false without a message of its own. build then prints the
            // load-failed message.
            return result;
            }

        //
        // Get an instance of the datasource to be built using the metadata database.
        //

        DataSource ds          = null;
        String     packageName = "com.lornerex.xstore";

        try
            {
            String url = props.getProperty(packageName, "url");
            ds = (DataSource)ctx.lookup(url);
            }
        catch (NamingException e)
            {
            return result;
            }

        //
        // Create a Statement and attempt to load all of the class and persistence metadata from
        // the target database.
        //

        Connection con    = null;
        Statement  stmt   = null;

        try
            {
            con  = ds.getConnection();
            stmt = con.createStatement();

            // The load order matters: tables and columns must exist before classes look up their
            // key columns. Classes must be in the ID map before attributes and associations find
            // them by class ID.
            loadDatabases(stmt);
            loadTables(stmt);
            loadColumns(stmt);
            loadClasses(stmt);
            loadAttributes(stmt);
            loadAssociations(stmt);
            // Sequencers load last and overwrite the constructor's starting values of 1, so new
            // IDs continue after those already stored.
            loadSequencers(stmt);

            result = true;
            }

        catch (SQLException e)
            {
            // A SQL failure prints its own message here, and build prints the generic load-failed
            // message as well.
            message(MSG_LoadMetadataFailed, e.toString());
            }
        finally
            {
            if (stmt != null)
                {
                // Close failures are ignored so they cannot hide the load result.
                try {stmt.close();} catch (SQLException e) {}
                }
            if (con != null)
                {
                try {con.close();} catch (SQLException e) {}
                }
            }

        return result;
        }

    /**********************************************************************************************
    * Load the database information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadDatabases(
        Statement stmt)
        throws
            SQLException
        {
        ResultSet rs = stmt.executeQuery("select * from xDatabases order by dbID");

        while (rs.next())
            {
            short  id       = rs.getShort(1);
            String name     = rs.getString(2);
            String url      = rs.getString(3);
            String style    = rs.getString(4);
            int    dbType   = DatabaseTypeMap.type(style);

            // The metadata database (ID 0) is not loaded.

            if (id != 0)
                {
                Database db = new Database(this, name, id, url, dbType, false);
                addDatabase(db, id);
                }
            }

        rs.close();
        }

    /**********************************************************************************************
    * Load the table information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadTables(
        Statement stmt)
        throws
            SQLException
        {
        ResultSet rs = stmt.executeQuery("select * from xTables order by tableID");

        while (rs.next())
            {
            short   tableid = rs.getShort(1);
            String  name    = rs.getString(2);
            // This flag becomes the table's association-table flag, the same argument createTable
            // passes.
            boolean type    = rs.getBoolean(3);

            Table t = new Table(this, name, tableid, type);
            addTable(t, tableid);
            }

        rs.close();

        String queryString = "select * from xDatabaseTables order by dbID, tableID";
        rs = stmt.executeQuery(queryString);

        while (rs.next())
            {
            short dbid    = rs.getShort(1);
            short tableid = rs.getShort(2);

            Database db = findDatabase(dbid);
            Table    t  = findTable(tableid);

            // Links that name an unloaded database or table are ignored. This includes every link
            // to the metadata database, since ID 0 is not loaded.
            if (db != null && t != null)
                {
                db.addTable(t);
                }
            }

        rs.close();
        }

    /**********************************************************************************************
    * Load the column information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadColumns(
        Statement stmt)
        throws
            SQLException
        {
        Table table = null;
        short lastID = -1;
        String queryString = "select * from xColumns order by tableID, columnID";
        ResultSet rs = stmt.executeQuery(queryString);

        while (rs.next())
            {
            short tableID   = rs.getShort(1);
            short columnID  = rs.getShort(2);
            String name     = rs.getString(3);
            short type      = rs.getShort(4);
            short width     = rs.getShort(5);
            short precision = rs.getShort(6);

            // The query orders rows by tableID, so the table is looked up once per run of rows. If
            // that ordering is lost, lookups repeat but results stay the same.
            if (lastID != tableID)
                {
                table  = findTable(tableID);
                lastID = tableID;
                }

            // Columns whose tableID names no loaded table are dropped without a message.
            if (table != null)
                {
                // The column ID from the row is kept, not renumbered.
                Column column = new Column(this, table, columnID, name , type, width, precision);
                table.addColumn(column, columnID);
                }
            }
        rs.close();
        }

    /**********************************************************************************************
    * Load the class information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadClasses(
        Statement stmt)
        throws
            SQLException
        {
        PClass pc = null;
        ResultSet rs = stmt.executeQuery("select * from xClasses order by classID");

        while (rs.next())
            {
            short   classID   = rs.getShort(1);
            // The parent ID is passed through unchanged. Classes are created in ascending classID
            // order.
            short   parentID  = rs.getShort(2);
            String  intfName  = rs.getString(3);
            String  implName  = rs.getString(4);
            String  proxyName = rs.getString(5);
            String  tname     = rs.getString(6);
            String  k1name    = rs.getString(7);
            String  k2name    = rs.getString(8);
            String  k3name    = rs.getString(9);

            Table   table = null;
            Column  k1    = null;
            Column  k2    = null;
            Column  k3    = null;

            // A null or empty table name leaves the table and all three key columns null.
            if (tname != null && !tname.equals(""))
                {
                table = findTable(tname);

                // Key column names are resolved only within the class's own table.
                if (table != null)
                    {
                    k1 = table.findColumn(k1name);
                    k2 = table.findColumn(k2name);
                    k3 = table.findColumn(k3name);
                    }
                }

            // Stored interface names must contain a package dot. For "com.x.Foo" the split gives
            // package "com.x" and class name "Foo".
            int    delim     = intfName.lastIndexOf('.');
            String pkgName   = intfName.substring(0, delim);
            String className = intfName.substring(delim + 1);

            pc = new PClass(
                this, classID, parentID, pkgName, className, intfName, implName,
                proxyName, null, table, k1, k2, k3);

            addClass(pc);
            }

        rs.close();
        }

    /**********************************************************************************************
    * Load the attribute information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadAttributes(
        Statement stmt)
        throws
            SQLException
        {
        short      lastID = -1;
        PClass     pc     = null;
        Column     column = null;
        Attribute  attr   = null;
        String queryString = "select * from xAttributes order by classID, attrID";
        ResultSet rs = stmt.executeQuery(queryString);

        while (rs.next())
            {
            short   classID  = rs.getShort(1);
            short   attrID   = rs.getShort(2);
            String  name     = rs.getString(3);
            String  colname  = rs.getString(4);

            // Rows are ordered by classID, so the class is looked up once for each group of its
            // attributes.
            if (classID != lastID)
                {
                pc     = findClass(classID);
                lastID = classID;
                }

            if (pc != null)
                {
                column = pc.table().findColumn(colname);

                // An attribute whose column name does not resolve in the class's table is skipped
                // without a message.
                if (column != null)
                    {
                    // Loaded attributes receive 0 for the fourth short argument.
                    attr = new Attribute(this, pc, name, attrID, (short) 0, column);
                    pc.addAttribute(attr);
                    }
                }
            }

        rs.close();
        }

    /**********************************************************************************************
    * Load the association information metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadAssociations(
        Statement stmt)
        throws
            SQLException
        {
        short  lastID = -1;
        PClass pc     = null;
        Association  assoc  = null;
        String queryString = "select * from xAssociations order by classID, assocID";
        ResultSet rs = stmt.executeQuery(queryString);

        while (rs.next())
            {
            short    classID = rs.getShort(1);
            short    assocID = rs.getShort(2);
            String   name    = rs.getString(3);
            boolean  depends = rs.getBoolean(4);
            boolean  multiv  = rs.getBoolean(5);
            String   tblname = rs.getString(6);
            String   s1name  = rs.getString(7);
            String   seqname = rs.getString(8);
            String   d1name  = rs.getString(9);
            String   d2name  = rs.getString(10);
            String   d3name  = rs.getString(11);

            if (classID != lastID)
                {
                pc     = findClass(classID);
                lastID = classID;
                }

            if (pc != null)
                {
                Table  table    = findTable(tblname);

                if (table != null)
                    {
                    Column  cseq    = null;
                    Column  csource = null;

                    // A multi-valued association needs both its sequence column and its source
                    // column. A row missing either is skipped. Single-valued associations keep
                    // both as null.
                    if (multiv)
                        {
                        cseq    = table.findColumn(seqname);
                        csource = table.findColumn(s1name);

                        if (cseq == null || csource == null)
                            {
                            continue;
                            }
                        }

                    Column  cdestn1 = table.findColumn(d1name);
                    Column  cdestn2 = table.findColumn(d2name);
                    Column  cdestn3 = table.findColumn(d3name);

                    // All three destination columns must resolve in the association table, or the
                    // row is skipped without a message.
                    if (cdestn1 == null || cdestn2 == null || cdestn3 == null)
                        {
                        continue;
                        }
                    assoc = new Association(this, pc, name, assocID, depends, multiv, table,
                        csource, cseq, cdestn1, cdestn2, cdestn3);

                    // Associations are added in assocID order within each class.
                    pc.addAssociation(assoc);
                    }
                else
                    {
                    // A row whose table name is unknown is skipped.
                    continue;
                    }
                }
            else
                {
                // A row whose class ID was not loaded is skipped.
                continue;
                }
            }

        rs.close();
        }

    /**********************************************************************************************
    * Load the sequencing metadata from the target repository (metadata database).
    *
    * @param stmt Statement
    *        The supplied statement instance.
    **********************************************************************************************
    */

    private void loadSequencers(
        Statement stmt)
        throws
            SQLException
        {
        _nextClass    = loadSequencer(stmt, "class");
        _nextTable    = loadSequencer(stmt, "table");
        // Database IDs continue from the stored value. Loaded databases keep the IDs stored in the
        // metadata database.
        _nextDatabase = loadSequencer(stmt, "database");
        }

    /**********************************************************************************************
    * Load a single sequencer row.
    *
    * @param stmt Statement
    *        The supplied statement instance.
    *
    * @param name String
    *        The name of the sequencer row to load.
    **********************************************************************************************
    */

    private short loadSequencer(
        Statement    stmt,
        String name)
        throws
            SQLException
        {
        short sequence = 0;
        // The name is placed in the query text as a quoted literal. Callers pass only the fixed
        // words class, table and database.
        String   queryString = "select sequence from xSequences where name = '" + name + "'";
        ResultSet rs          = stmt.executeQuery(queryString);

        // If several rows share the name, the last one read wins. If none match, the sequence
        // stays 0.
        while (rs.next())
            {
            sequence = rs.getShort(1);
            }

        rs.close();

        // A return value of 0 means no matching row was found.
        return sequence;
        }

    /**********************************************************************************************
    * Sequences calls to each PClass instance's buildSchema() function, which constructs the SQL
    * schemas requied by each persistence class.
    **********************************************************************************************
    */

    void buildSchema()
        {
        // Iteration is in ascending class ID order, because the map is a TreeMap keyed by Short.
        Iterator i = _classesByID.values().iterator();

        while (i.hasNext())
            {
            PClass pc = (PClass)i.next();
            pc.buildSchema();
            }
        }

    /**********************************************************************************************
    * Resets all of the schema information in each PClass and Database instances in order to allow
    * a new model to be completed and saved.
    **********************************************************************************************
    */

    void resetSchema()
        {
        Iterator i = _classesByID.values().iterator();

        while (i.hasNext())
            {
            PClass pc = (PClass)i.next();
            pc.resetSchema();
            }

        // Databases are reset after all classes.
        i = _databasesByID.values().iterator();

        while (i.hasNext())
            {
            Database db = (Database)i.next();
            db.resetSchema();
            }

        // Tables are cleared from both maps, and their IDs restart at 1. Class IDs keep counting.
        _tablesByID.clear();
        _tablesByName.clear();

        _nextTable    = 1;
        // After a reset, database IDs restart at 0, whereas the constructor starts them at 1.
        _nextDatabase = 0;
        }

    /**********************************************************************************************
    * Writes the SQL schema of each non-metadata database, followed by the metadata statements
    * produced by the classes (three passes), the tables (two passes) and the databases (two
    * passes), and finally the sequencer updates.
    **********************************************************************************************
    */

    void outputSQL()
        {
		Iterator i;
        PClass pc;
        Table t;

        // Generate create and alter statements for all of the non-metadata databases.

        i = _databasesByID.values().iterator();

        while (i.hasNext())
            {
            Database db = (Database)i.next();

            String name = db.name();

			// Here the metadata database is excluded by its name, not by its ID.
			if (!name.equals("metadata"))
				{
				db.outputSchema(_writer);
				}
            }

        // Statements for the metadata database.

        _writer.println("use metadata;");

        // Each pass writes one statement group for every class, in ascending ID order. A blank
        // line separates the passes.
        i = _classesByID.values().iterator();

        while (i.hasNext())
            {
            pc = (PClass)i.next();
            pc.outputSQL1(_writer);
            }

        _writer.println("");
        i = _classesByID.values().iterator();

        while (i.hasNext())
            {
            pc = (PClass)i.next();
            pc.outputSQL2(_writer);
            }

        _writer.println("");
        i = _classesByID.values().iterator();

        while (i.hasNext())
            {
            pc = (PClass)i.next();
            pc.outputSQL3(_writer);
            }

        _writer.println("");
        i = _tablesByID.values().iterator();

        while (i.hasNext())
            {
            t = (Table)i.next();
            t.outputSQL1(_writer);
            }

        _writer.println("");
        i = _tablesByID.values().iterator();

        while (i.hasNext())
            {
            t = (Table)i.next();
            t.outputSQL2(_writer);
            }

        _writer.println("");
        i = _databasesByID.values().iterator();

        while (i.hasNext())
            {
            Database db = (Database)i.next();
            db.outputSQL1(_writer);
            }

        _writer.println("");
        i = _databasesByID.values().iterator();

        while (i.hasNext())
            {
            Database db = (Database)i.next();
            db.outputSQL2(_writer);
            }

        _writer.println("");

        // The stored values are the next unused IDs. A later incremental run reads them back
        // through loadSequencers and continues from there.
        updateSequencer("class", _nextClass);
        updateSequencer("table", _nextTable);
        updateSequencer("database", _nextDatabase);
        }

    /**********************************************************************************************
    * Write an update statement for the xSequences table to the output file
    **********************************************************************************************
    */

    void updateSequencer(
        String name,
        int value)
        {
		// For "class" with value 7 this writes: update xSequences set sequence = 7 where name =
		// 'class';
		String cmd = "update xSequences set sequence = " + value +
			" where name = '" + name + "';";

        _writer.println(cmd);
        }

    /**********************************************************************************************
    * Writes a representation of all classes, tables and databases to System.out.
    **********************************************************************************************
    */

    void showAll()
        {
        // The order is classes by name, then tables by ID, then databases by ID.
        showClasses();
        showTables();
        showDatabases();
        // Flushing keeps the dump on System.out together before any later System.err output.
        System.out.flush();
        }

    /**********************************************************************************************
    * Writes the keywords for the specified reflection modifiers to the output file.
    *
    * @param m  The set of modifiers to handle.
    *
    * @param isClass Indicates if this modifier is from a Class
    **********************************************************************************************
    */

    void handleModifiers(
        int     m,
        boolean isClass)
        {
        // abstract and interface are printed only for classes. For a public static final field the
        // output is "final public static ".
        if (isClass)
            {
            if (Modifier.isAbstract(m))
                {
                _writer.print("abstract ");
                }
            if (Modifier.isInterface(m))
                {
                _writer.print("interface ");
                }
            }

        if (Modifier.isFinal(m))
            {
            _writer.print("final ");
            }

        if (Modifier.isNative(m))
            {
            _writer.print("native ");
            }

        // At most one access keyword is printed, checked in the order private, protected, public.
        if (Modifier.isPrivate(m))
            {
            _writer.print("private ");
            }
        else if (Modifier.isProtected(m))
            {
            _writer.print("protected ");
            }
        else if (Modifier.isPublic(m))
            {
            _writer.print("public ");
            }

        if (Modifier.isStatic(m))
            {
            _writer.print("static ");
            }

        if (Modifier.isSynchronized(m))
            {
            _writer.print("synchronized ");
            }

        if (Modifier.isTransient(m))
            {
            _writer.print("transient ");
            }

        if (Modifier.isVolatile(m))
            {
            _writer.print("volatile ");
            }
        }

    /**********************************************************************************************
    * Strips the package name from the supplied full class name, returning only the class name
    * portion.
    *
    * @param s   String
    *        The class name from which the package name must be stripped.
    **********************************************************************************************
    */

    String stripPkg(
        String s)
        {
        String result = s;
        int    i      = s.lastIndexOf('.');

        // The post-increment tests the index from lastIndexOf and then moves it past the dot. For
        // "com.x.Foo" the dot is at 5, so substring(6) gives "Foo". With no dot the index is -1,
        // the test fails and the name comes back unchanged.
        if (i++ >= 0)
            {
            result = s.substring(i);
            }

        return result;
        }

    /**********************************************************************************************
    * Writes the specified message text to System.err.
    *
    * @param msgNum int
    *        The index of the message and descriptive text to be written.
    **********************************************************************************************
    */

    void message(
        int msgNum)
        {
        // msgNum must be a valid index into messages. Index 0 is the common prefix.
        System.err.print(messages[0]);
        System.err.println(messages[msgNum]);
        }

    /**********************************************************************************************
    * Writes the specified message text to System.err.
    *
    * @param msgNum int
    *        The index of the message and descriptive text to be written.
    *
    * @param s String
    *        A secondary string intended for inclusion in the message text.
    **********************************************************************************************
    */

    void message(
        int    msgNum,
        String s)
        {
        System.err.print(messages[0]);
        System.err.print(messages[msgNum]);
        System.err.print(" - ");
        System.err.println(s);
        }

    /**********************************************************************************************
    * Writes an input file error to System.err.
    *
    * @param msgNum int
    *        The index of the message and descriptive text to be written.
    **********************************************************************************************
    */

    void inputError(
        int msgNum)
        {
        // After readLine returns line n, counting from 1, getLineNumber returns n. The reported
        // number is therefore the offending line.
        int    n   = _reader.getLineNumber();
        String out = messages[0] + messages[MSG_InputFileError] + n + "\n" + messages[msgNum];
        System.err.println(out);
        }

    /**********************************************************************************************
    * Programmatically stored command line error messages.
    **********************************************************************************************
    */

    private static final String[] messages = {

        "MetadataBuilder: ",
        "\nusage: java com.lornerex.xstore.tools.MetadataBuilder [-incr] -input inputFile -output outputFile",
        "invalid command line parameter: ",
        "unable to open input file",
        "unable to open output file",
        "I/O exception while reading input file.",
        "class not found",
        "input file error at line ",
        "expected: [packageName] [interface] [implementation] [proxy]",
        "expected: database [name] {MSS|MySQL|Oracle} [jndi-url]",
        "duplicate class",
        "duplicate database",
        "unsupported database type",
		"field cannot be persisted.",
		"not able to load existing metadata."
        };

    /**********************************************************************************************
    * Next available persistable class ID.
    **********************************************************************************************
    */

    private short                _nextClass;

    /**********************************************************************************************
    * Next available persistable database ID.
    **********************************************************************************************
    */

    private short                _nextDatabase;

    /**********************************************************************************************
    * Next available persistable table ID.
    **********************************************************************************************
    */

    private short                _nextTable;

    /**********************************************************************************************
    * Builder should operate in incremental mode (true) or not
    **********************************************************************************************
    */

	private boolean 	         _incremental  = false;

    /**********************************************************************************************
    * Collection of persistable classes keyed by the class ID (as a Short).
    **********************************************************************************************
    */

    private TreeMap              _classesByID;

    /**********************************************************************************************
    * Collection of persistable classes keyed by the interface name.
    **********************************************************************************************
    */

    private TreeMap              _classesByName;

    /**********************************************************************************************
    * Collection of persistable classes keyed by the impl name.
    **********************************************************************************************
    */

    private TreeMap              _classesByImpl;

    /**********************************************************************************************
    * Collection of persistable databases keyed by the database ID (as a Short).  The schema for
    * each database in this collection is directly buildable in the target database.
    **********************************************************************************************
    */

    private TreeMap              _databasesByID;

    /**********************************************************************************************
    * Collection of persistable databases keyed by the database name.  The schema for each
    * database in this collection is directly buildable in the target database.
    **********************************************************************************************
    */

    private TreeMap              _databasesByName;

    /**********************************************************************************************
    * Collection of tables keyed by the table ID (as a Short).
    **********************************************************************************************
    */

    private TreeMap              _tablesByID;

    /**********************************************************************************************
    * Collection of tables keyed by the table name.
    **********************************************************************************************
    */

    private TreeMap              _tablesByName;

    /**********************************************************************************************
    * When opened, initialized with the output from the tool.
    **********************************************************************************************
    */

    private PrintWriter          _writer;

    /**********************************************************************************************
    * When opened, initialized with the input file to the tool.
    **********************************************************************************************
    */

    private LineNumberReader     _reader;
    }
