/*
 * Gives each thread its own database session and logged-in user, plus this server's configured
 * name. A thread's JDO is reused until it reports closed, and then a new one replaces it.
 */
package sand.actionhandler.system;

import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;

/**
 * 只有 BaseJob 用到的部分。登录不在这部分代码中：currentUser() 是个替身，
 * 读本线程的登录用户，而这里没有代码填它。
 */
public class ActionHandler {

	/**
	 * Read once from the servername config key when the class loads; it is null if the key is
	 * absent.
	 */
	public static String SERVERNAME = DBPool.getConfig("servername");

	private static ThreadLocal session = new ThreadLocal();

	private static ThreadLocal user = new ThreadLocal();

	public static class User {

		BizObject employee;

		public BizObject getEmployee() {
			return employee;
		}
	}

	/** 本线程的会话，没有时打开一个 */
	public static JDO currentSession() {
		JDO jdo = (JDO) session.get();
		if (jdo == null || jdo.isClosed()) {
			jdo = new JDO("session");
			session.set(jdo);
		}
		return jdo;
	}

	public static User currentUser() {
		return (User) user.get();
	}
}
