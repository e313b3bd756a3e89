/*
 * Recreation list screen: the base list is filled from Requests.getRecreations for the city code,
 * a chosen item opens RecreationDetailActivity, and the title is the recreation string.
 */
package com.briberix.wayou.main;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class RecreationActivity extends BaseListActivity {

	@Override
	protected List<GeneralEntity> getDataEntities(int cityCode) {
		return new Requests(this).getRecreations(cityCode);
	}

	@Override
	protected Class getItemClass() {
		return RecreationDetailActivity.class;
	}

	@Override
	protected CharSequence getActivityTitle() {
		return getString(R.string.recreation);
	}

}
