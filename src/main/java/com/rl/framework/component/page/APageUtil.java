/*
 * Holds one page of a result set and works out its page numbers once, in the constructor. The
 * total count and the page size give the page count. The requested page number is then clamped
 * into range, and the first and last item numbers of that page follow from it. Subclasses only add
 * output formats, and no field is reassigned after construction.
 */
package com.rl.framework.component.page;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

/**
 * 分页帮助类
 *
 */
public abstract class APageUtil<T> {
	/**
	 * Subclasses use this shared mapper to create their JSON tree nodes.
	 */
	public static final ObjectMapper TREE_MAPPER = new ObjectMapper();
	/**
	 * 数据总数
	 */
	private long dataCount;
	/**
	 * 页总数
	 */
	private int pageCount;
	/**
	 * 每页展示的数据
	 */
	private int pageSize;
	/**
	 * 当前页
	 */
	private int pageNumber;
	/** 当前页展示的起始数据编号 */
	private long starDataNum;
	/** 当前页展示的结束数据编号 */
	private long endDataNum;

	/** 结果集数据 */
	private Collection<T> data;

	/**
	 * Private, so every subclass must call the four-argument constructor that fills the derived
	 * fields.
	 */
	@SuppressWarnings("unused")
	private APageUtil() {
	}

	public APageUtil(long dataCount, int perPageSize, int pageNumber, Collection<T> data) {
		this.dataCount = dataCount;
		this.pageSize = perPageSize;
		this.pageNumber = pageNumber;
		this.data = data;
		if (dataCount == 0 || perPageSize == 0) {
			this.pageCount = 0;
		} else {
			// For example, 45 items at 10 per page leave a remainder of 5, so there are 4 + 1 = 5
			// pages.
			if (dataCount % perPageSize > 0) {
				pageCount = (int) (dataCount / perPageSize + 1);
			} else {
				pageCount = (int) (dataCount / perPageSize);
			}
		}
		if (this.pageNumber <= 0) {
			this.pageNumber = 1;
		}
		// When pageCount is 0, this sets pageNumber back to 0 after the step above raised it to 1.
		if (this.pageNumber > this.pageCount) {
			this.pageNumber = this.pageCount;
		}
		if (this.pageCount == 0) {
			this.starDataNum = 0;
			this.endDataNum = 0;
		} else {
			// Item numbers start at 1. Page 5 of 45 items at 10 per page gives 41 to 50, because
			// the end is not capped at dataCount. Both products are computed in int before
			// widening to long.
			this.starDataNum = ((this.pageNumber - 1) * perPageSize) + 1;
			this.endDataNum = this.pageNumber * perPageSize;
		}
	}

	public long getDataCount() {
		return dataCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public long getEndDataNum() {
		return endDataNum;
	}

	public long getStarDataNum() {
		return starDataNum;
	}

	public Collection<T> getData() {
		return data;
	}

}
