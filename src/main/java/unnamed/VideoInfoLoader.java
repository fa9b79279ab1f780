/*
 * Opens a file with mp4parser's IsoFile and fills a VideoInfo with the path, byte size, duration
 * in milliseconds and the pixel size of the first track that has a width. A missing file, a file
 * without a movie box or any exception returns null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;

import java.io.File;

/**
 * 读取视频文件的时长、尺寸和大小
 */
public final class VideoInfoLoader {
	private final Context context;

	public VideoInfoLoader(Context context) {
		this.context = context;
	}

	/** 路径为空、文件不存在或无法解析时返回null */
	public VideoInfo load(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		try {
			IsoFile isoFile = new IsoFile(path);
			try {
				MovieBox movie = isoFile.getMovieBox();
				if (movie == null)
					return null;
				MovieHeaderBox header = movie.getMovieHeaderBox();
				VideoInfo info = new VideoInfo();
				info.filePath = path;
				info.size = new File(path).length();
				// Converts timescale units to milliseconds, e.g. duration 4800 at timescale 600
				// gives 4800*1000/600 = 8000; a zero timescale throws, and the catch returns null.
				info.duration = header.getDuration() * 1000 / header.getTimescale();
				for (TrackBox track : movie.getBoxes(TrackBox.class)) {
					// Audio tracks have width 0, so the first track with a width sets the size; if
					// none has one, width and height stay 0.
					if (track.getTrackHeaderBox().getWidth() > 0) {
						info.width = (int) track.getTrackHeaderBox().getWidth();
						info.height = (int) track.getTrackHeaderBox().getHeight();
						break;
					}
				}
				return info;
			} finally {
				isoFile.close();
			}
		} catch (Exception e) {
			Log.d("yxtl", "can't read video " + path + ": " + e);
			return null;
		}
	}
}
