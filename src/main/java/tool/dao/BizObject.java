/*
 * Holds a table row as an ordered map of lower-cased field names to values. JDO writes it,
 * QueryFactory fills it, and getBizObj follows foreign keys.
 */
package tool.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/** 表中的一行，字段名小写 */
public class BizObject {

	String table;

	Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public BizObject(String table) {
		this.table = table;
	}

	public void set(String field, Object value) {
		fields.put(field.toLowerCase(), value);
	}

	public String getString(String field) {
		Object value = fields.get(field.toLowerCase());
		// Missing fields and SQL NULLs both read as an empty string, never null.
		return value == null ? "" : value.toString();
	}

	public String getId() {
		return getString("id");
	}

	/** 字段的外键指向的那一行，字段为空时 null */
	public BizObject getBizObj(String field) throws SQLException {
		String value = getString(field);
		if (value.equals("")) {
			return null;
		}
		JDO jdo = new JDO("fk");
		// The first imported key whose column matches field, ignoring case, picks the parent table
		// and column. For example, employee.deptid referencing DEPT.ID yields first("dept", "ID",
		// value).
		try (ResultSet keys = jdo.getCon().getMetaData().getImportedKeys(null, null, table.toUpperCase())) {
			while (keys.next()) {
				if (keys.getString("FKCOLUMN_NAME").equalsIgnoreCase(field)) {
					return QueryFactory.first(keys.getString("PKTABLE_NAME").toLowerCase(), keys.getString("PKCOLUMN_NAME"), value);
				}
			}
			return null;
		} finally {
			DBPool.getInstance().forceReleaseConnection(jdo.getCon());
		}
	}

	public QueryFactory getQF() {
		return new QueryFactory(this);
	}

	public void refresh() throws SQLException {
		fields.putAll(getQF().getByID(getId()).fields);
	}

	public String toString() {
		return table + fields;
	}
}
