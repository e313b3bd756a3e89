/*
 * Shows and dismisses one alert and one progress dialog on the thread that built the object.
 * Public methods store their listeners and flags in fields, then post a message to dialogHandler.
 * The handler reads those fields only when the message runs, so a second call made before then
 * replaces the first call's values. The handler's inner methods do the actual dialog work against
 * the shared alert and progress fields.
 */
package com.draveza.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

//对话框工具
public class DialogTools {
	
	/**
	 * Static, so each new instance replaces it with a listener that finishes that instance's
	 * context, which must be an Activity for the cast to work.
	 */
	public static DialogInterface.OnCancelListener finishCancel;
	
	// 静态对话框
	private AlertDialog alert;
	
	private Context activity;
	private DialogInterface.OnCancelListener onCancel;
	private DialogInterface.OnClickListener posClick;
	
	// 动态对话框
	private ProgressDialog progress;
	
	/**
	 * Message codes carried in Message.what; the public senders and the handler's switch must
	 * agree on these four values.
	 */
	private final int UpdateProgress = 1;
	private final int UpdateAlert = 2;
	private final int DismissProgress = 3;
	private final int DismissAlert = 4;
	
	// true - 可以取消
	private boolean canProgressCancel = true;
	
	public DialogTools(Context activity)
	{
		this.activity = activity;
		// 点击取消就关闭
		finishCancel = new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	        	if(DialogTools.this.activity != null)
	        		((Activity) DialogTools.this.activity).finish();
	        }
	    };

	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the
	 * constructing thread, which must have one.
	 */
	final Handler dialogHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UpdateProgress:
				String message = (String) msg.obj;
				showProgress(message);
				break;
			case UpdateAlert:
				// A progress dialog that is showing is closed before the alert appears.
				dismissProgress();
				message = (String) msg.obj;
				showAlert(message, posClick);
				break;
			case DismissProgress:
				dismissProgress();
				break;
			case DismissAlert:
				dismissAlert();
				break;
			}
		};
		
		private void showAlert(String message, DialogInterface.OnClickListener posClick) 
		{
			// An alert that is still showing is closed first, so only one alert is on screen.
			if(alert != null && alert.isShowing())
			{
				alert.dismiss();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(message);
			
			builder.setPositiveButton("OK", posClick);
			
			alert = builder.create();
			alert.show();
		}
		
		private void dismissAlert()
		{
			if(alert != null && alert.isShowing())
			{
				alert.dismiss();
			}
		}
		
		// 显示加载中
		private void showProgress(String message) {
			// Created once; each call applies its own cancelable flag.
			if(progress == null)
			{
				progress = new ProgressDialog(activity);
				progress.setCanceledOnTouchOutside(false);
			}
			progress.setCancelable(canProgressCancel);
			progress.setMessage(message);
			// A null onCancel leaves the dialog with no cancel listener; passing finishCancel here
			// closes the activity when the dialog is cancelled.
			progress.setOnCancelListener(onCancel);
			
			if(!progress.isShowing())
				progress.show();
		}
		
		
		private void dismissProgress()
		{
			if(progress != null && progress.isShowing())
			{
				progress.dismiss();
			}
		}
	};
	
	public Handler getHandler()
	{
		return dialogHandler;
	}
	
	public void showAlert(String message, final DialogInterface.OnClickListener posClick)
	{
		Message msg = dialogHandler.obtainMessage();
		msg.what = UpdateAlert;
		msg.obj = message;
		
		this.posClick = posClick;
		
		dialogHandler.sendMessage(msg);
	}
	
	public void dismissAlert()
	{
		dialogHandler.sendEmptyMessage(DismissAlert);
	}
	
	
	public void showProgress(String message, boolean canCancel, DialogInterface.OnCancelListener onCancel)
	{
		canProgressCancel = canCancel;
		this.onCancel = onCancel;
		
		Message msg = dialogHandler.obtainMessage();
		msg.what = UpdateProgress;
		msg.obj = message;
		dialogHandler.sendMessage(msg);
	}
	
	public void dismissProgress()
	{
		dialogHandler.sendEmptyMessage(DismissProgress);
	}
}
