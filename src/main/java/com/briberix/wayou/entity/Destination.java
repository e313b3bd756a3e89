package com.briberix.wayou.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city the user keeps or is offered, with its picture address.
 */
public class Destination implements Parcelable {
	private int id;
	private String name;
	private String destUrl;

	public Destination(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestUrl() {
		return destUrl;
	}

	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(destUrl);
	}

	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {
		public Destination createFromParcel(Parcel in) {
			Destination destination = new Destination(in.readInt());
			destination.name = in.readString();
			destination.destUrl = in.readString();
			return destination;
		}

		public Destination[] newArray(int size) {
			return new Destination[size];
		}
	};
}
