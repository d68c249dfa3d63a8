/*
 * Builds a standalone paging descriptor with the codehaus Jackson tree API. It wraps the four
 * given numbers as {"paging": {dataCount, pageLength, pageNumber, pagingLength}}, with no range
 * checks and no derived values.
 */
package com.rl.framework.component.page;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/**
 * 生成Ajax分页JsonObject结果集
 * 
 */
public class JsonPagingUtil {
	/**
	 * 根据数据产生分页相关 json 数据
	 */
	public static ObjectNode getPagingJson(int pageNum,int pageLength,int pagingLength,long dataCount) {
		
		ObjectNode pagingValue = new ObjectNode(JsonNodeFactory.instance);
		pagingValue.put("dataCount", dataCount);
		pagingValue.put("pageLength", pageLength);
		pagingValue.put("pageNumber", pageNum);
		pagingValue.put("pagingLength", pagingLength);
		ObjectNode jsono = new ObjectNode(JsonNodeFactory.instance);
		jsono.put("paging",pagingValue);

		return jsono;
	}
}
