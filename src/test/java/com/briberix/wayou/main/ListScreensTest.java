/*
 * Checks three list screens for city 101: recreation, food and shopping. listThenDetail opens a
 * list, compares the entries' titles in order, clicks one and takes the detail activity it starts.
 * It then checks that the pager sits on that index with that title. Finally it waits for a page in
 * the pager that shows the same title and a loaded picture. Each test then reads text fields from
 * that page.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.next;
import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.GeneralEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	/**
	 * Opens the city's list, checks its entries and opens the one at position in its detail
	 * pager, whose page shows that entry with its picture; returns the page.
	 */
	private <T extends Activity> View listThenDetail(Class<? extends Activity> screen, Class<T> detailScreen,
			String[] titles, int position) {
		Intent intent = new Intent(TestSupport.app(), screen).putExtra("city", 101);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// All three list screens use the same list id, R.id.lv_recreation.
		final ListView list = (ListView) activity.findViewById(R.id.lv_recreation);
		waitUntil("the entries", () -> list.getAdapter() != null);
		// The count is checked once right after the adapter appears, so the adapter is expected to
		// arrive already filled.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((GeneralEntity) list.getAdapter().getItem(i)).getTitle());
		}

		shadowOf(list).performItemClick(position);
		T detail = next(detailScreen);
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_detail);
		assertEquals(position, pager.getCurrentItem());
		assertEquals(titles[position], ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		final View[] page = new View[1];
		// The pager keeps neighbouring pages as children too, so the page is found by its title;
		// the one that matches last is kept.
		waitUntil("the page's picture", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (titles[position].equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString())
						&& ((ImageView) child.findViewById(R.id.iv_content)).getDrawable() != null) {
					page[0] = child;
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void recreationListAndDetail() {
		View page = listThenDetail(RecreationActivity.class, RecreationDetailActivity.class,
				new String[] { "东京迪士尼乐园", "大江户温泉物语", "隅田川游船" }, 2);
		assertEquals("从浅草乘船前往滨离宫与台场。", text(page, R.id.tv_desc));
		LinearLayout rows = (LinearLayout) page.findViewById(R.id.ll_content);
		// Child 1 of the page's content rows holds the entry's second line, here its English name.
		assertEquals("Sumida River Cruise", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void foodListAndDetail() {
		View page = listThenDetail(FoodActivity.class, FoodDetailActivity.class,
				new String[] { "一兰拉面 涩谷店", "筑地寿司大", "浅草今半" }, 1);
		assertEquals("以主厨套餐闻名的寿司店。", text(page, R.id.tv_desc));
	}

	@Test
	public void shopListAndDetail() {
		View page = listThenDetail(ShopActivity.class, ShopDetailActivity.class,
				new String[] { "银座三越", "唐吉诃德 涩谷店", "友都八喜 秋叶原店" }, 0);
		assertEquals("银座地标的老牌百货。", text(page, R.id.tv_desc));
	}
}
