/*
 * Checks CityDAO and CardDAO directly against the application's database, with no activity
 * involved. Cities are expected back in insertion order, and a null insert must leave the table
 * unchanged. update is expected to change only the named city's address, and delete to remove by
 * id. For cards, every field must round-trip. Lookup is by city id and deletion by card id.
 */
package com.briberix.wayou.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briberix.wayou.TestSupport;
import com.briberix.wayou.entity.Card;
import com.briberix.wayou.entity.Destination;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private static Destination city(int id, String name, String url) {
		Destination d = new Destination(id);
		d.setName(name);
		d.setDestUrl(url);
		return d;
	}

	@Test
	public void citiesAreKeptInOrderUpdatedAndDeleted() {
		CityDAO dao = new CityDAO(TestSupport.app());
		dao.insert(city(101, "东京", "http://h/city-101.png"));
		dao.insert(city(301, "巴黎", "http://h/city-301.png"));
		// A null insert is expected to add no row, so the count below stays 2.
		dao.insert(null);

		List<Destination> all = dao.getAllCities();
		assertEquals(2, all.size());
		assertEquals(101, all.get(0).getId());
		assertEquals("巴黎", all.get(1).getName());
		assertEquals("http://h/city-301.png", dao.getCity(301).getDestUrl());

		// Only city 301's address changes; the check on 101 right after confirms the update is
		// scoped to one id.
		dao.update(301, "city-301.js");
		assertEquals("city-301.js", dao.getCity(301).getDestUrl());
		assertEquals("http://h/city-101.png", dao.getCity(101).getDestUrl());

		dao.delete(101);
		assertNull(dao.getCity(101));
		assertEquals(1, dao.getAllCities().size());
	}

	@Test
	public void aCityCardIsKeptAndDeleted() {
		CardDAO dao = new CardDAO(TestSupport.app());
		Card card = new Card();
		card.setCardId(501);
		card.setCityId(101);
		card.setTitle("东京照片卡");
		card.setContent("<p>雷门</p>");
		card.setImageUrl("http://h/card-501.png");
		card.setPrice("15");
		dao.insert(card);

		// Looks up by city id 101, not by the card's own id 501; city 102 has no card, so it gives
		// null.
		Card kept = dao.getCard(101);
		assertEquals(501, kept.getCardId());
		assertEquals(101, kept.getCityId());
		assertEquals("东京照片卡", kept.getTitle());
		assertEquals("<p>雷门</p>", kept.getContent());
		assertEquals("http://h/card-501.png", kept.getImageUrl());
		assertEquals("15", kept.getPrice());
		assertNull(dao.getCard(102));

		// Deletion takes the card id, 501, yet removes the card found by city 101.
		dao.delete(501);
		assertNull(dao.getCard(101));
	}
}
