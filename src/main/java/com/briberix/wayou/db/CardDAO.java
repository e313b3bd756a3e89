/*
 * Stores and reads city cards in the Card table through the db handle inherited from BaseDAO; rows
 * are matched by cardId for deletion and by cityId for reading.
 */
package com.briberix.wayou.db;

import android.content.Context;
import android.database.Cursor;

import com.briberix.wayou.entity.Card;

public class CardDAO extends BaseDAO {

	public CardDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * A null card is ignored; otherwise the single insert runs in its own transaction, which is
	 * marked successful before it ends so the row is committed.
	 */
	public synchronized void insert(Card card) {
		if (card != null) {
			db.beginTransaction();
			String sql = "INSERT INTO Card(cardId, cityId, cardTitle, cardDesc, cardUrl, price) values(?,?,?,?,?,?)";
			db.execSQL(sql, new Object[] { card.getCardId(), card.getCityId(), card.getTitle(), card.getContent(),
					card.getImageUrl(), card.getPrice() });
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public synchronized void delete(int cardId) {
		String sql = "DELETE FROM Card WHERE cardId=?";
		db.execSQL(sql, new Object[] { cardId });
	}

	public Card getCard(int cityId) {
		Card card = null;
		String sql = "SELECT * FROM Card WHERE cityId=?";
		// The cityId goes in as a string bind argument; only the first matching row is read, and
		// null is returned when none match.
		Cursor c = db.rawQuery(sql, new String[] { "" + cityId });
		if (c.moveToNext()) {
			card = new Card();
			// Index 0 is the auto-increment _id, so the data columns start at 1 in the order
			// DBHelper creates them.
			card.setCardId(c.getInt(1));
			card.setCityId(c.getInt(2));
			card.setTitle(c.getString(3));
			card.setContent(c.getString(4));
			card.setImageUrl(c.getString(5));
			card.setPrice(c.getString(6));
		}
		c.close();

		return card;
	}

}
