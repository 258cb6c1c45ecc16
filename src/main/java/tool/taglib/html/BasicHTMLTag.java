/*
 * Base JSP tag holding a value attribute. findObj needs the page context set first and returns
 * null when no scope holds the name.
 */
package tool.taglib.html;

import javax.servlet.jsp.tagext.TagSupport;

/** HTML 标签的基类 */
public class BasicHTMLTag extends TagSupport {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** page、request、session、application 中该名字的属性 */
	public Object findObj(String name) {
		return pageContext.findAttribute(name);
	}
}
