/*
 * Lists a city's shops in the list base screen and opens ShopDetailActivity for an item.
 * getDataEntities fetches the shop page for cityCode and copies each grid entry's id, name,
 * content and picture URL into a GeneralEntity, keeping the same order.
 */
package com.briberix.wayou.main;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.entity.PageRequest;
import com.briberix.wayou.utils.Requests;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseListActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected List<GeneralEntity> getDataEntities(int cityCode) {
		// Stays null when the request returns nothing or an empty list, so callers get null rather
		// than an empty list.
		List<GeneralEntity> generalEntities = null;
		PageRequest pageRequest = new Requests(this).getShops(cityCode);

		if (pageRequest != null) {
			// The result list is cast to BaseGridEntity without a check; the copy loop below
			// relies on every entry being that type.
			List<BaseGridEntity> gridElists = (List<BaseGridEntity>) pageRequest.getResultList();
			if (gridElists != null && gridElists.size() > 0) {
				generalEntities = new ArrayList<GeneralEntity>();
				for (BaseGridEntity baseGridEntity : gridElists) {
					GeneralEntity entity = new GeneralEntity();
					entity.setId(baseGridEntity.getId());
					entity.setTitle(baseGridEntity.getName());
					entity.setContent(baseGridEntity.getContent());
					entity.setPic(baseGridEntity.getPicUrl());
					generalEntities.add(entity);
				}
			}
		}

		return generalEntities;
	}

	@Override
	protected Class getItemClass() {
		return ShopDetailActivity.class;
	}

	@Override
	protected CharSequence getActivityTitle() {
		return getString(R.string.shop);
	}
}
