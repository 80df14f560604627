package com.lornerex.xstore.tools;

import com.lornerex.xstore.JTypes;
import com.lornerex.xstore.SQLTypes;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Metadata for one persistent class: its ids, its fields split into attributes and associations,
 * and the table that stores them.
 */
class PClass extends MetadataBase {

  PClass(MetadataBuilder mb, short id, short pid, String pkgName,
    String name, String intName, String impl, String proxy, Class implClass,
    Table table, Column key1, Column key2, Column key3) {
    super(mb, name);
    _id = id;
    _parentID = pid;
    _pkgName = pkgName;
    _intName = intName;
    _implName = impl;
    _implClass = implClass;
    _proxyName = proxy;
    _table = table;
    _key1 = key1;
    _key2 = key2;
    _key3 = key3;
    // Attribute indexes start at 3 and associations at 0, from separate counters.
    _nextAttr = 3;
    _nextAssoc = 0;
    _fieldCount = 0;
    _attributes = new TreeMap();
    _associations = new TreeMap();
    // An id of 0 means "not yet resolved", so there is no key until resolve() assigns one.
    _key = (id != 0) ? new Short(id) : null;
  }

  short id() {
    return _id;
  }

  Short key() {
    return _key;
  }

  String implName() {
    return _implName;
  }

  String intName() {
    return _intName;
  }

  Table table() {
    return _table;
  }

  /**
   * Reads only fields declared on this class, so inherited fields stay with the parent class's
   * metadata. Static and transient fields are skipped; a field of unknown type is reported and
   * left out.
   */
  void loadFields() {
    Field[] fields = _implClass.getDeclaredFields();
    for ( int i = 0; i < fields.length; i++ ) {
      Field f = fields[i];
      int m = f.getModifiers();
      if ( Modifier.isStatic(m) || Modifier.isTransient(m) ) {
        continue;
      }
      String fieldName = f.getName();
      Class fieldType = f.getType();
      String typeName = fieldType.getName();
      int type;
      // A collection or a reference to a persistent class is an association;
      // 0: type not known to JTypes.
      if (Collection.class.isAssignableFrom(fieldType)) {
        type = JTypes.COLLECTION;
      } else if ( _mb.findClass(typeName) != null ) {
        type = JTypes.OBJECT;
      } else {
        type = JTypes.value(typeName);
      }
      if ( type == JTypes.OBJECT || type == JTypes.COLLECTION ) {
        short index = _nextAssoc++;
        Association a = new Association(_mb,this,fieldName,index,(short) type);
        addAssociation(a);
      } else {
        if ( type != 0 ) {
          short index = _nextAttr++;
          Attribute a = new Attribute(_mb,this,fieldName,index,(short) type,null);
          addAttribute(a);
        } else {
            String msg = fieldName + "\nclass: " + name() + "\ntype: " + typeName;
            _mb.message(MetadataBuilder.MSG_FieldNotPersistable,msg);
        }
      }
    }
  }

  String packageName() {
    return _pkgName;
  }

  /**
   * Only multi-valued associations count toward _fieldCount, which decides in buildSchema whether
   * a subclass gets its own table.
   */
  void addAssociation(Association a) {
    _associations.put(a.key(),a);
    if ( a.multiplicity() ) {
      _fieldCount++;
    }
  }

  void addAttribute(Attribute a) {
    _attributes.put(a.key(),a);
    _fieldCount++;
  }

  /**
   * Runs only for an unresolved class (id 0), so repeat calls do nothing. The parent is resolved
   * first so its id is set before being copied into _parentID.
   */
  void resolve() {
    if ( _id == 0 ) {
      Class parent = _implClass.getSuperclass();
      if ( parent != null ) {
        String pname = parent.getName();
        if ( !pname.equals("java.lang.Object") ) {
          PClass p = _mb.findImpl(pname);
          if ( p != null ) {
            p.resolve();
            System.out.println(_name + " inherits from " + p.name());
            _parentID = p.id();
          }
        }
      }
      // The id is assigned before fields are loaded and associations resolved.
      _id = _mb.nextClass();
      _key = new Short(_id);
      _mb.assignClass(this);
      loadFields();
      Iterator i = _associations.values().iterator();
      while ( i.hasNext() ) {
        Association a = (Association) i.next();
        a.resolve();
      }
    }
  }

  /**
   * Clears the table so the next buildSchema creates a new one.
   */
  void resetSchema() {
    _table = null;
    Iterator i = _attributes.values().iterator();
    while ( i.hasNext() ) {
       Attribute a = (Attribute) i.next();
       a.resetSchema();
    }
    i = _associations.values().iterator();
    while ( i.hasNext() ) {
      Association a = (Association) i.next();
      a.resetSchema();
    }
  }

  void buildSchema() {
    // A root class always gets a table. A subclass gets one only if it has attributes or
    // multi-valued associations.
    if ( _table == null && (_parentID == 0 || _fieldCount > 0) ) {
      String tname = checkName(_name);
      _table = _mb.createTable(tname,false);
      // These key column names are what outputSQL1 writes as kdb, kclass and koid.
      _key1 = _table.createColumn("databaseID",SQLTypes.SHORT);
      _key2 = _table.createColumn("classID",SQLTypes.SHORT);
      _key3 = _table.createColumn("oid",SQLTypes.LONG);
      Iterator i = _attributes.values().iterator();
      while ( i.hasNext() ) {
        Attribute a = (Attribute) i.next();
        a.buildSchema(_table);
      }
      i = _associations.values().iterator();
      while ( i.hasNext() ) {
        Association a = (Association) i.next();
        a.buildSchema(_table);
      }
    }
  }

  void outputSQL1(PrintWriter w) {
    StringBuffer sb = new StringBuffer(sqlheader);
    sb.append(_id).append(", ").append(_parentID).append(",\n");
    sb.append("  '").append(_intName).append("',\n");
    sb.append("  '").append(_implName).append("',\n");
    sb.append("  '").append(_proxyName).append("',\n");
    // A class without a table writes four empty strings in place of the table and key column
    // names.
    if ( _table != null ) {
      sb.append("  '").append(_table.name()).append("', '");
      sb.append(_key1.name()).append("', '");
      sb.append(_key2.name()).append("', '");
      sb.append(_key3.name()).append("');");
    } else {
      sb.append("  '', '', '', '');");
    }
    w.println(sb.toString());
  }

  void outputSQL2(PrintWriter w) {
    Iterator i = _attributes.values().iterator();
    while ( i.hasNext() ) {
      Attribute a = (Attribute) i.next();
      a.outputSQL(w);
    }
  }

  void outputSQL3(PrintWriter w) {
    Iterator i = _associations.values().iterator();
    while ( i.hasNext() ) {
      Association a = (Association) i.next();
      a.outputSQL(w);
    }
  }

  void show() {
    System.out.println("class[" + _id + "] " +  _name + " {");
    Iterator i = _attributes.values().iterator();
    while ( i.hasNext() ) {
      Attribute a = (Attribute) i.next();
      a.show();
    }
    i= _associations.values().iterator();
    while ( i.hasNext() ) {
      Association a = (Association) i.next();
      a.show();
    }
    System.out.println("}");
  }

  /**
   * Exact, case-sensitive match: "User" becomes "xUser", "user" is left unchanged.
   */
  String checkName(String s) {
    String result = s;
    for ( int i = 0; i < reserved.length; i++ ) {
      if ( s.equals(reserved[i]) ) {
        result = "x" + s;
        break;
      }
    }
    return result;
  }

  // Names that get an "x" prefix when used as table names.
  private static final String[] reserved = {"Column","Database","Group","Right","Table","User"};
  private static final String sqlheader =
    "insert into xClasses (classID, parent, interface, implementation, proxy,\n  tableName, kdb, kclass, koid) values (";

  private int _fieldCount;
  private short _id;
  private short _parentID;
  private short _nextAttr;
  private short _nextAssoc;
  private Short _key;
  private Class _implClass;
  private Column _key1;
  private Column _key2;
  private Column _key3;

  private String _implName;
  private String _intName;
  private String _pkgName;
  private String _proxyName;

  private Table _table;
  private TreeMap _attributes;
  private TreeMap _associations;
}
