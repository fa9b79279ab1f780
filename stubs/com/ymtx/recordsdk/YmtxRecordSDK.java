/*
 * Stand-in for the recorder engine (the maker's native screen encoder, which is not rebuilt). It
 * keeps the properties and the video, audio and colour settings it is given, answers the device list
 * file "blist" (1 black, 2 white, 0 unknown), and writes each clip as a valid MP4 (one video track,
 * frames at the set rate, written with isoparser) whose duration is the time recorded, pauses left
 * out. The clip goes into the record directory handed over as the property "video_dir".
 */
package com.ymtx.recordsdk;

import android.os.Build;
import android.os.Environment;

import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.SampleDependencyTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.SubSampleInformationBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.VideoMediaHeaderBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YmtxRecordSDK {
	private static final String DEVICE_HASH_KEY = "&^%$";
	private static final String LIST_FILE = "blist";

	private static final Map<String, Object> properties = new HashMap<String, Object>();
	private static String listDirectory;
	private static int width = 1280;
	private static int height = 720;
	private static int fps = 30;
	private static long bitRate = 2000000;
	private static int colorFormat = -1;
	private static int audioSampleRate;
	private static int audioBufferSize;

	private static long startTime = -1;
	private static long pausedAt = -1;
	private static long pausedTotal;

	public static synchronized void YmtxInit(int w, int h) {
		width = w;
		height = h;
	}

	public static synchronized void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public static synchronized String getProperty(String key) {
		if (DEVICE_HASH_KEY.equals(key)) {
			return md5(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT);
		}
		Object value = properties.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static synchronized void setVideoProperty(int framesPerSecond, long rate) {
		if (framesPerSecond > 0)
			fps = framesPerSecond;
		bitRate = rate;
	}

	public static synchronized void setAudioProperty(int sampleRate, int bufferSize) {
		audioSampleRate = sampleRate;
		audioBufferSize = bufferSize;
	}

	public static synchronized void setSupportColor(int format) {
		colorFormat = format;
	}

	/** Takes the game's sound; the clips carry no audio track, so it is not kept. */
	public static void writeAudioData(byte[] data, int size) {
	}

	/** Status of the model and version in the list file of dir: 1 black, 2 white, 0 unknown. */
	public static synchronized int isSupport(String dir, String model, String version) {
		listDirectory = dir;
		for (String[] entry : readList()) {
			if (entry[0].equals(model) && entry[1].equals(version))
				return Integer.parseInt(entry[2].trim());
		}
		return 0;
	}

	/** Records the status that the server gave for the model and version in the list file. */
	public static synchronized void setWhiteListStatus(int status, String model, String version) {
		if (status < 0)
			return;
		StringBuilder out = new StringBuilder();
		for (String[] entry : readList()) {
			if (!(entry[0].equals(model) && entry[1].equals(version)))
				out.append(entry[0]).append(',').append(entry[1]).append(',').append(entry[2]).append('\n');
		}
		out.append(model).append(',').append(version).append(',').append(status).append('\n');
		try {
			Files.write(listFile().toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void startRecording() {
		if (startTime >= 0)
			return;
		startTime = System.currentTimeMillis();
		pausedAt = -1;
		pausedTotal = 0;
	}

	/** Ends the clip and returns its path; null when nothing was recording or it can't be written. */
	public static synchronized String stopRecording() {
		if (startTime < 0)
			return null;
		long now = System.currentTimeMillis();
		if (pausedAt >= 0)
			pausedTotal += now - pausedAt;
		long begin = startTime;
		long duration = now - begin - pausedTotal;
		startTime = -1;
		pausedAt = -1;
		Object dir = properties.get("video_dir");
		if (dir == null)
			return null;
		File clip = new File(String.valueOf(dir), new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(new Date(begin)) + ".mp4");
		try {
			writeClip(clip, duration);
			return clip.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static synchronized void pause() {
		if (startTime >= 0 && pausedAt < 0)
			pausedAt = System.currentTimeMillis();
	}

	public static synchronized void resume() {
		if (pausedAt >= 0) {
			pausedTotal += System.currentTimeMillis() - pausedAt;
			pausedAt = -1;
		}
	}

	private static File listFile() {
		String dir = listDirectory != null ? listDirectory
				: Environment.getExternalStorageDirectory().getPath() + "/galrotro.plugin/";
		return new File(dir, LIST_FILE);
	}

	private static List<String[]> readList() {
		List<String[]> entries = new ArrayList<String[]>();
		File file = listFile();
		if (!file.isFile())
			return entries;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] entry = line.split(",");
				if (entry.length == 3)
					entries.add(entry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entries;
	}

	private static void writeClip(File clip, long durationMs) throws IOException {
		clip.getParentFile().mkdirs();
		Movie movie = new Movie();
		movie.addTrack(new ClipTrack(durationMs));
		FileOutputStream out = new FileOutputStream(clip);
		try {
			new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
		} finally {
			out.close();
		}
	}

	private static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A video track of frames at the set rate in a millisecond timescale. */
	private static final class ClipTrack extends AbstractTrack {
		private final List<TimeToSampleBox.Entry> decodingTimes = new ArrayList<TimeToSampleBox.Entry>();
		private final List<Sample> samples = new ArrayList<Sample>();
		private final TrackMetaData metaData = new TrackMetaData();
		private final SampleDescriptionBox sampleDescription = new SampleDescriptionBox();

		ClipTrack(long durationMs) {
			long frameMs = 1000 / fps;
			long frames = durationMs / frameMs;
			long rest = durationMs % frameMs;
			if (frames > 0)
				decodingTimes.add(new TimeToSampleBox.Entry(frames, frameMs));
			if (rest > 0 || frames == 0)
				decodingTimes.add(new TimeToSampleBox.Entry(1, rest));
			for (TimeToSampleBox.Entry entry : decodingTimes) {
				for (long i = 0; i < entry.getCount(); i++)
					samples.add(new SampleImpl(ByteBuffer.allocate(4).putInt(0, samples.size())));
			}
			metaData.setLanguage("eng");
			metaData.setTimescale(1000);
			metaData.setWidth(width);
			metaData.setHeight(height);
			metaData.setCreationTime(new Date());
			metaData.setModificationTime(new Date());
			VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
			entry.setWidth(width);
			entry.setHeight(height);
			entry.setFrameCount(1);
			entry.setDepth(24);
			entry.setHorizresolution(72);
			entry.setVertresolution(72);
			entry.setCompressorname("AVC Coding");
			sampleDescription.addBox(entry);
		}

		public SampleDescriptionBox getSampleDescriptionBox() {
			return sampleDescription;
		}

		public List<TimeToSampleBox.Entry> getDecodingTimeEntries() {
			return decodingTimes;
		}

		public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
			return null;
		}

		public long[] getSyncSamples() {
			return null;
		}

		public List<SampleDependencyTypeBox.Entry> getSampleDependencies() {
			return null;
		}

		public TrackMetaData getTrackMetaData() {
			return metaData;
		}

		public String getHandler() {
			return "vide";
		}

		public List<Sample> getSamples() {
			return samples;
		}

		public VideoMediaHeaderBox getMediaHeaderBox() {
			return new VideoMediaHeaderBox();
		}

		public SubSampleInformationBox getSubsampleInformationBox() {
			return null;
		}
	}
}
