CREATE TABLE IF NOT EXISTS employee (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS task (id VARCHAR(32) PRIMARY KEY, name VARCHAR(100), servername VARCHAR(50),
	runstatus INT DEFAULT 0, active INT DEFAULT 1, taskcycle INT, result INT, percent INT, rundate TIMESTAMP,
	consumtime BIGINT, modifydate TIMESTAMP, memo VARCHAR(1000000), modifier VARCHAR(32) REFERENCES employee(id));
CREATE TABLE IF NOT EXISTS tasklog (id BIGINT AUTO_INCREMENT PRIMARY KEY, taskid VARCHAR(32), rundate TIMESTAMP,
	usetime BIGINT, result INT, remark VARCHAR(1000000));
INSERT INTO employee SELECT '1', '管理员' WHERE NOT EXISTS (SELECT 1 FROM employee WHERE id = '1');
INSERT INTO task (id, name, servername, runstatus, active, taskcycle, modifier)
	SELECT '1', '清理30天前的任务日志', 'erp', 0, 1, 1, '1' WHERE NOT EXISTS (SELECT 1 FROM task WHERE id = '1');
