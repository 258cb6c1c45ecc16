/*
 * Runs the sql parameter as one update through the current session, reports 100 percent, and
 * returns OK with the row count.
 */
package sand.depot.job;

import java.sql.Statement;

/** 执行任务参数 sql 中的语句 */
public class SqlJob extends BaseJob {

	public String run() throws Exception {
		try (Statement statement = currentSession().getCon().createStatement()) {
			int count = statement.executeUpdate((String) getParam("sql"));
			updatePercent(100);
			return OK + " " + count + " rows";
		}
	}
}
