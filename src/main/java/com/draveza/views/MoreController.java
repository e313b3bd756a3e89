/*
 * Switches a footer between a button, a progress bar and a text view, all hidden at construction;
 * showProgressBar and showTextView each make exactly one of them visible.
 */
package com.draveza.views;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.wayou.R;

public class MoreController {
	private Button btn;
	private ProgressBar pb;
	private TextView tv;
	private View view;
	public MoreController(Button btn,ProgressBar pb,TextView tv) {
		super();
		this.btn = btn;
		this.pb = pb;
		this.tv = tv;
		btn.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
	}
	/**
	 * Looks the three children up by id inside view and makes the container unclickable and
	 * disabled; with a null view nothing is set.
	 */
	public MoreController(View view) {
		super();
		if(view!=null){
			this.view = view;
			btn = (Button) view.findViewById(R.id.btn);
			pb = (ProgressBar) view.findViewById(R.id.pg);
			tv = (TextView) view.findViewById(R.id.tv);
			btn.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			view.setClickable(false);
			view.setEnabled(false);
		}

	}
	public void showProgressBar(){
		btn.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
	}
	public void showTextView(){
		btn.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
	}
	/**
	 * Changes only the container passed to the view constructor; after the three-widget
	 * constructor it does nothing.
	 */
	public void setVisibility(int status){
		if(view!=null){
			view.setVisibility(status);
		}
	}
}
