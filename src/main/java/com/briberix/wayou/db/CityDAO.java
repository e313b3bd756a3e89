/*
 * Keeps the user's destinations in the Destination table through the db handle inherited from
 * BaseDAO, keyed by cityId. Writes are synchronized and wrapped in transactions except delete;
 * reads map rows back into Destination objects by column position.
 */
package com.briberix.wayou.db;

import android.content.Context;
import android.database.Cursor;

import com.briberix.wayou.entity.Destination;

import java.util.ArrayList;
import java.util.List;

public class CityDAO extends BaseDAO {

	public CityDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * 插入城市记录
	 * 
	 * @param city 被插入的城市
	 */
	public synchronized void insert(Destination city) {
		// A null city is skipped; nothing is written and no transaction is started.
		if (city != null) {
			db.beginTransaction();
			String sql = "INSERT INTO Destination(cityId, cityTitle, cityUrl) values(?,?,?)";
			db.execSQL(sql, new Object[] { city.getId(), city.getName(), city.getDestUrl() });
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Replaces only the image URL of rows with this cityId; when no row matches, nothing changes
	 * and no row is added.
	 */
	public synchronized void update(int cityId, String cityUrl) {
		db.beginTransaction();
		String sql = "UPDATE Destination SET cityUrl=? WHERE cityId=?";
		// Both bind values are passed as strings, so the cityId is converted with + "".
		db.execSQL(sql, new String[] { cityUrl, cityId + "" });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 删除城市记录
	 * 
	 * @param cityId 被删除的城市id
	 */
	public synchronized void delete(int cityId) {
		String sql = "DELETE FROM Destination WHERE cityId=?";
		db.execSQL(sql, new Object[] { cityId });
	}

	/**
	 * Returns every stored destination in query order, or an empty list when the table has no
	 * rows.
	 */
	public List<Destination> getAllCities() {
		List<Destination> cityList = new ArrayList<Destination>();

		Destination city = null;
		String sql = "SELECT * FROM Destination";
		Cursor c = db.rawQuery(sql, new String[] {});
		while (c.moveToNext()) {
			// Column 0 is the _id key, so cityId, title and URL are read from columns 1, 2 and 3
			// as created in DBHelper.
			city = new Destination(c.getInt(1));
			city.setName(c.getString(2));
			city.setDestUrl(c.getString(3));
			cityList.add(city);
		}
		c.close();
		return cityList;
	}

	/**
	 * Only the first row with this cityId is read; null comes back when the city is not stored.
	 */
	public Destination getCity(int cityId) {
		Destination city = null;
		String sql = "SELECT * FROM Destination WHERE cityId=?";
		Cursor c = db.rawQuery(sql, new String[] { cityId + "" });
		if (c.moveToNext()) {
			city = new Destination(c.getInt(1));
			city.setName(c.getString(2));
			city.setDestUrl(c.getString(3));
		}
		c.close();

		return city;
	}

}
