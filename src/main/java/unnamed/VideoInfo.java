/*
 * Holds one video's metadata and moves between components as a Parcelable. Code in the same
 * package fills its package-private fields, as VideoInfoLoader does, and the getters here expose
 * path, duration and size in pixels.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频信息
 */
public final class VideoInfo implements Parcelable {
	/**
	 * Parcel rebuilds instances through this creator, which must read values in the same order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator CREATOR = new VideoInfoCreator();

	int id;
	String title;
	String description;
	String filePath;
	String gameName;
	String createTime;
	String videoUrl;
	long duration;
	long size;
	Bitmap thumbnail;
	int width;
	int height;

	public String getPath() {
		return filePath;
	}

	/** 时长，毫秒 */
	public long getDuration() {
		return duration;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout: id, the six strings, duration and size, then the
		// thumbnail's own parcel form.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(filePath);
		dest.writeString(gameName);
		dest.writeString(createTime);
		dest.writeString(videoUrl);
		dest.writeLong(duration);
		dest.writeLong(size);
		thumbnail.writeToParcel(dest, flags);
	}
}
