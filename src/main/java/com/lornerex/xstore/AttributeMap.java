package com.lornerex.xstore;

import com.lornerex.xstore.exception.FieldAccessException;
import com.lornerex.xstore.exception.PersistenceException;
import com.lornerex.xstore.exception.PersistenceMetadataException;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An attribute map describes the mapping of a single field in a PObject
 * subclass to a column of the class's table.
 *
 * This class should not be instantiated directly by application programs.
 */
public class AttributeMap extends PersistenceMap {

    /**
     * Construct an attribute map for saved data.
     *
     * @param pm the persistence manager owning this map.
     * @param name the name of the attribute (i.e. the field name).
     * @param classMap the class map declaring the field.
     * @param column the column map of the attribute.
     * @throws PersistenceMetadataException if the attribute map specifies
     *         a non-existant field in the persistent class implementation.
     */
    AttributeMap (
        PersistenceManager pm,
        String name,
        ClassMap classMap,
        ColumnMap column) throws PersistenceMetadataException {

        //= Initialize superclass.
        super(pm, name);

        _classMap   = classMap;
        _column     = column;
        _position   = 0;
        _tableIndex = 0;

        //= Get access to the field and its type.
        try {
            _field = classMap.implementation().getDeclaredField(name);
            _field.setAccessible(true);
            _type = JTypes.value(_field.getType().getName());
        } catch (NoSuchFieldException e) {
            throw new PersistenceMetadataException(classMap.manager(), classMap.name(), name, _msg[0], e);
        }
    }

    /**
     * Set the field of the instance from its column in a result set.
     *
     * @param rs result set positioned on the row being loaded.
     * @param target object to be initialized.
     * @throws PersistenceException if the column cannot be read or the
     *         field cannot be set.
     */
    void load (ResultSet rs, Object target) throws PersistenceException {
        try {
            Object value;
            switch (_type) {
                case JTypes.BOOLEAN: case JTypes.WBOOLEAN:
                    value = Boolean.valueOf(rs.getBoolean(_position)); break;
                case JTypes.BYTE: case JTypes.WBYTE:
                    value = Byte.valueOf(rs.getByte(_position)); break;
                case JTypes.CHAR: case JTypes.WCHAR:
                    value = Character.valueOf((char)rs.getShort(_position)); break;
                case JTypes.SHORT: case JTypes.WSHORT:
                    value = Short.valueOf(rs.getShort(_position)); break;
                case JTypes.INT: case JTypes.WINT:
                    value = Integer.valueOf(rs.getInt(_position)); break;
                case JTypes.LONG: case JTypes.WLONG:
                    value = Long.valueOf(rs.getLong(_position)); break;
                case JTypes.FLOAT: case JTypes.WFLOAT:
                    value = Float.valueOf(rs.getFloat(_position)); break;
                case JTypes.DOUBLE: case JTypes.WDOUBLE:
                    value = Double.valueOf(rs.getDouble(_position)); break;
                case JTypes.DATE:
                    value = rs.getDate(_position); break;
                case JTypes.TIMESTAMP:
                    value = rs.getTimestamp(_position); break;
                default:
                    value = rs.getString(_position); break;
            }
            //= A null column leaves a primitive field at its zero value.
            if (rs.wasNull() && !_field.getType().isPrimitive()) {
                value = null;
            }
            _field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new FieldAccessException(_pm, _classMap, name(), e);
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[1], e);
        }
    }

    /**
     * Set a statement parameter to the value of the field in the instance.
     *
     * @param stmt statement being prepared.
     * @param index index of the parameter.
     * @param target object being stored.
     * @throws PersistenceException if the field cannot be read or the
     *         parameter cannot be set.
     */
    void store (PreparedStatement stmt, int index, Object target) throws PersistenceException {
        try {
            Object value = _field.get(target);
            if (value == null) {
                stmt.setNull(index, Types.NULL);
            } else if (value instanceof Character) {
                //= A char is stored in a SHORT column.
                stmt.setShort(index, (short)((Character)value).charValue());
            } else {
                stmt.setObject(index, value);
            }
        } catch (IllegalAccessException e) {
            throw new FieldAccessException(_pm, _classMap, name(), e);
        } catch (SQLException e) {
            throw new PersistenceException(_pm, _msg[1], e);
        }
    }

    /**
     * Display a schema description for the persistence map.
     */
    public void show () {
        System.out.println(new StringBuffer(16).append("    ").append(name()).append(" -> ").append(_column.table().name()).append(".").append(_column.name()).toString());
    }

    /**
     * Write an XML output description for the persistence map.
     *
     * @param out the output writer.
     */
    public void outputXML (PrintWriter out) {
        out.println("    <attribute-descriptor>");
        out.println(new StringBuffer(32).append("      <attribute-name>").append(name()).append("</attribute-name>").toString());
        out.println(new StringBuffer(32).append("      <type>").append(JTypes.name(_type)).append("</type>").toString());
        out.println(new StringBuffer(32).append("      <table>").append(_column.table().name()).append("</table>").toString());
        out.println(new StringBuffer(32).append("      <column>").append(_column.name()).append("</column>").toString());
        out.println("    </attribute-descriptor>");
    }

    /**
     * Sets the ordinal position of the corresponding column in a select
     * clause list.
     *
     * @param i position to be set.
     */
    void position (int i) {
        _position = i;
    }

    /**
     * Retrieves the ordinal position of the corresponding column in a
     * select clause list.
     *
     * @return position of the column.
     */
    int position () {
        return _position;
    }

    /**
     * Sets the number of the column's table (t1, t2, ...) in the select
     * of the class.
     *
     * @param i table number to be set.
     */
    void tableIndex (int i) {
        _tableIndex = i;
    }

    /**
     * Retrieves the number of the column's table (t1, t2, ...) in the
     * select of the class.
     *
     * @return table number of the column.
     */
    public int tableIndex () {
        return _tableIndex;
    }

    /**
     * Retrieves the column map of this attribute.
     *
     * @return column map for the attribute.
     */
    public ColumnMap column () {
        return _column;
    }

    /*==========================================================================*/
    /* Private Data Members and Methods									        */
    /*==========================================================================*/

    /** Error message. */
    private static String[] _msg = {
        /* 0 */ "attribute map specifies non-existant field",
        /* 1 */ "unexpected SQL exception."
    };

    /** Position of the column in a select clause list. */
    private int _position;

    /** Number of the column's table in the select of the class. */
    private int _tableIndex;

    /** Java type code of the field (JTypes). */
    private short _type;

    /** The column of this attribute. */
    private ColumnMap _column;

    /** The class map declaring the field. */
    private ClassMap _classMap;

    /** Field to be initialized. */
    private Field _field;
}
