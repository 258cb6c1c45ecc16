/*
 * Runs jobs against the configured database and checks what they leave in the task and tasklog
 * tables, plus the failure mail caught by a local GreenMail server. Jobs run directly through a
 * hand-built Quartz context, except in one test that uses a started scheduler. Rows are read and
 * written over separate DriverManager connections, outside the pool.
 */
package sand.depot.job;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import tool.dao.DBPool;

public class BaseJobTest {

	/**
	 * Matches no rows, so a job running it succeeds without changing data.
	 */
	static final String NO_CHANGE = "DELETE FROM tasklog WHERE 1 = 0";

	static String value(String sql) throws Exception {
		try (Connection con = DriverManager.getConnection(DBPool.getConfig("jdbc.url"), "sa", "");
				ResultSet rs = con.createStatement().executeQuery(sql)) {
			// Returns the first column of the first row, or null when the query returns nothing.
			// Assertions fold several columns into one string joined by |.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void sql(String sql) throws Exception {
		try (Connection con = DriverManager.getConnection(DBPool.getConfig("jdbc.url"), "sa", "")) {
			con.createStatement().executeUpdate(sql);
		}
	}

	static void task(String id, String servername, int runstatus, int taskcycle) throws Exception {
		// Inserts an active task. Tests use server erp for tasks expected to run and crm for one
		// expected to be skipped.
		sql("INSERT INTO task (id, servername, runstatus, active, taskcycle, modifier) VALUES ('" + id + "', '"
				+ servername + "', " + runstatus + ", 1, " + taskcycle + ", '1')");
	}

	/** 如 Quartz 那样执行任务 id */
	static void execute(Job job, String id, String sql) throws Exception {
		JobDetail detail = new JobDetail(id, job.getClass());
		detail.getJobDataMap().put("sql", sql);
		Date now = new Date();
		// Calls execute on this thread, so the job's database effects are finished when it
		// returns. The fire time and scheduled time are both now.
		job.execute(new JobExecutionContext(null, new TriggerFiredBundle(detail, new SimpleTrigger(id), null, false, now, now, null, null), job));
	}

	@Test
	public void scheduledTaskRuns() throws Exception {
		// Adds a log row dated 31 days back, which the run is expected to delete.
		sql("INSERT INTO tasklog (taskid, rundate) VALUES ('old', DATEADD(DAY, -31, CURRENT_TIMESTAMP))");
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		scheduler.start();
		scheduler.triggerJob("1", Scheduler.DEFAULT_GROUP);
		// Polls up to 100 times at 100 ms, about 10 seconds, for task 1's log row. shutdown(true)
		// then waits for the running job to finish.
		for (int i = 0; i < 100 && value("SELECT id FROM tasklog WHERE taskid = '1'") == null; i++) {
			Thread.sleep(100);
		}
		scheduler.shutdown(true);
		assertEquals("1|0|100|1", value("SELECT result || '|' || runstatus || '|' || percent || '|' || active FROM task WHERE id = '1'"
				+ " AND rundate IS NOT NULL AND consumtime IS NOT NULL AND modifydate IS NOT NULL AND memo LIKE '%OK%'"));
		assertEquals("1", value("SELECT result FROM tasklog WHERE taskid = '1' AND usetime IS NOT NULL AND remark LIKE '%OK%'"));
		assertNull(value("SELECT id FROM tasklog WHERE taskid = 'old'"));
	}

	@Test
	public void oneTimeTasksEnd() throws Exception {
		for (String cycle : new String[] { "5", "6" }) {
			// Cycles 5 and 6 are expected to switch the task off after one successful run.
			task("once" + cycle, "erp", 0, Integer.parseInt(cycle));
			execute(new SqlJob(), "once" + cycle, NO_CHANGE);
			assertEquals("1|0", value("SELECT result || '|' || active FROM task WHERE id = 'once" + cycle + "'"));
		}
	}

	static GreenMail mail = new GreenMail(ServerSetupTest.SMTP);

	@BeforeClass
	public static void startMail() {
		mail.start();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	@Test
	public void failedTaskStopsAndMailsDevelopers() throws Exception {
		task("bad", "erp", 0, 1);
		execute(new SqlJob(), "bad", "DELETE FROM no_such_table");
		// A failed run ends with result 0, the task deactivated and runstatus reset. The log
		// remark holds the exception text and stack trace.
		assertEquals("0|0|0", value("SELECT result || '|' || active || '|' || runstatus FROM task WHERE id = 'bad'"));
		String remark = value("SELECT remark FROM tasklog WHERE taskid = 'bad' AND result = 0");
		assertTrue(remark, remark.contains("NO_SUCH_TABLE") && remark.contains("at sand.depot.job.SqlJob.run"));
		// Waits up to 10 seconds for one message to arrive.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage message = mail.getReceivedMessages()[0];
		assertEquals("erp exception", message.getSubject());
		assertTrue(((String) message.getContent()).contains("NO_SUCH_TABLE"));
	}

	@Test
	public void otherServerAndRunningTasksAreSkipped() throws Exception {
		task("other", "crm", 0, 1);
		task("busy", "erp", 1, 1);
		execute(new SqlJob(), "other", NO_CHANGE);
		execute(new SqlJob(), "busy", NO_CHANGE);
		// Neither the other server's task nor the task already marked running is touched or
		// logged.
		assertEquals("0", value("SELECT runstatus FROM task WHERE id = 'other' AND result IS NULL AND rundate IS NULL"));
		assertEquals("1", value("SELECT runstatus FROM task WHERE id = 'busy' AND result IS NULL AND rundate IS NULL"));
		assertNull(value("SELECT id FROM tasklog WHERE taskid IN ('other', 'busy')"));
		SqlJob job = new SqlJob();
		// With synRun off, the running mark no longer blocks execution.
		job.setSynRun(false);
		execute(job, "busy", NO_CHANGE);
		assertEquals("1|0", value("SELECT result || '|' || runstatus FROM task WHERE id = 'busy'"));
	}

	@Test
	public void helpersInsideRun() throws Exception {
		task("helper", "erp", 0, 1);
		final String[] seen = new String[4];
		// Records each helper's value from inside run so it can be checked after execute returns.
		execute(new BaseJob() {
			public String run() throws Exception {
				seen[0] = (String) getParam("sql");
				seen[1] = currentUser().getString("name");
				seen[2] = currentTask().getId();
				seen[3] = "" + SearchJob().size();
				return OK;
			}
		}, "helper", "a parameter");
		assertEquals("a parameter", seen[0]);
		assertEquals("管理员", seen[1]);
		assertEquals("helper", seen[2]);
		assertEquals(value("SELECT COUNT(*) FROM task"), seen[3]);
	}
}
