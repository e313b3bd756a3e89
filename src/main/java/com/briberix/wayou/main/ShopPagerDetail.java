/*
 * Shop page that answers detail requests with the entity it was built with, without any lookup by
 * id.
 */
package com.briberix.wayou.main;

import android.app.Activity;

import com.briberix.wayou.entity.GeneralEntity;

public class ShopPagerDetail extends BasePagerDetail {

    public ShopPagerDetail(Activity context, GeneralEntity entity) {
        // A null entity is allowed and gives the base an id of 0.
        super(context, (entity == null ? 0 : entity.getId()),
                CATE_PAGER_SHOP);
        this.entity = entity;
    }

    @Override
    protected GeneralEntity getDetailEntity(int id) {
        return entity;
    }
}
