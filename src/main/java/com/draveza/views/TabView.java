/*
 * Subclass of TabHost that adds only a constructor passing the context up.
 */
package com.draveza.views;

import android.content.Context;
import android.widget.TabHost;

public class TabView extends TabHost {

	public TabView(Context context) {
		super(context);
	
	}
}
