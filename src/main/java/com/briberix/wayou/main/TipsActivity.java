/*
 * List of city tips fetched through Requests.getTips by city code, titled with the tips string; -1
 * is returned as the icon for every title.
 */
package com.briberix.wayou.main;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class TipsActivity extends PopActivity {

    @Override
    protected List<GeneralEntity> getGeneralEntityList(int cityCode) {
        return new Requests(this).getTips(cityCode);
    }

    @Override
    protected int getIconByTitle(String title) {
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.tips);
    }
}
