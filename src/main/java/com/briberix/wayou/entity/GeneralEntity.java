package com.briberix.wayou.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A titled entry with HTML or plain content, a picture, its detail fields and an icon.
 */
public class GeneralEntity implements Parcelable {
	private int id;
	private String title;
	private String content;
	private String pic;
	private HashMap<String, String> details;
	private int icon;

	public GeneralEntity() {
	}

	@SuppressWarnings("unchecked")
	private GeneralEntity(Parcel in) {
		id = in.readInt();
		title = in.readString();
		content = in.readString();
		pic = in.readString();
		details = (HashMap<String, String>) in.readSerializable();
		icon = in.readInt();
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

	public HashMap<String, String> getDetails() {
		return details;
	}

	public void setDetails(HashMap<String, String> details) {
		this.details = details;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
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
		dest.writeSerializable(details);
		dest.writeInt(icon);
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
