<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,tool.dao.*" %>
<%@ taglib uri="/WEB-INF/html.tld" prefix="html" %>
<%
	String page_ = request.getParameter("page");
	String pagesize_ = request.getParameter("pagesize");
	int npage = page_ == null || page_.equals("") ? 0 : Integer.parseInt(page_);
	int pagesize = pagesize_ == null || pagesize_.equals("") || Integer.parseInt(pagesize_) == 0 ? 10 : Integer.parseInt(pagesize_);
	List rows = new QueryFactory(new BizObject("tasklog")).query();
	Collections.reverse(rows);
	request.setAttribute("pageVariable", new PageVariable(npage, pagesize, rows.size()));
	int from = Math.min(npage * pagesize, rows.size());
%>
<html>
<head><title>任务日志</title></head>
<body>
<form name="form1" method="post">
<table border="1">
	<tr><th>任务</th><th>运行时间</th><th>结果</th><th>用时(毫秒)</th><th>备注</th></tr>
<% for (Object row : rows.subList(from, Math.min(from + pagesize, rows.size()))) {
	BizObject log = (BizObject) row; %>
	<tr><td><%= log.getString("taskid") %></td><td><%= log.getString("rundate") %></td><td><%= log.getString("result") %></td>
		<td><%= log.getString("usetime") %></td><td><pre><%= log.getString("remark").replace("&", "&amp;").replace("<", "&lt;") %></pre></td></tr>
<% } %>
</table>
<html:page value="tasklog" action="tasklog.jsp"/>
</form>
</body>
</html>
