/*
 * Drives PageTag with a mocked page context and writer. It checks the paging bar HTML written for
 * the full, simple, missing-variable and missing-value cases.
 */
package tool.taglib.html;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import tool.dao.PageVariable;

public class PageTagTest {

	PageContext context = mock(PageContext.class);

	JspWriter out = mock(JspWriter.class);

	PageTag tag = new PageTag();

	private String draw(String type, PageVariable pv) throws Exception {
		when(context.getOut()).thenReturn(out);
		when(context.findAttribute("pageVariable")).thenReturn(pv);
		tag.setPageContext(context);
		tag.setValue("tasklog");
		tag.setAction("tasklog.jsp");
		tag.setType(type);
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		ArgumentCaptor<String> written = ArgumentCaptor.forClass(String.class);
		verify(out, atLeastOnce()).write(written.capture());
		// Only the last string written is returned, so each case inspects the final output.
		return written.getValue();
	}

	@Test
	public void fullBarOnMiddlePage() throws Exception {
		// Page index 2 of 95 rows at 10 per page gives 10 pages. Previous is pages(1), next is
		// pages(3), last is pages(9), and the current page shows as 3.
		String bar = draw(null, new PageVariable(2, 10, 95));
		assertTrue(bar, bar.contains("pages(0)' title='首页'"));
		assertTrue(bar, bar.contains("pages(1)' title='上一页'"));
		assertTrue(bar, bar.contains("第1页' href=' javascript:pages(0)' >1</a>"));
		assertTrue(bar, bar.contains("第3页'  class='select' >3</a>"));
		// For this page, numbered links run up to 7 and stop before 8.
		assertTrue(bar, bar.contains(">7</a>") && !bar.contains(">8</a>"));
		assertTrue(bar, bar.contains("pages(3)' title='下一页'"));
		assertTrue(bar, bar.contains("pages(9)' title='尾页'"));
		assertTrue(bar, bar.contains("共 95 条记录 / 10 页"));
		assertTrue(bar, bar.contains("name='pagesize' id='pagesize' value='10'"));
		assertTrue(bar, bar.contains("document.form1.action='/tasklog.jsp'"));
		assertTrue(bar, bar.contains("name='page' value='2'"));
	}

	@Test
	public void simpleBarHasFirstPreviousNextOnly() throws Exception {
		String bar = draw("simple", new PageVariable(2, 10, 95));
		assertTrue(bar, bar.contains("title='首页'") && bar.contains("pages(1)' title='上一页'") && bar.contains("pages(3)' title='下一页'"));
		assertFalse(bar, bar.contains("尾页") || bar.contains("共 "));
		// Index 9 is the last of 10 pages, so hasNextPage is false and no next link is drawn.
		String last = draw("simple", new PageVariable(9, 10, 95));
		assertFalse(last, last.contains("下一页"));
	}

	@Test
	public void hintWithoutPageVariable() throws Exception {
		// With no pageVariable attribute, the whole output is a hint asking for
		// preparePageVariable.
		assertEquals("请在分页方法中传入 this.preparePageVariable() 参数,谢谢", draw(null, null));
	}

	@Test
	public void nothingWithoutValue() throws Exception {
		tag.setPageContext(context);
		// Without a value, the tag skips its body and never touches the writer.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		verifyNoInteractions(out);
	}
}
