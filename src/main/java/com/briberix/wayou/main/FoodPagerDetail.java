/*
 * Detail page for one food item that returns the entity it was given instead of fetching it by id;
 * a null entity gives id 0.
 */
package com.briberix.wayou.main;

import android.app.Activity;

import com.briberix.wayou.entity.GeneralEntity;

public class FoodPagerDetail extends BasePagerDetail {

	
	public FoodPagerDetail(Activity context, GeneralEntity entity) {
		super(context, entity == null ? 0 : entity.getId(), CATE_PAGER_FOOD);
		this.entity = entity;
	}

	@Override
	protected GeneralEntity getDetailEntity(int id) {
		return entity;
	}
	
}
