package com.briberix.wayou.utils;

import com.briberix.wayou.entity.Country;

import java.util.List;

/**
 * The add screen's country list and paging state, kept for the whole process so the destination
 * screen can unmark a deleted city and the add screen can reopen without a request.
 */
public class CityCache {

	private static final CityCache INSTANCE = new CityCache();

	private List<Country> countries;
	private int curPage;
	private boolean end;
	private int total;

	private CityCache() {
	}

	public static CityCache getInstance() {
		return INSTANCE;
	}

	public List<Country> getCountries() {
		return countries;
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
