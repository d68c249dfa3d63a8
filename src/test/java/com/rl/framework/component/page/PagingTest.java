/*
 * Tests PageData's page arithmetic and JSON output, and checks that JsonPagingUtil copies its
 * arguments into a paging node built with the older org.codehaus Jackson.
 */
package com.rl.framework.component.page;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class PagingTest {

	@Test
	public void pageDataCountsPagesAndRowsOfTheCurrentPage() {
		// The arguments are row count, page size, page number and rows: 25 rows at 10 per page
		// round up to 3 pages, and page 2 covers rows 11 to 20.
		PageData<String> page = new PageData<String>(25, 10, 2, Arrays.asList("a", "b"));
		assertEquals(3, page.getPageCount());
		assertEquals(2, page.getPageNumber());
		assertEquals(11, page.getStarDataNum());
		assertEquals(20, page.getEndDataNum());
		assertEquals(Arrays.asList("a", "b"), page.getData());
		// 20 rows divide evenly, so no partial third page is counted.
		assertEquals(2, new PageData<String>(20, 10, 1, null).getPageCount());
	}

	@Test
	public void pageNumberIsClampedIntoOneToPageCount() {
		// Page 9 of 3 is clamped to 3, and that page still reports rows 21 to 30 even though only
		// 25 rows exist; -1 is raised to 1.
		PageData<String> tooHigh = new PageData<String>(25, 10, 9, null);
		assertEquals(3, tooHigh.getPageNumber());
		assertEquals(21, tooHigh.getStarDataNum());
		assertEquals(30, tooHigh.getEndDataNum());
		PageData<String> tooLow = new PageData<String>(25, 10, -1, null);
		assertEquals(1, tooLow.getPageNumber());
		assertEquals(1, tooLow.getStarDataNum());
		assertEquals(10, tooLow.getEndDataNum());
	}

	@Test
	public void noRowsOrNoPageSizeGiveZeros() {
		// A zero row count or a zero page size gives 0 for every field, including the page number,
		// instead of page 1.
		for (PageData<String> page : Arrays.asList(new PageData<String>(0, 10, 1, null),
				new PageData<String>(25, 0, 1, null))) {
			assertEquals(0, page.getPageCount());
			assertEquals(0, page.getPageNumber());
			assertEquals(0, page.getStarDataNum());
			assertEquals(0, page.getEndDataNum());
		}
	}

	@Test
	public void pagingJsonHoldsThePageFields() {
		// The node holds exactly four fields, and its pageNumber is the clamped 3, not the 9
		// passed in.
		JsonNode paging = new PageData<String>(25, 10, 9, null).pagingJson().get("paging");
		assertEquals(25, paging.get("dataCount").asLong());
		assertEquals(10, paging.get("pageSize").asInt());
		assertEquals(3, paging.get("pageNumber").asInt());
		assertEquals(20, paging.get("pagingLength").asInt());
		assertEquals(4, paging.size());
	}

	@Test
	public void ajaxPagingJsonHoldsWhatItIsGiven() {
		org.codehaus.jackson.JsonNode paging = JsonPagingUtil.getPagingJson(2, 15, 5, 100L).get("paging");
		assertEquals("{\"dataCount\":100,\"pageLength\":15,\"pageNumber\":2,\"pagingLength\":5}", paging.toString());
	}
}
