/*
 * Checks the four screens built on PopActivity for city 101: open() builds one, checks its title
 * and the row of page titles, and waits for the pager's adapter. shownIcon() then finds the pager
 * child whose title matches and reports its icon's resource, so each test compares pages by title
 * and icon. Traffic and entry pages carry icons, while tips and routes hide them.
 */
package com.briberix.wayou.main;

import static com.briberix.wayou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.wayou.R;
import com.briberix.wayou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopScreensTest {

	@Before
	public void setUp() {
		TestSupport.device();
	}

	/** Opens the city's screen, checks its title row and returns its pager once filled. */
	private ViewPager open(Class<? extends PopActivity> screen, String title, String... titles) {
		// 101 is the same city id the other screen tests pass.
		Intent intent = new Intent(TestSupport.app(), screen).putExtra("city", 101);
		PopActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(title, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_detail);
		// The pager's adapter is set only after the pages load, so it is awaited before the title
		// row is checked.
		waitUntil("the pages", () -> pager.getAdapter() != null);
		LinearLayout row = (LinearLayout) activity.findViewById(R.id.ll_titles);
		// The title row has exactly one TextView per page, in page order.
		assertEquals(titles.length, row.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row.getChildAt(i)).getText().toString());
		}
		return pager;
	}

	/** The page now shown: its title, and the icon's resource, or 0 when the icon is hidden. */
	private static int shownIcon(final ViewPager pager, final String title) {
		// A one-element array lets the lambda hand the found page out.
		final View[] page = new View[1];
		waitUntil(title + "'s page", () -> {
			// The pager also keeps neighbouring pages as children, so the page is found by its
			// title and not by index; if several match, the last one wins.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				if (title.equals(((TextView) child.findViewById(R.id.tv_title)).getText().toString())) {
					page[0] = child;
				}
			}
			return page[0] != null;
		});
		ImageView icon = (ImageView) page[0].findViewById(R.id.iv_icon);
		// The shadow tells which resource the drawable was loaded from; a GONE icon gives 0, which
		// is never a valid resource id.
		return icon.getVisibility() == View.GONE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void trafficPagesWithTheirIcons() {
		ViewPager pager = open(TrafficActivity.class, "交通", "乘飞机抵达", "地铁与JR", "出租车", "长途巴士", "水上巴士");
		assertEquals(R.drawable.icon_airport, shownIcon(pager, "乘飞机抵达"));
		((LinearLayout) ((View) pager.getParent()).findViewById(R.id.ll_titles)).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.icon_texi, shownIcon(pager, "出租车"));
	}

	@Test
	public void entryPagesWithTheirIcons() {
		ViewPager pager = open(EntryActivity.class, "出入境", "海关申报", "护照", "签证");
		assertEquals(R.drawable.icon_customs, shownIcon(pager, "海关申报"));
		assertEquals(R.drawable.icon_passport, shownIcon(pager, "护照"));
	}

	@Test
	public void tipsAndRoutesHaveNoIcons() {
		// Tips and routes both hide the icon, so 0 is expected for each.
		assertEquals(0, shownIcon(open(TipsActivity.class, "贴士", "货币与付款", "电压与插座", "紧急电话"), "货币与付款"));
		assertEquals(0, shownIcon(open(RouteActivity.class, "线路", "东京经典三日游", "东京亲子二日游"), "东京经典三日游"));
	}
}
