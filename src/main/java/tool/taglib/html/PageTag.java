/*
 * A JSP tag that writes a pager bar for a list page. It reads the PageVariable stored under
 * "pageVariable", treating npage as zero-based. It builds one HTML string whose links call a
 * JavaScript pages(p) function; that function sets a hidden page field and submits form1 to the
 * action URL. A "simple" type renders only first, previous and next links. Any other type adds a
 * window of page numbers, a last-page link, record totals, and inputs for page size and jumping to
 * a page.
 */
package tool.taglib.html;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Logger;

import tool.dao.BizObject;
import tool.dao.JDO;
import tool.dao.PageVariable;
import tool.dao.QueryFactory;

public class PageTag extends BasicHTMLTag {
	static Logger logger = Logger.getLogger(PageTag.class);
	// default size
	int size = 15;
	private String defaultText = "";

	BizObject bizobj;

	private String cacheable = "true";
	String id;
	private String functionid;
	private String type;
	// nestTable 定义好下拉时候的数据
	// 如：product.id，传过来的是product的主键值
	private String nestTable;
	private String action;

	/**
	 * Splits a "object.property" spec into exactly two tokens and lowercases the property before
	 * asking QueryFactory for a description of the given value; any other token count returns "".
	 */
	private String getContentForTable(String tableName, String value) {
		// product.id
		String content = "";
		StringTokenizer token = new StringTokenizer(tableName, ".");
		if (token.countTokens() == 2) {
			String objName = token.nextToken();
			String objProperty = token.nextToken().toLowerCase();
			content = QueryFactory.getDescById(objName, objProperty, value);

		}

		return content;
	}

	public int doStartTag() throws JspException {
		try {
			// With a null value nothing is written and the body is skipped.
			if (this.getValue() == null) {
				return (SKIP_BODY);
			}
			String output = "";
			PageVariable pv = (PageVariable) findObj("pageVariable");

			// Without a PageVariable, a hint asking the caller to pass preparePageVariable() is
			// written in place of the pager, and the body is still included.
			if (pv == null) {
				output = "请在分页方法中传入 this.preparePageVariable() 参数,谢谢";
				pageContext.getOut().write(output);
				return (EVAL_BODY_INCLUDE);
			}

			output = output + "<div class='pages'>";
			// This layout relies on the hasPreviousPage and hasNextPage flags, while the full
			// layout derives the same decisions from npage and totalpage.
			if (type != null && type.equals("simple")) {
				// 首页 上一页
				output = output
						+ (pv.npage != 0 ? " <a href='javascript:pages(0)' title='首页'>首页</a> "
								: "");
				output = output
						+ (pv.hasPreviousPage ? " <a href='javascript:pages("
								+ (pv.npage - 1)
								+ ")' title='上一页'> 上一页 </a> "
								: "");
				// 下一页
				output=output
                + (pv.hasNextPage ? " <a href='javascript:pages("
                		+ (pv.npage + 1)
                		+ ")' title='下一页'> 下一页 </a> "
                		: "");
			}
			else {
				// 首页 上一页
				output = output
						+ (pv.npage != 0 ? " <a href='javascript:pages(0)' title='首页'>首页</a> "
								: "");
				output = output
						+ (pv.npage > 0 ? " <a href='javascript:pages("
								+ (pv.npage - 1)
								+ ")' title='上一页'><<</a> "
								: "");
				// 循环页码
				for (int i = pv.npage; i < pv.npage + 10; i++) {
					// The loop runs i from npage to npage+9, so page indexes i-5 span npage-5 to
					// npage+4, clipped to the range 0 to totalpage-1; labels i-4 are one-based.
					// For npage=2 and totalpage=4, indexes 0 to 3 show as 1 to 4.
					if (i - 5 >= 0 && i - 5 <= pv.totalpage - 1) {
						// The current page gets class 'select' and no href, so it is not
						// clickable.
						output = output + "<a title='第" + (i - 4) + "页' ";
						output = output
								+ (pv.npage == i - 5 ? " class='select' "
										: "href=' javascript:pages(" + (i - 5)
												+ ")' ");
						output = output + ">" + (i - 4) + "</a> ";
					}
				}
				// 下一页
				output = output
						+ (pv.npage < pv.totalpage - 1 ? " <a href='javascript:pages("
								+ (pv.npage + 1)
								+ ")' title='下一页'>>></a> "
								: "");
				// 尾页
				output = output
						+ (pv.npage != pv.totalpage - 1
								&& pv.totalpage != 0 ? " <a href='javascript:pages("
								+ (pv.totalpage - 1)
								+ ")' title='尾页'>尾页</a> "
								: "");
				// Both inputs strip non-digits. The confirm link sends page 0 when the jump field
				// is empty, otherwise the typed one-based number minus one.
				output = output
						+ "&nbsp; 共 "
						+ pv.rowcount
						+ " 条记录 / "
						+ pv.totalpage
						+ " 页 "
						+ "&nbsp; 每页显示 "
						+ "<input size='3' name='pagesize' id='pagesize' value='"+pv.getPagesize()+"' onkeyup='this.value=this.value.replace(/\\D/g,\"\")' onafterpaste='this.value=this.value.replace(/\\D/g,\"\")' type='text' /> 条记录 &nbsp; 到第 "
						+ "<input size='3' id='ttpages' value='"
						+ (pv.npage + 1)
						+ "' "
						+ "onkeyup='this.value=this.value.replace(/\\D/g,\"\")' onafterpaste='this.value=this.value.replace(/\\D/g,\"\")' type='text' /> 页 &nbsp; "
						+ "<a href='javascript:if(document.getElementById(\"ttpages\").value==\"\"){pages(0);}"
						+ "else{pages(document.getElementById(\"ttpages\").value-1);}' />确定</a>";
			}
			// The pages function needs a form named form1 on the page, and getAction needs action
			// to be set.
			output = output
					+ "<input type='hidden' id='page' name='page' value='"
					+ pv.npage + "' />" + "<script>function pages(p){"
					+ "document.form1.action='" + getAction()
					+ "';document.getElementById('page').value=p;"
					+ "document.form1.submit();}</script></div>";
			if (output.equals(""))
				output = defaultText;
			pageContext.getOut().write(output);
		} catch (Exception e) {
			// Any failure, including a failed write, is logged and printed rather than thrown, and
			// the tag still includes its body.
			logger.error(JDO.getStackTrace(e));
			e.printStackTrace();
		}
		return (EVAL_BODY_INCLUDE);
	}

	public int doEndTag() throws JspException {
		return (EVAL_PAGE);
	}

	//nestTable 定义好下来时候的值
	// 如：product.id，传过来的是product的主键值
	public String getNestTable() {
		return nestTable;
	}

	public void setNestTable(String nestTable) {
		this.nestTable = nestTable;
	}

	/**
	 * Adds a leading slash unless the action already has one, so "list.do" becomes "/list.do".
	 */
	public String getAction() {
		if (this.action.indexOf("/") == 0)
			return this.action;
		return "/" + this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setDefaultText(String text) {
		this.defaultText = text;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public String getFunctionid() {
		return functionid;
	}

	public void setFunctionid(String functionid) {
		this.functionid = functionid;
	}

	public String getCacheable() {
		return cacheable;
	}

	public void setCacheable(String cacheable) {
		this.cacheable = cacheable;
	}

}
