/*
 * Page count and neighbour flags for a 0-based page.
 */
package tool.dao;

/** 分页状态，npage 从 0 起 */
public class PageVariable {

	public int npage;

	public int rowcount;

	public int totalpage;

	public boolean hasPreviousPage;

	public boolean hasNextPage;

	int pagesize;

	public PageVariable(int npage, int pagesize, int rowcount) {
		this.npage = npage;
		this.pagesize = pagesize;
		this.rowcount = rowcount;
		// Uses ceiling division: 95 rows of 10 give 10 pages, so page 2 has both neighbours. Zero
		// rows give 0 pages and no neighbours, and a page size of 0 throws ArithmeticException.
		totalpage = (rowcount + pagesize - 1) / pagesize;
		hasPreviousPage = npage > 0;
		hasNextPage = npage < totalpage - 1;
	}

	public int getPagesize() {
		return pagesize;
	}
}
