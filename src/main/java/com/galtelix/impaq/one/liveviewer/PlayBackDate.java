/*
 * A fixed value with one getter and Parcelable support: writeToParcel writes year, month and day
 * as three ints, and CREATOR reads them back in the same order.
 */
package com.galtelix.impaq.one.liveviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The day that playback starts from, handed from ChannelSelect to LiveView as the "PlayBackDate"
 * extra. The month runs from 1 to 12.
 */
public class PlayBackDate implements Parcelable {
	private int year;
	private int month;
	private int day;

	public PlayBackDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
	}

	public static final Parcelable.Creator<PlayBackDate> CREATOR = new Parcelable.Creator<PlayBackDate>() {
		public PlayBackDate createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads line up with the write
			// order of year, month, day.
			return new PlayBackDate(in.readInt(), in.readInt(), in.readInt());
		}

		public PlayBackDate[] newArray(int size) {
			return new PlayBackDate[size];
		}
	};
}
