/*
 * Holds the config.properties settings and one lazily created DBCP pool. It counts connections
 * handed out by getConnection minus those closed through forceReleaseConnection.
 */
package tool.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

public class DBPool {

	private static Logger logger = Logger.getLogger(DBPool.class);

	private static Properties config = new Properties();

	private static DBPool instance;

	private static int opensession = 0;

	private BasicDataSource dataSource = new BasicDataSource();

	static {
		// Loads from the classpath root when the class loads; a read failure makes the class
		// unusable through ExceptionInInitializerError.
		try (InputStream in = DBPool.class.getResourceAsStream("/config.properties")) {
			config.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** config.properties 中的设置 */
	public static String getConfig(String key) {
		return config.getProperty(key);
	}

	private DBPool() {
		dataSource.setUrl(getConfig("jdbc.url"));
		dataSource.setUsername(getConfig("jdbc.user"));
		dataSource.setPassword(getConfig("jdbc.password"));
		logger.info("pool on " + dataSource.getUrl());
	}

	/**
	 * Synchronized so that concurrent first calls create only one pool from the jdbc.* settings.
	 */
	public static synchronized DBPool getInstance() {
		if (instance == null) {
			instance = new DBPool();
		}
		return instance;
	}

	/** 会话用的连接，连接池默认自动提交 */
	public Connection getConnection() throws SQLException {
		Connection con = dataSource.getConnection();
		synchronized (DBPool.class) {
			opensession++;
		}
		return con;
	}

	public void forceReleaseConnection(Connection con) throws SQLException {
		// Only an open connection is closed and counted down, so releasing the same connection
		// twice decrements the count once.
		if (con != null && !con.isClosed()) {
			con.close();
			synchronized (DBPool.class) {
				opensession--;
			}
		}
	}

	public int getNumActive() {
		return dataSource.getNumActive();
	}

	public static int getOpensession() {
		return opensession;
	}
}
