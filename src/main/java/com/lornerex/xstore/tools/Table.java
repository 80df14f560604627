/*
 * Holds one table's column metadata and writes it out as create-table DDL, xTables insert
 * statements, or a console listing. Columns are indexed twice: by Short key in a TreeMap, so every
 * output walks them in ascending id order, and by name for lookups. createColumn numbers new
 * columns and registers each in both maps. The associative flag chooses the primary key and the
 * type value written.
 */
package com.lornerex.xstore.tools;

import com.lornerex.xstore.AbstractTypeMap;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeMap;

class Table extends MetadataBase {

  Table(MetadataBuilder mb, String name, short id, boolean isAssocTable) {
    super(mb, name);
    _isAssocTable = isAssocTable;
    _id = id;
    // Boxed once so callers can use the table id directly as a map key.
    _key = new Short(id);
    _columnsByID = new TreeMap();
    _columnsByName = new TreeMap();
    _nextColumn = 0;
  }

  void addColumn(Column c, short id) {
    _columnsByID.put(c.key(), c);
    _columnsByName.put(c.name(), c);
  }

  Column createColumn(String name, int type) {
    // Ids come from _nextColumn, so the first column created gets 0, the next 1, and so on.
    short id = _nextColumn++;
    Column c = new Column(_mb,this,id,name,(short) type);
    addColumn(c, id);
    return c;
  }

  Column findColumn(short id) {
    // The id map is keyed by Short, so the lookup key must be boxed the same way.
    Short key = new Short(id);
    return (Column) _columnsByID.get(key);
  }

  Column findColumn(String name) {
    return (Column) _columnsByName.get(name);
  }

  void outputSchema(PrintWriter w, AbstractTypeMap typeMap) {
    w.println("create table " + _name + " (");
    Iterator i = _columnsByID.values().iterator();
    while ( i.hasNext() ) {
      Column c = (Column) i.next();
      c.outputSchema(w,typeMap);
    }
    // Associative tables are keyed by srcOID plus sequence; all others by oid alone.
    if ( _isAssocTable ) {
      w.println("  primary key (srcOID, sequence)");
    } else {
      w.println("  primary key (oid)");
    }
    w.println(");");
  }

  void outputSQL1(PrintWriter w) {
    // For id 3, name person, non-associative, this prints values (3, 'person', 0);
    String flag = (_isAssocTable) ? "1" : "0";
    StringBuffer sb = new StringBuffer(sqlheader);
    sb.append(_id).append(", '").append(_name);
    sb.append("', ").append(flag).append(");");
    w.println(sb.toString());
  }

  void outputSQL2(PrintWriter w) {
    Iterator i = _columnsByID.values().iterator();
    while ( i.hasNext() ) {
      Column c = (Column) i.next();
      c.outputSQL(w);
    }
  }

  void setAssocFlag(boolean flag) {
    _isAssocTable = flag;
  }

  void show(AbstractTypeMap typeMap) {
    System.out.println("table " + _name + " {");
    Iterator i = _columnsByID.values().iterator();
    while ( i.hasNext() ) {
      Column c = (Column) i.next();
      c.show(typeMap);
    }
    System.out.println("}");
  }

  short id() {
    return _id;
  }

  Short key() {
    return _key;
  }

  // Start of the insert statement for the xTables metadata table.
  private static final String sqlheader =
    "insert into xTables (tableID, name, type)\n  values (";

  private boolean _isAssocTable;
  private short _id;
  private short _nextColumn;
  private Short _key;
  private TreeMap _columnsByID;
  private TreeMap _columnsByName;
}
