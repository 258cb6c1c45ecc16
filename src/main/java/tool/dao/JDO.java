/*
 * Wraps one pooled connection, borrowed in the constructor, and turns a BizObject's fields into
 * parameterised insert and update statements. QueryFactory and BizObject hand the connection back
 * through DBPool.forceReleaseConnection.
 */
package tool.dao;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/** 一个会话：连接池里的一个连接，每次 add/update 立即生效 */
public class JDO {

	private static Logger logger = Logger.getLogger(JDO.class);

	String name;

	Connection con;

	public JDO(String name) {
		this.name = name;
		try {
			con = DBPool.getInstance().getConnection();
		} catch (SQLException e) {
			throw new RuntimeException("open session " + name + " failed", e);
		}
	}

	public void add(BizObject obj) throws SQLException {
		// Columns follow the map's insertion order and get one marker each. For example, fields id
		// and name give insert into t (id,name) values (?,?).
		String marks = String.join(",", Collections.nCopies(obj.fields.size(), "?"));
		execute("insert into " + obj.table + " (" + String.join(",", obj.fields.keySet()) + ") values (" + marks + ")",
				new ArrayList(obj.fields.values()));
	}

	public void update(BizObject obj) throws SQLException {
		List params = new ArrayList(obj.fields.values());
		params.add(obj.getId());
		// Every field, id included, is set, and id is appended again as the last parameter. For
		// example, fields id and name give update t set id=?,name=? where id=? with three values.
		execute("update " + obj.table + " set " + String.join("=?,", obj.fields.keySet()) + "=? where id=?", params);
	}

	private void execute(String sql, List params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			ps.executeUpdate();
		}
	}

	/** 语句及其参数，日期按 Timestamp 传 */
	PreparedStatement prepare(String sql, List params) throws SQLException {
		logger.debug(sql + " " + params);
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			// Parameters are 1-based. Any java.util.Date, java.sql.Date included, becomes a
			// Timestamp so the time of day is kept. The caller closes the returned statement.
			ps.setObject(i + 1, v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
		}
		return ps;
	}

	public void commit() throws SQLException {
		con.commit();
	}

	public void rollback() {
		try {
			con.rollback();
		} catch (SQLException e) {
			logger.error("rollback " + name, e);
		}
	}

	public boolean isClosed() {
		try {
			return con.isClosed();
		} catch (SQLException e) {
			// A failing check counts as closed, which makes ActionHandler.currentSession open a
			// new session.
			return true;
		}
	}

	public Connection getCon() {
		return con;
	}

	public static String getStackTrace(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
