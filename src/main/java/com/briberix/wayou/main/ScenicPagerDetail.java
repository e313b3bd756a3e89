/*
 * A detail page whose only scenic-specific step is fetching the entity for detailId, with a new
 * Requests object on each call.
 */
package com.briberix.wayou.main;

import android.app.Activity;

import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

public class ScenicPagerDetail extends BasePagerDetail {

	public ScenicPagerDetail(Activity context, int detailId, int categoryId) {
		super(context, detailId, categoryId);
	}

	@Override
	protected GeneralEntity getDetailEntity(int detailId) {
		return new Requests(mContext).getScenicDetail(detailId);
	}
}
