/*
 * Rebuilds a VideoInfo from a Parcel. Parcel reads are positional, so this order (an int, six
 * strings, two longs, then the thumbnail) must match the order in which the fields were written.
 * The thumbnail is always read through Bitmap.CREATOR, so a bitmap must be present.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

final class VideoInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        VideoInfo info = new VideoInfo();
        info.id = in.readInt();
        info.title = in.readString();
        info.description = in.readString();
        info.filePath = in.readString();
        info.gameName = in.readString();
        info.createTime = in.readString();
        info.videoUrl = in.readString();
        info.duration = in.readLong();
        info.size = in.readLong();
        info.thumbnail = Bitmap.CREATOR.createFromParcel(in);
        return info;
    }

    @Override
    public Object[] newArray(int size) {
        return new VideoInfo[size];
    }
}
