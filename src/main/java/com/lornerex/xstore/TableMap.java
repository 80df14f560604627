package com.lornerex.xstore;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A table map defines the mapping attributes of an SQL table within a
 * particular database to a set of persistable objects.
 */

public class TableMap extends PersistenceMap {

  //------------------------------------------------------------------------
  // Private fields
  //------------------------------------------------------------------------

  /**
   * The ID of this table.
   */
  
  private short _tableID;
  
  
  /**
   * The key of this table.
   */
  
  private Short _key;


  /**
   * The table's columns by name.
   */

  private TreeMap _columnsByName;


  /**
   * The table columns encoded as a vector.
   */

  private Vector _columns;


  //------------------------------------------------------------------------
  // Constructor
  //------------------------------------------------------------------------

  /**
   * Construct a table map.
   *
   * @param pm the persistence manager.
   * @param name the name of the table.
   * @param id the numeric ID for the table.
   */

  TableMap(PersistenceManager pm, String name, short id) {
    super(pm, name);
    _tableID = id;
    // The boxed key is created once, so key returns the same object on every call.
    _key = new Short(id);
    _columnsByName = new TreeMap();
    _columns = new Vector();
  }


  //------------------------------------------------------------------------
  // Protected instance methods
  //------------------------------------------------------------------------

  /**
   * Return the key for this table map.
   *
   * @return the key for this table map.
   */

  Short key() {
    return _key;
  }

  
  /**
   * Add a column to this table.
   *
   * @param column a column to add.
   */

  void add(ColumnMap column) {
    // Columns are kept twice: by name for find and outputXML, and in insertion order for show. A
    // repeated name replaces the by-name entry, but both columns stay in the vector.
    _columnsByName.put(column.name(), column);
    _columns.add(column);
  }


  //------------------------------------------------------------------------
  // Public instance methods
  //------------------------------------------------------------------------

  /**
   * Find and return the column for the specified name.
   *
   * @param name the name of the column to locate.
   * @return the column or null if there is no such column.
   */

  public ColumnMap find(String name) {
    // An unknown name yields null.
    return (ColumnMap)_columnsByName.get(name);
  }


  /**
   * Print this table map to the system console.
   */

  public void show() {
    // Columns are printed in the order they were added.
    System.out.println(_tableID + " " + name() + " {");
    Iterator i = _columns.iterator();

    while (i.hasNext()) {
      ColumnMap cmap = (ColumnMap)i.next();
      cmap.show();
    }

    System.out.println("}");
  }


  /**
   * Output this table map in XML form.
   *
   * @param out the output stream.
   */

  public void outputXML(PrintWriter out) {
    out.println("  <table-descriptor>");
    out.println("    <table-name>" + name() + "</table-name>");
    out.println("    <table-id>" + tableID() + "</table-id>");

    // The columns come from the TreeMap, so they appear sorted by name rather than in the order
    // added, and a reused name appears only once.
    Iterator i = _columnsByName.values().iterator();

    while (i.hasNext()) {
      ColumnMap cmap = (ColumnMap)i.next();
      cmap.outputXML(out);
    }

    out.println("  </table-descriptor>");
  }

  
  /**
   * The unique numeric identifier for this table.
   * 
   * @return the unique numeric identifier for this table.
   */
  
  public short tableID() {
    return _tableID;
  }

}
