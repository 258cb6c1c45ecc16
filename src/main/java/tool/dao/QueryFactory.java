/*
 * Reads rows into BizObjects. Each query borrows its own pooled connection and returns it before
 * the rows come back, so the results need no open connection.
 */
package tool.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryFactory {

	private static Logger logger = Logger.getLogger(QueryFactory.class);

	BizObject obj;

	public QueryFactory(BizObject obj) {
		this.obj = obj;
	}

	/** 表中所有行 */
	public List query() throws SQLException {
		return select(obj.table, "select * from " + obj.table);
	}

	public BizObject getByID(String id) throws SQLException {
		return first(obj.table, "id", id);
	}

	/** 该列等于 value 的那一行的 name，没有时为空串 */
	public static String getDescById(String table, String column, String value) {
		try {
			BizObject found = first(table, column, value);
			// Also yields an empty string when the row has no name column, since getString turns a
			// missing field into "".
			return found == null ? "" : found.getString("name");
		} catch (SQLException e) {
			logger.error("getDescById " + table + "." + column, e);
			return "";
		}
	}

	static BizObject first(String table, String column, Object value) throws SQLException {
		// table and column are written into the SQL text and only value is bound. Returns the
		// first row in the order the database gives, or null.
		List rows = select(table, "select * from " + table + " where " + column + "=?", value);
		return rows.isEmpty() ? null : (BizObject) rows.get(0);
	}

	private static List select(String table, String sql, Object... params) throws SQLException {
		List rows = new ArrayList();
		JDO jdo = new JDO("query");
		try (PreparedStatement ps = jdo.prepare(sql, Arrays.asList(params))) {
			// Closing the statement in try-with-resources also closes this result set.
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				BizObject row = new BizObject(table);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// set lower-cases each label, so a column labelled ID is stored as id.
					row.set(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
		} finally {
			DBPool.getInstance().forceReleaseConnection(jdo.getCon());
		}
		return rows;
	}
}
