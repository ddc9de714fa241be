/*
 * A MediaItem can travel in an Intent or Bundle as its id and path.
 */
package com.telmenia.googleplay.photodesk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the device's media library.
 */
public class MediaItem extends MediaObject implements Parcelable {
	public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
		public MediaItem createFromParcel( Parcel parcel ) {
			// Reads the id then the path, the order writeToParcel writes them; a subclass such as
			// ImageItem comes back as a plain MediaItem.
			return new MediaItem( parcel.readLong(), parcel.readString() );
		}

		@Override
		public MediaItem[] newArray( int size ) {
			return new MediaItem[size];
		}
	};

	public MediaItem( long id, String path ) {
		super( id, path );
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int flags ) {
		parcel.writeLong( mId );
		parcel.writeString( mPath );
	}
}
