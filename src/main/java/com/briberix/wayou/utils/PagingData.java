/*
 * Holds a growing paged list fed by a BaseLoader. loadData fetches by URL, and setData parses a
 * body the caller already has. Both end in handler: on success it merges the items through
 * setList, stores the total and runs listReadyFunc. On failure it steps page_num back, runs
 * errorFunc and shows a toast. The clearTempList flag given to the load call decides whether the
 * result replaces the list or is appended to it. Callers move page_num and isEnd themselves.
 */
package com.briberix.wayou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draveza.function.Function;
import com.draveza.util.Parameters;

import java.util.ArrayList;
import java.util.List;

public class PagingData {

	private int total;
	private int page_num = 0; // this is page num
	private int page_size = 20; // this is page row_count
	private List<? extends Object> list = new ArrayList<Object>();
	private List<Object> tempList = null;
	private boolean isEnd = false;
	private boolean clearTempList = false;
	private Context context;
	private BaseLoader loader;

	private Function listReadyFunc;
	private Function errorFunc;

	public PagingData(Context context, Function listReadyFunc, Function errorFunc) {
		this.context = context;
		this.listReadyFunc = listReadyFunc;
		this.errorFunc = errorFunc;
		// Field initializers run before the constructor body, so handler already exists when it is
		// passed to the loader.
		this.loader = new BaseLoader(context, handler);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPage_num() {
		return page_num;
	}

	public void setPage_num(int page_num) {
		this.page_num = page_num;
	}

	public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public List<? extends Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		// list is the new data list
		if (list != null) {
			// The first non-null batch becomes tempList itself; later batches are appended to it.
			if (tempList == null) {
				tempList = list;
			} else {
				// The old list object is emptied before being replaced, so anyone holding an
				// earlier getList() result sees it become empty.
				if (clearTempList) {
					tempList.clear();
					tempList = new ArrayList<Object>();
				}
				for (int i = 0; i < list.size(); i++) {
					tempList.add(list.get(i));
				}
			}
			this.list = tempList;
		}
	}

	public void loadData(int search_type, String url) {
		loadData(search_type, url, false);
	}

	public void loadData(int search_type, String url, boolean clearTempList) {
		// The flag lives in a field and is read only when the result reaches the handler, so the
		// latest call's value is the one used.
		this.clearTempList = clearTempList;
		loader.loadList(url, search_type);
	}

	public void setData(int search_type, String request) {
		setData(search_type, request, false);
	}

	public void setData(int search_type, String request, boolean clearTempList) {
		this.clearTempList = clearTempList;
		// Parsing runs right here on the caller's thread, but the result still arrives later
		// through the handler's message queue.
		loader.parseList(request, search_type);
	}

	/**
	 * A Handler built with no Looper argument binds to the creating thread's Looper, so PagingData
	 * must be created on a thread that has one, and callbacks run there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The codes match those sent by BaseLoader.
			switch (msg.arg1) {
			case Parameters.LIST_READY:
				// The list in msg.obj and the total in arg2 are stored before listReadyFunc runs,
				// so the callback sees the new data.
				setList((List<Object>) msg.obj);
				setTotal(msg.arg2);
				listReadyFunc.work();
				break;
			case Parameters.FLAG_ERROR_PARSE:
				// A page that failed to load is asked for again next time.
				if (page_num > 0)
					page_num--;
				errorFunc.work();
				Toast.makeText(context, "更新列表失败，请重试. ", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void clearContentData() {
		if (list != null) {
			// list and tempList are often the same object; both are emptied in place rather than
			// replaced.
			list.clear();
		}
		if (tempList != null) {
			tempList.clear();
		}
	}

}
