/*
 * Runs one stored task row as a Quartz job. The job's name is the task id. The row is loaded and
 * skipped if it belongs to another server or, when isSynRun is set, if it is still marked running.
 * Otherwise it is marked running, the subclass's run() is called, and the outcome, timing and a
 * new tasklog row are committed through one JDO. The session, task and user are bound to
 * thread-locals during execute so that static helpers such as updatePercent and currentUser work
 * from inside run(). The finally block releases the connection and clears those thread-locals.
 */
package sand.depot.job;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import sand.actionhandler.system.ActionHandler;
import sand.mail.Email;
import sand.mail.MailServer;

import tool.dao.BizObject;
import tool.dao.DBPool;
import tool.dao.JDO;
import tool.dao.QueryFactory;

public abstract class BaseJob  implements Job {

	/**
	 * These are written to the numeric runstatus and result columns, and FAIL and STOP share the
	 * value 0.
	 */
	private static final int FAIL = 0;

	private static final int STOP = 0;

	private static final int SUCCESS = 1;

	/**
	 * The string codes for the runstatus and active columns are "0" and "1".
	 */
	private static final String NO_ACTIVE = "0";

	private static final String ACTIVE = "1";

	/**
	 * A task whose taskcycle is one of these codes is deactivated after a run that returns without
	 * throwing.
	 */
	private static final String ONLYONE = "5";

	private static final String NOW = "6";

	/**
	 * Any run() result starting with this prefix counts as success, so "OK, 12 rows" is recorded
	 * as SUCCESS.
	 */
	public static final String OK = "OK";

	/**
	 * When true, a trigger is skipped while the stored runstatus is still ACTIVE.
	 */
	private boolean isSynRun = true;
	
	public boolean isSynRun() {
		return isSynRun;
	}

	public void setSynRun(boolean isSynRun) {
		this.isSynRun = isSynRun;
	}

	String _jobId;

	JDO _jdo;

	private static Logger logger = Logger.getLogger(BaseJob.class);

	/**
	 * Execute replaces this with the row loaded by job id.
	 */
	BizObject _task = new BizObject("task");

	BizObject _tasklog = new BizObject("tasklog");

	/**
	 * These thread-locals are set in execute and removed in its finally block, so outside a job
	 * they are empty and the accessors fall back to ActionHandler.
	 */
	public static ThreadLocal user = new ThreadLocal();

	public static ThreadLocal session = new ThreadLocal();

	public static ThreadLocal task = new ThreadLocal();

	JobDataMap _param;
	
	
	/**
	 * This returns null outside execute.
	 */
	public static BizObject currentTask() {
        return (BizObject) task.get();
    }

	public static void log(String s) {
		logger.info(s);
	}

	public static void log(String s, Exception e) {
		logger.error(s, e);
	}
	

	/**
	 * The job's user is the task's modifier; otherwise the web request's current employee is
	 * returned.
	 */
	public static BizObject currentUser() {
		System.out.println(user);
		System.out.println(user.get());
		BizObject bizUser = (BizObject) user.get();
		if (bizUser != null) {
			return bizUser;
		}
		return ActionHandler.currentUser().getEmployee();
	}

	public static JDO currentSession() {
		JDO jdo = (JDO) session.get();
		if (jdo == null) {
			jdo = ActionHandler.currentSession();
		}
		return jdo;

	}

	/**
	 * This queries all TASK rows and returns null on SQL error.
	 */
	public List SearchJob() {
		BizObject obj = new BizObject("TASK");
		QueryFactory objQF = new QueryFactory(obj);
		try {
			return objQF.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;

		}
	}

	public abstract String run() throws Exception;

	/**
	 * The map is only set once execute has started.
	 */
	public Object getParam(String key) {
		return _param.get(key);
	}

	/**
	 * This needs a task bound to the thread. The row is refreshed first so the other columns
	 * written back are the stored ones.
	 */
	public static void updatePercent(int percent) {
		BizObject bizTask = currentTask();
		try {
			bizTask.refresh();
			bizTask.set("percent", percent);
			currentSession().update(bizTask);
		} catch (SQLException e) {	
			logger.error(e);
			e.printStackTrace();
		}
	}

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		_jobId = context.getJobDetail().getName();
		logger.info("job id is " + _jobId);
		_jdo = new JDO("task");

		// Start time, used for usetime and consumtime.
		long millinow = Calendar.getInstance().getTimeInMillis();

		String result = "";
		String error = "";

		try {
			// The session is bound before run() so that currentSession and updatePercent use this
			// job's JDO.
			session.set(_jdo);
			_param = context.getJobDetail().getJobDataMap();
            _task = _task.getQF().getByID(_jobId);

			task.set(_task);
			logger.info("task is " + _task + " user is " + user);
			user.set(_task.getBizObj("modifier"));
			_tasklog = new BizObject("tasklog");
			logger.info("server name is " + ActionHandler.SERVERNAME);
			// Rows assigned to another server are ignored, and the finally block still releases
			// the session on this early return.
			if(!_task.getString("servername").equals(ActionHandler.SERVERNAME)){
				error = _task.getString("servername") +" 不是本服务器"
				+ ActionHandler.SERVERNAME+ "任务，忽略.....";
				logger.info(error);
				return;
			}
			if (_task.getString("runstatus").equals(BaseJob.ACTIVE)&&this.isSynRun) {
				error = _task.getString("servername") +" 上次任务还在运行中"
				+ ActionHandler.SERVERNAME+ "，忽略.....";
				logger.info(error);
				return;
			}
			// Marks the task running and stamps rundate before run() is called.
			_task.set("runstatus", BaseJob.ACTIVE);
			
			logger.info("set runstatus to active ................");
			_task.set("rundate", new Date());
			_jdo.update(_task);
			result = run();
			// Elapsed milliseconds: a start at 1000 and an end at 4500 give 3500.
			long spend = Calendar.getInstance().getTimeInMillis() - millinow;
			_tasklog.set("usetime", spend);
			// Reloads the row so the outcome is written over values stored during run(), such as
			// percent.
			_task.refresh();
			_task.set("runstatus", STOP);
			// A null result throws here and is handled as a failure by the catch block.
			if (result.startsWith(OK)) {
				_tasklog.set("result", SUCCESS);
				_task.set("result", SUCCESS);
			} else {
				_tasklog.set("result", FAIL);
				_task.set("result", FAIL);
			}
			logger.info("----------------" + _task.getString("taskcycle")
					+ "------------");
			if (_task.getString("taskcycle").equals(ONLYONE)||_task.getString("taskcycle").equals(NOW)) {
				logger.info("set active to no");
				_task.set("active", NO_ACTIVE);
			}
			_task.set("consumtime", spend);
			_task.set("modifydate", new Date());
			// On this path error is empty, so memo holds the separator followed by run()'s result.
			_task.set("memo", error + "   " + result);
			_tasklog.set("taskid", _jobId);
			_tasklog.set("rundate", new Date());
			_tasklog.set("usetime", spend);
			_tasklog.set("remark", error + "   " + result);
			logger.info("update " + _task);
			// The log insert and task update share one commit.
			_jdo.add(_tasklog);
			_jdo.update(_task);
			
			_jdo.commit();
		} catch (Exception e) {
			System.out.println("error  when execute  job  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			logger.error("error  when execute  job  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// Only on the server named "erp", the stack trace is mailed asynchronously.
			if(ActionHandler.SERVERNAME.equals("erp")){
	            Email email=new Email();
	            email.setToAddress("dev1@mail.example,dev2@mail.example,dev3@mail.example,dev4@mail.example,dev5@mail.example,dev6@mail.example,dev7@mail.example");
	            email.setCc("dev8@mail.example");
	            email.setContent("when "+user+" invoke "+this.getClass().getName()+"."+user+":\r\n  "+JDO.getStackTrace(e));
	            email.setSubject("erp exception");
	            email.setUrl("http://erp.example");
	            MailServer.sendMailAsyn(email);
	            logger.info(user+" send mail at "+user);
			}

			// Rolling back discards the running mark and any uncommitted work from run(); the
			// failure state below is then written fresh.
			_jdo.rollback();

			e.printStackTrace();
			logger.error("job error:", e);
			error = JDO.getStackTrace(e);
			
			if (_tasklog != null) {			
				_tasklog.set("taskid", _jobId);
				_tasklog.set("rundate", new Date());	
				_tasklog.set("remark", error + "   " + result);
				_tasklog.set("result", FAIL);
			}
			logger.info("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
					+ error);
			// A failure clears both runstatus and active and records FAIL.
			_task.set("runstatus", NO_ACTIVE);

			_task.set("active", NO_ACTIVE);
			logger.info("update task to  no run status" + _task.getId());
			_task.set("result", FAIL);
		
			
			// A failure of this second commit is only logged, so the exception never reaches
			// Quartz.
			try {					
				
				_jdo.update(_task);	
				_jdo.add(_tasklog);	
				_jdo.commit();
									
			} catch (SQLException e1) {

				e1.printStackTrace();
				logger.error("", e1);
				
			} 

		} finally {
			// This runs on every path, including early returns. Removing the thread-locals keeps
			// reused Quartz threads from carrying a previous job's values.
			if (_jdo != null && !_jdo.isClosed()) {
				logger.info(DBPool.getOpensession()+ " before _jdo  close!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				closeSession();	
				_jdo = null;
				logger.info(DBPool.getOpensession()+ "after _jdo  is closed!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			session.remove();
			task.remove();
			user.remove();
		}

	}
	/**
	 * Releases _jdo's connection and then any other JDO still bound to the thread. Errors are
	 * logged and not rethrown.
	 */
	public void closeSession() {

		try {
			if (_jdo != null) {
				DBPool.getInstance().forceReleaseConnection(_jdo.getCon());
				session.set(null);
				_jdo=null;
				logger.info(" close jdo " + this + " " +DBPool.getInstance().getNumActive() + ","+DBPool.getOpensession());
			}
			JDO sj = (JDO)session.get();
			if (sj != null) {
				DBPool.getInstance().forceReleaseConnection(sj.getCon());
				session.set(null);
				logger.info(" close session " + this + " " +DBPool.getInstance().getNumActive() + ","+DBPool.getOpensession());
		
			}
			
		} catch (Exception e) {
			logger.error(e);
			logger.error("ERROR occured when close connection");
			System.out.println("ERROR occured when close connection");
			e.printStackTrace();
		}

	}			
}
