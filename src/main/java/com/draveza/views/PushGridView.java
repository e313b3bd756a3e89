package com.draveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that refreshes when pulled down from its top. Its header stands outside the grid:
 * the screen places getHeadView() above it.
 */
public class PushGridView extends GridView {
	/** The first visible item, kept up to date by the screen's scroll listener. */
	public int firstItemIndex;
	private PullHeader header;
	private OnRefreshListener listener;

	public PushGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
	}

	public View getHeadView() {
		return header.getView();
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
