package com.draveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that refreshes when pulled down from its top. Its header is the list's
 * first row.
 */
public class PushExpandView extends ExpandableListView {
	/** The first visible row, kept up to date by the screen's scroll listener. */
	public int firstItemIndex;
	private PullHeader header;
	private OnRefreshListener listener;

	public PushExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
		addHeaderView(header.getView(), null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(ev, firstItemIndex == 0) && listener != null) {
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
