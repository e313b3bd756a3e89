package com.briberix.wayou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A titled entry with HTML or plain content, a picture, the detail fields in obj and an icon in
 * int1.
 */
public class GeneralEntity implements Parcelable {
	private int id;
	private String title;
	private String content;
	private String pic;
	private HashMap<String, String> obj;
	private int int1;

	public GeneralEntity() {
	}

	@SuppressWarnings("unchecked")
	private GeneralEntity(Parcel in) {
		id = in.readInt();
		title = in.readString();
		content = in.readString();
		pic = in.readString();
		obj = (HashMap<String, String>) in.readSerializable();
		int1 = in.readInt();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public HashMap<String, String> getObj() {
		return obj;
	}

	public void setObj(HashMap<String, String> obj) {
		this.obj = obj;
	}

	public int getInt1() {
		return int1;
	}

	public void setInt1(int int1) {
		this.int1 = int1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(pic);
		dest.writeSerializable(obj);
		dest.writeInt(int1);
	}

	public static final Parcelable.Creator<GeneralEntity> CREATOR = new Parcelable.Creator<GeneralEntity>() {
		public GeneralEntity createFromParcel(Parcel in) {
			return new GeneralEntity(in);
		}

		public GeneralEntity[] newArray(int size) {
			return new GeneralEntity[size];
		}
	};
}
