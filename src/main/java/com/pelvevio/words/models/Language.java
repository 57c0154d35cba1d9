package com.pelvevio.words.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language the words can be played in: its code from the language_code array and its name from
 * language_name. The name is what a spinner shows.
 */
public class Language implements Parcelable {

	public String languageCode;
	public String name;

	public Language(String languageCode, String name) {
		this.languageCode = languageCode;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.languageCode);
		dest.writeString(this.name);
	}

	public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
		public Language createFromParcel(Parcel in) {
			return new Language(in.readString(), in.readString());
		}

		public Language[] newArray(int size) {
			return new Language[size];
		}
	};
}
