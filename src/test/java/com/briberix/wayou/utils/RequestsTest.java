package com.briberix.wayou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briberix.wayou.TestSupport;
import com.briberix.wayou.db.CityDAO;
import com.briberix.wayou.entity.BaseGridEntity;
import com.briberix.wayou.entity.Card;
import com.briberix.wayou.entity.CityMap;
import com.briberix.wayou.entity.Country;
import com.briberix.wayou.entity.Destination;
import com.briberix.wayou.entity.GeneralEntity;
import com.briberix.wayou.entity.PageRequest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private static final String SPOT = "{'id':7,'name':'浅草寺','pic':'http://h/a.png','lat':35.7,'lng':139.8,"
			+ "'width':300,'height':200,'description':'古寺'}";

	@Test
	public void pagedListsCarryTheirPagingFieldsAndEntries() {
		PageRequest scenes = Requests.parseGridPage("{'total':25,'isEnd':false,'scenics':[" + SPOT + "]}");
		assertEquals(25, scenes.getTotal());
		assertFalse(scenes.isEnd());
		BaseGridEntity spot = (BaseGridEntity) scenes.getResultList().get(0);
		assertEquals(7, spot.getId());
		assertEquals("http://h/a.png", spot.getPicUrl());
		assertEquals(139.8, spot.getLng(), 0);
		assertEquals(200, spot.getPicHeight());
		assertEquals("古寺", spot.getContent());

		assertTrue(Requests.parseShopList("{'total':1,'isEnd':true,'shops':[" + SPOT + "]}").isEnd());
		assertNull(Requests.parseShopList("{'total':1,'isEnd':true,'scenics':[" + SPOT + "]}"));
		assertEquals(1, Requests.parseFoodList("{'total':1,'isEnd':true,'scenics':[" + SPOT + "]}").getResultList().size());
	}

	@Test
	public void anEmptyResultKeepsItsPagingOrGivesNothing() {
		PageRequest none = Requests.parseGridPage("{'total':0,'isEnd':true}");
		assertTrue(none.isEnd());
		assertNull(none.getResultList());
		assertNull(Requests.parseGridPage("{'total':3,'isEnd':true,'scenics':[]}"));
		assertNull(Requests.parseGeneralEntityList("[]"));
		assertNull(Requests.parseCities("[]"));
		assertNull(Requests.parseMapFlag("{}"));
		GeneralEntity empty = Requests.parseGeneralEntity("{}");
		assertEquals(0, empty.getId());
		assertEquals("", empty.getDetails().get("address"));
	}

	@Test
	public void brokenInputGivesNull() {
		assertNull(Requests.parseGridPage("<html>"));
		assertNull(Requests.parseCountryAndCity(TestSupport.app(), "{'total':"));
		assertNull(Requests.parseCities("{"));
		assertNull(Requests.parseCard("oops"));
		assertNull(Requests.parseServicer("{'kefu_name':'a'}"));
		assertNull(Requests.parseMapFlag("["));
		assertNull(Requests.parseVersion("{'version'"));
		assertNull(Requests.parseGeneralEntity("not json"));
	}

	@Test
	public void detailsAndMapFlagsReadTheirFields() {
		GeneralEntity shop = Requests.parseGeneralEntity("{'id':3,'title':'银座三越','description':'百货',"
				+ "'pic':'p','address':'银座','tel':'03','trip_time':'2小时'}");
		assertEquals("银座三越", shop.getTitle());
		assertEquals("百货", shop.getContent());
		assertEquals("03", shop.getDetails().get("tel"));
		List<GeneralEntity> guides = Requests.parseGeneralEntityList("[{'id':1,'title':'签证','content':'<p>x</p>'}]");
		assertEquals("<p>x</p>", guides.get(0).getContent());

		CityMap map = Requests.parseMapFlag("{'lat':35.6,'lng':139.7,'map':[{'id':1,'name':'a','flag':4,"
				+ "'rating':'4.5'},{'id':2,'name':'b','flag':6,'rating':'good'}]}");
		assertEquals(35.6, map.getLat(), 0);
		assertEquals(4, map.getFlags().get(0).getFlagType());
		assertEquals(4.5f, map.getFlags().get(0).getRating(), 0);
		assertEquals(0f, map.getFlags().get(1).getRating(), 0);

		Destination city = Requests.parseCities("[{'id':101,'title':'东京','pic':'u'}]").get(0);
		assertEquals(101, city.getId());
		assertEquals("u", city.getDestUrl());
		assertEquals("2", Requests.parseVersion("{'version':'2','name':'1.1','url':'u'}").getVersionCode());

		Card card = Requests.parseCard("[{'cardId':501,'cityId':101,'title':'东京照片卡','pic':'p','price':'30'}]").get(0);
		assertEquals("p", card.getImageUrl());
		assertEquals("30", card.getPrice());
	}

	@Test
	public void cardsForNoCityAreNone() {
		TestSupport.device();
		assertNull(new Requests(TestSupport.app()).getCards());
	}

	@Test
	public void citiesThatAreKeptComeMarked() {
		new CityDAO(TestSupport.app()).insert(new Destination(102));
		PageRequest page = Requests.parseCountryAndCity(TestSupport.app(), "{'total':3,'isEnd':false,'countries':"
				+ "[{'couId':1,'couName':'日本','cities':[{'citId':101,'citName':'东京'},{'citId':102,'citName':'京都'}]}]}");
		assertEquals(3, page.getTotal());
		Country japan = (Country) page.getResultList().get(0);
		assertEquals("日本", japan.getName());
		assertFalse(japan.getCities().get(0).isSelected());
		assertTrue(japan.getCities().get(1).isSelected());
	}
}
