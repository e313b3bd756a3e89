package com.briberix.wayou.entity;

import java.util.List;

/**
 * One page of a paged answer: the total on the server, whether this is the last page, and the
 * page's entries.
 */
public class PageRequest {
	private int total;
	private boolean end;
	private List<? extends Object> resultList;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public List<? extends Object> getResultList() {
		return resultList;
	}

	public void setResultList(List<? extends Object> resultList) {
		this.resultList = resultList;
	}
}
