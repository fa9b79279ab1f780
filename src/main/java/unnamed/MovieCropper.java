package unnamed;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 视频裁剪。
 */
public final class MovieCropper {
    /**
     * Only minutes and seconds are printed, and they are joined by a full-width colon. For
     * example, 75000 ms gives "01：15", and 3661000 ms wraps to "01：01".
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm：ss", Locale.getDefault());
    static {
        // The crop times are formatted as dates from 0, so the zone must not shift them.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * 裁剪新建的视频文件。PS：这里采取的是抽取begin到end时间段内的帧，组成新视频这样的方式来做这个事
     *
     * @return 新视频的路径，文件名中加上了编辑后的起始结束时间
     */
    public static String cropMovie(File file, long begin, long end) throws IOException {
        Movie movie = MovieCreator.build(file.getAbsolutePath());

        // The tracks are taken out and the movie is emptied, so only the cropped copies added
        // below end up in the output.
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());

        // 毫秒按整数除法换算成秒
        double startTime = begin / 1000L;
        double endTime = end / 1000L;

        boolean timeCorrected = false;

        // Here we try to find a track that has sync samples. Since we can only start decoding
        // at such a sample we SHOULD make sure that the start of the new fragment is exactly
        // such a frame
        for (Track track : tracks) {
            // Only one track with sync samples may set the bounds. The start moves to the next
            // sync sample and the end to the previous one, so the crop begins on a decodable
            // frame.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions. E.g. a single movie containing
                    // multiple qualities of the same video (Microsoft Smooth Streaming file)

                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                startTime = findSyncTime(track, startTime, true);
                endTime = findSyncTime(track, endTime, false);
                timeCorrected = true;
            }
        }

        // For each track, startSample ends as the last sample that starts at or before startTime,
        // and endSample as the last one at or before endTime.
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            long startSample = -1;
            long endSample = -1;

            for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
                TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
                for (int j = 0; j < entry.getCount(); j++) {
                    // entry.getDelta() is the amount of time the current sample covers.

                    if (currentTime <= startTime) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    if (currentTime <= endTime) {
                        // current sample is after the new start time and still before the new endtime
                        endSample = currentSample;
                    } else {
                        // current sample is after the end of the cropped video
                        break;
                    }
                    // The sample's duration in seconds is its delta over the track timescale. For
                    // example, a delta of 1024 at a timescale of 44100 adds about 0.0232 s.
                    currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }

        Container out = new DefaultMp4Builder().build(movie);

        // The name's extension, whatever its case, is replaced, so the output never is the input.
        String path = file.getAbsolutePath();
        int dot = path.lastIndexOf('.');
        // Only a dot after the last slash counts as an extension. For example, "/sdcard/a.mp4"
        // with begin 5000 and end 65000 gives "/sdcard/a__00：05-01：05.mp4".
        String output = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + String.format("__%s-%s.mp4", TIME_FORMAT.format(new Date(begin)), TIME_FORMAT.format(new Date(end)));
        File crop = new File(output);
        if (!crop.exists()) {
            crop.createNewFile();
        }

        // 输出新的视频文件
        try (FileOutputStream fos = new FileOutputStream(crop); FileChannel fc = fos.getChannel()) {
            out.writeContainer(fc);
        }
        return output;
    }

    /**
     * Finds the following sync sample of start or the previous sync sample of end.
     *
     * @param track   MP4 Track
     * @param timeSec start or end time of requested time span in seconds
     * @param start   if true the start time will be adjusted otherwise the end time
     * @return start or end time in seconds
     */
    private static double findSyncTime(Track track, double timeSec, boolean start) {
        double currentTime = 0;
        double lastTime = 0;
        long currentSample = 0;

        double[] times = new double[track.getSyncSamples().length];

        for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
            TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
            for (int j = 0; j < entry.getCount(); j++) {
                // Sync sample numbers are 1-based, so 0-based sample n is looked up as n + 1.
                // Arrays.binarySearch needs that array sorted in ascending order.
                if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                    times[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
                }

                currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();

                currentSample++;
            }
        }

        // Example with sync times 0, 2 and 4 s: a timeSec of 3 gives 4 as the start and 2 as the
        // end. A timeSec past the last sync time gives 4 for both.
        for (double last : times) {
            if (last > timeSec) {
                if (start)
                    return last;
                else
                    return lastTime;
            }
            lastTime = last;
        }

        return times[times.length - 1];
    }
}
