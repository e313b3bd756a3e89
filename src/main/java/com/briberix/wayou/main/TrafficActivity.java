/*
 * List of city transport entries fetched through Requests.getTraffics by city code, with an icon
 * picked for each entry from keywords in its title.
 */
package com.briberix.wayou.main;

import android.text.TextUtils;

import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.utils.Requests;

import java.util.List;

public class TrafficActivity extends PopActivity {

    @Override
    protected List<GeneralEntity> getGeneralEntityList(int cityCode) {
        return new Requests(this).getTraffics(cityCode);
    }

    @Override
    protected int getIconByTitle(String title) {
        // An empty title, or one that matches no keyword, keeps this default icon.
        int resid = R.drawable.icon_special;
        if (!TextUtils.isEmpty(title)) {
            // The tests run in order and the first match wins, so "公共汽车" contains both "公共" and
            // "汽车" and gets icon_bus, not icon_texi.
            if (title.contains("飞机")) {
                resid = R.drawable.icon_airport;
            } else if (title.contains("巴士") || title.contains("公交") || title.contains("长途") || title.contains("公共")) {
                resid = R.drawable.icon_bus;
            } else if (title.contains("出租车") || title.contains("汽车")) {
                resid = R.drawable.icon_texi;
            } else if (title.contains("火车") || title.contains("地铁")) {
                resid = R.drawable.icon_train;
            } else if (title.contains("船") || title.contains("艇") || title.contains("轮")) {
                resid = R.drawable.icon_ship;
            }
        }
        return resid;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.traffic);
    }
}
