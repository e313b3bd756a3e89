/*
 * Tracks live activities and services so the whole app can be shut down from one place. Components
 * register with add() and unregister with remove(), and both maps hold soft references keyed by
 * the component's toString(). exit() finishes each activity still reachable, stops each service
 * still reachable, empties both maps and then cancels the app's notifications.
 */
package com.draveza.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * activity管理器，功能：退出应用
 */
public class ActivityManager {

	// 单例对象
	private static ActivityManager singleton = null;

	// activity集合
	private Map<String, SoftReference<Activity>> activities = new HashMap<String, SoftReference<Activity>>();

	// service集合
	private Map<String, SoftReference<Service>> services = new HashMap<String, SoftReference<Service>>();

	private ActivityManager() {
	}

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static ActivityManager getManager() {
		if (null == singleton) {
			singleton = new ActivityManager();
		}
		return singleton;
	}

	/**
	 * 添加activity
	 */
	public void add(Activity activity) {
		if (null == activity)
			return;

		// Adding the same instance twice leaves one entry under the same key, and remove() finds
		// it by that key.
		activities.put(activity.toString(), new SoftReference<Activity>(activity));
	}
	
	/**
	 * 添加service
	 */
	public void add(Service service) {
		if(null == service)
			return;
		
		services.put(service.toString(), new SoftReference<Service>(service));
	}

	/**
	 * 移除一个activity
	 */
	public void remove(Activity activity) {
		if (null == activity)
			return;

		activities.remove(activity.toString());
	}
	
	/**
	 * 移除一个service
	 */
	public void remove(Service service) {
		if(null == service)
			return;
		
		services.remove(service.toString());
	}


	/**
	 * 关闭所有activity
	 */
	public void exit(Context context)
	{
		// 关闭集合内所有activity
		Set<Entry<String, SoftReference<Activity>>> entrys = activities.entrySet();
		for (Iterator<Entry<String, SoftReference<Activity>>> iterator = entrys.iterator(); iterator.hasNext();) {
			Entry<String, SoftReference<Activity>> entry = iterator.next();
			SoftReference<Activity> reference = entry.getValue();
			// The garbage collector can clear a soft reference under memory pressure, so get() may
			// return null and that activity is skipped.
			Activity activity = reference.get();
			if (null != activity) {
				activity.finish();
			}
		}

		// Clearing after the loop also drops entries whose references were cleared, so a later
		// exit() starts from empty maps.
		activities.clear();
		
		// 杀死所有服务
		Set<Entry<String,SoftReference<Service>>> serset = services.entrySet();
		for(Entry<String,SoftReference<Service>> seren : serset)
		{
			SoftReference<Service> serref = seren.getValue();
			Service ser = serref.get();
			
			if(ser != null)
			{
				ser.stopSelf();
			}
		}
		
		services.clear();
		
		// 同时销毁所有消息
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Needs a non-null context, because it is used to look up the notification service.
		manager.cancelAll();
	}
}
