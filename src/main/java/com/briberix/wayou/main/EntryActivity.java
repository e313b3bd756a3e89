/*
 * Supplies PopActivity with the entry-information items for a city from Requests.getEntries, the
 * screen title, and an icon for each item chosen from keywords in its title.
 */
package com.briberix.wayou.main;

import android.text.TextUtils;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class EntryActivity extends PopActivity {

	@Override
	protected List<GeneralEntity> getGeneralEntityList(int cityCode) {
		Requests requests = new Requests(this);
		return requests.getEntries(cityCode);
	}

	@Override
	protected int getIconByTitle(String title) {
		int id = R.drawable.icon_customs;
		if (!TextUtils.isEmpty(title)) {
			if (title.contains("海关")) {
				// customs keeps the default icon
			} else if (title.contains("护照")) {
				id = R.drawable.icon_passport;
			} else if (title.contains("签证") || title.contains("签")) {
				id = R.drawable.icon_visa;
			}
		}
		return id;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.entry);
	}

}
