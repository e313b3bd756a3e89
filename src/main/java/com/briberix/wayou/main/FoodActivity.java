/*
 * Food list screen for BaseListActivity: it fetches a page of foods for a city, converts each into
 * a GeneralEntity, and opens FoodDetailActivity for a chosen item.
 */
package com.briberix.wayou.main;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.entity.PageRequest;
import com.briberix.wayou.utils.Requests;

import java.util.ArrayList;
import java.util.List;

public class FoodActivity extends BaseListActivity {


	@Override
	protected List<GeneralEntity> getDataEntities(int cityCode) {
		Requests requests = new Requests(this);
		PageRequest result = requests.getFoods(cityCode);
		if (result != null) {
			List<BaseGridEntity> foods = (List<BaseGridEntity>)result.getResultList();
			List<GeneralEntity> generalEntities = null;
			if (foods != null && foods.size() > 0) {
				generalEntities = new ArrayList<GeneralEntity>();
				for (BaseGridEntity food : foods) {
					GeneralEntity e = new GeneralEntity();
					e.setId(food.getId());
					e.setTitle(food.getName());
					e.setContent(food.getContent());
					e.setPic(food.getPicUrl());
					generalEntities.add(e);
				}
			}
			return generalEntities;
		}

		return null;
	}

	@Override
	protected Class getItemClass() {
		return FoodDetailActivity.class;
	}

	@Override
	protected CharSequence getActivityTitle() {
		return getString(R.string.food);
	}

}
