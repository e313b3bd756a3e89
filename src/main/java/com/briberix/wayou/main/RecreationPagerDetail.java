/*
 * One recreation page: passes the entity's id, or 0 for null, to the base, and returns the stored
 * entity for any id.
 */
package com.briberix.wayou.main;

import android.app.Activity;

import com.briberix.wayou.entity.GeneralEntity;

public class RecreationPagerDetail extends BasePagerDetail {

	public RecreationPagerDetail(Activity context,
			GeneralEntity entity) {
		super(context, entity == null ? 0 : entity.getId(), CATE_PAGER_RECREATION);
		this.entity = entity;
	}

	@Override
	protected GeneralEntity getDetailEntity(int id) {
		return entity;
	}

	
}
