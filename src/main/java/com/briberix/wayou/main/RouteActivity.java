package com.briberix.wayou.main;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class RouteActivity extends PopActivity {

	@Override
	protected List<GeneralEntity> getGeneralEntityList(int cityCode) {
		return new Requests(this).getRoutes(cityCode);
	}

	@Override
	protected int getIconByTitle(String title) {
		// Routes use no icon chosen by title, so every page's icon is set to -1.
		return -1;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.route);
	}
}
