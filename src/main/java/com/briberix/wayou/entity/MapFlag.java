package com.briberix.wayou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place shown on the city map; flagType is one of MapActivity's TYPE_MAP_ values.
 */
public class MapFlag extends PositionEntity implements Parcelable {
	private int id;
	private String name;
	private String picUrl;
	private int flagType;
	private String content;
	private float rating;

	public MapFlag() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getFlagType() {
		return flagType;
	}

	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(picUrl);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(flagType);
		dest.writeString(content);
		dest.writeFloat(rating);
	}

	public static final Parcelable.Creator<MapFlag> CREATOR = new Parcelable.Creator<MapFlag>() {
		public MapFlag createFromParcel(Parcel in) {
			MapFlag flag = new MapFlag();
			flag.id = in.readInt();
			flag.name = in.readString();
			flag.picUrl = in.readString();
			flag.lat = in.readDouble();
			flag.lng = in.readDouble();
			flag.flagType = in.readInt();
			flag.content = in.readString();
			flag.rating = in.readFloat();
			return flag;
		}

		public MapFlag[] newArray(int size) {
			return new MapFlag[size];
		}
	};
}
