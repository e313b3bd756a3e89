/*
 * Shows shop entries as swipeable pages in a ViewPager, one page per entity, and keeps the title
 * bar in step with the page on screen. putData turns the supplied list into pages and opens the
 * pager at itemPosition. The page-change listener keeps itemPosition current. When a swipe
 * settles, it puts the current page and up to LOAD_RANGE neighbours on each side into nextMap,
 * then calls free, load and setTitle. The entries come only through putData, so no load flag or
 * URL is supplied.
 */
package com.briberix.wayou.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draveza.util.Utils;
import com.briberix.wayou.R;
import com.briberix.wayou.entity.GeneralEntity;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseDetailActivity {

    @Override
    protected void init() {
        // The views below are looked up in this layout, so it must be set first; the listener is
        // attached here so itemPosition follows swipes from the start.
        setContentView(R.layout.activity_detail_static);
        tv_title = (TextView) findViewById(R.id.tv_title);
        vp_detail = (ViewPager) findViewById(R.id.vp_detail);
        vp_detail.setOnPageChangeListener(onPageChange);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onRightClick() {

    }

    @Override
    protected int getLoadFlag() {
        // -1 together with the null URL below means this screen fetches nothing by itself.
        return -1;
    }

    @Override
    protected String getLoadUrl() {
        return null;
    }

    @Override
    protected void setTitle() {
        // Guards against an itemPosition past the end of the list; with 3 entries and itemPosition
        // 3 the title is left as it was.
        if (itemPosition < list.size()) {
            GeneralEntity entity = (GeneralEntity) list.get(itemPosition);
            tv_title.setText(entity.getTitle());
        }
    }

    @Override
    protected void putData(List<? extends Object> newData) {
        // Each element is cast to GeneralEntity, so any other element type throws
        // ClassCastException here.
        List<GeneralEntity> entities = new ArrayList<GeneralEntity>();
        for (int i = 0; i < newData.size(); i++) {
            entities.add((GeneralEntity) newData.get(i));
        }
        list = entities;
        // A negative itemPosition means there is no valid starting page, so the user is told and
        // the screen closes.
        if (itemPosition >= 0) {
            for (int i = 0; i < newData.size(); i++) {
                GeneralEntity entity = (GeneralEntity) newData.get(i);
                // itemViews and details are filled in the same order, so index i names the same
                // entity in both and in list.
                BasePagerDetail detail = new ShopPagerDetail(this, entity);
                itemViews.add(detail.getView());
                details.add(detail);
            }
            adapter.setData(itemViews);
            vp_detail.setAdapter(adapter);
            // The pager must hold its adapter before the starting page can be selected.
            vp_detail.setCurrentItem(itemPosition);
            setTitle();
            free();
            load();
        } else {
            Utils.showToast(ShopDetailActivity.this, R.string.error_init);
            finish();
        }
    }

    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            itemPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Work is done only once scrolling comes to rest, not on each frame of a swipe.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                nextMap.clear();
                nextMap.put(itemPosition, itemPosition);
                // Each key maps to itself and out-of-range indices are skipped; if LOAD_RANGE were
                // 2, itemPosition 1 with 5 entries gives keys 1, 2, 0 and 3, and -1 is dropped.
                for (int i = 1; i <= LOAD_RANGE; i++) {
                    if (itemPosition + i < list.size()) {
                        nextMap.put(itemPosition + i, itemPosition + i);
                    }
                    if (itemPosition - i >= 0) {
                        nextMap.put(itemPosition - i, itemPosition - i);
                    }
                }
                free();
                load();
                setTitle();
            }
        }
    };

}
