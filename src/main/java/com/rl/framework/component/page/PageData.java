/*
 * Adds a JSON view to the page arithmetic of APageUtil. It uses the shared mapper to emit the same
 * {"paging": {...}} shape as JsonPagingUtil, but with a "pageSize" key where that class has
 * "pageLength".
 */
package com.rl.framework.component.page;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;

/**
 * 分页帮助类，用于吐出返回数据结果
 * 
 */
public class PageData<T> extends APageUtil {
	public PageData(long dataCount, int perPageSize, int pageNumber, Collection data) {
		super(dataCount, perPageSize, pageNumber, data);
	}

	
	public ObjectNode pagingJson() {

		ObjectNode pagingValue = TREE_MAPPER.createObjectNode();
		pagingValue.put("dataCount", this.getDataCount());
		pagingValue.put("pageSize", this.getPageSize());
		pagingValue.put("pageNumber", this.getPageNumber());
		// Fixed at 20 rather than taken from any field.
		pagingValue.put("pagingLength", 20);
		ObjectNode jsono = TREE_MAPPER.createObjectNode();
		jsono.put("paging", pagingValue);

		return jsono;
	}
}
